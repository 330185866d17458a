/*
 * Tests buying an OBD module on Robolectric. BuyOBDActivity lists the products, the detail screen
 * sets a count, ActivityBuyOBD collects and checks the delivery form, and ActivityPay takes
 * payment as AliPayConnect.testPaid decides; wipe resets that flag. The helpers detail, pay and
 * orders each open the next screen. orders reads the status of the single order on the orders
 * screen.
 */
package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.pay.ActivityPay;
import com.melsatec.roadexame.pay.alipay.AliPayConnect;
import com.melsatec.roadexame.ui.activity.ActivityBuyOBD;
import com.melsatec.roadexame.ui.activity.BuyOBDActivity;
import com.melsatec.roadexame.ui.activity.BuyOBDdetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 31: buy an OBD device, list -> detail -> order form -> pay, then see the order. */
@RunWith(RobolectricTestRunner.class)
public class BuyObdTest {
    @After
    public void wipe() {
        AliPayConnect.testPaid = false;
        Host.wipeData();
    }

    @Test
    public void orderObdPayAfterRefusalAndSeeItInOrders() {
        Ui.register();
        BuyOBDActivity list = Ui.open(BuyOBDActivity.class);
        Host.run(2000);
        BuyOBDdetailActivity detail = detail(list);
        assertEquals("蓝牙OBD模块", Ui.text(detail, R.id.buyobd_nice));
        detail.findViewById(R.id.icon_add).performClick();
        detail.findViewById(R.id.icon_add).performClick();
        // Each add raises the count by one at 99.0: two adds give 2 × 99.0 = 198.0, and the order
        // form shows the same total.
        assertEquals("198.0 元", Ui.text(detail, R.id.obd_price));
        ActivityBuyOBD form = (ActivityBuyOBD) Ui.follow(detail, R.id.obd_code);
        assertEquals("198.0 元", Ui.text(form, R.id.obd_price));
        form.findViewById(R.id.btn_confirm).performClick();
        // Confirming with an empty form is refused, starting with the address.
        assertEquals("请输入收货地址!", Ui.toast());
        Ui.type(form, R.id.edt_address, "长沙市岳麓区1号");
        Ui.type(form, R.id.edt_user_name, "张三");
        Ui.type(form, R.id.edt_tel, "13800138000");
        Ui.type(form, R.id.edt_car_type, "捷达");

        // unpaid: the order stays for another try
        ActivityPay pay = pay(form);
        assertEquals("蓝牙OBD模块 x2", Ui.text(pay, R.id.goods_name));
        // The pay screen shows the count as "x2" and the total without the space used by the order
        // screens.
        assertEquals("198.0元", Ui.text(pay, R.id.goods_price));
        pay.findViewById(R.id.btn_alipay).performClick();
        Host.run(2000);
        Ui.handBack(pay, form);
        // After the failed payment the single order has the escaped status text, which differs
        // from the paid status checked below.
        assertEquals("\u6682\u672a\u4ed8\u6b3e", orders(list));

        AliPayConnect.testPaid = true;
        pay = pay(form);
        pay.findViewById(R.id.btn_alipay).performClick();
        Host.run(2000);
        Ui.handBack(pay, form);
        assertEquals("支付购买成功", Ui.toast());
        // orders() requires exactly one order, so paying again updated the same order instead of
        // adding a second one.
        assertEquals("已付款,发货中.", orders(list));
    }

    @Test
    public void countsComeBackFromDetailAndBuyerIsRemembered() {
        Ui.register();
        BuyOBDActivity list = Ui.open(BuyOBDActivity.class);
        Host.run(2000);
        list.findViewById(R.id.obd_code).performClick();
        // Before a product is chosen, the list's buy button only shows a toast.
        assertEquals("未选择商品！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        BuyOBDdetailActivity detail = detail(list);
        detail.findViewById(R.id.icon_add).performClick();
        detail.findViewById(R.id.icon_add).performClick();
        detail.findViewById(R.id.icon_reduce).performClick();
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.handBack(detail, list);
        // Back from the detail screen hands the count to the list: add, add, reduce leaves 1, so
        // 99.0.
        assertEquals("99.0 元", Ui.text(list, R.id.obd_price));

        ActivityBuyOBD form = (ActivityBuyOBD) Ui.follow(list, R.id.obd_code);
        Ui.type(form, R.id.edt_address, "长沙市岳麓区1号");
        Ui.type(form, R.id.edt_user_name, "张三");
        Ui.type(form, R.id.edt_tel, "1380013800");
        Ui.type(form, R.id.edt_car_type, "捷达");
        form.findViewById(R.id.btn_confirm).performClick();
        // A 10-digit phone number is refused, and an 11-digit one is then accepted.
        assertEquals("请正确填写11位的手机号码!", Ui.toast());
        Ui.type(form, R.id.edt_tel, "13800138000");
        // The pay screen is not used; submitting the form is enough to store the buyer's details.
        pay(form);
        Activity again = Ui.follow(list, R.id.obd_code);
        assertEquals("长沙市岳麓区1号", Ui.text(again, R.id.edt_address));
        // Opening the form again fills in the address and phone from the previous order.
        assertEquals("13800138000", Ui.text(again, R.id.edt_tel));
    }

    static BuyOBDdetailActivity detail(BuyOBDActivity list) {
        ListView l = (ListView) list.findViewById(R.id.obd_list);
        Ui.tapRow(l, 0);
        return (BuyOBDdetailActivity) Host.open(Host.runUntilStarted(5000));
    }

    static ActivityPay pay(ActivityBuyOBD form) {
        return (ActivityPay) Ui.follow(form, R.id.btn_confirm);
    }

    /** The status of the only order on the "my orders" screen. */
    static String orders(BuyOBDActivity list) {
        Activity orders = Ui.follow(list, R.id.setting_head_right_btn);
        Host.run(2000);
        ListView l = (ListView) orders.findViewById(R.id.obd_orders_list);
        // Exactly one order must exist; a second order would fail here.
        assertEquals(1, l.getAdapter().getCount());
        // The adapter builds a fresh row view, with no recycled view, to read its status text.
        android.view.View row = l.getAdapter().getView(0, null, l);
        return ((android.widget.TextView) row.findViewById(R.id.orders_status)).getText().toString();
    }
}
