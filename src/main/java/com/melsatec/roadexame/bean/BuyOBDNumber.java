/*
 * Pairs a name with an int quantity; not Serializable, and number reads 0 until set.
 */
package com.melsatec.roadexame.bean;

/**
 * OBD购买数量
 */
public class BuyOBDNumber {
	private String name;
	private int number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
