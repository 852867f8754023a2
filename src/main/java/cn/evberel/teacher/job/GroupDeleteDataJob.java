/*
 * Asks the server to delete a group within a lesson's class, identified by lessonId, claszId and
 * groupId plus an objectusers string. The result is reported on the EventBus as an
 * EvtGetGroupDeleteData event. Code "0" posts success with no message; any other code posts "1"
 * with the server's RESULT_ERROR text.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetGroupDeleteData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupDeleteDataJob extends Job {

	private static final long serialVersionUID = 5375892253672903847L;
	private static final String PARAMS_LESSONID = "lessonId";
	private static final String PARAMS_CLASZID = "claszId";
	private static final String PARAMS_GROUPID = "groupId";
	private static final String PARAMS_OBJECTUSERS = "objectusers";
	private String lessonId;
	private String claszId;
	private String groupId;
	private String objectusers;

	public GroupDeleteDataJob(String lessonId, String claszId, String groupId,
			String objectusers) {
		// groupBy("groups") places this job in the same queue group as GroupSettingDataJob; the
		// job queue runs jobs of one group one at a time, so a delete and a group-settings fetch
		// never run at the same time.
		super(new Params(1).requireNetwork().groupBy("groups"));
		this.lessonId = lessonId;
		this.claszId = claszId;
		this.groupId = groupId;
		this.objectusers = objectusers;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_LESSONID, lessonId);
		paramsMap.put(PARAMS_CLASZID, claszId);
		paramsMap.put(PARAMS_GROUPID, groupId);
		paramsMap.put(PARAMS_OBJECTUSERS, objectusers);
		String data = HttpUtil.postFormData(
				SvcConst.URL_T_TEADELETEGROUPS,
				paramsMap);
		Log.i("TEST", data);
		JSONObject dataJson = new JSONObject(data);
		if (dataJson.getString("RESULT_CODE").equals("0")) {
			try {
				EventBus.getDefault().post(
						new EvtGetGroupDeleteData("0", null,
								null));
			} catch (Exception e) {
				// Reached only if posting the success event throws, and then a code "1" event with
				// a fixed message is sent.
				EventBus.getDefault().post(
						new EvtGetGroupDeleteData("1",
								"验证通过,返回数据有误!", null));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetGroupDeleteData("1",
							dataJson.getString("RESULT_ERROR"), null));
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		// No retry: a thrown exception cancels the job and, with onCancel empty, no event reaches
		// subscribers.
		return false;
	}

}
