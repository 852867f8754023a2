/*
 * Runs a login in the background job queue: posts the name and password to the login service,
 * turns the returned data into a student or teacher user, then logs in to the chat SDK and loads
 * its groups, conversations and placeholder contacts. Every outcome is reported as an EvtLogin
 * event on the default EventBus rather than by throwing. Success is posted from the chat login
 * callback, after contacts are saved and the nickname update has been tried. The job needs a
 * network, carries the tag Tag and is never re-run.
 */
package cn.evberel.comm.job;

import android.content.res.Resources;
import android.util.Log;

import cn.evberel.comm.event.EvtLogin;
import cn.evberel.comm.model.Stu;
import cn.evberel.comm.model.Tea;
import cn.evberel.comm.model.User;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.chat.db.UserDao;
import cn.evberel.teacher.chatlib.DemoHXSDKHelper;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginJob extends Job {
	public static final String Tag = "LoginJob";
	private String userName;
	private String password;
	private static final String PARAMS_USER_NAME = "name";
	private static final String PARAMS_PASSWORD = "pwd";
	private static final String USER_TYPE = "type";
	private static final String USER_TYPE_STU = "0";
	
	private static final long serialVersionUID = -1318729286267348672L;

	public LoginJob(String userName,String password) {
		super(new Params(1).addTags(Tag).requireNetwork());
		this.userName = userName;
		this.password = password;
	}

	@Override
	public void onAdded() {

	}

	/**
	 * Logs the chat helper out when the queue cancels the job.
	 */
	@Override
	protected void onCancel() {
		  // Job has exceeded retry attempts or shouldReRunOnThrowable() has
		  // decided to abort.
		HXSDKHelper.getInstance().logout(true,null);
	}

	@Override
	public void onRun() throws Throwable {
		// Any exception, network and JSON errors included, becomes a failed EvtLogin carrying its
		// message, so onRun does not throw.
		try {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(PARAMS_USER_NAME, userName);
			paramsMap.put(PARAMS_PASSWORD, password);
			String result = HttpUtil.postFormData(SvcConst.URL_LOGIN, paramsMap);
			Log.i("TEST", result);
			JSONObject resObject = new JSONObject(result);
			String resultCode = resObject.getString(SvcConst.RESULT_CODE);
			// A result code of "0" means the credentials were accepted; any other code posts the
			// service's RESULT_ERROR text.
			if (resultCode.equals(SvcConst.RESULT_TYPE_SUCCESS)){
			    try{
	    			JSONObject jsonData = resObject.getJSONObject(SvcConst.RESULT_DATA);
	    			User u = null;
	    			Gson gson = new Gson();  
	    			// The DATA object's type field picks the model, "0" giving Stu and anything
	    			// else Tea; Gson then parses the whole DATA string.
	    			if (jsonData.getString(USER_TYPE).equals(USER_TYPE_STU))
	    			  u = gson.fromJson(resObject.getString(SvcConst.RESULT_DATA),Stu.class);
	    			else
	    			  u = gson.fromJson(resObject.getString(SvcConst.RESULT_DATA),Tea.class);
	    			// The entered name and password are stored on the user, not values from the
	    			// response.
	    			u.setName(userName);
	    			u.setPwd(password);
	    			HXSDKHelper.getInstance().setUser(u);
	    		}catch(Exception e){
	    			// Missing or malformed user data ends the job with a failure event before any
	    			// chat login.
	    			EventBus.getDefault().post(new EvtLogin(false, "验证通过,返回数据有误!"));
	    			return;
	    		}
				
				
				// Chat login uses the application's chat password, not the entered one; its
				// outcome arrives only through this callback.
				EMChatManager.getInstance().login(userName, MyApplication.getInstance().getHXPwd(),new EMCallBack() {
					
					@Override
					public void onSuccess() {
						// Groups, conversations and contacts must all load; on any failure the
						// chat session is logged out and a failure event is posted instead of
						// success.
						try {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							initializeContacts();
						} catch (Exception e) {
							HXSDKHelper.getInstance().logout(true,null);
							EventBus.getDefault().post(new EvtLogin(false, "好友或者群聊同步失败!"));
				            e.printStackTrace();
				            return;
				        }
						
						//更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
								MyApplication.currentUserNick.trim());
							// A failed nickname update is only logged and does not block the
							// success event.
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							}
						
						EventBus.getDefault().post(new EvtLogin(true, null));
					}
					
					@Override
					public void onProgress(int progress, String status) {
						
					}
					
					@Override
					public void onError(int code, String message) {
						// Chat login errors are passed on with the SDK's message.
						EventBus.getDefault().post(new EvtLogin(false, message));
					}
				});
			}else{
				EventBus.getDefault().post(new EvtLogin(false, resObject.getString(SvcConst.RESULT_ERROR)));
			}
		} catch (Exception e1) {
			EventBus.getDefault().post(new EvtLogin(false, e1.getMessage()));
		}
		
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Never retried; onRun already turns its failures into events.
		return false;
	}

	   /**
     * 初始化好友和群组
     */
    private void initializeContacts() {
          Resources resources = HXSDKHelper.getInstance().getAppContext().getResources();
          // Three placeholder entries, each keyed by its fixed username with a nickname from
          // string resources, are handed to the helper's contact list and saved through UserDao.
          Map<String, cn.evberel.teacher.chat.domain.User> userlist = new HashMap<String, cn.evberel.teacher.chat.domain.User>();
          // 添加user"申请与通知"
          cn.evberel.teacher.chat.domain.User newFriends = new cn.evberel.teacher.chat.domain.User();
          String strChat = resources.getString(R.string.Application_and_notify);
          newFriends.setUsername("item_new_friends");
          newFriends.setNick(strChat);

          userlist.put("item_new_friends", newFriends);
          // 添加"群聊"
          cn.evberel.teacher.chat.domain.User groupUser = new cn.evberel.teacher.chat.domain.User();
          String strGroup = resources.getString(R.string.group_chat);
          groupUser.setUsername("item_groups");
          groupUser.setNick(strGroup);
          groupUser.setHeader("");
          userlist.put("item_groups", groupUser);

          // 添加"Robot"
          cn.evberel.teacher.chat.domain.User robotUser = new cn.evberel.teacher.chat.domain.User();
          String strRobot = resources.getString(R.string.robot_chat);
          robotUser.setUsername("item_robots");
          robotUser.setNick(strRobot);
          robotUser.setHeader("");
          userlist.put("item_robots", robotUser);

          // 存入内存
          ((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
          // 存入db
          UserDao dao = UserDao.getInstance();
          List<cn.evberel.teacher.chat.domain.User> users = new ArrayList<cn.evberel.teacher.chat.domain.User>(userlist.values());
          dao.saveContactList(users);
          
	}
}
