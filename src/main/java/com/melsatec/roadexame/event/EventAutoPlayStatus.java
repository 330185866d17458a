/*
 * Reports auto-play progress to listeners in one of three forms: a bare message code, an error
 * text, or an examination snapshot with running and OBD flags. The derived getters read through
 * the held Examination and fall back to fixed defaults when there is none. Callers can therefore
 * query them on any of the three forms without a null check.
 */
package com.melsatec.roadexame.event;

import com.baidu.location.BDLocation;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.judgment.Examination;

public class EventAutoPlayStatus extends BaseEvent {

	private int message;
	private Examination examResult;
	private boolean isRunning;
	private boolean isObdRunning;
	private String errorMessage;

	public EventAutoPlayStatus(int message) {
		this.message = message;
	}
	
	/**
	 * Leaves examResult null, so every derived getter returns its default.
	 */
	public EventAutoPlayStatus(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	

	public EventAutoPlayStatus(Examination examResult, boolean isRunning,
			boolean isObdRunningn) {
		this.examResult = examResult;
		this.isRunning = isRunning;
		this.isObdRunning = isObdRunningn;
	}
	
	/**
	 * A null result means either that no examination is attached or that the examination holds no
	 * road map.
	 */
	public Line getRoadMap(){
		if(examResult==null){
			return null;
		}
		return examResult.getRoadMap();
	}

	public BDLocation getLoction(){
		if(examResult==null){
			return null;
		}
		return examResult.getLoaction();
	}
	
	/**
	 * Without an examination this returns -1, while getEnginSpeed returns 0, so each default has
	 * to be tested on its own terms.
	 */
	public int getNextPosition(){
		if(examResult==null){
			return -1;
		}
		return examResult.getTheNextPosition();
	}
	
	public int getEnginSpeed(){
		if(examResult==null){
			return 0;
		}
		return examResult.getEngineSpeed();
	}

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public Examination getExamResult() {
		return examResult;
	}

	public void setExamResult(Examination examResult) {
		this.examResult = examResult;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public boolean isObdRunning() {
		return isObdRunning;
	}

	public void setObdRunning(boolean isObdRunning) {
		this.isObdRunning = isObdRunning;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
