// Stand-in for WeChat Pay (billing): nothing is paid unless test code sets testPaid.
package com.melsatec.roadexame.pay.wechat;

import android.os.Handler;
import android.os.Looper;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.bean.Order;
import com.melsatec.roadexame.pay.alipay.AliPayConnect;

public class WxPayConnect {
    /** Only test code may set this; then payments go through as the provider would complete them. */
    public static boolean testPaid = false;

    private final AppContext appContext;
    private final Order order;

    public WxPayConnect(AppContext appContext, Order order) {
        this.appContext = appContext;
        this.order = order;
    }

    /** A completed payment is reported the way ActivityPay reads it: appContext.wxPaySuccessful, checked in onResume. */
    public void pay() {
        if (!testPaid) return;
        final String orderId = String.valueOf(order.getId());
        new Thread(() -> {
            if (AliPayConnect.notifyPaid(orderId, "wechat"))
                new Handler(Looper.getMainLooper()).post(() -> appContext.wxPaySuccessful = true);
        }).start();
    }
}
