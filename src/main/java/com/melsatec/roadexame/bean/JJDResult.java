/*
 * Pairs an int result code with a message string; the code reads 0 until set, so an unset code and
 * a code of 0 look the same.
 */
package com.melsatec.roadexame.bean;

/**
 * 加减档评判结果
 */
public class JJDResult {
	private int resultCode;
	private String resultMsg;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
