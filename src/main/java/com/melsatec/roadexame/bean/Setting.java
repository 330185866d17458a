/*
 * Serializable name and data pair of strings; data is raw text, so any structure inside it is left
 * to whoever reads it.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 服务器配置项
 */
public class Setting implements Serializable {
	private String name;
	private String data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
