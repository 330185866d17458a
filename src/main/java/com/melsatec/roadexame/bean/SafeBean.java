package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping fields makes earlier serialized copies fail to read back.
 */
public class SafeBean extends BaseBean implements Serializable {
	private String insure_name;
	private String insure_desc;
	/**
	 * Price, counts and money figures are all Strings, stored as given with no parsing or range
	 * check; each is null until set.
	 */
	private String insure_price;
	private String reward_count;
	private String buy_count;
	private String reward_money_count;
	private String reward_coin_count;
	/**
	 * status is free text here; no set of allowed values is enforced.
	 */
	private String status;

	/**
	 * @return the insure_name
	 */
	public String getInsure_name() {
		return insure_name;
	}

	/**
	 * @param insure_name
	 *            the insure_name to set
	 */
	public void setInsure_name(String insure_name) {
		this.insure_name = insure_name;
	}

	/**
	 * @return the insure_desc
	 */
	public String getInsure_desc() {
		return insure_desc;
	}

	/**
	 * @param insure_desc
	 *            the insure_desc to set
	 */
	public void setInsure_desc(String insure_desc) {
		this.insure_desc = insure_desc;
	}

	/**
	 * @return the insure_price
	 */
	public String getInsure_price() {
		return insure_price;
	}

	/**
	 * @param insure_price
	 *            the insure_price to set
	 */
	public void setInsure_price(String insure_price) {
		this.insure_price = insure_price;
	}

	/**
	 * @return the reward_count
	 */
	public String getReward_count() {
		return reward_count;
	}

	/**
	 * @param reward_count
	 *            the reward_count to set
	 */
	public void setReward_count(String reward_count) {
		this.reward_count = reward_count;
	}

	/**
	 * @return the buy_count
	 */
	public String getBuy_count() {
		return buy_count;
	}

	/**
	 * @param buy_count
	 *            the buy_count to set
	 */
	public void setBuy_count(String buy_count) {
		this.buy_count = buy_count;
	}

	/**
	 * @return the reward_money_count
	 */
	public String getReward_money_count() {
		return reward_money_count;
	}

	/**
	 * @param reward_money_count
	 *            the reward_money_count to set
	 */
	public void setReward_money_count(String reward_money_count) {
		this.reward_money_count = reward_money_count;
	}

	/**
	 * @return the reward_coin_count
	 */
	public String getReward_coin_count() {
		return reward_coin_count;
	}

	/**
	 * @param reward_coin_count
	 *            the reward_coin_count to set
	 */
	public void setReward_coin_count(String reward_coin_count) {
		this.reward_coin_count = reward_coin_count;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

}
