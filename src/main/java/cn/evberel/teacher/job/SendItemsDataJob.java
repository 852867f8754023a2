/*
 * Sends a classroom exercise. onRun posts the info JSON to the send-items endpoint, builds an
 * ItemBase from the DATA object with getItem, announces it in group chat chatroomId with
 * sendGroupChat, and then posts an EvtGetSendItemsData. getItem also copies answer settings from
 * info onto the item and saves a trimmed copy of info in the "item21params" preferences under the
 * item id. The status "0" event is posted as soon as sendGroupChat returns, and the chat send
 * result is only logged.
 */
package cn.evberel.teacher.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.event.EvtGetSendItemsData;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SendItemsDataJob extends Job {

	private static final long serialVersionUID = -8236499297796242735L;

	private static final String PARAMS_INFO = "info";

	private String info;
	private String chatroomId;

	public SendItemsDataJob(String info, String chatroomId) {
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
				// If DATA is missing or not an object, or if getItem or sendGroupChat throws, the
				// catch posts status "1" even though the server has already accepted the items.
				JSONObject res = jsonObj.getJSONObject("DATA");
				ItemBase item = getItem(res);
				sendGroupChat(item);
				EventBus.getDefault().post(
						new EvtGetSendItemsData("0", null, item));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetSendItemsData("1", "验证通过,返回数据有误!", null));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetSendItemsData("1",
							jsonObj.getString("RESULT_ERROR"), null));
		}

	}

	// Builds the item and stores the send parameters in SharedPreferences, keyed by item id
	private ItemBase getItem(JSONObject json) {

		// Settings parsed from info are written onto this item. Any exception after this point
		// returns the item with whatever was set so far and skips the preferences update.
		ItemBase item = ItemBase.getInstance(json, 0, null);

		try {
			JSONObject infoJson = new JSONObject(info);

			if (infoJson == null)
				return item;

			item.setObjectusers(infoJson.optInt("objectusers", 0));

			item.parseGroups(infoJson.optJSONArray("groups"));

			item.setAnswertype(infoJson.optInt("answertype", 0));// 解答方式
			item.setLimitsecond(infoJson.optInt("limitsecond", 0));// 解答时限
			item.setAudittype(infoJson.optInt("audittype", 0));

			SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(
					"item21params", Context.MODE_PRIVATE);// 获得SharedPreferences对象
			SharedPreferences.Editor editor = sp.edit();

			long timestamp = System.currentTimeMillis();

			// 清除24小时前的历史保存数据
			Map<String, ?> paramsmap = sp.getAll();

			Set<String> keyset = paramsmap.keySet();

			// Removes entries older than 24 hours (86,400,000 ms before now): an entry saved 25
			// hours ago is removed and one saved 23 hours ago is kept. Entries without a timestamp
			// read as 0 and are always removed. A stored value that is not a JSON string throws
			// and aborts the whole save.
			for (String key : keyset) {
				String js = (String) paramsmap.get(key);

				JSONObject joj = new JSONObject(js);

				long jtime = joj.optLong("timestamp", 0);
				if (jtime < (timestamp - 24 * 60 * 60 * 1000)) {
					editor.remove(key);
				}

			}

			// These keys are dropped before saving, so the stored copy holds only the remaining
			// settings plus the timestamp used by the 24-hour purge.
			infoJson.remove("lessonId");
			infoJson.remove("qIds");
			infoJson.remove("unitdirId");

			infoJson.put("timestamp", timestamp);

			editor.putString(item.getId(), infoJson.toString());

			editor.commit();

			return item;

		} catch (Exception e) {
		}

		return item;

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	public void sendGroupChat(ItemBase item) {
		EMMessage itemmsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		itemmsg.setChatType(EMMessage.ChatType.GroupChat);

		String msg = "老师发课堂练习啦！";
		// Builds the chat text: answertype 1 adds a time limit when limitsecond > 0 and then the
		// 抢答 part, and the item type ends the text. For example, answertype 1 with limitsecond 30
		// gives the base text, then 限时30秒抢答，, then getStype() and 题.
		if (item.getAnswertype() == 1) {
			if (item.getLimitsecond() > 0) {

				msg = msg + "限时" + item.getLimitsecond() + "秒";

			}

			msg = msg + "抢答，";

		}

		msg = msg + item.getStype() + "题";

		TextMessageBody txtBody = new TextMessageBody(msg);

		// 设置消息body
		itemmsg.setReceipt(chatroomId);
		itemmsg.setAttribute("action", "kt10");
		itemmsg.setAttribute("data", item.toSendJsonString());
		itemmsg.addBody(txtBody);

		EMChatManager.getInstance().sendMessage(itemmsg, new EMCallBack() {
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
