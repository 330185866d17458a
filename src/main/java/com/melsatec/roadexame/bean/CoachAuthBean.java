/*
 * Holds a coach's certification record: a string auth_id, the int coach_id, the string fields
 * coach_card, id_card and driving_card, and a status with a reason. Status and reason are free
 * strings that nothing here checks, so what each status value means is decided by the code that
 * reads them.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;

/**
 * 教练认证信息
 */
public class CoachAuthBean implements Serializable {
	private String auth_id;
	private int coach_id;
	private String coach_card;
	private String id_card;
	private String driving_card;
	private String status;
	private String reason;

	public String getAuth_id() {
		return auth_id;
	}

	public void setAuth_id(String auth_id) {
		this.auth_id = auth_id;
	}

	public int getCoach_id() {
		return coach_id;
	}

	public void setCoach_id(int coach_id) {
		this.coach_id = coach_id;
	}

	public String getCoach_card() {
		return coach_card;
	}

	public void setCoach_card(String coach_card) {
		this.coach_card = coach_card;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getDriving_card() {
		return driving_card;
	}

	public void setDriving_card(String driving_card) {
		this.driving_card = driving_card;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
