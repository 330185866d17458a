/*
 * Holds one coupon record as plain private fields, each with a getter and setter that only store
 * and return the value; no method relates one field to another. Ints start at 0 and strings at
 * null until set, and the times and status stay as text in whatever form they were given.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * Serializable on top of BaseBean, so all these fields are written out together; any field added
 * later must also be serializable or be marked transient.
 */
public class CouponBean extends BaseBean implements Serializable {

	private String coupon_id;	
	private int amount; 				//支付金额
	private int coupon_count;	//优惠券数量

	private int time_range;	//时间范围
	private int coach_id;
	private String create_time;
	private int get_count;
	private String status;
	private String end_time;
	
	public String getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public int getCoupon_count() {
		return coupon_count;
	}
	public void setCoupon_count(int coupon_count) {
		this.coupon_count = coupon_count;
	}
	public int getTime_range() {
		return time_range;
	}
	public void setTime_range(int time_range) {
		this.time_range = time_range;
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
