/*
 * Holds one order: an int id, goods name, price string, remark, an int status, and a logistics
 * company and number. Extending BaseBean adds error_message, so the object can carry an error text
 * along with or in place of the order fields.
 */
package com.melsatec.roadexame.bean;

/**
 * 订单
 */
public class Order extends BaseBean {
	private int id;
	private String goods_name;
	/**
	 * A String, so any sum or comparison needs parsing first.
	 */
	private String good_price;
	private String remark;
	/**
	 * An int code whose values nothing here interprets.
	 */
	private int order_status;
	private String logistics_com;
	private String logistics_no;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGood_price() {
		return good_price;
	}

	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public String getLogistics_com() {
		return logistics_com;
	}

	public void setLogistics_com(String logistics_com) {
		this.logistics_com = logistics_com;
	}

	public String getLogistics_no() {
		return logistics_no;
	}

	public void setLogistics_no(String logistics_no) {
		this.logistics_no = logistics_no;
	}
}
