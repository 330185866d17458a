/*
 * Network checks: whether an active connection is up, and the WiFi MAC address.
 */
package com.melsatec.roadexame.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetWorkHelper {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected means a link is up, not that any server is reachable.
        return info != null && info.isConnected();
    }

    public static boolean checkNetState(Activity activity) {
        return isNetworkConnected(activity);
    }

    /** 本机WiFi的MAC地址，取不到时为null */
    public static String getLocalMacAddress(Context context) {
        try {
            // Uses the application context for WifiManager so the service is not tied to an
            // activity.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Recent Android releases return a fixed placeholder here instead of the hardware
            // address.
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
