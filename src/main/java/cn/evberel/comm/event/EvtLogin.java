/*
 * Event carrying a login attempt's outcome: whether it succeeded, plus a message.
 */
package cn.evberel.comm.event;

/**
 * 登录结果
 */
public class EvtLogin {
	private boolean ok;
	private String msg;

	public EvtLogin(boolean ok, String msg) {
		this.ok = ok;
		this.msg = msg;
	}

	public boolean isOk() {
		return ok;
	}

	public String getMsg() {
		return msg;
	}
}
