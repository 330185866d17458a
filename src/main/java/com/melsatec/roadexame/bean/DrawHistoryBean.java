/*
 * Serializable record of one withdrawal: an int id, with amount, status and creation time all kept
 * as strings. Because amount is text, any arithmetic needs parsing first, and a malformed value
 * surfaces only then.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 提现记录
 */
public class DrawHistoryBean implements Serializable {
	private int id;
	private String amount;
	private String status;
	private String create_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
