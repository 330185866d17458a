/*
 * Holds one draw record with plain accessors: the id and amount are kept as strings and the coach
 * id as an int, so the amount has to be parsed before any arithmetic.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

public class DrawMoneyBean extends BaseBean implements Serializable {

	private String draw_id;
	private String amount;
	private int coach_id;
	
	public String getDraw_id() {
		return draw_id;
	}
	public void setDraw_id(String draw_id) {
		this.draw_id = draw_id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public int getCoach_id() {
		return coach_id;
	}
	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}
	
}
