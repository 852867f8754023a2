/*
 * Loads a page of questions for a catalog and unit and reports it as an EvtGetCourseQuestionsData
 * event with a JSONArray. Its events carry no refresh flag, so isRefresh plays no part in what is
 * posted.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.event.EvtGetCourseQuestionsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseQuestionsDataJob extends Job{
    private static final long serialVersionUID = 1L;
    private String catalogId;
    private String unitdirId;
    private String lastId;
    private String firstId;

    private static final String PARAMS_CATALOGID = "catalogId";
    private static final String PARAMS_UNITDIRID = "unitdirId";
    private static final String PARAMS_LASTID = "lastId";
    private static final String PARAMS_FIRSTID = "firstId";

    public CourseQuestionsDataJob(String catalogId, String unitdirId, String lastId, String firstId) {
        super(new Params(1).requireNetwork());
        this.catalogId = catalogId;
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
        EventBus.getDefault().post(new EvtGetCourseQuestionsData("1",
                MyApplication.getInstance().getString(R.string.connect_failuer_toast), null));
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put(PARAMS_CATALOGID,catalogId);
        paramsMap.put(PARAMS_UNITDIRID,unitdirId);
        paramsMap.put(PARAMS_LASTID,lastId);
        // All four ids are sent as given; lastId and firstId are forwarded to the service without
        // being checked here.
        paramsMap.put(PARAMS_FIRSTID,firstId);

        String s = HttpUtil.postFormData(SvcConst.URL_T_TEAQUESTIONS,paramsMap);
        Log.i("TEST", s);

        JSONObject _jobj = new JSONObject(s);

        // Code "0" with a DATA array posts code "0" and the array. A missing or non-array DATA
        // posts code "1" with a fixed message, and any other code posts RESULT_ERROR with a null
        // array.
        if(_jobj.getString("RESULT_CODE").equals("0")){
            try{
                JSONArray array = _jobj.getJSONArray("DATA");

                EventBus.getDefault().post(new EvtGetCourseQuestionsData("0",null,array));
            }catch (Exception e){
                EventBus.getDefault().post(new EvtGetCourseQuestionsData("1","验证通过,返回数据有误!",null));
            }

        }else{
            EventBus.getDefault().post(new EvtGetCourseQuestionsData("1",_jobj.getString("RESULT_ERROR"),null));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false means a thrown error ends the job at once and goes to onCancel instead
        // of being retried.
        return false;
    }

    /**
     * True when lastId is null or empty: null or "" gives true, and "30" gives false.
     */
    private boolean isRefresh(){
        if(lastId==null||lastId.length()<=0){
            return true;
        }

        return false;
    }
}
