/*
 * ClassSizeBean list for BaseList: getList lazily creates an empty list, so callers never get
 * null, getClassIns reports ClassSizeBean, and setList stores its argument through an unchecked
 * cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class ClassSizeList extends BaseList {
	private ArrayList<ClassSizeBean> list;

	@Override
	public ArrayList<ClassSizeBean> getList() {
		if(list == null)list = new ArrayList<ClassSizeBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return ClassSizeBean.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<ClassSizeBean>) list;
	}
	
}
