/*
 * Sets up process-wide singletons at startup: it stores the application instance, initializes the
 * chat helper and the speech utility, and forwards the credential getters, setters and logout to
 * that helper. Login is queued as a job on a job manager that is created on first use, so the
 * caller is not blocked.
 */
package cn.evberel.teacher;

import android.app.Application;
import android.content.Context;

import cn.evberel.comm.job.LoginJob;
import cn.evberel.teacher.chatlib.DemoHXSDKHelper;

import com.easemob.EMCallBack;
import com.iflytek.cloud.SpeechUtility;
import com.path.android.jobqueue.JobManager;

@SuppressWarnings("deprecation")
public class MyApplication extends Application {
	public static String currentUserNick = "";
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private static MyApplication instance;
	public static Context applicationContext;
	private JobManager jobManager = null;

	public final String PREF_USERNAME = "username";

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are assigned before the init calls below, so the static accessors already
		// return this application while those calls run.
		applicationContext = this;
		instance = this;
		hxSDKHelper.onInit(applicationContext);
		SpeechUtility.createUtility(MyApplication.this, "appid=YOUR_IFLYTEK_APPID");

	}

	public static MyApplication getInstance() {
		return instance;
	}

	public String getUserName() {
		return hxSDKHelper.getUserName();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}
   /*获取环信密码*/
	public String getHXPwd(){
		return hxSDKHelper.getHXPwd();
	}
	public void setUserName(String username) {
		hxSDKHelper.setUsername(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(final boolean unbindDeviceToken,
			final EMCallBack callback) {
		hxSDKHelper.logout(unbindDeviceToken, callback);
	}

	/* 登录 */
	public void login(String userName, String password) {
		// Queues the login without waiting for it; LoginJob runs later on the job manager.
		getJobManager().addJobInBackground(new LoginJob(userName, password));
	}

	/**
	 * Creates the job manager on its first call and returns the same one afterwards, so every job
	 * queued through the application shares one queue.
	 */
	public JobManager getJobManager() {
		if (jobManager == null) {
			jobManager = new JobManager(this);
		}
		return jobManager;
	}

}
