/*
 * Holds one item with identifying fields (string id, classifyId, code, short name, type, uid), its
 * content and score, plus count, reason and auto. clone gives a field-by-field copy, so a caller
 * can change count, reason or auto on the copy while the original stays as it was.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 扣分项目
 */
public class KoufenItemBean implements Serializable, Cloneable {
	private String id;
	private int classifyId;
	private String code;
	private String content;
	private int score;
	private String shortName;
	private int type;
	private int uid;
	private int count;
	private String reason;
	private boolean auto;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	@Override
	public KoufenItemBean clone() {
		try {
			// Object.clone copies every field; each one is a primitive or an immutable String, so
			// the copy shares no changeable state with this item.
			return (KoufenItemBean) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable; the wrap only meets the checked
			// exception.
			throw new RuntimeException(e);
		}
	}
}
