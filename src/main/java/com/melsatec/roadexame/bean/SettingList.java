/*
 * Holds a lazily created list of Setting for BaseList, reports Setting as its element class, and
 * looks up setting data by name.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class SettingList extends BaseList {
	private ArrayList<Setting> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Setting> getList() {
		if (list == null)
			list = new ArrayList<Setting>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return Setting.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<Setting>) list;
	}

	/**
	 * Scans in order and returns the data of the first Setting whose name equals par. It returns
	 * null when the list is unset, when nothing matches, or when par is null. A Setting with a
	 * null name throws NullPointerException.
	 */
	public String getSettingParam(String par) {
		if (list == null)
			return null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(par))
				return list.get(i).getData();
		}
		return null;
	}
}
