/*
 * Serializable pair of a name and a city code, both strings with plain getters and setters.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {
	private String name;
	private String citycode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}
}
