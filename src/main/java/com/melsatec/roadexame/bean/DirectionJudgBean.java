/*
 * Carries one direction judgement as plain fields with matching getters and setters, including the
 * linked deduction item both as an object and as an id string. Setting koufenItem does not change
 * koufenItemId or the reverse, so the two can disagree.
 */
package com.melsatec.roadexame.bean;

public class DirectionJudgBean {
	private int status;
	private int score;
	private int judgType;
	private KoufenItemBean koufenItem;
	private String koufenItemId;
	private int degree;
	/**
	 * beginSec and dureSec are protected rather than private, so subclasses and classes in this
	 * package can reach them without the accessors.
	 */
	protected int beginSec;
	protected int dureSec;


	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getJudgType() {
		return judgType;
	}
	public void setJudgType(int judgType) {
		this.judgType = judgType;
	}
	public KoufenItemBean getKoufenItem() {
		return koufenItem;
	}
	public void setKoufenItem(KoufenItemBean koufenItem) {
		this.koufenItem = koufenItem;
	}
	public String getKoufenItemId() {
		return koufenItemId;
	}
	public void setKoufenItemId(String koufenItemId) {
		this.koufenItemId = koufenItemId;
	}
	public int getDegree() {
		return degree;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public int getBeginSec() {
		return beginSec;
	}
	public void setBeginSec(int beginSec) {
		this.beginSec = beginSec;
	}
	public int getDureSec() {
		return dureSec;
	}
	public void setDureSec(int dureSec) {
		this.dureSec = dureSec;
	}

}
