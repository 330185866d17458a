/*
 * Holds one banner as four strings (a name, an image URL, a link and a class name), each with a
 * plain getter and setter and no checks; implementing Serializable lets it pass through Java
 * serialization.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 首页广告图
 */
public class BannerBean implements Serializable {
	private String name;
	private String img_url;
	private String link;
	private String class_name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
}
