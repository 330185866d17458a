/*
 * Typed BaseList of DrawHistoryBean entries; getList builds and keeps an empty list on first call
 * so callers can add to it directly, getClassIns reports DrawHistoryBean, and setList replaces the
 * list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class DrawHistoryList extends BaseList{

	private ArrayList<DrawHistoryBean> list;	
	
	@Override
	public ArrayList<DrawHistoryBean> getList() {
		if(list == null){
			list = new ArrayList<DrawHistoryBean>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<DrawHistoryBean> getClassIns() {
		 Class<?> cls = DrawHistoryBean.class;
		 return (Class<DrawHistoryBean>) cls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<DrawHistoryBean>) list;
	}

}
