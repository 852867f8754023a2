/*
 * Fetches students' answers to one lesson item and delivers them through an Android Handler rather
 * than the EventBus. A "0" result sends message what=0 carrying the DATA array as text under the
 * bundle key "DATA". Any other code sends what=1 with no data.
 */
package cn.evberel.teacher.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonItemStuAnswersDataJob extends Job {

	private static final long serialVersionUID = -2881793477262001677L;
	private static final String PARAMS_ITEMID = "itemId";
	private static final String PARAMS_OBJECTUSERS = "objectusers";
	private String itemId;
	private int objectusers;
	private Handler handler;

	public LessonItemStuAnswersDataJob(String itemId, int objectusers,
			Handler handler) {
		super(new Params(1).requireNetwork());
		this.itemId = itemId;
		// Kept as an int and turned into text only when the request is built, so 3 is sent as the
		// form value "3".
		this.objectusers = objectusers;
		this.handler = handler;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_ITEMID, itemId);
		paramsMap.put(PARAMS_OBJECTUSERS, String.valueOf(objectusers));
		String data = HttpUtil.postFormData(
				SvcConst.URL_T_LESSONITEMSTUANSWERS,
				paramsMap);
		Log.i("TEST", data);
		JSONObject dataJson = new JSONObject(data);
		if (dataJson.getString("RESULT_CODE").equals("0")) {
			// optJSONArray returns null when DATA is absent or not an array, and String.valueOf
			// then stores the text "null" instead of failing; the receiver gets a string and must
			// parse it back.
			JSONArray dataArray = dataJson.optJSONArray("DATA");
			Bundle bundle = new Bundle();
			bundle.putString("DATA", String.valueOf(dataArray));
			Message msg = handler.obtainMessage(0);
			msg.setData(bundle);
			msg.sendToTarget();
		} else {
			Message msg = handler.obtainMessage(1);
			msg.sendToTarget();
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		// No retry; an exception in onRun cancels the job without sending any message, so the
		// handler hears nothing in that case.
		return false;
	}

}
