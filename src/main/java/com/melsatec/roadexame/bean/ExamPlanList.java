/*
 * Typed BaseList for ExamPlanBean items: the first getList call replaces a null list with a new
 * empty one and keeps it, and setList assigns whatever list it gets through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class ExamPlanList extends BaseList{

	private ArrayList<ExamPlanBean> list;	
	
	@Override
	public ArrayList<ExamPlanBean> getList() {
		if(list == null){
			list = new ArrayList<ExamPlanBean>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<ExamPlanBean> getClassIns() {
		 Class<?> cls = ExamPlanBean.class;
		 return (Class<ExamPlanBean>) cls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<ExamPlanBean>) list;
	}

}
