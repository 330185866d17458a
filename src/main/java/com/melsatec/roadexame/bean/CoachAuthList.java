/*
 * CoachAuthBean list for BaseList: getList lazily creates an empty list, so it never returns null,
 * getClassIns reports CoachAuthBean, and setList keeps the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class CoachAuthList extends BaseList {
	private ArrayList<CoachAuthBean> list;

	@Override
	public ArrayList<CoachAuthBean> getList() {
		if (list == null)
			list = new ArrayList<CoachAuthBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return CoachAuthBean.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<CoachAuthBean>) list;
	}

}
