/*
 * Holds a lazily created list of Product for BaseList and reports Product as its element class;
 * setList swaps in the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class ProductList extends BaseList {
	private ArrayList<Product> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Product> getList() {
		if (list == null)
			list = new ArrayList<Product>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return Product.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<Product>) list;
	}
}
