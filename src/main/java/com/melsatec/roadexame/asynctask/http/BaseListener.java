/*
 * Progress and error callbacks that every task listener inherits; processBaseListener delivers
 * them.
 */
package com.melsatec.roadexame.asynctask.http;

public interface BaseListener {
	public abstract void onProgress(String msg);
	
	public abstract void onError(String msg);
}
