/*
 * Holds CouponBean records for the BaseList contract: getList creates and keeps an empty list on
 * first use, so it never returns null, getClassIns names the element class, and setList stores its
 * argument through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class CouponInfoList extends BaseList{

	private ArrayList<CouponBean> list;	
	
	@Override
	public ArrayList<CouponBean> getList() {
		if(list == null){
			list = new ArrayList<CouponBean>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<CouponBean> getClassIns() {
		 Class<?> cls = CouponBean.class;
		 return (Class<CouponBean>) cls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<CouponBean>) list;
	}

}
