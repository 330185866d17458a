/*
 * Holds one message: an int _id, a name, content, a time kept as a string and an int type. Nothing
 * here interprets type or parses time, so their meaning and format are fixed by the code that
 * fills them.
 */
package com.melsatec.roadexame.bean;

/**
 * 消息
 */
public class MsgBean {
	private int _id;
	private String name;
	private String content;
	private String time;
	private int type;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
