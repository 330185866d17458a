package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.ui.activity.DrawMoneyActivity;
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
        Activity bind = Ui.follow(wallet, R.id.ll_cash);
        assertEquals(WXBindingActivity.class, bind.getClass());
        assertEquals(coach.getSpecial_code(), ((TextView) bind.findViewById(R.id.special_code)).getText().toString());
    }

    static String draw(Activity form, String amount) {
        ((EditText) form.findViewById(R.id.et_money)).setText(amount);
        form.findViewById(R.id.ll_money).performClick();
        Host.run(100);
        return Ui.toast();
    }

    @Test
    public void withdrawalAmountIsCheckedAgainstBalanceAndLimits() {
        Ui.register().setBalance(1200);
        Activity form = Robolectric.buildActivity(DrawMoneyActivity.class).setup().get();
        assertEquals("请输入金额！", draw(form, " "));
        assertEquals("余额不足！", draw(form, "1300"));
        assertEquals("满50元方可提现", draw(form, "49"));
        assertEquals("每次提现不超过1000元", draw(form, "1001"));
        EditText money = (EditText) form.findViewById(R.id.et_money);
        money.setText("");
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
        assertEquals("N", status.getStringExtra("Status"));
        Activity shown = Host.open(status);
        assertEquals("提现申请失败，请重新提交", ((TextView) shown.findViewById(R.id.tv_auth_tips)).getText().toString());
        assertEquals("60", ((TextView) shown.findViewById(R.id.tv_draw_money)).getText().toString());
        assertFalse(form.isFinishing());
    }
}
