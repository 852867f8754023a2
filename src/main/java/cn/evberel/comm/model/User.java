/*
 * Login user: id, extno and truename are only read, and name and pwd are only written. Gson fills
 * private fields by reflection, so no setters are needed for it.
 */
package cn.evberel.comm.model;

import java.io.Serializable;

/**
 * 登录用户, filled by Gson from the login reply's DATA.
 */
public class User implements Serializable {

	private static final long serialVersionUID = -2380311850563712735L;

	private String id;
	private String extno;
	private String truename;
	private String name;
	private String pwd;

	public String getId() {
		return id;
	}

	public String getExtno() {
		return extno;
	}

	public String getTruename() {
		return truename;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
