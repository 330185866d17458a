/*
 * Holds one second-hand car listing tied to a coach: identity, car details, place and contact
 * data, eight image slots, sale state and counters. Apart from coach_id and student_count, every
 * field is a String, so price, mileage, dates and counts are stored as text and need parsing
 * before arithmetic or comparison. Each field has only a plain getter and setter with no checks,
 * so null or empty values pass through unchanged.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 二手车
 */
public class SecondCarBean implements Serializable {
	/**
	 * The listing id is a String, unlike the int coach_id beside it, so the two cannot be compared
	 * or mixed without conversion.
	 */
	private String second_id;
	private int coach_id;
	private String car_type;
	private String car_area;
	/**
	 * Set apart from car_area; nothing here keeps the area name and its code in step, so callers
	 * must set both together.
	 */
	private String car_area_code;
	/**
	 * price, mileage and manufacture_date are free text whose units and format come from whoever
	 * fills them.
	 */
	private String price;
	private String mileage;
	private String manufacture_date;
	private String gear_box_type;
	private String fuel_type;
	private String car_condition;
	private String manage_cost;
	private String describe;
	private String address;
	/**
	 * mobile is a string, so leading zeros and separators stay as entered.
	 */
	private String mobile;
	private String attachment;
	/**
	 * One of only two int fields; it reads 0 until set, so an unset count looks like zero.
	 */
	private int student_count;
	/**
	 * Eight fixed image slots instead of a list: code that walks them calls each getter in turn,
	 * and unused slots stay null.
	 */
	private String car_img1;
	private String car_img2;
	private String car_img3;
	private String car_img4;
	private String car_img5;
	private String car_img6;
	private String car_img7;
	private String car_img8;
	/**
	 * sale_status is a free String; no value is checked against any set of states here.
	 */
	private String sale_status;
	/**
	 * view_count and consul_count are Strings, so incrementing, summing or sorting them needs
	 * parsing first.
	 */
	private String view_count;
	private String consul_count;
	/**
	 * A String id kept beside consul_count; nothing here ties the id to that count.
	 */
	private String consul_id;

	public String getSecond_id() {
		return second_id;
	}

	public void setSecond_id(String second_id) {
		this.second_id = second_id;
	}

	public int getCoach_id() {
		return coach_id;
	}

	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCar_area() {
		return car_area;
	}

	public void setCar_area(String car_area) {
		this.car_area = car_area;
	}

	public String getCar_area_code() {
		return car_area_code;
	}

	public void setCar_area_code(String car_area_code) {
		this.car_area_code = car_area_code;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getManufacture_date() {
		return manufacture_date;
	}

	public void setManufacture_date(String manufacture_date) {
		this.manufacture_date = manufacture_date;
	}

	public String getGear_box_type() {
		return gear_box_type;
	}

	public void setGear_box_type(String gear_box_type) {
		this.gear_box_type = gear_box_type;
	}

	public String getFuel_type() {
		return fuel_type;
	}

	public void setFuel_type(String fuel_type) {
		this.fuel_type = fuel_type;
	}

	public String getCar_condition() {
		return car_condition;
	}

	public void setCar_condition(String car_condition) {
		this.car_condition = car_condition;
	}

	public String getManage_cost() {
		return manage_cost;
	}

	public void setManage_cost(String manage_cost) {
		this.manage_cost = manage_cost;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getStudent_count() {
		return student_count;
	}

	public void setStudent_count(int student_count) {
		this.student_count = student_count;
	}

	public String getCar_img1() {
		return car_img1;
	}

	public void setCar_img1(String car_img1) {
		this.car_img1 = car_img1;
	}

	public String getCar_img2() {
		return car_img2;
	}

	public void setCar_img2(String car_img2) {
		this.car_img2 = car_img2;
	}

	public String getCar_img3() {
		return car_img3;
	}

	public void setCar_img3(String car_img3) {
		this.car_img3 = car_img3;
	}

	public String getCar_img4() {
		return car_img4;
	}

	public void setCar_img4(String car_img4) {
		this.car_img4 = car_img4;
	}

	public String getCar_img5() {
		return car_img5;
	}

	public void setCar_img5(String car_img5) {
		this.car_img5 = car_img5;
	}

	public String getCar_img6() {
		return car_img6;
	}

	public void setCar_img6(String car_img6) {
		this.car_img6 = car_img6;
	}

	public String getCar_img7() {
		return car_img7;
	}

	public void setCar_img7(String car_img7) {
		this.car_img7 = car_img7;
	}

	public String getCar_img8() {
		return car_img8;
	}

	public void setCar_img8(String car_img8) {
		this.car_img8 = car_img8;
	}

	public String getSale_status() {
		return sale_status;
	}

	public void setSale_status(String sale_status) {
		this.sale_status = sale_status;
	}

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public String getConsul_count() {
		return consul_count;
	}

	public void setConsul_count(String consul_count) {
		this.consul_count = consul_count;
	}

	public String getConsul_id() {
		return consul_id;
	}

	public void setConsul_id(String consul_id) {
		this.consul_id = consul_id;
	}
}
