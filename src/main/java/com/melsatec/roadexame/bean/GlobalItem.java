/*
 * Holds one global item as three strings (name, edit and nuit), each with a plain getter and
 * setter; not Serializable.
 */
package com.melsatec.roadexame.bean;

/**
 * 全局评判项
 */
public class GlobalItem {
	private String name;
	private String edit;
	private String nuit;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEdit() {
		return edit;
	}

	public void setEdit(String edit) {
		this.edit = edit;
	}

	public String getNuit() {
		return nuit;
	}

	public void setNuit(String nuit) {
		this.nuit = nuit;
	}
}
