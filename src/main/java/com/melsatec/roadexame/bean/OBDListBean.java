/*
 * Serializable record of one product offer: an int id and price plus strings for name,
 * description, two images and a spec, all with plain accessors and no checks.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * OBD商品
 */
public class OBDListBean implements Serializable {
	private int id;
	private String product_name;
	/**
	 * An int here, while Product keeps product_price as a String, so price code cannot treat both
	 * product beans alike; it reads 0 until set.
	 */
	private int product_price;
	private String product_desc;
	private String product_img;
	/**
	 * A second image string, kept apart from product_img.
	 */
	private String product_content_img;
	private String product_spec;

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

	public int getProduct_price() {
		return product_price;
	}

	public void setProduct_price(int product_price) {
		this.product_price = product_price;
	}

	public String getProduct_desc() {
		return product_desc;
	}

	public void setProduct_desc(String product_desc) {
		this.product_desc = product_desc;
	}

	public String getProduct_img() {
		return product_img;
	}

	public void setProduct_img(String product_img) {
		this.product_img = product_img;
	}

	public String getProduct_content_img() {
		return product_content_img;
	}

	public void setProduct_content_img(String product_content_img) {
		this.product_content_img = product_content_img;
	}

	public String getProduct_spec() {
		return product_spec;
	}

	public void setProduct_spec(String product_spec) {
		this.product_spec = product_spec;
	}
}
