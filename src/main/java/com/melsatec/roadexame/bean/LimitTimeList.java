/*
 * Typed BaseList for LimitTimeBean entries: the first getList call swaps a null list for a new
 * empty one and keeps it, and setList stores the list it gets through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class LimitTimeList extends BaseList{

	private ArrayList<LimitTimeBean> list;	
	
	@Override
	public ArrayList<LimitTimeBean> getList() {
		if(list == null){
			list = new ArrayList<LimitTimeBean>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<LimitTimeBean> getClassIns() {
		 Class<?> cls = LimitTimeBean.class;
		 return (Class<LimitTimeBean>) cls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<LimitTimeBean>) list;
	}

}
