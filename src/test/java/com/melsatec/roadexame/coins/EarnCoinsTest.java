/*
 * Checks the earn-coins screen with a fresh registered user per test. The daily share pays coins
 * once a day and shows up in the coin history. The personal serial code returned at registration
 * is shown and copied to the clipboard, both from the earn screen and from the WeChat subscribe
 * steps. Shares are read back as the SHARE-tagged log lines that Shop.shares collects.
 */
package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.EarnCoinsActivity;
import com.melsatec.roadexame.ui.activity.WechatSubscribeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 29: earn free coins by the daily share, see the coin history; the personal serial code. */
@RunWith(RobolectricTestRunner.class)
public class EarnCoinsTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void dailyShareEarnsCoinsSeenInHistory() {
        Ui.register();
        EarnCoinsActivity earn = Ui.open(EarnCoinsActivity.class);
        // The share row's status is empty before sharing; it reads 已完成 on a newly opened screen
        // afterwards.
        assertEquals("", Ui.text(earn, R.id.tv_earn_share));
        earn.findViewById(R.id.rl_earn_share).performClick();
        Host.run(2000);
        // the share sheet without a fixed platform takes the first one not hidden
        assertTrue(Shop.shares(), Shop.shares().startsWith("platform=Wechat "));
        assertEquals("已完成", Ui.text(Ui.open(EarnCoinsActivity.class), R.id.tv_earn_share));
        String history = BuyCoinsTest.history(earn);
        assertTrue(history, history.contains("分享奖励:Wechat 10金币"));
        // The history must hold both the 10-coin share reward and the 10 coins given at
        // registration.
        assertTrue(history, history.contains("注册赠送 10金币"));
    }

    @Test
    public void secondShareTheSameDayEarnsNoCoins() {
        Ui.register();
        EarnCoinsActivity earn = Ui.open(EarnCoinsActivity.class);
        earn.findViewById(R.id.rl_earn_share).performClick();
        Host.run(2000);
        earn.findViewById(R.id.rl_earn_share).performClick();
        Host.run(2000);
        // Splitting on "platform=" yields one more piece than there are matches: two share lines
        // give three pieces, so 2. Both shares happen, but the total stays at 10 from registering
        // plus 10 from the first share, 20.
        assertEquals(2, Shop.shares().split("platform=").length - 1);
        assertEquals(20, Ui.serverUser().getCoin());
    }

    @Test
    public void serialCodeIsShownAndCopied() {
        String code = Ui.register().getSpecial_code();
        EarnCoinsActivity earn = Ui.open(EarnCoinsActivity.class);
        earn.findViewById(R.id.rl_special_code).performClick();
        Host.run(200);
        Ui.dialogClick(R.id.dialog_generic_btn_button2);
        ClipboardManager cm = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the code returned at registration.
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", Ui.toast());
    }

    @Test
    public void wechatSubscribeStepsShowTheCodeAndTheButtonCopiesIt() {
        String code = Ui.register().getSpecial_code();
        WechatSubscribeActivity sub = Ui.open(WechatSubscribeActivity.class);
        // Step two must tell the user to reply with their own code.
        assertTrue(Ui.text(sub, R.id.step_text), Ui.text(sub, R.id.step_text).contains("第二步:回复“" + code + "”"));
        sub.findViewById(R.id.open_wechat).performClick();
        ClipboardManager cm = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
