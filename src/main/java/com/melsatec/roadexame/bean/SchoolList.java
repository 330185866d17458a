/*
 * Holds a lazily created list of SchoolBean for BaseList and reports SchoolBean as its element
 * class; setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class SchoolList extends BaseList {
	private ArrayList<SchoolBean> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<SchoolBean> getList() {
		if (list == null)
			list = new ArrayList<SchoolBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return SchoolBean.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<SchoolBean>) list;
	}
}
