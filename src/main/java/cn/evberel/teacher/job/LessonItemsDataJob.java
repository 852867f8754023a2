/*
 * Loads one page of items for a lesson unit and converts each JSON entry into an ItemBase through
 * ItemBase.getInstance. The list is posted on the EventBus as an EvtGetLessonItemsData event
 * flagged as refresh or not. DATA must be an object whose "items" field holds the array. Server
 * errors post code "1" with RESULT_ERROR, and a failed request is reported from onCancel with a
 * connection-failure string resource.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.event.EvtGetLessonItemsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonItemsDataJob extends Job {

	private static final long serialVersionUID = -3887004408522220943L;
	private static final String PARAMS_LESSONID = "lessonId";
	private static final String PARAMS_UNITDIRID = "unitdirId";
	private static final String PARAMS_LASTID = "lastId";
	private static final String PARAMS_FIRSTID = "firstId";
	private String lessonId;
	private String unitdirId;
	private String lastId;
	private String firstId;

	public LessonItemsDataJob(String lessonId, String unitdirId,
			String lastId, String firstId) {
		super(new Params(1).requireNetwork());
		this.lessonId = lessonId;
		this.unitdirId = unitdirId;
		this.lastId = lastId;
		this.firstId = firstId;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_LESSONID, lessonId);
		paramsMap.put(PARAMS_UNITDIRID, unitdirId);
		paramsMap.put(PARAMS_LASTID, lastId);
		paramsMap.put(PARAMS_FIRSTID, firstId);
		String data = HttpUtil.postFormData(
				SvcConst.URL_T_LESSONITEMS,
				paramsMap);
		Log.i("TEST", data);
		JSONObject dataJson = new JSONObject(data);
		if (dataJson.getString("RESULT_CODE").equals("0")) {
			try {
				JSONObject dataObject = dataJson.getJSONObject("DATA");
				// optJSONArray yields null when "items" is missing, and getItems then throws on
				// array.length(); the catch turns that into a code "1" event with a fixed message.
				JSONArray itemsArray = dataObject.optJSONArray("items");
				List<ItemBase> list = getItems(itemsArray);
				EventBus.getDefault().post(
						new EvtGetLessonItemsData("0", null,
								list, isRefresh()));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetLessonItemsData("1",
								"验证通过,返回数据有误!", null, isRefresh()));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetLessonItemsData("1",
							dataJson.getString("RESULT_ERROR"), null,
							isRefresh()));
		}
	}

	/**
	 * Entries that fail JSON access, or for which getInstance returns null, are skipped, so five
	 * entries with one bad one give a list of four. An empty array gives an empty list, not an
	 * error. Each entry is built with 0 and null as the extra getInstance arguments.
	 */
	private List<ItemBase> getItems(JSONArray array) {
		List<ItemBase> list = new ArrayList<ItemBase>();
		for (int i = 0; i < array.length(); i++) {
			try {
				ItemBase item = ItemBase.getInstance(array.getJSONObject(i),
						0, null);
				if (item != null) {
					list.add(item);
				}
			} catch (JSONException ex) {
			}
		}
		return list;
	}

	@Override
	protected void onCancel() {
		// A request that fails (no connection, or a reply that is not JSON) ends here.
		EventBus.getDefault().post(new EvtGetLessonItemsData("1",
				MyApplication.getInstance().getString(R.string.connect_failuer_toast), null, isRefresh()));
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		return false;
	}

	/**
	 * True for a null or empty lastId, so "" gives true and "17" gives false. The flag is attached
	 * to every event, including failures and the onCancel one, so the listener knows which kind of
	 * request a result answers.
	 */
	private boolean isRefresh() {
		if (lastId == null || lastId.length() <= 0) {
			return true;
		}
		return false;
	}
}
