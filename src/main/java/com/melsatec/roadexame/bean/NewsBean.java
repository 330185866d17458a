/*
 * Serializable record of one news item: an int id, a title, an introduction, a small image string
 * and a read count. read_count is a String, not a number, so summing or sorting by it needs
 * parsing first.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 资讯
 */
public class NewsBean implements Serializable {
	private int id;
	private String title;
	private String introduce;
	private String litter_img;
	private String read_count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getLitter_img() {
		return litter_img;
	}

	public void setLitter_img(String litter_img) {
		this.litter_img = litter_img;
	}

	public String getRead_count() {
		return read_count;
	}

	public void setRead_count(String read_count) {
		this.read_count = read_count;
	}
}
