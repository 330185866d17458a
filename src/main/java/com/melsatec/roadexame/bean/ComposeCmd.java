/*
 * Holds one combined command as plain fields: an int id, a name, a cmdNo string kept apart from
 * that id, a source string and a uid. It is not Serializable, and both int fields read 0 until
 * set.
 */
package com.melsatec.roadexame.bean;

/**
 * 组合指令
 */
public class ComposeCmd {
	private int id;
	private String name;
	private String cmdNo;
	private String source;
	private int uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCmdNo() {
		return cmdNo;
	}

	public void setCmdNo(String cmdNo) {
		this.cmdNo = cmdNo;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
