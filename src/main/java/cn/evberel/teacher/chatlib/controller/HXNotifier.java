/*
 * Turns a chat message into a system notification titled with the app name. It shows the sender
 * and the text, and is cleared when tapped.
 */
package cn.evberel.teacher.chatlib.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.evberel.teacher.R;

import com.easemob.chat.EMMessage;

/**
 * 新消息提醒: posts a system notification for a new chat message.
 */
public class HXNotifier {
	/**
	 * A single fixed id, so each new message replaces the previous notification instead of adding
	 * another.
	 */
	private static final int NOTIFY_ID = 341;

	private Context appContext;

	public HXNotifier(Context context) {
		appContext = context;
	}

	@SuppressWarnings("deprecation")
	public synchronized void onNewMsg(EMMessage message) {
		// A message without a body shows only the sender followed by ": ".
		String text = message.getBody() == null ? "" : message.getBody().getMessage();
		Notification notification = new Notification.Builder(appContext)
				.setSmallIcon(R.drawable.default_avatar)
				.setContentTitle(appContext.getString(R.string.app_name))
				.setContentText(message.getFrom() + ": " + text)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, notification);
	}
}
