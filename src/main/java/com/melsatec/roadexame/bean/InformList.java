/*
 * Typed BaseList for InformBean entries: getList lazily creates and keeps an empty list so it
 * never returns null, and setList assigns its argument through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class InformList extends BaseList{

	private ArrayList<InformBean> list;	
	
	@Override
	public ArrayList<InformBean> getList() {
		if(list == null){
			list = new ArrayList<InformBean>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<InformBean> getClassIns() {
		 Class<?> cls = InformBean.class;
		 return (Class<InformBean>) cls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<InformBean>) list;
	}

}
