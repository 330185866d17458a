/*
 * Plain holder for one article or video whose six private fields are reached only through getters
 * and setters; extending BaseBean adds the inherited error_message field, so the same object can
 * also carry an error text.
 */
package com.melsatec.roadexame.bean;

/**
 * 文章/视频
 */
public class Article extends BaseBean {
	private int id;
	private String title;
	private String colors;
	private String intro;
	private String tags;
	private String info;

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

	public String getColors() {
		return colors;
	}

	public void setColors(String colors) {
		this.colors = colors;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
