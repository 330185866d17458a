/*
 * Typed BaseList for NewsBean entries: getList never returns null because it builds and keeps an
 * empty list on first use, and setList stores its argument through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class NewsList extends BaseList{

	private ArrayList<NewsBean> list;	
	
	@Override
	public ArrayList<NewsBean> getList() {
		if(list == null){
			list = new ArrayList<NewsBean>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<NewsBean> getClassIns() {
		 Class<?> cls = NewsBean.class;
		 return (Class<NewsBean>) cls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<NewsBean>) list;
	}

}
