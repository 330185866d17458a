/*
 * ConsultationBean list for BaseList: getList lazily creates an empty list, so it never returns
 * null, getClassIns reports ConsultationBean, and setList stores its argument through an unchecked
 * cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class ConsultationList extends BaseList {
	private ArrayList<ConsultationBean> list;

	@Override
	public ArrayList<ConsultationBean> getList() {
		if(list == null)list = new ArrayList<ConsultationBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return ConsultationBean.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<ConsultationBean>) list;
	}
	
}
