package cn.evberel.teacher.chatlib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evberel.comm.model.User;

import com.easemob.EMCallBack;

/**
 * 环信帮助类: keeps the signed-in user, the login name and password, and the notifier.
 * The subclass that is created first becomes the instance getInstance() returns.
 */
public abstract class HXSDKHelper {
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	private static HXSDKHelper me = null;

	protected Context appContext = null;
	private User user = null;
	private HXNotifier notifier = null;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context;
		notifier = new HXNotifier(context);
		return true;
	}

	public Context getAppContext() {
		return appContext;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setUsername(String username) {
		getPrefs().edit().putString(PREF_USERNAME, username).apply();
	}

	public String getUserName() {
		return getPrefs().getString(PREF_USERNAME, null);
	}

	public void setPassword(String password) {
		getPrefs().edit().putString(PREF_PWD, password).apply();
	}

	public String getPassword() {
		return getPrefs().getString(PREF_PWD, null);
	}

	/**
	 * Forgets the signed-in user and the stored password; the callback, if any, is told at once.
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		user = null;
		setPassword(null);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private SharedPreferences getPrefs() {
		return appContext.getSharedPreferences("hxsdk", Context.MODE_PRIVATE);
	}
}
