/*
 * Empty parent class that the event types in this package extend; it holds no state.
 */
package com.melsatec.roadexame.event;

/**
 * 事件基类
 */
public class BaseEvent {

	
	public BaseEvent(){
	}
	
}
