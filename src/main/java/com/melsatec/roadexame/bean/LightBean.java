/*
 * Holds one light entry: an int _id, a name, content text, a file path string and a uid. It is not
 * Serializable, and both int fields read 0 until set.
 */
package com.melsatec.roadexame.bean;

/**
 * 灯光语音
 */
public class LightBean {
	private int _id;
	private String name;
	private String content;
	private String filePath;
	private int uid;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
