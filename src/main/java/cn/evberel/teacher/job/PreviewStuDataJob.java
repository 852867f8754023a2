/*
 * Loads one student's preview results for a lesson and posts them as an EvtGetPreviewStuData
 * holding a list of ItemBase and a Score. onRun sends lessonId, uId and a fixed unitdirId of "20",
 * then reads DATA.items through getItems and DATA.score through getScore. A failure while reading
 * DATA, including a NullPointerException from a missing object, is caught and posted as status "1"
 * with a fixed message. onCancel posts nothing, so an exception escaping onRun reaches no
 * subscriber: a network failure, a reply that is not JSON, or a missing RESULT_CODE.
 */
package cn.evberel.teacher.job;

import android.content.res.Resources;
import android.util.Log;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.event.EvtGetPreviewStuData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewStuDataJob extends Job {
	private static final long serialVersionUID = -3887004408522220943L;
	private static final String PARAMS_UID = "uId";
	private static final String PARAMS_LESSONID = "lessonId";
	private static final String PARAMS_UNITDIRID = "unitdirId";

	private String lessonId;
	private String uId;

	public PreviewStuDataJob(String lessonId, String uId) {
		super(new Params(1).requireNetwork());
		this.lessonId = lessonId;
		this.uId = uId;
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
		paramsMap.put(PARAMS_UNITDIRID, "20");
		paramsMap.put(PARAMS_UID, uId);
		String result = HttpUtil.postFormData(
				SvcConst.URL_T_TEASTUITEMS, paramsMap);
		Log.i("TEST", result);

		JSONObject jsonObj = new JSONObject(result);

		if (jsonObj.getString("RESULT_CODE").equals("0")) {

			try {
				// optJSONObject returns null instead of throwing. A missing DATA, score or items
				// therefore makes a later call throw NullPointerException, which the catch below
				// turns into the error event.
				JSONObject dt = jsonObj.optJSONObject("DATA");

				JSONObject score = dt.optJSONObject("score");
				JSONArray items = dt.optJSONArray("items");
				List<ItemBase> listitems = getItems(items);

				Score uscore = getScore(score);

				EventBus.getDefault().post(
						new EvtGetPreviewStuData("0", null, listitems, uscore));

			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetPreviewStuData("1", "返回数据有误!", null, null));
			}
		} else {
			EventBus
					.getDefault()
					.post(new EvtGetPreviewStuData("1", jsonObj
							.getString("RESULT_ERROR"), null, null));
		}

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	/**
	 * Converts each element with ItemBase.getInstance, skipping elements that are not JSON objects
	 * and those for which getInstance returns null. For example, three elements where the second
	 * is a number give a list of at most two.
	 */
	private List<ItemBase> getItems(JSONArray data) {
		List<ItemBase> backlist = new ArrayList<ItemBase>();

		for (int i = 0; i < data.length(); i++) {

			try {
				JSONObject json = data.getJSONObject(i);

				ItemBase item = ItemBase.getInstance(json, 0, null);

				if (item != null)
					backlist.add(item);

			} catch (JSONException e) {
				continue;
			}
		}

		return backlist;

	}

	/**
	 * Copies the score fields with opt getters, so absent keys become 0 for ints, an empty string
	 * for strings and NaN for correct1 and correct2 instead of throwing.
	 */
	private Score getScore(JSONObject json) {

		Score score = new Score();

		score.setId(json.optInt("id"));
		score.setLessonId(json.optString("lessonId"));
		score.setUnitdirId(json.optString("unitdirId"));
		score.setuId(json.optString("uId"));
		score.setName(json.optString("name"));

		score.setStatus(json.optInt("status"));

		score.setStarttime(json.optString("starttime"));
		score.setEndtime(json.optString("endtime"));

		score.setTotal1(json.optInt("total1"));
		score.setTotal2(json.optInt("total2"));
		score.setCorrect1(json.optDouble("correct1"));
		score.setCorrect2(json.optDouble("correct2"));

		return score;

	}

	/**
	 * Reads raw resource sid as UTF-8 text in 4096-char chunks. On a missing resource or a read
	 * error it prints the stack trace and returns null.
	 */
	private String getItemDataString(int sid) {
		String backval = null;

		try {
			InputStream input = MyApplication.getInstance
					().getApplicationContext().getResources()
					.openRawResource(sid);
			InputStreamReader inputReader = new InputStreamReader(input, "utf-8");
			BufferedReader bufReader = new BufferedReader(inputReader);

			StringBuilder result = new StringBuilder();
			char[] buffer = new char[4096]; // 缓存
			int len;
			while ((len = bufReader.read(buffer)) != -1) {
				result.append(buffer, 0, len);
			}

			backval = result.toString();

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return backval;

	}

}
