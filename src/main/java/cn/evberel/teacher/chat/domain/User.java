/*
 * Plain holder for one chat contact: the username as the key, the display nick, the index letter
 * in header, and the avatar URL. All four are strings that stay null until set.
 */
package cn.evberel.teacher.chat.domain;

/**
 * 聊天联系人
 */
public class User {
	private String username;
	private String nick;
	private String header;
	private String avatar;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
