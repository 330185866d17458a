/*
 * Holds one exam plan: a string plan_id, int coach_id and subject, and strings for date, address,
 * alarm time, remark and creation time, so no date or time is checked or parsed here. Calling
 * setPlan_id after construction replaces the generated id.
 */
package com.melsatec.roadexame.bean;

import com.melsatec.roadexame.util.UUIDTool;

import java.io.Serializable;

/**
 * 考试计划
 */
public class ExamPlanBean implements Serializable {
	private String plan_id;
	private int coach_id;
	private int subject;
	private String exam_date;
	private String exam_addr;
	private String alarm_time;
	private String remark;
	private String create_time;

	/** A new plan gets its own id, which its student links and the server refer to. */
	public ExamPlanBean() {
		// Java serialization does not run this constructor when reading a Serializable class back,
		// so such a plan keeps the id from its stream instead of getting a new one.
		plan_id = UUIDTool.getUUID();
	}

	public String getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}

	public int getCoach_id() {
		return coach_id;
	}

	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}

	public int getSubject() {
		return subject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}

	public String getExam_date() {
		return exam_date;
	}

	public void setExam_date(String exam_date) {
		this.exam_date = exam_date;
	}

	public String getExam_addr() {
		return exam_addr;
	}

	public void setExam_addr(String exam_addr) {
		this.exam_addr = exam_addr;
	}

	public String getAlarm_time() {
		return alarm_time;
	}

	public void setAlarm_time(String alarm_time) {
		this.alarm_time = alarm_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
