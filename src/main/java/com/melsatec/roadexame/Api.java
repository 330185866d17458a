/*
 * Returns true only when the active network exists, is connected and is of WiFi type; with no
 * active network it returns false.
 */
package com.melsatec.roadexame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Api {

	/**
	 * 当前是否连接WIFI
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
