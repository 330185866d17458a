/*
 * CoinHistory list for BaseList: getList lazily creates an empty list, so callers never get null,
 * getClassIns reports CoinHistory, and setList stores its argument through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class CoinHistoryList extends BaseList {
	private ArrayList<CoinHistory> list;

	@Override
	public ArrayList<CoinHistory> getList() {
		if (list == null)
			list = new ArrayList<CoinHistory>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return CoinHistory.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<CoinHistory>) list;
	}

}
