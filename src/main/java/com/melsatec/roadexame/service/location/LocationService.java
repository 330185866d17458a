/*
 * Runs GPS tracking for as long as the service exists: onCreate registers a location listener and
 * a GPS status listener with the system LocationManager, and onDestroy removes both. Each new
 * location, first-fix event and satellite-status event is forwarded to a single
 * LocationServiceStatusListener. A bound client sets that listener through the binder that onBind
 * returns; until then, events are dropped. The first fix that arrives while the application clock
 * reads zero also starts that clock from the fix time.
 */
package com.melsatec.roadexame.service.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationService extends Service {

    private static String TAG = "LocationService";

    private Kemu3AppContext appContext;
    private LocationManager locationManager;
    /**
     * Rebuilt on every satellite-status event and handed to the status listener, so its contents
     * reflect only the latest event.
     */
    List<GpsSatellite> satelliteList = new ArrayList<GpsSatellite>();

    /**
     * Set by a bound client through MyBinder and null until then; every callback checks it for
     * null before use, so events that arrive before binding are lost.
     */
    private LocationServiceStatusListener locationStatusListener;

    public LocationService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Trace.e(TAG + "->onBind");
        return binder;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Trace.e(TAG + "->onStartCommand");
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it, so tracking resumes only when something starts or binds it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        Trace.e(TAG + "->PlayVoiceService onCreate");
        // appContext must be set before registerListener, which uses it to look up the
        // LocationManager.
        appContext = (Kemu3AppContext) getApplication();
        registerListener();

    }

    @Override
    public void onDestroy() {
        Trace.e(TAG + "AutoPlayService onDestroy is called");
        unregisterListener();
        super.onDestroy();
    }


    private final IBinder binder = new MyBinder();

    /**
     * The binder's only job is to let the bound client install the status listener; a second call
     * replaces the first listener.
     */
    public class MyBinder extends Binder{

        /**
         * 设置定位服务状态监听器
         */
        public void setAutoPlayServiceStatusListener(LocationServiceStatusListener listener){
            locationStatusListener =  listener;
        }
    }

    // gps状态监听器
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {

            // A fresh GpsStatus snapshot is fetched on every event, though only the
            // satellite-status case reads it.
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            switch (event) {

                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    // 第一次定位
                    Trace.d("gps定位成功");
                    if(locationStatusListener != null){
                        locationStatusListener.gpsEventFirstFix();
                    }
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // 卫星状态改变
                    Iterable<GpsSatellite> allSatellites = gpsStatus.getSatellites();
                    Iterator<GpsSatellite> it = allSatellites.iterator();
                    // clear() also empties the list object that the listener received on the
                    // previous event, so a listener that kept it sees it emptied; the new list is
                    // the one passed on.
                    satelliteList.clear();
                    satelliteList=new ArrayList<GpsSatellite>();
                    // 收集当前所有卫星
                    while (it.hasNext()) {
                        GpsSatellite oneSatellite = it.next();
                        satelliteList.add(oneSatellite);
                    }

                    if(locationStatusListener != null){
                        locationStatusListener.gpsEventSatelliteStatus(satelliteList);
                    }

                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    // 定位启动
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    // 定位结束
                    break;
            }

        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location){
            // A current time of zero is taken to mean the app clock has not started, so only a fix
            // seen in that state starts it. Location time is in milliseconds and the clock takes
            // seconds, so a fix time of 12,345 ms starts it at 12.
            if(appContext.getCurrentTime() == 0){
                long time = location.getTime() / 1000;
                appContext.timerStart(time);
                String timeStr = StringUtil.timestampToTime(time);
                Trace.e("GPS time 正常" + timeStr);
            }
            if(locationStatusListener != null){
                locationStatusListener.onLocationChanged(location);
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * 注册监听
     */
    private  void registerListener(){
        // The manager is looked up once and kept for unregisterListener.
        if(locationManager == null){
            locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // Asks for GPS fixes at most once every 1000 ms with no minimum distance, so a device that
        // is not moving keeps reporting.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        locationManager.addGpsStatusListener(gpsStatusListener);
    }


    /**
     * 解除监听
     */
    private void unregisterListener(){
        // Skipped when registration never obtained a manager; otherwise both listeners are removed
        // so the system stops delivering updates to this service.
        if(locationManager != null){
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager.removeUpdates(locationListener);
        }
    }

}
