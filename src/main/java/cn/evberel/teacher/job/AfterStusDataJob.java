/*
 * Loads a page of students' work for one lesson unit and reports it as an EvtGetAfterStusData
 * event carrying a JSONArray and a refresh flag. onRun posts the lesson, unit and paging ids.
 * Result code "0" with a DATA array posts code "0"; anything else posts code "1" with an error
 * text.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.event.EvtGetAfterStusData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AfterStusDataJob extends Job{
    private static final long serialVersionUID = -3887004408522220943L;
    private String lessonId;
    private String unitdirId;
    private String lastId;
    private String firstId;
    private static final String PARAMS_LESSONID = "lessonId";
    private static final String PARAMS_UNITDIRID = "unitdirId";
    private static final String PARAMS_LASTID = "lastId";
    private static final String PARAMS_FIRSTID = "firstId";

    public AfterStusDataJob(String lessonId, String unitdirId, String lastId, String firstId) {
        super(new Params(1).requireNetwork());
        this.lessonId = lessonId;
        this.unitdirId = unitdirId;
        this.lastId = lastId;
        this.firstId = firstId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel() {
        // A request that fails (no connection, or a reply that is not JSON) ends here.
        EventBus.getDefault().post(new EvtGetAfterStusData("1",
                MyApplication.getInstance().getString(R.string.connect_failuer_toast), null, isRefresh()));
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put(PARAMS_LESSONID,lessonId);
        paramsMap.put(PARAMS_UNITDIRID,unitdirId);
        paramsMap.put(PARAMS_LASTID,lastId);
        // All four ids are put as given, even when null; firstId has no effect on isRefresh.
        paramsMap.put(PARAMS_FIRSTID,firstId);

        String s = HttpUtil.postFormData(SvcConst.URL_T_AFTERSTUS,paramsMap);
        Log.i("TEST", s);

        JSONObject _jobj = new JSONObject(s);

        // DATA must be a JSON array. If it is missing or of another type, getJSONArray throws and
        // the catch posts code "1".
        if(_jobj.getString("RESULT_CODE").equals("0")){
            try{
                JSONArray array = _jobj.getJSONArray("DATA");

                EventBus.getDefault().post(new EvtGetAfterStusData("0",null,array,isRefresh()));
            }catch (Exception e){
                EventBus.getDefault().post(new EvtGetAfterStusData("1","验证通过,返回数据有误!",null,isRefresh()));
            }

        }else{
            EventBus.getDefault().post(new EvtGetAfterStusData("1",_jobj.getString("RESULT_ERROR"),null,isRefresh()));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * True when lastId is null or empty, so a first load with lastId null counts as a refresh and
     * lastId "57" does not. Every event this job posts, failures included, carries this flag.
     */
    private boolean isRefresh(){
        if(lastId==null||lastId.length()<=0){
            return true;
        }

        return false;
    }
}
