/*
 * Holds one student's result for a lesson unit. The class has setters only and reads none of its
 * fields back, so it simply carries values filled in from a reply.
 */
package cn.evberel.comm.model;

import java.io.Serializable;

/**
 * A student's score record for one unit of a lesson, as teaStuItems returns it. correct1 is the
 * subjective rate and correct2 the objective one, both fractions 0..1.
 */
public class Score implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The record id is numeric, while the lesson, unit and user ids beside it are strings.
	 */
	private int id;
	private String lessonId;
	private String unitdirId;
	private String uId;
	private String name;
	/**
	 * Until their setters run, status and the totals stay 0 and the strings stay null.
	 */
	private int status;
	private String starttime;
	private String endtime;
	private int total1;
	private int total2;
	/**
	 * Rates such as 0.75 are stored as given; nothing here converts them to percent or checks the
	 * 0..1 range.
	 */
	private double correct1;
	private double correct2;

	public Score() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public void setUnitdirId(String unitdirId) {
		this.unitdirId = unitdirId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setTotal1(int total1) {
		this.total1 = total1;
	}

	public void setTotal2(int total2) {
		this.total2 = total2;
	}

	public void setCorrect1(double correct1) {
		this.correct1 = correct1;
	}

	public void setCorrect2(double correct2) {
		this.correct2 = correct2;
	}
}
