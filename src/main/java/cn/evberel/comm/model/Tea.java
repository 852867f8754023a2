/*
 * User subtype whose getTeaId returns the inherited extno value.
 */
package cn.evberel.comm.model;

public class Tea extends User {

	private static final long serialVersionUID = 137486960653535182L;
	
	public String getTeaId() {
		return getExtno();
	}
	
}
