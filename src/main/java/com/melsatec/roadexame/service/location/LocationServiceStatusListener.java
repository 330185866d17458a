/*
 * Callbacks that LocationService uses to pass on a first GPS fix, each satellite-status update
 * with the current satellites, and each new location.
 */
package com.melsatec.roadexame.service.location;

import android.location.GpsSatellite;
import android.location.Location;

import java.util.List;

/**
 * 定位服务状态监听器
 */

public interface LocationServiceStatusListener {

    void gpsEventFirstFix();//定位成功

    void gpsEventSatelliteStatus(List<GpsSatellite> satelliteList); //卫星状态

    void onLocationChanged(Location location);//位置发生变化
}
