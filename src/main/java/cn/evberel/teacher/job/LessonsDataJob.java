/*
 * Fetches lessons for uId and teaId in the background and reports them as an EvtGetLessonsData on
 * the default EventBus, tagging each outcome with isRefresh(). onRun sends the four form fields,
 * then posts status "0" with the DATA array or status "1" with a message. Exceptions thrown out of
 * onRun are not retried, so they end in onCancel, which posts the connection-failure text with the
 * same refresh flag.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.event.EvtGetLessonsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonsDataJob extends Job {
	private static final long serialVersionUID = -3887004408522220943L;
	private static final String PARAMS_UID="uId";
	private static final String PARAMS_TEAID="teaId";
	
	private static final String PARAMS_LASTID="lastId";
	private static final String PARAMS_FIRSTID="firstId";
	
	private String uId;
	private String teaId ;
	private String lastId;
	private String firstId;
	
	public LessonsDataJob(String uId, String teaId , String lastId, String firstId){
		// Priority 1, and the job is held until the network is up.
		super(new Params(1).requireNetwork());
		this.uId=uId;
		this.teaId =teaId ;
		this.lastId=lastId;
		this.firstId=firstId;
	}
	
	@Override
	public void onAdded() {
	}

	@Override
	protected void onCancel() {
		// A request that fails (no connection, or a reply that is not JSON) ends here.
		EventBus.getDefault().post(new EvtGetLessonsData("1",
				MyApplication.getInstance().getString(R.string.connect_failuer_toast), null, isRefresh()));
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_UID, uId);
		paramsMap.put(PARAMS_TEAID, teaId);
		paramsMap.put(PARAMS_LASTID, lastId);
		paramsMap.put(PARAMS_FIRSTID, firstId);
		String result = HttpUtil.postFormData(
				SvcConst.URL_T_LESSONS, paramsMap);
		Log.i("TEST", result);

		JSONObject jsonObj = new JSONObject(result);
		
		// Success means RESULT_CODE reads as "0"; a numeric 0 passes too because getString
		// converts it. An absent RESULT_CODE throws and reaches onCancel.
		if (jsonObj.getString("RESULT_CODE").equals("0")) {

			try {
				JSONArray res =jsonObj.getJSONArray("DATA");

				EventBus.getDefault().post(
						new EvtGetLessonsData("0", null, res,isRefresh()));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetLessonsData("1", "验证通过,返回数据有误!", null,isRefresh()));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetLessonsData("1", jsonObj
							.getString("RESULT_ERROR"), null,isRefresh()));
		}

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
	/**
	 * True only when lastId is null or of length zero; lastId "37" gives false. This is the flag
	 * each posted event carries.
	 */
	private  boolean isRefresh(){
		if(lastId==null || lastId.length()<=0){
			return true;
		}else{
			return false;
		}
	}

}
