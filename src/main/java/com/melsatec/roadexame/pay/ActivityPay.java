/*
 * Shows the order passed in the "order" intent extra and lets the user pay it through Alipay or
 * WeChat, or first move the purchased coins to another user ID. Every outcome goes back to the
 * caller through setResult under the "pay_result" extra, which is "successful" only when payment
 * succeeded. Alipay reports through a listener, while a WeChat success is picked up in onResume
 * from a flag on the shared AppContext. The receiver button switches between view and edit modes
 * by its own label, and onResume uses that label to decide whether to reattach the pay buttons.
 */
package com.melsatec.roadexame.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.kemu3lib_mypay.R;
import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.asynctask.http.ChangeCoinReceiverAsyncTask;
import com.melsatec.roadexame.bean.Order;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.pay.alipay.AliPayConnect;
import com.melsatec.roadexame.pay.wechat.WxPayConnect;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

/**
 * 费用确认，支付订单界面
 */
public class ActivityPay extends Activity implements View.OnClickListener {

    public static final String CHANNEL_WECHAT = "wx";
    public static final String CHANNEL_ALIPAY = "alipay";

    /**
     * Sent back as pay_result when the user leaves with Back; no code here changes it, so backing
     * out always reports the order as unpaid.
     */
    private String result = "订单未支付";
    private LinearLayout btn_alipay;
    private LinearLayout btn_weixinpay;
    private TextView goods_name;
    private TextView goods_price;
    private TextView goods_receiver;
    private EditText goods_receiver_edit;
    /**
     * Required: its id names the order when the receiver changes, and its remark holds the
     * receiver user ID that is shown.
     */
    private Order order;

