/*
 * Fetches the entries under one catalog id and reports them as an EvtGetCourseCatalogsData event
 * with a JSONArray.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetCourseCatalogsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseCatalogsDataJob extends Job{

    private static final long serialVersionUID = -3578328788896538005L;
    private String catalogId;
    private static final String PARAMS_CATALOGID = "catalogId";

    /**
     * Priority 1; the job waits in the queue until the network is available.
     */
    public CourseCatalogsDataJob(String catalogId){
        super(new Params(1).requireNetwork());
        this.catalogId = catalogId;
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
        paramsMap.put(PARAMS_CATALOGID,catalogId);

        String s = HttpUtil.postFormData(SvcConst.URL_T_CATCLOGS,paramsMap);
        Log.i("TEST", s);

        // A reply that is not JSON throws out of onRun. With no rerun and an empty onCancel, no
        // event is posted for it.
        JSONObject _jobj = new JSONObject(s);

        // Code "0" with a DATA array posts code "0" and the array. A missing or non-array DATA
        // posts code "1" with a fixed message, and any other code posts RESULT_ERROR.
        if(_jobj.getString("RESULT_CODE").equals("0")){
            try{
                JSONArray array = _jobj.getJSONArray("DATA");

                EventBus.getDefault().post(new EvtGetCourseCatalogsData("0",null,array));
            }catch (Exception e){
                EventBus.getDefault().post(new EvtGetCourseCatalogsData("1","验证通过,返回数据有误!",null));
            }

        }else{
            EventBus.getDefault().post(new EvtGetCourseCatalogsData("1",_jobj.getString("RESULT_ERROR"),null));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

}
