// Stand-in for the Alipay checkout (billing): answers unpaid unless test code sets testPaid.
package com.melsatec.roadexame.pay.alipay;

import android.app.Activity;

import com.melsatec.roadexame.URLs;
import com.melsatec.roadexame.bean.Order;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliPayConnect {
    public interface PayResultListener {
        void onSuccessful();
        void onFailed();
        void onChecking();
        void onAlipayInstalled(boolean bInstall);
    }

    /** Only test code may set this; then payments go through as the provider would complete them. */
    public static boolean testPaid = false;

    private final Activity activity;
    private final Order order;
    private PayResultListener listener;

    public AliPayConnect(Activity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    public void setPayResultListener(PayResultListener listener) { this.listener = listener; }

    public void pay() {
        final String orderId = String.valueOf(order.getId());
        new Thread(() -> {
            final boolean paid = testPaid && notifyPaid(orderId, "alipay");
            activity.runOnUiThread(() -> {
                if (paid) listener.onSuccessful();
                else listener.onFailed();
            });
        }).start();
    }

    /** The provider's notice to the server that the order is paid; true when the server took it. */
    public static boolean notifyPaid(String orderId, String payType) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URLs.HTTP + URLs.HOST + "/index.php?g=android&m=order&a=pay_notify").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("order_id=" + orderId + "&pay_type=" + payType).getBytes("UTF-8"));
            }
            boolean ok = c.getResponseCode() == HttpURLConnection.HTTP_OK;
            c.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }
}
