/*
 * Performs an HTTPS GET with 10-second connect and read timeouts. It returns the body as text, or
 * null for a non-200 status or any error.
 */
package com.melsatec.roadexame.util;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtil {

    /** HTTPS GET，返回响应正文；失败时为null */
    public static String httpsGet(String url) {
        HttpsURLConnection conn = null;
        try {
            // The cast fails for a non-HTTPS URL; that exception is caught and the method returns
            // null.
            conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) return null;
            return StringUtil.inputStream2String(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early return for a non-200 status.
            if (conn != null) conn.disconnect();
        }
    }
}
