/*
 * Posts one info string to the teacher-group update service and reports the parsed result as an
 * EvtGetGroupUpdateData on the default EventBus. A RESULT_CODE of "0" gives a "0" event, and any
 * other code gives "1" with RESULT_ERROR. The reply handling matches StatusDataJob; what differs
 * is the queue group.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetGroupUpdateData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通用数据提交Job
 */
public class UpdateGroupDataJob extends Job {
    private static final String PARAMS_INFO = "info";
    private static final long serialVersionUID = 8879190915513594287L;
    private String info;

    public UpdateGroupDataJob(String info) {
        // groupBy("groups") puts every instance in one job-queue group. The queue then runs them
        // one at a time, in order, so successive group updates never overlap.
        super(new Params(1).requireNetwork().groupBy("groups"));
        this.info = info;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_INFO, info);

        String result = HttpUtil.postFormData(SvcConst.URL_T_TEAGROUPUPDATE, paramsMap);
        Log.i("TEST", result);
        JSONObject d = new JSONObject(result);
        if (d.getString("RESULT_CODE").equals("0")) {
            try {
                EventBus.getDefault().post(new EvtGetGroupUpdateData("0", null, null));
            } catch (Exception e) {
                EventBus.getDefault().post(new EvtGetGroupUpdateData("1", "验证通过,返回数据有误!", null));
            }
        } else {
            EventBus.getDefault().post(new EvtGetGroupUpdateData("1", d.getString("RESULT_ERROR"), null));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // With no retry, a throwable from the request or from parsing cancels the job. onCancel is
        // empty, so no group event follows such a failure.
        return false;
    }

    @Override
    protected void onCancel() {

    }

}
