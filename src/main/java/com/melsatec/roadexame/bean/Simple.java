/*
 * Keeps one string in result, which toString hands back unchanged, so an unset result prints as
 * null.
 */
package com.melsatec.roadexame.bean;

/**
 * 简单返回值：content原文
 */
public class Simple extends BaseBean {
	private String result;

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return result;
	}
}
