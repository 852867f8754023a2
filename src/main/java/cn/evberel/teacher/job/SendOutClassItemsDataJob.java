/*
 * Sends out-of-class items. onRun posts the info JSON to the same send-items endpoint, and on
 * RESULT_CODE "0" announces the assignment in group chat chatroomId before posting an
 * EvtGetSendOutClassItemsData with status "0". A server error posts status "1" with RESULT_ERROR.
 * onCancel is empty, so exceptions escaping onRun post nothing.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtGetSendOutClassItemsData;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOutClassItemsDataJob extends Job {

	private static final long serialVersionUID = -8236499297796242735L;

	private static final String PARAMS_INFO = "info";

	private String info;
	private String chatroomId;

	public SendOutClassItemsDataJob(String info, String chatroomId) {
		super(new Params(1).requireNetwork());
		this.info = info;
		this.chatroomId = chatroomId;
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

		paramsMap.put(PARAMS_INFO, info);

		String result = HttpUtil.postFormData(
				SvcConst.URL_T_TEASENDITEMS, paramsMap);
		Log.i("TEST", result);

		JSONObject jsonObj = new JSONObject(result);
		if (jsonObj.getString("RESULT_CODE").equals("0")) {

			try {

				// sendGroupChat catches only JSONException, so any other exception from it turns a
				// server-side success into a status "1" event.
				sendGroupChat();
				EventBus.getDefault().post(
						new EvtGetSendOutClassItemsData("0", null));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetSendOutClassItemsData("1", "验证通过,返回数据有误!"));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetSendOutClassItemsData("1",
							jsonObj.getString("RESULT_ERROR")));
		}

	}

	public void sendGroupChat() {
		EMMessage itemsmsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		itemsmsg.setChatType(EMMessage.ChatType.GroupChat);
		try {
			JSONObject jsonobj = new JSONObject(info);

			// unitdirId picks the message: "20" sends the preview-assignment text with action
			// yx00, and "22" sends the after-class homework text with action zy00. Each carries
			// lessonId as an attribute.
			if (jsonobj.optString("unitdirId").equals("20")) {
				String msg = "老师发预习作业啦！";

				TextMessageBody txtBody = new TextMessageBody(msg);

				// 设置消息body
				itemsmsg.setReceipt(chatroomId);
				itemsmsg.setAttribute("action", "yx00");
				itemsmsg.setAttribute("lessonId",jsonobj.optString("lessonId"));
				itemsmsg.addBody(txtBody);

			} else if (jsonobj.optString("unitdirId").equals("22")) {

				String msg = "老师发课后作业啦！";

				TextMessageBody txtBody = new TextMessageBody(msg);

				// 设置消息body
				itemsmsg.setReceipt(chatroomId);
				itemsmsg.setAttribute("action", "zy00");
				itemsmsg.setAttribute("lessonId", jsonobj.optString("lessonId"));
				itemsmsg.addBody(txtBody);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The callbacks only log, so the event posted by onRun does not depend on chat delivery.
		EMChatManager.getInstance().sendMessage(itemsmsg, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d("sendGroupChat", "onSuccess");

			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				Log.d("sendGroupChat", "onError");

			}
		});

	}
}
