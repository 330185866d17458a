/*
 * Pairs a coach id with a content string; not Serializable, and coach_id reads 0 until set.
 */
package com.melsatec.roadexame.bean;

/**
 * 意见反馈
 */
public class FeedbackBean {
	private int coach_id;
	private String content;

	public int getCoach_id() {
		return coach_id;
	}

	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
