/*
 * Serializable holder for a consultation link with consul_id and second_id as Strings and coach_id
 * as an int, plus plain accessors.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

public class ConsulBean extends BaseBean implements Serializable{

	private String consul_id;
	private String second_id;
	/**
	 * An int, so an unset coach reads as 0.
	 */
	private int coach_id;
	public String getConsul_id() {
		return consul_id;
	}
	public void setConsul_id(String consul_id) {
		this.consul_id = consul_id;
	}
	public String getSecond_id() {
		return second_id;
	}
	public void setSecond_id(String second_id) {
		this.second_id = second_id;
	}
	public int getCoach_id() {
		return coach_id;
	}
	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}
	
}
