/*
 * Carries one deduction item to event listeners, optionally paired with a position.
 */
package com.melsatec.roadexame.event;

import com.melsatec.roadexame.bean.KoufenItemBean;

public class EventKoufen extends BaseEvent {

	private KoufenItemBean kouFenItem;
	private int pos=0;
	
	public EventKoufen(KoufenItemBean kouFenItem) {
		this.kouFenItem = kouFenItem;
	}
	
	/**
	 * pos stays 0 when the single-argument constructor is used instead.
	 */
	public EventKoufen(KoufenItemBean kouFenItem,int pos) {
		this.kouFenItem = kouFenItem;
		this.pos=pos;
	}

	public KoufenItemBean getKouFenItem() {
		return kouFenItem;
	}

	public void setKouFenItem(KoufenItemBean kouFenItem) {
		this.kouFenItem = kouFenItem;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	
}
