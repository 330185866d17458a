/*
 * Holds a lazily created list of OBDListBean for BaseList and reports OBDListBean as its element
 * class; setList replaces the list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class OBDList extends BaseList {
	private ArrayList<OBDListBean> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<OBDListBean> getList() {
		if (list == null)
			list = new ArrayList<OBDListBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return OBDListBean.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<OBDListBean>) list;
	}
}
