/*
 * Fetches one student's work for a lesson as a list of items plus a score, and reports the result
 * as an EvtGetAfterStuData event. onRun posts the lesson id, a fixed unitdirId and the user id. On
 * result code "0" it turns DATA.items into ItemBase objects with getItems and DATA.score into a
 * Score with getScore. Any failure while reading DATA posts code "1" with null payloads, and a
 * non-zero server code posts the server's RESULT_ERROR.
 */
package cn.evberel.teacher.job;

import android.content.res.Resources;
import android.util.Log;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.event.EvtGetAfterStuData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterStuDataJob extends Job{
    private static final long serialVersionUID = -3887004408522220943L;
    private String lessonId;
    private String uId;
    private static final String PARAMS_LESSONID = "lessonId";
    private static final String PARAMS_UNITDIRID = "unitdirId";
    private static final String PARAMS_UID = "uId";

    public AfterStuDataJob(String lessonId,String uId) {
        // Priority 1 with requireNetwork, so the queue keeps the job until a connection exists.
        super(new Params(1).requireNetwork());
        this.lessonId = lessonId;
        this.uId = uId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put(PARAMS_LESSONID,lessonId);
        // unitdirId is always sent as this fixed value, whatever lesson is asked for.
        paramsMap.put(PARAMS_UNITDIRID,"22");
        paramsMap.put(PARAMS_UID,uId);

        String s = HttpUtil.postFormData(SvcConst.URL_T_TEASTUITEMS,paramsMap);
        Log.i("TEST", s);

        // A reply that is not JSON throws here. shouldReRunOnThrowable returns false, so the job
        // is not rerun, and onCancel posts nothing.
        JSONObject _jobj = new JSONObject(s);

        if(_jobj.getString("RESULT_CODE").equals("0")){
            // The catch also covers a missing DATA: optJSONObject then returns null and the next
            // call throws. getItems likewise throws when items is absent.
            try{
                JSONObject obj = _jobj.optJSONObject("DATA");

                JSONObject _jscore = obj.optJSONObject("score");
                JSONArray _jItems = obj.optJSONArray("items");

                //试题列表
                List<ItemBase> list = getItems(_jItems);
                //成绩
                Score score = getScore(_jscore);

                EventBus.getDefault().post(new EvtGetAfterStuData("0",null,list,score));
            }catch (Exception e){
                EventBus.getDefault().post(new EvtGetAfterStuData("1","返回数据有误!",null,null));
            }

        }else{
            EventBus.getDefault().post(new EvtGetAfterStuData("1",_jobj.getString("RESULT_ERROR"),null,null));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * Keeps the array order. Entries that are not objects, or for which ItemBase.getInstance
     * returns null, are dropped, so the list can be shorter than the array.
     */
    private List<ItemBase> getItems(JSONArray data){

        List<ItemBase> list = new ArrayList<ItemBase>();

        for(int i=0;i<data.length();i++){
            try {
                JSONObject obj = data.getJSONObject(i);
                ItemBase item = ItemBase.getInstance(obj,0,null);
                if(item!=null){list.add(item);}
            } catch (JSONException e) {

            }
        }

        return list;
    }

    /**
     * Missing fields fall back to org.json defaults: 0 for optInt, an empty string for optString
     * and NaN for optDouble. A score object without correct1 therefore yields correct1 = NaN.
     */
    private Score getScore(JSONObject obj){
        Score score = new Score();
        score.setId(obj.optInt("id"));
        score.setLessonId(obj.optString("lessonId"));
        score.setUnitdirId(obj.optString("unitdirId"));
        score.setuId(obj.optString("uId"));
        score.setName(obj.optString("name"));
        score.setStatus(obj.optInt("status"));
        score.setStarttime(obj.optString("starttime"));
        score.setEndtime(obj.optString("endtime"));
        score.setTotal1(obj.optInt("total1"));
        score.setTotal2(obj.optInt("total2"));
        score.setCorrect1(obj.optDouble("correct1"));
        score.setCorrect2(obj.optDouble("correct2"));

        return score;

    }

    /**
     * Reads a raw resource as UTF-8 text in 4096-char chunks and returns it whole. On a missing
     * resource or a read error it prints the stack trace and returns null.
     */
    private String getItemDataString(int res){

        String result = null;
        try {
            Resources r = MyApplication.getInstance().getApplicationContext().getResources();
            InputStream is = r.openRawResource(res);

            InputStreamReader bais = new InputStreamReader(is,"utf-8");

            BufferedReader br = new BufferedReader(bais);

            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];

            int count = -1;
            while((count=br.read(buffer))!=-1){
                sb.append(buffer, 0, count);
            }

            return sb.toString();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

       return result;
    }
}
