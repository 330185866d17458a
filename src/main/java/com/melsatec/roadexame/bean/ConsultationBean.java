/*
 * Serializable record of a consultation with a name and mobile, plus a creation time kept as an
 * unparsed string, so sorting or comparing by time needs parsing first.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 咨询记录
 */
public class ConsultationBean implements Serializable {
	private String name;
	private String mobile;
	private String create_time;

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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
