/*
 * Serializable pair of a school id, held as a string, and a name, each with a plain getter and
 * setter.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 驾校
 */
public class SchoolBean implements Serializable {
	private String school_id;
	private String name;

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
