/*
 * Holds one configuration entry: an int id, a string key, an int type and up to three string
 * values; not Serializable.
 */
package com.melsatec.roadexame.bean;

/**
 * 配置项(ex_config)
 */
public class Config {
	private int id;
	private String key;
	private int type;
	private String value1;
	private String value2;
	private String value3;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	/**
	 * Checks value1 alone: an entry with only value2 or value3 set returns false, and an empty
	 * value1 still returns true.
	 */
	public boolean hasValue() {
		return value1 != null;
	}
}
