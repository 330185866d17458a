/*
 * Callback that receives the outcome, amount and trade number after a payment flow finishes.
 */
package com.melsatec.roadexame.pay;

import android.content.Context;

public interface PayResultListener {
    /**
     * 支付流程完成后的回调函数
     */
    public void onPayFinish(Context context, String resultInfo,int what,String result_msg,int statusCode,float money,String trade_no);
}
