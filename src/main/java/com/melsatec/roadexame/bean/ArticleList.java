/*
 * Article list for BaseList: getList creates an empty list when none is set, so it never returns
 * null, getClassIns names Article as the element class, and setList stores its argument through an
 * unchecked cast.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

public class ArticleList extends BaseList {
	private ArrayList<Article> list;

	@Override
	public ArrayList<Article> getList() {
		if(list == null)list = new ArrayList<Article>();
		return list;
	}

	@Override
	public Class<?> getClassIns() {
		return Article.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void setList(ArrayList<T> list) {
		this.list = (ArrayList<Article>) list;
	}
	
}
