package com.melsatec.roadexame;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's satellite status for this app (targetSdk 23): a phone still serves the old GpsStatus API to it,
 * Robolectric refuses it for every app above API 30.
 */
@Implements(LocationManager.class)
public class PhoneGps extends ShadowLocationManager {
    private static final List<GpsStatus.Listener> listeners = new ArrayList<>();
    private static GpsStatus status;

    @Resetter
    public static void reset() {
        ShadowLocationManager.reset();
        listeners.clear();
        status = null;
    }

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus s) {
        return status != null ? status : GpsStatus.create(new GnssStatus.Builder().build(), 0);
    }

    /** The receiver sees this many satellites, the first {@code used} of them in the fix. */
    public static void satellites(int seen, int used) {
        GnssStatus.Builder b = new GnssStatus.Builder();
        for (int i = 0; i < seen; i++) {
            b.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30 + i, 45, i * 30, true, true, i < used, false, 0, false, 0);
        }
        status = GpsStatus.create(b.build(), 0);
        for (GpsStatus.Listener l : new ArrayList<>(listeners)) {
            l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
