/*
 * Sends one info string to the audit service as a form post from the job queue, once a network is
 * available, and checks only that the reply is JSON with a result code.
 */
package cn.evberel.comm.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

import org.json.JSONObject;

public class TeaAuditDataJob extends Job {
	private String info;
	private static final String PARAMS_INFO = "info";
	
	private static final long serialVersionUID = -6218553221402471742L;

	public TeaAuditDataJob(String info) {
		super(new Params(1).requireNetwork());
		this.info = info;
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel() {
		  // Job has exceeded retry attempts or shouldReRunOnThrowable() has
		  // decided to abort.
		
	}

	
	/**
	 * Request and parsing exceptions leave onRun, and since shouldReRunOnThrowable returns false
	 * the queue does not retry the job.
	 */
	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_INFO, this.info);
		String result = HttpUtil.postFormData(SvcConst.URL_T_TEAAUDIT, paramsMap);
		Log.i("TEST", result);
		JSONObject resObject = new JSONObject(result);
		// throws if the response carries no result code
		resObject.getString(SvcConst.RESULT_CODE);
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