    private Button btn_change_addr;
    AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_view);

        appContext = (AppContext) getApplicationContext();
        // Without an order there is nothing to show or pay, so the activity finishes and returns
        // before looking up any view; every view field then stays null.
        if (getIntent().getSerializableExtra("order") == null) {
            Trace.e("订单信息为空");
            finish();
            return;
        }
        order = (Order) getIntent().getSerializableExtra("order");

        btn_alipay = (LinearLayout) findViewById(R.id.btn_alipay);
        btn_weixinpay = (LinearLayout) findViewById(R.id.btn_weixinpay);

        goods_price = (TextView) findViewById(R.id.goods_price);
        goods_name = (TextView) findViewById(R.id.goods_name);

        goods_receiver = (TextView) findViewById(R.id.goods_receiver);
        coins_tips = (TextView) findViewById(R.id.coins_tips);
        goods_receiver_edit = (EditText) findViewById(R.id.goods_receiver_edit);
        btn_change_addr = (Button) findViewById(R.id.btn_change_addr);

        btn_alipay.setOnClickListener(this);
        btn_weixinpay.setOnClickListener(this);
        btn_change_addr.setOnClickListener(this);

        goods_name.setText(order.getGoods_name());
        // The price text comes from the "MONEY" config entry, not from the order, so a missing
        // entry shows only the currency unit.
        goods_price.setText(ConfigDao.get("MONEY", "") + "元");
        // The remark fills both the receiver label and the hidden editor, so entering edit mode
        // starts from the current receiver.
        goods_receiver.setText(order.getRemark());
        goods_receiver_edit.setText(order.getRemark());
        StringUtil.isInt(order.getRemark());

    }

    public final static int REQUEST_CODE_PAYMENT = 1;

    @Override
    public void onClick(View v) {
        // Any click, including the receiver button, detaches both pay buttons so a second tap
        // cannot start a second payment. They are reattached when an unchanged receiver is
        // confirmed, a receiver change succeeds or the screen resumes out of edit mode.
        btn_alipay.setOnClickListener(null);
        btn_weixinpay.setOnClickListener(null);
        if (v.getId() == R.id.btn_alipay) {
            Toast.makeText(appContext, "正在创建安全支付通道", Toast.LENGTH_SHORT).show();
            AliPayConnect alipay = new AliPayConnect(this, order);
            // Success and failure both finish with RESULT_OK, so the caller must read pay_result
            // to tell them apart. The other two callbacks do nothing, so the pay buttons stay
            // detached until onResume reattaches them.
            alipay.setPayResultListener(new AliPayConnect.PayResultListener() {
                @Override
                public void onSuccessful() {
                    Intent intent = new Intent();
                    intent.putExtra("pay_result", "successful");
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailed() {
                    Intent intent = new Intent();
                    intent.putExtra("pay_result", "支付失败");
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onChecking() {

                }

                @Override
                public void onAlipayInstalled(boolean bInstall) {

                }
            });
            alipay.pay();
        } else if (v.getId() == R.id.btn_weixinpay) {
            Toast.makeText(appContext, "正在创建安全支付通道", Toast.LENGTH_SHORT).show();
            // No result callback is set for WeChat; a success is detected in onResume through
            // appContext.wxPaySuccessful.
            WxPayConnect pay = new WxPayConnect((AppContext)getApplicationContext(),order);
            pay.pay();
        }else if (v.getId() == R.id.btn_change_addr) {
            // The button label is the mode state: "更改" means view mode and any other label means
            // edit mode. The first tap switches to edit mode and copies the shown receiver into
            // the editor.
            if (btn_change_addr.getText().toString().equals("更改")) {
                Toast.makeText(appContext, "更改收货人,可以帮其它朋友充值.请填写用户ID.", Toast.LENGTH_SHORT).show();
                btn_change_addr.setText("确定");
                goods_receiver.setVisibility(View.GONE);
                goods_receiver_edit.setVisibility(View.VISIBLE);
                goods_receiver_edit.setText(goods_receiver.getText());
            }else if (goods_receiver.getText().toString().equals(goods_receiver_edit.getText().toString())) {
                btn_change_addr.setText("更改");
                goods_receiver.setVisibility(View.VISIBLE);
                goods_receiver_edit.setVisibility(View.GONE);
                btn_alipay.setOnClickListener(this);
                btn_weixinpay.setOnClickListener(this);
            }else{
                // Text that is not an integer falls back to 0, so for example "abc" is sent as
                // user ID 0.
                int newUserId = StringUtil.toInt(goods_receiver_edit.getText().toString(), 0);
                changeGoodsReceiver(newUserId);
            }
        }
    }

    private void changeGoodsReceiver(int newUserId) {
        // The pay buttons stay detached until onSuccessful, so payment stays blocked while the
        // change is pending and after an error.
        ChangeCoinReceiverAsyncTask changeCoins = new ChangeCoinReceiverAsyncTask(appContext, order.getId(), newUserId);
        changeCoins.setOnStatusChangeListener(new ChangeCoinReceiverAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String msg) {
                btn_change_addr.setText("正在变更...");
            }

            @Override
            public void onError(String errMsg) {
                // An error keeps edit mode with the confirm label, so the user can correct the ID
                // and tap again.
                btn_change_addr.setText("确定");
                Toast.makeText(appContext, "失败:" + errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccessful(String user_nick) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                Toast.makeText(appContext, "更改成功,金币将充值到用户'" + user_nick + "'的帐号.", Toast.LENGTH_LONG).show();
                btn_change_addr.setText("更改");
                goods_receiver.setVisibility(View.VISIBLE);
                goods_receiver_edit.setVisibility(View.GONE);
                // The label takes the new ID only after the server accepts it, so it always shows
                // the confirmed receiver.
                goods_receiver.setText(goods_receiver_edit.getText());
                btn_alipay.setOnClickListener(ActivityPay.this);
                btn_weixinpay.setOnClickListener(ActivityPay.this);
                coins_tips.setVisibility(View.VISIBLE);
                coins_tips.setText("您正在给'" + user_nick + "'充值金币");
            }
        });
        changeCoins.submit();
    }

    private TextView coins_tips;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("pay_result", result);
        setResult(RESULT_OK, intent);
        finish();
    }



    @Override
    protected void onResume() {
        super.onResume();

        if(appContext.wxPaySuccessful){
            // The flag is cleared before finishing so that a later resume does not report the same
            // success again.
            appContext.wxPaySuccessful=false;
            Intent intent = new Intent();
            intent.putExtra("pay_result", "successful");
            setResult(RESULT_OK, intent);
            finish();
        } else if (btn_change_addr.getText().toString().equals("更改")) {
            btn_alipay.setOnClickListener(this);
            btn_weixinpay.setOnClickListener(this);
        }

    }
}
