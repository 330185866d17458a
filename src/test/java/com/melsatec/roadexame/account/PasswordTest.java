/*
 * Tests password reset end to end on Robolectric: the login screen's forget link opens
 * ForgetPwdActivity, which must accept the SMS code before starting SetPwdActivity, and the new
 * password must then log in while the old one fails. A second test checks that a wrong code and a
 * mismatched repeat each stop the flow and leave the old password working. Each test makes its own
 * account with Ui.account, and wipe runs Host.wipeData after each one.
 */
package com.melsatec.roadexame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.ActivityLogin;
import com.melsatec.roadexame.ui.activity.ForgetPwdActivity;
import com.melsatec.roadexame.ui.activity.SetPwdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: reset the password, login screen "forgot" -> ForgetPwdActivity -> SetPwdActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @After
    public void wipe() {
        // JUnit runs this after every test, including failing ones, so no test starts with data
        // left by another.
        Host.wipeData();
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        String phone = Ui.account("oldpw1").getUsername();
        ActivityLogin login = Ui.open(ActivityLogin.class);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The cast makes the test fail at once if the click started any screen other than
        // ForgetPwdActivity.
        ForgetPwdActivity forget = (ForgetPwdActivity) Host.open(Host.runUntilStarted(5000));
        View v = forget.getWindow().getDecorView();
        Ui.type(v, R.id.input_username, phone);
        // Account.smsCode gets the screen and its code button, and its result is typed in as the
        // verification code.
        Ui.type(v, R.id.input_vercode, Account.smsCode(forget, v.findViewById(R.id.tv_getvercode)));
        v.findViewById(R.id.lyt_next).performClick();
        SetPwdActivity set = (SetPwdActivity) Host.open(Host.runUntilStarted(5000));
        Ui.type(set.getWindow().getDecorView(), R.id.input_pwd, "newpw2");
        Ui.type(set.getWindow().getDecorView(), R.id.input_rpwd, "newpw2");
        set.findViewById(R.id.lyt_next).performClick();
        // The finishing SetPwdActivity marks the change as done, so the toast is only read after
        // that.
        Ui.await(set::isFinishing, 10000);
        assertEquals("密码设置成功,请重新登陆.", Ui.toast());
        Ui.handBack(set, forget);
        Host.run(200);
        // Once the new password is set, the forget screen closes as well.
        assertTrue(forget.isFinishing());

        // Both logins use the same login screen: the old password must now fail and the new one
        // succeed.
        assertFalse(Account.logIn(login, phone, "oldpw1"));
        assertTrue(Account.logIn(login, phone, "newpw2"));
    }

    @Test
    public void checksBeforeTheChange() {
        String phone = Ui.account("oldpw1").getUsername();
        ForgetPwdActivity forget = Ui.open(ForgetPwdActivity.class);
        View v = forget.getWindow().getDecorView();
        Ui.type(v, R.id.input_username, phone);
        String code = Account.smsCode(forget, v.findViewById(R.id.tv_getvercode));
        // Always types a code that differs from the real one: "000001" if the real code is
        // "000000", and "000000" in every other case.
        Ui.type(v, R.id.input_vercode, code.equals("000000") ? "000001" : "000000");
        v.findViewById(R.id.lyt_next).performClick();
        assertEquals("验证码错误！", Ui.toast());
        // No activity was started, so the wrong code stopped the flow before SetPwdActivity.
        assertNull(shadowOf(forget).getNextStartedActivity());

        // SetPwdActivity is built directly with the phone in the "username" extra, so the mismatch
        // check can be tested without passing the code step.
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class,
                new Intent(Host.app(), SetPwdActivity.class).putExtra("username", phone)).setup().get();
        Ui.type(set.getWindow().getDecorView(), R.id.input_pwd, "newpw2");
        Ui.type(set.getWindow().getDecorView(), R.id.input_rpwd, "newpw3");
        set.findViewById(R.id.lyt_next).performClick();
        assertEquals("两次输入密码不一致，请重新输入！", Ui.toast());
        Host.run(1000);
        // Even after a second of queued work the screen stays open, and the next line shows that
        // the old password was not changed.
        assertFalse(set.isFinishing());
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), phone, "oldpw1"));
    }
}
