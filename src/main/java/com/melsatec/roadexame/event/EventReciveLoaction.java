/*
 * Wraps one Baidu location fix so it can travel as an event.
 */
package com.melsatec.roadexame.event;

import com.baidu.location.BDLocation;

public class EventReciveLoaction extends BaseEvent {

	private BDLocation loc;
	public EventReciveLoaction(BDLocation location) {
		this.loc=location;
	}

	public BDLocation getLoc() {
		return loc;
	}

	public void setLoc(BDLocation loc) {
		this.loc = loc;
	}
	
}
