/*
 * Fetches a page of lesson questions in the background and reports the outcome as an
 * EvtGetLessonQuestionsData on the default EventBus. onRun sends catalogId, unitdirId, lastId and
 * firstId as form fields. It then posts status "0" with the DATA array, or status "1" with a
 * message when the server reports an error or DATA is not an array. shouldReRunOnThrowable returns
 * false, so an exception thrown out of onRun is not retried and the job is cancelled, which makes
 * onCancel post the connection-failure event.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.event.EvtGetLessonQuestionsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonQuestionsDataJob extends Job{ 
	private static final long serialVersionUID = 1L;
	private static final String PARAMS_CATALOGID="catalogId";
	private static final String PARAMS_UNITDIRID="unitdirId";
	private static final String PARAMS_LASTID="lastId";
	private static final String PARAMS_FIRSTID="firstId";

	private String catalogId;
	private String unitdirId;
	private String lastId;
	private String firstId;
	
	public LessonQuestionsDataJob(String catalogId, String unitdirId, String lastId, String firstId){
		// Priority 1, and the queue holds the job until a network connection is available.
		super(new Params(1).requireNetwork());
		this.catalogId=catalogId;
		this.unitdirId=unitdirId;
		this.lastId=lastId;
		this.firstId=firstId;
	}
	
	@Override
	public void onAdded() {
	}

	@Override
	protected void onCancel() {
		// A request that fails (no connection, or a reply that is not JSON) ends here.
		EventBus.getDefault().post(new EvtGetLessonQuestionsData("1",
				MyApplication.getInstance().getString(R.string.connect_failuer_toast), null));
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_CATALOGID, catalogId);
		paramsMap.put(PARAMS_UNITDIRID, unitdirId);
		paramsMap.put(PARAMS_LASTID, lastId);
		paramsMap.put(PARAMS_FIRSTID, firstId);
		String result = HttpUtil.postFormData(
				SvcConst.URL_T_TEAQUESTIONS, paramsMap);
		Log.i("TEST", result);

		JSONObject jsonObj = new JSONObject(result);
		// getString also turns a numeric 0 into "0". A missing RESULT_CODE, or a missing
		// RESULT_ERROR in the else branch, throws JSONException out of onRun and ends in onCancel
		// instead of posting here.
		if (jsonObj.getString("RESULT_CODE").equals("0")) {

			try {
				JSONArray res =jsonObj.getJSONArray("DATA");
				EventBus.getDefault().post(
						new EvtGetLessonQuestionsData("0", null, res));

			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetLessonQuestionsData("1", "验证通过,返回数据有误!", null));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetLessonQuestionsData("1", jsonObj
							.getString("RESULT_ERROR"), null));
		} 

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
	/**
	 * True when lastId is null or has length zero; for example null gives true and "15" gives
	 * false.
	 */
	private  boolean isRefresh(){
		if(lastId==null || lastId.length()<=0){
			return true;
		}else{
			return false;
		}
	}

}
