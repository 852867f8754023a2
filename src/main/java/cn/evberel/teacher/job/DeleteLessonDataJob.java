/*
 * Queues a network-bound request that deletes one lesson on the server by posting its id as the
 * only form field. It then reports the outcome on the default EventBus as an
 * EvtGetDeleteLessonData event. A result code "0" gives a success event with no message; any other
 * code carries the server's RESULT_ERROR text.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetDeleteLessonData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteLessonDataJob extends Job {

	private static final long serialVersionUID = -5363081812952786885L;
	private static final String PARAMS_LESSONID = "lessonId";
	private String lessonId;

	public DeleteLessonDataJob(String lessonId) {
		// Priority 1, and the queue holds the job until a network connection is available.
		super(new Params(1).requireNetwork());
		this.lessonId = lessonId;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_LESSONID, lessonId);
		String data = HttpUtil.postFormData(
				SvcConst.URL_T_TEALESSONDETELE,
				paramsMap);
		Log.i("TEST", data);
		JSONObject dataJson = new JSONObject(data);
		if (dataJson.getString("RESULT_CODE").equals("0")) {
			// This catch only sees an exception thrown while posting the success event; it then
			// posts a second event with code "1" and a fixed message.
			try {
				EventBus.getDefault().post(
						new EvtGetDeleteLessonData("0", null,
								null));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetDeleteLessonData("1",
								"验证通过,返回数据有误!", null));
			}
		} else {
			EventBus
					.getDefault()
					.post(new EvtGetDeleteLessonData("1",
							dataJson.getString("RESULT_ERROR"), null));
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		// Returning false means an exception from onRun (network failure, non-JSON reply, missing
		// RESULT_CODE) ends the job without a retry, and since onCancel is empty no event is
		// posted then.
		return false;
	}
}
