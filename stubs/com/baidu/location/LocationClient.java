// Stand-in for the Baidu location SDK client: reports the device's own GPS fixes from LocationManager;
// asked for an address, it names the city (of those CitySelectActivity offers) whose centre is nearest the fix.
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
    private static final String[] CITY_NAMES = {"北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京",
            "武汉", "成都", "西安", "长沙", "郑州", "合肥"};
    private static final String[] CITY_CODES = {"131", "289", "332", "132", "257", "340", "179", "315", "218", "75",
            "233", "158", "268", "127"};
    private static final double[][] CITY_CENTRES = {{39.904, 116.407}, {31.230, 121.474}, {39.084, 117.201},
            {29.563, 106.551}, {23.129, 113.264}, {22.543, 114.058}, {30.274, 120.155}, {32.060, 118.797},
            {30.593, 114.305}, {30.573, 104.066}, {34.341, 108.940}, {28.228, 112.939}, {34.747, 113.625},
            {31.821, 117.227}};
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
            // Only GPS is asked, so locType is always 61; the SDK also uses network positioning.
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

    /**
     * Only posts the notification; the SDK also keeps locating through a foreground service.
     */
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
        // Coordinates pass on exactly as LocationManager gives them; coorType is never read, while
        // the SDK converts to the requested system.
        b.setLatitude(l.getLatitude());
        b.setLongitude(l.getLongitude());
        b.setSpeed(l.getSpeed() * 3.6f);
        b.setDirection(l.getBearing());
        b.setRadius(l.getAccuracy());
        b.setLocType(BDLocation.TypeGpsLocation);
        b.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(l.getTime())));
        // Only city and code are filled; address and location description stay null, which the SDK
        // would fill.
        if (option.isNeedAddress) {
            int near = 0;
            float best = Float.MAX_VALUE;
            float[] d = new float[1];
            for (int i = 0; i < CITY_CODES.length; i++) {
                Location.distanceBetween(l.getLatitude(), l.getLongitude(), CITY_CENTRES[i][0], CITY_CENTRES[i][1], d);
                if (d[0] < best) {
                    best = d[0];
                    near = i;
                }
            }
            b.setCity(CITY_NAMES[near], CITY_CODES[near]);
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(b);
    }
}
