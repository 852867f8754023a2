/*
 * Fetches the groups of a lesson's class for a given group type and posts the DATA array on the
 * EventBus as an EvtGetGroupSettingData event. It calls the same endpoint as LessonGroupsDataJob
 * but adds claszId and grouptypeId to the form. A non-zero RESULT_CODE posts "1" with the server's
 * RESULT_ERROR text.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetGroupSettingData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSettingDataJob extends Job {

	private static final long serialVersionUID = -4907380617567214899L;
	private static final String PARAMS_LESSONID = "lessonId";
	private static final String PARAMS_CLASZID = "claszId";
	private static final String PARAMS_GROUPTYPEID = "grouptypeId";
	private String lessonId;
	private String claszId;
	private String grouptypeId;

	public GroupSettingDataJob(String lessonId, String claszId,
			String grouptypeId) {
		// Shares the "groups" queue group with GroupDeleteDataJob, so it waits for any earlier job
		// of that group to finish before it runs.
		super(new Params(1).requireNetwork().groupBy("groups"));
		this.lessonId = lessonId;
		this.claszId = claszId;
		this.grouptypeId = grouptypeId;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_LESSONID, lessonId);
		paramsMap.put(PARAMS_CLASZID, claszId);
		paramsMap.put(PARAMS_GROUPTYPEID, grouptypeId);
		String data = HttpUtil.postFormData(
				SvcConst.URL_T_TEALESSONGROUPS,
				paramsMap);
		Log.i("TEST", data);
		JSONObject dataJson = new JSONObject(data);
		if (dataJson.getString("RESULT_CODE").equals("0")) {
			try {
				// A "0" code whose DATA is missing or not an array throws here and is reported as
				// a code "1" event with a fixed message.
				JSONArray dataArray = dataJson.getJSONArray("DATA");
				EventBus.getDefault().post(
						new EvtGetGroupSettingData("0", null,
								dataArray));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetGroupSettingData("1",
								"验证通过,返回数据有误!", null));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetGroupSettingData("1",
							dataJson.getString("RESULT_ERROR"), null));
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		// An exception elsewhere in onRun cancels the job without a retry, and the empty onCancel
		// posts no event.
		return false;
	}

}
