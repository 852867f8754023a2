package cn.evberel.teacher.chat.parse;

import cn.evberel.teacher.chat.domain.User;

/**
 * 联系人资料
 */
public class ParseManager {

	/**
	 * Sets the contact-list index letter from the nick, or the username when there is no nick:
	 * its first letter in upper case, "#" when it does not begin with a letter.
	 */
	public static void setUserHearder(User user) {
		String name = user.getNick() != null && user.getNick().length() > 0 ? user.getNick() : user.getUsername();
		char first = name == null || name.length() == 0 ? '#' : Character.toUpperCase(name.charAt(0));
		user.setHeader(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
	}
}
