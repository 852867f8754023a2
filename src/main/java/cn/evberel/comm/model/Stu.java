/*
 * User subtype whose getStuId returns the inherited extno value.
 */
package cn.evberel.comm.model;

/**
 * 学生类
 */
public class Stu extends User {
	
	private static final long serialVersionUID = 548085454374868278L;
	
	public String getStuId() {
		return getExtno();
	}
	
}
