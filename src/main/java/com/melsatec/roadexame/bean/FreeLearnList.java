/*
 * Typed BaseList for FreeLearnBean entries: getList never returns null because it creates and
 * keeps an empty list on first call, and setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class FreeLearnList extends BaseList{

	private ArrayList<FreeLearnBean> list;	
	
	@Override
	public ArrayList<FreeLearnBean> getList() {
		if(list == null){
			list = new ArrayList<FreeLearnBean>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<FreeLearnBean> getClassIns() {
		 Class<?> cls = FreeLearnBean.class;
		 return (Class<FreeLearnBean>) cls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<FreeLearnBean>) list;
	}

}
