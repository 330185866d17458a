/*
 * Carries one auto-play command to listeners: an action code from the static constants, plus the
 * road and user it applies to.
 */
package com.melsatec.roadexame.event;

import com.melsatec.roadexame.util.Trace;

public class EventAutoPlayController extends BaseEvent {
	
	private int roadId;
	private int action;
	private int user_id;
	
	/**
	 * Action codes 1 to 5. They are public static but not final, so any code can reassign them.
	 */
	public static int INIT_ACTIVITY=1;
	public static int START=2;
	public static int STOP=3;
	public static int CHANGE_ROADMAP=4;
	public static int EXIT=5;
	
	public EventAutoPlayController(int action,int roadId,int user_id){
		Trace.e("++>EventAutoPlayController"+action);
		this.roadId=roadId;
		this.action=action;
		this.user_id=user_id;
	}
	
	/**
	 * The action-only form leaves roadId and user_id at their default of 0.
	 */
	public EventAutoPlayController(int action){
		Trace.e("++>EventAutoPlayController"+action);
		this.action=action;
	}
	
	public int getRoadId(){
		return roadId;
	}
	public void setRoadId(int roadId){
		this.roadId=roadId;
	}
	public int getAction(){
		return action;
	}
	public void setAction(int action){
		this.action=action;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	
}
