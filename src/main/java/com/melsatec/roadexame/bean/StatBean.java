/*
 * Holds three counts that can be serialised, each kept as a string behind plain getters and
 * setters.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 浏览/咨询统计
 */
public class StatBean implements Serializable {
	/**
	 * The counts are strings, not numbers, and nothing here parses them, so any text stored comes
	 * back as is and an unset one stays null.
	 */
	private String view_count;
	private String consultation_count;
	private String repeat_count;

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public String getConsultation_count() {
		return consultation_count;
	}

	public void setConsultation_count(String consultation_count) {
		this.consultation_count = consultation_count;
	}

	public String getRepeat_count() {
		return repeat_count;
	}

	public void setRepeat_count(String repeat_count) {
		this.repeat_count = repeat_count;
	}
}
