/*
 * Holds a lazily created list of StatBean for BaseList and reports StatBean as its element class;
 * setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class StatList extends BaseList {
	private ArrayList<StatBean> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<StatBean> getList() {
		if (list == null)
			list = new ArrayList<StatBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return StatBean.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<StatBean>) list;
	}
}
