/*
 * Holds one part of a combined command: its own id, the cmdId and firstId ints, compose_type, a
 * time value, a file path, a uid and an attached CommandBean. Every int field reads 0 until set.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 组合指令明细
 */
public class ComposeCmdDetail implements Serializable {
	private int id;
	private int cmdId;
	private int firstId;
	private int compose_type;
	private int time;
	private String filePath;
	private int uid;
	/**
	 * Serializing this bean also writes this object, which throws NotSerializableException unless
	 * CommandBean is Serializable or the field is null.
	 */
	private CommandBean bean;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}

	public int getFirstId() {
		return firstId;
	}

	public void setFirstId(int firstId) {
		this.firstId = firstId;
	}

	public int getCompose_type() {
		return compose_type;
	}

	public void setCompose_type(int compose_type) {
		this.compose_type = compose_type;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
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

	public CommandBean getBean() {
		return bean;
	}

	public void setBean(CommandBean bean) {
		this.bean = bean;
	}
}
