/*
 * Contract for views that callers can show and hide on demand.
 */
package com.melsatec.roadexame.view;

public interface ViewBaseAction {

	/** 显示 ***/
	void show();

	/** 隐藏 ***/
	void hide();

}
