/*
 * Holds a lazily created list of StudentBean for BaseList and reports StudentBean as its element
 * class; setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class StudentList extends BaseList {
	private ArrayList<StudentBean> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<StudentBean> getList() {
		if (list == null)
			list = new ArrayList<StudentBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return StudentBean.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<StudentBean>) list;
	}
}
