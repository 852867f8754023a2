package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetAddGroupData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the info string to the server and reports the outcome as EvtGetAddGroupData with code "0"
 * on success or "1" with an error message.
 */
public class AddGroupDataJob extends Job {

    private static final long serialVersionUID = 8444858598718156360L;
    private String info;
    private static final String PARAMS_INFO = "info";

    public AddGroupDataJob(String info) {
        // Priority 1. The queue holds the job until a network connection is available.
        // Jobs of the "groups" group run one at a time in queued order, so a reload queued
        // after this job sees the new group.
        super(new Params(1).requireNetwork().groupBy("groups"));
        this.info = info;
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
        paramsMap.put(PARAMS_INFO,info);

        String s = HttpUtil.postFormData(SvcConst.URL_T_TEAADDGROUP,paramsMap);
        Log.i("TEST", s);

        // A response that is not JSON throws out of onRun. Because no rerun is allowed, the job
        // then ends without posting any event.
        JSONObject _jobj = new JSONObject(s);

        if(_jobj.getString("RESULT_CODE").equals("0")){
            try{
                EventBus.getDefault().post(new EvtGetAddGroupData("0",null,null));
            }catch (Exception e){
                EventBus.getDefault().post(new EvtGetAddGroupData("1","验证通过,返回数据有误!",null));
            }

        }else{
            EventBus.getDefault().post(new EvtGetAddGroupData("1",_jobj.getString("RESULT_ERROR"),null));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Failed runs are never retried.
        return false;
    }
}
