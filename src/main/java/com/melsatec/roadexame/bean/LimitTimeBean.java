/*
 * Holds one time-limit record as plain fields, each with a getter and setter that only store and
 * return it. Prices and counts are ints starting at 0, while ids, descriptive text, times and
 * status are strings starting at null.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * Serializable; all fields are Strings or ints, so it serializes with no custom code.
 */
public class LimitTimeBean extends BaseBean implements Serializable {

	private String time_limit_id;

	
	private int time_range;	
	/**
	 * class_type and coupon_project are free text; nothing here restricts their values.
	 */
	private String class_type;
	private String coupon_project;	
	private String share_title;
	private String intro;

	/**
	 * original_price and coupon_price are independent ints; no method here keeps one below the
	 * other or derives a difference.
	 */
	private int original_price;
	private int coupon_price;
	private String remark;
	
	private int coach_id;
	private String create_time;
	private int get_count;
	/**
	 * status is text here, unlike the int status in DirectionJudgBean; nothing here limits which
	 * strings it may hold.
	 */
	private String status;
	private String end_time;

	public String getTime_limit_id() {
		return time_limit_id;
	}

	public void setTime_limit_id(String time_limit_id) {
		this.time_limit_id = time_limit_id;
	}

	public int getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(int coupon_price) {
		this.coupon_price = coupon_price;
	}

	public int getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(int original_price) {
		this.original_price = original_price;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public int getTime_range() {
		return time_range;
	}
	public void setTime_range(int time_range) {
		this.time_range = time_range;
	}
	public String getCoupon_project() {
		return coupon_project;
	}
	public void setCoupon_project(String coupon_project) {
		this.coupon_project = coupon_project;
	}
	public String getClass_type() {
		return class_type;
	}
	public void setClass_type(String class_type) {
		this.class_type = class_type;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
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
