/*
 * Sends an edited lesson, passed in as one pre-built info string, to the server. It reports the
 * result on the EventBus as an EvtGetEditLessonData event: code "0" on success, or "1" with the
 * server's RESULT_ERROR text.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetEditLessonData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class EditLessonDataJob extends Job {

	private static final long serialVersionUID = 6960882405362762411L;
	private static final String PARAMS_INFO = "info";
	private String info;

	public EditLessonDataJob(String info) {
		super(new Params(1).requireNetwork());
		// The string is posted unchanged as the info form field; nothing here checks or builds its
		// content.
		this.info = info;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_INFO, info);

		String data = HttpUtil.postFormData(
				SvcConst.URL_T_TEALESSONEDIT,
				paramsMap);
		Log.i("TEST", data);
		JSONObject dataJson = new JSONObject(data);
		if (dataJson.getString("RESULT_CODE").equals("0")) {
			try {
				EventBus.getDefault().post(
						new EvtGetEditLessonData("0", null,
								null));
			} catch (Exception e) {
				// Reached only if posting the success event throws; a code "1" event with a fixed
				// message follows.
				EventBus.getDefault().post(
						new EvtGetEditLessonData("1",
								"验证通过,返回数据有误!", null));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetEditLessonData("1",
							dataJson.getString("RESULT_ERROR"), null));
		}

	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		// Without a retry, an exception in onRun cancels the job, and the empty onCancel posts
		// nothing, so subscribers get no event for a failed request.
		return false;
	}

}
