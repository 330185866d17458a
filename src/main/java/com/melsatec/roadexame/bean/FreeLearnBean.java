/*
 * Holds one try-learn record as plain fields with one getter and setter each; nothing is derived
 * or checked. Counts, coach id and time range are ints that start at 0, while ids, text, times and
 * status are strings that stay null until set.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * Serializable like the other beans here; every field is a String or an int, so instances
 * serialize without extra handling.
 */
public class FreeLearnBean extends BaseBean implements Serializable {

	private String try_learn_id;
	
	private String share_title;
	private String detail;
	/**
	 * try_learn_num and get_count are separate ints; no method here keeps one within the other.
	 */
	private int try_learn_num; 	
	private int coach_id;
	private String create_time;
	private int get_count;
	private String status;
	private String end_time;
	private int time_range;	
	public String getTry_learn_id() {
		return try_learn_id;
	}
	public void setTry_learn_id(String try_learn_id) {
		this.try_learn_id = try_learn_id;
	}
	public int getTime_range() {
		return time_range;
	}
	public void setTime_range(int time_range) {
		this.time_range = time_range;
	}	
	public int getTry_learn_num() {
		return try_learn_num;
	}
	public void setTry_learn_num(int try_learn_num) {
		this.try_learn_num = try_learn_num;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}	
	public int getCoach_id() {
		return coach_id;
	}
	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getGet_count() {
		return get_count;
	}
	public void setGet_count(int get_count) {
		this.get_count = get_count;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	
}
