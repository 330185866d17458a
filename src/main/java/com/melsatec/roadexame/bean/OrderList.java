/*
 * Holds a lazily created list of Order for BaseList and reports Order as its element class;
 * setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class OrderList extends BaseList {
	private ArrayList<Order> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Order> getList() {
		if (list == null)
			list = new ArrayList<Order>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return Order.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<Order>) list;
	}
}
