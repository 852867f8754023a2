/*
 * Batch form of the user lookup: sends a list of chat user names as one JSON array and turns every
 * DATA entry into a User. Each User is passed through ParseManager.setUserHearder, and the full
 * list goes to the EMValueCallBack's onSuccess. A non-zero RESULT_CODE or any exception goes to
 * onError with code 1.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.chat.domain.User;
import cn.evberel.teacher.chat.parse.ParseManager;

import com.easemob.EMValueCallBack;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUsersDataJob extends Job {

	private static final long serialVersionUID = -2412340034393431713L;
	private static final String PARAMS_USERNAMES = "usernames";
	private List<String> usernames;
	private EMValueCallBack<List<User>> callback;

	public GetUsersDataJob(List<String> usernames,
			EMValueCallBack<List<User>> callback) {
		super(new Params(1).requireNetwork());
		this.usernames = usernames;
		this.callback = callback;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {

		// The collection constructor keeps list order, so the names a and b are sent as the text
		// ["a","b"].
		JSONArray nameArray = new JSONArray(usernames);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_USERNAMES, nameArray.toString());
		try {
			String data = HttpUtil.postFormData(
					SvcConst.URL_T_TEAGETUSERS,
					paramsMap);
			Log.i("TEST", data);
			JSONObject dataJson = new JSONObject(data);
			if (dataJson.getString("RESULT_CODE").equals("0")) {
				JSONArray dataArray = dataJson.getJSONArray("DATA");
				List<User> mList = new ArrayList<User>();
				// An empty DATA array still reaches onSuccess, with an empty list rather than an
				// error.
				if (dataArray != null) {
					for (int i = 0; i < dataArray.length(); i++) {
						User user = new User();
						// optJSONObject returns null for an entry that is not an object; the
						// following call then throws, and the catch reports the whole batch
						// through onError, so users parsed before it are not delivered.
						JSONObject userObj = dataArray.optJSONObject(i);
						String headPic = userObj.optString("avatar");
						if (headPic != null) {
							user.setAvatar(headPic);
						}
						user.setNick(userObj.optString("nickname"));
						user.setUsername(userObj.optString("username"));
						ParseManager.setUserHearder(user);
						mList.add(user);
					}
				}
				callback.onSuccess(mList);
			} else {
				callback.onError(1, dataJson.getString("RESULT_ERROR"));
			}
		} catch (Exception e) {
			// All failures are handed to the callback here, so the job never throws to the queue
			// and needs no onCancel handling.
			callback.onError(1, e.getMessage());
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		return false;
	}

}
