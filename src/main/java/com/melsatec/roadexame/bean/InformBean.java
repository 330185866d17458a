/*
 * Serializable record of one notice as three strings (a name, its text and a URL), with plain
 * accessors and no validation of the URL.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 滚动通知
 */
public class InformBean implements Serializable {
	private String name;
	private String text;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
