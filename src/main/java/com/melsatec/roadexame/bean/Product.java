/*
 * Serializable record of one product: an int id, a name and a price held as a String rather than a
 * number, so any arithmetic on it needs parsing first.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 金币商品
 */
public class Product implements Serializable {
	private int id;
	private String product_name;
	private String product_price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}
}
