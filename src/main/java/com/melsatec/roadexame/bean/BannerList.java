/*
 * BannerBean list for BaseList: getList lazily creates an empty list, so it never returns null,
 * getClassIns reports BannerBean, and setList keeps the passed list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class BannerList extends BaseList {
	private ArrayList<BannerBean> list;

	@Override
	public ArrayList<BannerBean> getList() {
		if(list == null)list = new ArrayList<BannerBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return BannerBean.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<BannerBean>) list;
	}
	
}
