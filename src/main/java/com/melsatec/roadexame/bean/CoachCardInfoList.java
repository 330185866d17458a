/*
 * CoachCardBean list for BaseList: getList lazily creates an empty list, so it never returns null,
 * getClassIns reports CoachCardBean, and setList keeps the passed list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class CoachCardInfoList extends BaseList
{
	private ArrayList<CoachCardBean> list;

	@Override
	public ArrayList<CoachCardBean> getList()
	{
		if (list == null)
			list = new ArrayList<CoachCardBean>();
		return list;
	}

	@Override
	public Class<?> getClassIns()
	{
		return CoachCardBean.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list)
	{
		this.list = (ArrayList<CoachCardBean>) list;
	}

}
