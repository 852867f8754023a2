/*
 * Sends a username and a true name as form fields to the update-true-name service once a network
 * is available. Like the avatar job, it ignores the reply and posts no event. A failed request is
 * not retried, so the caller gets no signal about the outcome.
 */
package cn.evberel.teacher.job;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

/**
 * 更新真实姓名
 */
public class UpdateTrueNameDataJob extends Job {
    private static final String PARAMS_USERNAME = "username";
    private static final String PARAMS_TRUENAME = "truename";
    private static final long serialVersionUID = -1116884531344555305L;
    private String username;
    private String truename;

    public UpdateTrueNameDataJob(String username, String truename) {
        super(new Params(1).requireNetwork());
        this.username = username;
        this.truename = truename;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_USERNAME, username);
        paramsMap.put(PARAMS_TRUENAME, truename);

        // The reply is dropped. Any exception from this call leaves onRun, and because
        // shouldReRunOnThrowable returns false, the job is cancelled.
        HttpUtil.postFormData(SvcConst.URL_T_TEAUPDATETRUENAME, paramsMap);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected void onCancel() {

    }

}
