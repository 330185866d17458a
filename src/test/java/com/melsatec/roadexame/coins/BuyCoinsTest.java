/*
 * Tests buying coins on Robolectric through BuyCoinsActivity and ActivityPay, for both pay
 * buttons. The static flags AliPayConnect.testPaid and WxPayConnect.testPaid decide whether a
 * payment reports success. Tests set these flags, and wipe resets both before clearing data,
 * because static fields outlive a single test. The helpers pay and wechat open the pay screen for
 * the first product, and history turns the coin history into text. A purchase counts as done when
 * a "充值:100金币 100金币" row appears.
 */
package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.pay.ActivityPay;
import com.melsatec.roadexame.pay.alipay.AliPayConnect;
import com.melsatec.roadexame.pay.wechat.WxPayConnect;
import com.melsatec.roadexame.ui.activity.BuyCoinsActivity;
import com.melsatec.roadexame.ui.activity.CoinHistoryListActivity;
import com.melsatec.roadexame.ui.activity.EarnCoinsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 28: buy coins, EarnCoins -> BuyCoins -> ActivityPay, unpaid and paid. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinsTest {
    @After
    public void wipe() {
        // Both flags are reset here, because a test that sets one to true would otherwise affect
        // the tests after it.
        AliPayConnect.testPaid = false;
        WxPayConnect.testPaid = false;
        Host.wipeData();
    }

    @Test
    public void buyCoinsUnpaidThenPaid() {
        Ui.register();
        EarnCoinsActivity earn = Ui.open(EarnCoinsActivity.class);
        // The 10 coins given at registration are shown before any purchase.
        assertEquals("10", ((TextView) earn.findViewById(R.id.tv_my_coin)).getText().toString());
        BuyCoinsActivity buy = (BuyCoinsActivity) Ui.follow(earn, R.id.rl_earn_coins);
        Host.run(2000);
        ListView products = (ListView) buy.findViewById(R.id.recharger_list_view);
        // The product list is filled after loading and holds three products.
        assertEquals(3, products.getAdapter().getCount());

        // the billing stand-in answers unpaid: the pay screen reports failure, the shop stays open
        ActivityPay pay = pay(buy, products);
        assertEquals("100金币", ((TextView) pay.findViewById(R.id.goods_name)).getText().toString());
        // The first product is 100 coins for 10 yuan, which the later history rows match.
        assertEquals("10元", ((TextView) pay.findViewById(R.id.goods_price)).getText().toString());
        pay.findViewById(R.id.btn_alipay).performClick();
        Host.run(2000);
        assertTrue(pay.isFinishing());
        Ui.handBack(pay, buy);
        assertFalse(buy.isFinishing());
        // The failed payment closed the pay screen but left the shop open and added no recharge
        // row.
        assertFalse(history(earn).contains("充值"));

        AliPayConnect.testPaid = true;
        pay = pay(buy, products);
        pay.findViewById(R.id.btn_alipay).performClick();
        Host.run(3000);
        Ui.handBack(pay, buy);
        assertEquals("支付成功", Ui.toast());
        // After a paid purchase the shop closes as well, and the history gains one recharge row.
        assertTrue(buy.isFinishing());
        String h = history(earn);
        assertTrue(h, h.contains("充值:100金币 100金币"));
    }

    @Test
    public void wechatPaysOnlyWhenTheProviderReportsIt() {
        Ui.register();
        BuyCoinsActivity buy = Ui.open(BuyCoinsActivity.class);
        Host.run(2000);
        ListView products = (ListView) buy.findViewById(R.id.recharger_list_view);
        ActivityController<ActivityPay> pay = wechat(buy, products);
        // back from WeChat without paying, then backed out
        assertFalse(pay.get().isFinishing());
        pay.get().onBackPressed();
        Ui.handBack(pay.get(), buy);
        assertFalse(buy.isFinishing());

        WxPayConnect.testPaid = true;
        pay = wechat(buy, products);
        // With the flag set, the pay screen closes by itself on resume.
        assertTrue(pay.get().isFinishing());
        Ui.handBack(pay.get(), buy);
        assertTrue(buy.isFinishing());
        String h = history(Ui.open(EarnCoinsActivity.class));
        assertTrue(h, h.contains("充值:100金币 100金币"));
    }

    @Test
    public void coinsCanBeBoughtForAnotherUser() {
        com.melsatec.roadexame.bean.UserInfo friend = Ui.register();
        // The second account is the buyer; friend only appears as the receiver.
        Ui.register();
        BuyCoinsActivity buy = Ui.open(BuyCoinsActivity.class);
        Host.run(2000);
        ActivityPay pay = pay(buy, (ListView) buy.findViewById(R.id.recharger_list_view));
        // btn_change_addr is clicked once before typing and once after, which sends the receiver
        // id.
        pay.findViewById(R.id.btn_change_addr).performClick();
        Ui.type(pay, R.id.goods_receiver_edit, "99999999");
        pay.findViewById(R.id.btn_change_addr).performClick();
        Host.run(1500);
        // An unknown id gives a failure toast, read straight from ShadowToast.
        assertEquals("失败:用户不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the pay buttons stay off until a receiver change succeeds
        pay.findViewById(R.id.btn_alipay).performClick();
        Host.run(1000);
        // While no receiver change has succeeded, the pay button does nothing and the screen stays
        // open.
        assertFalse(pay.isFinishing());

        Ui.type(pay, R.id.goods_receiver_edit, friend.getId());
        pay.findViewById(R.id.btn_change_addr).performClick();
        Host.run(1500);
        // Once the receiver is accepted, the tip names the friend's username.
        assertEquals("您正在给'" + friend.getUsername() + "'充值金币", Ui.text(pay, R.id.coins_tips));
        AliPayConnect.testPaid = true;
        pay.findViewById(R.id.btn_alipay).performClick();
        Host.run(2000);
        Ui.handBack(pay, buy);
        assertTrue(buy.isFinishing());
        // The recharge is missing from the buyer's history and appears only after logging in as
        // the friend.
        assertFalse(history(Ui.open(EarnCoinsActivity.class)).contains("充值"));
        Ui.login(friend.getUsername());
        String h = history(Ui.open(EarnCoinsActivity.class));
        assertTrue(h, h.contains("充值:100金币 100金币"));
    }

    @Test
    public void shopNeedsALogin() {
        // Without a logged-in user the shop closes at once.
        assertTrue(Ui.open(BuyCoinsActivity.class).isFinishing());
    }

    /** Pays the first product with WeChat and comes back to the pay screen, as from the WeChat app. */
    static ActivityController<ActivityPay> wechat(BuyCoinsActivity buy, ListView products) {
        Ui.tapRow(products, 0);
        // The started intent is built into a full activity through a controller, so the helper can
        // pause and resume it.
        ActivityController<ActivityPay> c = Robolectric.buildActivity(ActivityPay.class, Host.runUntilStarted(10000)).setup();
        c.get().findViewById(R.id.btn_weixinpay).performClick();
        Host.run(2000);
        // Pausing and resuming stands for coming back from the other app; the pay screen checks
        // the result at that point.
        return c.pause().resume();
    }

    static ActivityPay pay(BuyCoinsActivity buy, ListView products) {
        Ui.tapRow(products, 0);
        // Taps the first product and opens the pay screen that the tap started.
        return (ActivityPay) Host.open(Host.runUntilStarted(10000));
    }

    /** The coin history as the user reads it: one "remark coins" line per row. */
    static String history(EarnCoinsActivity earn) {
        Activity h = Ui.follow(earn, R.id.rl_coin_history);
        Host.run(2000);
        ListView l = (ListView) h.findViewById(R.id.android_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            // Only CoinHistory items count, and any other adapter item is skipped; for example,
            // remark "充值:100金币" with coin 100 gives the line "充值:100金币 100金币".
            if (o instanceof com.melsatec.roadexame.bean.CoinHistory) {
                com.melsatec.roadexame.bean.CoinHistory c = (com.melsatec.roadexame.bean.CoinHistory) o;
                sb.append(c.getRemark()).append(' ').append(c.getCoin()).append("金币\n");
            }
        }
        return sb.toString();
    }
}
