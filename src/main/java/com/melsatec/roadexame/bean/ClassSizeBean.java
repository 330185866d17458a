/*
 * Holds one class type of a coach, with an int price and string id, name, remark and car type
 * name. StudentCardClassAdapter shows the name, then the car type name with the remark (or an
 * empty string when remark is null), then the price followed by 元. It also passes the whole bean
 * to its handler for edit or delete.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 教练班型
 */
public class ClassSizeBean implements Serializable {
	private String class_type_id;
	private int coach_id;
	private String name;
	private int price;
	private String remark;
	private String car_type_name;

	public String getClass_type_id() {
		return class_type_id;
	}

	public void setClass_type_id(String class_type_id) {
		this.class_type_id = class_type_id;
	}

	public int getCoach_id() {
		return coach_id;
	}

	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCar_type_name() {
		return car_type_name;
	}

	public void setCar_type_name(String car_type_name) {
		this.car_type_name = car_type_name;
	}
}
