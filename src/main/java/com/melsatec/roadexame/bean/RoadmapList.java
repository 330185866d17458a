/*
 * Holds a lazily created list of Roadmap for BaseList and reports Roadmap as its element class;
 * setList stores the given list through an unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class RoadmapList extends BaseList {
	private ArrayList<Roadmap> list;

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Roadmap> getList() {
		if (list == null)
			list = new ArrayList<Roadmap>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return Roadmap.class;
	}

	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<Roadmap>) list;
	}

}
