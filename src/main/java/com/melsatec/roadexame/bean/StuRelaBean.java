/*
 * Holds a link between a plan and a student that can be serialised, carrying its own id, the
 * student's name, a coach id, a remark and a creation time. Equality and hashing look at the plan
 * and the student only, so collections treat repeated links for one pair as one entry.
 */
package com.melsatec.roadexame.bean;

import com.melsatec.roadexame.util.UUIDTool;

import java.io.Serializable;

/**
 * 考试计划与学员关系
 */
public class StuRelaBean implements Serializable {
	private String plan_rela_id;
	private String plan_id;
	private String student_id;
	private String student_name;
	private int coach_id;
	private String remark;
	private String create_time;

	public StuRelaBean() {
	}

	/**
	 * Makes a new link with a fresh id from UUIDTool; coach_id stays 0 and remark and create_time
	 * stay null until set.
	 */
	public StuRelaBean(String plan_id, String student_id, String student_name) {
		this.plan_rela_id = UUIDTool.getUUID();
		this.plan_id = plan_id;
		this.student_id = student_id;
		this.student_name = student_name;
	}

	public String getPlan_rela_id() {
		return plan_rela_id;
	}

	public void setPlan_rela_id(String plan_rela_id) {
		this.plan_rela_id = plan_rela_id;
	}

	public String getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public int getCoach_id() {
		return coach_id;
	}

	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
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

	/** The same student in the same plan is one link. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StuRelaBean)) {
			return false;
		}
		StuRelaBean r = (StuRelaBean) o;
		// String.valueOf turns null into "null", so two links that both lack plan_id still match
		// on that field, and plan_rela_id is ignored, so links with different ids but the same
		// pair are equal.
		return String.valueOf(plan_id).equals(String.valueOf(r.plan_id)) && String.valueOf(student_id).equals(String.valueOf(r.student_id));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal links hash alike; with plan "p" and student
		// "s" the result is "p".hashCode() * 31 + "s".hashCode(), and a change to either method
		// must be mirrored in the other.
		return String.valueOf(plan_id).hashCode() * 31 + String.valueOf(student_id).hashCode();
	}
}
