/*
 * Abstract list result: subclasses return their list and its element class, and setList takes any
 * element type without checking.
 */
package com.melsatec.roadexame.bean;

import java.util.ArrayList;

/**
 * 服务器返回列表的基类；getClassIns给出列表元素的类型
 */
public abstract class BaseList extends BaseBean {

	public abstract ArrayList<?> getList();

	public abstract Class<?> getClassIns();

	public abstract <T> void setList(ArrayList<T> list);
}
