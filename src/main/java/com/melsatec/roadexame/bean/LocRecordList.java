/*
 * Typed BaseList for LocRecord points: getList creates and keeps an empty list on first call
 * instead of returning null, and setList assigns the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class LocRecordList extends BaseList{

	private ArrayList<LocRecord> list;	
	
	@Override
	public ArrayList<LocRecord> getList() {
		if(list == null){
			list = new ArrayList<LocRecord>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<LocRecord> getClassIns() {
		 Class<?> cls = LocRecord.class;
		 return (Class<LocRecord>) cls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<LocRecord>) list;
	}

}
