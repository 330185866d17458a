/*
 * Callback contract that receives a Baidu BDLocation through onLocationChanged.
 */
package com.melsatec.roadexame.api;

import com.baidu.location.BDLocation;

public interface MyLocationListenser {
	public void onLocationChanged(BDLocation location);
}
