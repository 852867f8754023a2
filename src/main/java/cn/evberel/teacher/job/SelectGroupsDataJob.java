/*
 * Fetches the groups of a class for a lesson and group type. It posts an EvtGetGroupsData with
 * status "0" and the DATA array, or status "1" with an error text. onCancel is empty and
 * shouldReRunOnThrowable returns false, so a network failure, a reply that is not JSON or a
 * missing RESULT_CODE ends the job without posting any event.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetGroupsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectGroupsDataJob extends Job {
	private static final long serialVersionUID = 3480418906667816324L;
	private static final String PARAMS_LESSONID = "lessonId";
	private static final String PARAMS_CLASZID = "claszId";
	private static final String PARAMS_GROUPTYPEID = "grouptypeId";

	private String lessonId;
	private String claszId;
	private String grouptypeId;

	public SelectGroupsDataJob(String lessonId, String claszId,
			String grouptypeId) {
		// Priority 1. The job requires network, so the queue delays onRun until connected.
		super(new Params(1).requireNetwork());

		this.lessonId = lessonId;
		this.claszId = claszId;
		this.grouptypeId = grouptypeId;
	}

	@Override
	public void onAdded() {
	}

	@Override
	protected void onCancel() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_LESSONID, lessonId);
		paramsMap.put(PARAMS_CLASZID, claszId);

		paramsMap.put(PARAMS_GROUPTYPEID, grouptypeId);
		String result = HttpUtil.postFormData(
				SvcConst.URL_T_TEALESSONGROUPS, paramsMap);
		Log.i("TEST", result);

		JSONObject jsonObj = new JSONObject(result);
		// A RESULT_CODE other than "0" posts RESULT_ERROR. If that key is missing, the
		// JSONException escapes and no event is posted.
		if (jsonObj.getString("RESULT_CODE").equals("0")) {

			try {
				JSONArray res =jsonObj.getJSONArray("DATA");

				EventBus.getDefault().post(
						new EvtGetGroupsData("0", null, res));

			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetGroupsData("1", "验证通过,返回数据有误!", null));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetGroupsData("1", jsonObj
							.getString("RESULT_ERROR"), null));
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}
