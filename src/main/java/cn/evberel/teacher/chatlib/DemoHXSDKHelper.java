package cn.evberel.teacher.chatlib;

import cn.evberel.teacher.chat.domain.User;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;

import java.util.Map;

/**
 * The app's helper: adds the chat password and the contact list.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;

	/**
	 * 环信密码: the chat account's password is the signed-in user's id.
	 */
	public String getHXPwd() {
		cn.evberel.comm.model.User user = getUser();
		return user == null ? null : user.getId();
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}
}
