// Stand-in for the Baidu location SDK client: reports the device's own GPS fixes from LocationManager.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LocationListener gps = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private Location last;
    private boolean started;
    private int foregroundId;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void unRegisterLocationListener(BDLocationListener listener) { listeners.remove(listener); }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public boolean isStarted() { return started; }

    public void start() {
        if (started) return;
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gps, Looper.getMainLooper());
            final Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l != null) main.post(() -> deliver(l));
        } catch (SecurityException e) {
            Log.w("LocationClient", "no location permission", e);
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gps);
    }

    /** 0: the last fix is delivered again; 1: not started; 2: no listener. */
    public int requestLocation() {
        if (!started) return 1;
        if (listeners.isEmpty()) return 2;
        final Location l = last;
        if (l != null) main.post(() -> deliver(l));
        return 0;
    }

    public void enableLocInForeground(int id, Notification notification) {
        foregroundId = id;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(foregroundId);
    }

    private void deliver(Location l) {
        if (!started) return;
        last = l;
        BDLocation b = new BDLocation();
        b.setLatitude(l.getLatitude());
        b.setLongitude(l.getLongitude());
        b.setSpeed(l.getSpeed() * 3.6f);
        b.setDirection(l.getBearing());
        b.setRadius(l.getAccuracy());
        b.setLocType(BDLocation.TypeGpsLocation);
        b.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(l.getTime())));
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(b);
    }
}
