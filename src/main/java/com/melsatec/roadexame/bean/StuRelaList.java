/*
 * Holds a lazily created list of StuRelaBean for BaseList and reports StuRelaBean as its element
 * class; setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class StuRelaList extends BaseList {
	private ArrayList<StuRelaBean> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<StuRelaBean> getList() {
		if (list == null)
			list = new ArrayList<StuRelaBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return StuRelaBean.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<StuRelaBean>) list;
	}
}
