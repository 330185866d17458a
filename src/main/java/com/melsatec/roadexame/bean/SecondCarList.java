/*
 * Holds a lazily created list of SecondCarBean for BaseList and reports SecondCarBean as its
 * element class; setList keeps the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class SecondCarList extends BaseList {
	private ArrayList<SecondCarBean> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<SecondCarBean> getList() {
		if (list == null)
			list = new ArrayList<SecondCarBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return SecondCarBean.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<SecondCarBean>) list;
	}

}
