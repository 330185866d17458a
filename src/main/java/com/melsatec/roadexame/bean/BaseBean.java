/*
 * Gives Article, BaseList, Order and Qrcode a shared, serializable error_message string with plain
 * accessors.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 服务器返回对象的基类；error_message为null表示成功
 */
public class BaseBean implements Serializable {
	private String error_message;

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}
}
