/*
 * Holds a lazily created list of SafeBean for BaseList and reports SafeBean as its element class;
 * setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class SafeList extends BaseList {
	private ArrayList<SafeBean> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<SafeBean> getList() {
		if (list == null)
			list = new ArrayList<SafeBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return SafeBean.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<SafeBean>) list;
	}

}
