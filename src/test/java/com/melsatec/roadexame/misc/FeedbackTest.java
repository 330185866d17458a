/*
 * Robolectric tests of the user-centre actions. Sent feedback shows a success toast and clears its
 * field, while empty feedback is refused. Sharing adds 10 coins to the server's user and stores
 * today's date under SHARE_DATE. The rating and support entries start activities with fixed data
 * URIs. Every test registers a user first, and Host data is wiped after each one.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.FeedbackActivity;
import com.melsatec.roadexame.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 43: feedback, support, sharing and rating the app. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void userSendsFeedback() {
        Activity main = Coach.main();
        Ui.register();
        Ui.tab(main, 3);
        Activity feedback = Ui.follow(main, R.id.ll_center_feedback);
        EditText text = (EditText) feedback.findViewById(R.id.edt_content);
        text.setText("希望增加夜间模式");
        feedback.findViewById(R.id.btn_submit).performClick();
        // 2 s lets the submission be answered before the toast and the cleared field are checked.
        Host.run(2000);
        assertEquals("提交成功", Ui.toast());
        assertEquals("", text.getText().toString());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        Ui.register();
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Nothing is typed, so only the warning toast is checked.
        feedback.findViewById(R.id.btn_submit).performClick();
        Host.run(500);
        assertEquals("请填写反馈意见！", Ui.toast());
    }

    @Test
    public void sharingTheAppToWechatEarnsTheShareReward() {
        Activity main = Coach.main();
        Ui.register();
        // The coin count is read from the server before sharing, which makes the check relative:
        // before + 10.
        int before = Ui.serverUser().getCoin();
        Ui.tab(main, 3);
        main.findViewById(R.id.ll_weixin_share).performClick();
        Host.run(2000);
        assertEquals(before + 10, Ui.serverUser().getCoin());
        // The share is recorded locally under today's date in yyyy-MM-dd form.
        assertEquals(DateUtil.getFormatDate("yyyy-MM-dd"), ConfigDao.get("SHARE_DATE"));
    }

    @Test
    public void ratingOpensTheMarketAndSupportOpensQqChat() {
        Activity main = Coach.main();
        Ui.register();
        Ui.tab(main, 3);
        main.findViewById(R.id.ll_center_good).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call reads the support
        // entry's intent and not this one.
        assertEquals("market://details?id=com.melsatec.roadexame", shadowOf(Host.app()).getNextStartedActivity().getData().toString());
        Activity settings = Ui.follow(main, R.id.ll_center_setting);
        settings.findViewById(R.id.rl_center_cor).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", shadowOf(Host.app()).getNextStartedActivity().getData().toString());
    }
}
