/*
 * Holds a lazily created list of UserInfo for BaseList and reports UserInfo as its element class;
 * setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class UserList extends BaseList {
	private ArrayList<UserInfo> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<UserInfo> getList() {
		if (list == null)
			list = new ArrayList<UserInfo>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return UserInfo.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<UserInfo>) list;
	}
}
