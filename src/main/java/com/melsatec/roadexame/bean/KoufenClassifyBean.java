/*
 * Holds one category with an int _id, a name and short name, an int type, a uid and the
 * KoufenItemBean list under it. setItems keeps the given list itself and getItems returns that
 * same list, so changes made through either side show in this bean; items is null until set.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 扣分分类
 */
public class KoufenClassifyBean implements Serializable {
	private int _id;
	private String name;
	private String shortName;
	private int type;
	private int uid;
	private List<KoufenItemBean> items;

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

	public List<KoufenItemBean> getItems() {
		return items;
	}

	public void setItems(List<KoufenItemBean> items) {
		this.items = items;
	}
}
