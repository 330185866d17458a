/*
 * Holds a student record that can be serialised, with fields for identity, contact, subject,
 * stage, payment, status and who created or last updated it. Every field has a plain getter and
 * setter and nothing is checked or derived, so a value stays as the caller set it. toString gives
 * the name alone, so code that turns the bean into text shows only the student's name.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 学员
 */
public class StudentBean implements Serializable {
	private String student_id;
	/**
	 * Kept as an int, so a record whose coach was never set reads 0, not null.
	 */
	private int coach_id;
	private String name;
	private String mobile;
	/**
	 * An int with no meaning given here; unset it reads 0.
	 */
	private int subject;
	private String remark;
	private String idcard_no;
	private String archive_no;
	/**
	 * Times here are plain strings, stored and returned without parsing or any format check.
	 */
	private String enter_time;
	private String stage;
	private String stage_finish_time;
	/**
	 * The payment status is free text, while the two amounts below are floats that this class
	 * never compares or checks against it.
	 */
	private String pay_status;
	/**
	 * A float, so amounts are binary approximations; nothing here keeps payed_amount at or below
	 * total_amount.
	 */
	private float payed_amount;
	private float total_amount;
	private String avatar;
	private String status;
	private String create_time;
	private String create_user;
	private String update_time;
	private String update_user;

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public int getCoach_id() {
		return coach_id;
	}

	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getSubject() {
		return subject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIdcard_no() {
		return idcard_no;
	}

	public void setIdcard_no(String idcard_no) {
		this.idcard_no = idcard_no;
	}

	public String getArchive_no() {
		return archive_no;
	}

	public void setArchive_no(String archive_no) {
		this.archive_no = archive_no;
	}

	public String getEnter_time() {
		return enter_time;
	}

	public void setEnter_time(String enter_time) {
		this.enter_time = enter_time;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getStage_finish_time() {
		return stage_finish_time;
	}

	public void setStage_finish_time(String stage_finish_time) {
		this.stage_finish_time = stage_finish_time;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public float getPayed_amount() {
		return payed_amount;
	}

	public void setPayed_amount(float payed_amount) {
		this.payed_amount = payed_amount;
	}

	public float getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(float total_amount) {
		this.total_amount = total_amount;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUpdate_user() {
		return update_user;
	}

	public void setUpdate_user(String update_user) {
		this.update_user = update_user;
	}

	@Override
	public String toString() {
		// Returns only the name, so a bean with no name prints as null and two students with the
		// same name print the same.
		return name;
	}
}
