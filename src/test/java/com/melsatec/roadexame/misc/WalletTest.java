/*
 * Tests the coach's money flows: the earn-money list, the wallet balance, the WeChat binding step,
 * the withdrawal form and its status screen. draw types an amount, clicks ll_money and returns the
 * latest toast, so most of the amount checks are read from toasts. In the full flow, Ui.server
 * posts a binding of the coach's special code and an insurance sale reward before the wallet is
 * opened.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.DrawHistoryBean;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.ui.activity.DrawMoneyActivity;
import com.melsatec.roadexame.ui.activity.MakeMoneyActivity;
import com.melsatec.roadexame.ui.activity.WXBindingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 41: earning money as a coach, the wallet and withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void withdrawingAsksForTheWechatBindingFirst() {
        Activity main = Coach.main();
        UserInfo coach = Ui.register();
        Activity earn = Ui.follow(main, R.id.btn_make_money);
        Host.run(2000);
        assertEquals(2, ((ListView) earn.findViewById(R.id.lv_safe)).getAdapter().getCount());

        Ui.tab(main, 3);
        Activity wallet = Ui.follow(main, R.id.ll_center_balance);
        Host.run(1000);
        // Without a binding, ll_cash opens WXBindingActivity, which shows the coach's special
        // code.
        Activity bind = Ui.follow(wallet, R.id.ll_cash);
        assertEquals(WXBindingActivity.class, bind.getClass());
        assertEquals(coach.getSpecial_code(), ((TextView) bind.findViewById(R.id.special_code)).getText().toString());
    }

    @Test
    public void rewardOfAnInsuranceSaleIsWithdrawnAfterTheWechatBinding() throws Exception {
        Activity main = Coach.main();
        UserInfo coach = Ui.register();
        // kept for the next log-in, as the login screen does with 自动登陆
        Host.app().saveUserInfo(coach, true);
        // the coach sent his serial code to the official account; a student bought insurance on his shared page
        Ui.server("user/wx_bind_notify", "special_code", coach.getSpecial_code(), "openid", "oPay" + coach.getId());
        Ui.server("insurance/sale_notify", "coach_id", coach.getId(), "insure_name", "学车意外险", "reward_money", "100");
        Ui.tab(main, 3);
        Activity wallet = Ui.follow(main, R.id.ll_center_balance);
        Host.run(1000);
        // A reward_money of 100 appears as a wallet balance of 100 and as 100元 on the earn screen.
        // Its row reports one sale and a reward of 100.
        assertEquals("100", Ui.text(wallet, R.id.tv_balance));
        Activity earn = Ui.open(MakeMoneyActivity.class);
        Host.run(1500);
        assertEquals("100元", Ui.text(earn, R.id.tv_money));
        ListView safes = (ListView) earn.findViewById(R.id.lv_safe);
        String sold = Ui.text(safes.getAdapter().getView(0, null, safes), R.id.row_detail);
        assertTrue(sold, sold.endsWith("已售1份，奖励100元/0金币"));

        Activity form = Ui.follow(wallet, R.id.ll_cash);
        // 101 is more than the balance of 100 and is refused. 60 is accepted: a status intent with
        // Status Y starts and the form finishes.
        assertEquals("余额不足！", draw(form, "101"));
        draw(form, "60");
        Intent status = Host.runUntilStarted(3000);
        assertEquals("Y", status.getStringExtra("Status"));
        assertTrue(form.isFinishing());
        Activity done = Host.open(status);
        // The tips, the amount and the button text are joined with spaces into one string and
        // checked together.
        assertEquals("提现申请已提交，请等待到账 60 完成", Ui.text(done, R.id.tv_auth_tips) + " " + Ui.text(done, R.id.tv_draw_money) + " " + Ui.text(done, R.id.btn_next));
        assertEquals(R.drawable.coach_auth_status_success, shadowOf(((ImageView) done.findViewById(R.id.img_auth_status)).getDrawable()).getCreatedFromResId());
        done.findViewById(R.id.ll_resubmit).performClick();
        assertTrue(done.isFinishing());
        Host.run(1000);
        wallet = Ui.follow(main, R.id.ll_center_balance);
        Host.run(1000);
        // The wallet is reopened after the status screen closes, and 100 minus the 60 withdrawn
        // leaves 40.
        assertEquals("40", Ui.text(wallet, R.id.tv_balance));
        Activity history = Ui.follow(wallet, R.id.btn_detail);
        Host.run(1500);
        // The adapter item at position 1 of the history is the 60 withdrawal.
        DrawHistoryBean row = (DrawHistoryBean) ((ListView) history.findViewById(R.id.android_list)).getAdapter().getItem(1);
        assertEquals("60", row.getAmount());
    }

    static String draw(Activity form, String amount) {
        ((EditText) form.findViewById(R.id.et_money)).setText(amount);
        form.findViewById(R.id.ll_money).performClick();
        // The 100 ms run gives the click time to raise its toast before Ui.toast reads it.
        Host.run(100);
        return Ui.toast();
    }

    @Test
    public void withdrawalAmountIsCheckedAgainstBalanceAndLimits() {
        Ui.register().setBalance(1200);
        Activity form = Robolectric.buildActivity(DrawMoneyActivity.class).setup().get();
        // With a balance of 1200 the checks read as follows. A blank amount gives 请输入金额！. 1300 is
        // above the balance. 49 is below the 50 minimum. 1001 is above the 1000 limit per
        // withdrawal.
        assertEquals("请输入金额！", draw(form, " "));
        assertEquals("余额不足！", draw(form, "1300"));
        assertEquals("满50元方可提现", draw(form, "49"));
        assertEquals("每次提现不超过1000元", draw(form, "1001"));
        EditText money = (EditText) form.findViewById(R.id.et_money);
        money.setText("");
        // Typing 60.5 key by key through the virtual keyboard drops the dot, leaving 605. No
        // activity is started.
        for (KeyEvent k : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("60.5".toCharArray())) {
            money.dispatchKeyEvent(k);
        }
        assertEquals("605", money.getText().toString());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void withdrawalRefusedByTheServerShowsTheFailure() {
        Ui.register().setBalance(100);
        Activity form = Robolectric.buildActivity(DrawMoneyActivity.class).setup().get();
        draw(form, "60");
        Intent status = Host.runUntilStarted(3000);
        // The balance of 100 covers 60, yet the status comes back N. The failure screen offers
        // 重新提交, and the form stays open.
        assertEquals("N", status.getStringExtra("Status"));
        Activity shown = Host.open(status);
        assertEquals("提现申请失败，请重新提交", ((TextView) shown.findViewById(R.id.tv_auth_tips)).getText().toString());
        assertEquals("60", ((TextView) shown.findViewById(R.id.tv_draw_money)).getText().toString());
        assertEquals("重新提交", Ui.text(shown, R.id.btn_next));
        assertEquals(R.drawable.draw_lose, shadowOf(((ImageView) shown.findViewById(R.id.img_auth_status)).getDrawable()).getCreatedFromResId());
        assertFalse(form.isFinishing());
    }
}
