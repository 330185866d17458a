/*
 * Holds one coin record with an int id and amount, a remark and a creation time kept as a string,
 * and turns a JSON array into a list of them.
 */
package com.melsatec.roadexame.bean;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 金币记录
 */
public class CoinHistory implements Serializable {
	private int id;
	private int coin;
	private String remark;
	private String create_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public static ArrayList<CoinHistory> parse(String json) {
		// fastjson maps each array element onto a CoinHistory by matching keys to its properties;
		// a null result yields null, not an empty list.
		List<CoinHistory> list = JSON.parseArray(json, CoinHistory.class);
		return list == null ? null : new ArrayList<CoinHistory>(list);
	}
}
