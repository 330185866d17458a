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
        Account.wipe();
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        String phone = Account.register("oldpw1");
        ActivityLogin login = Account.open(ActivityLogin.class);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity forget = (ForgetPwdActivity) Host.open(Host.runUntilStarted(5000));
        View v = forget.getWindow().getDecorView();
        Account.type(v, R.id.input_username, phone);
        Account.type(v, R.id.input_vercode, Account.smsCode(forget, v.findViewById(R.id.tv_getvercode)));
        v.findViewById(R.id.lyt_next).performClick();
        SetPwdActivity set = (SetPwdActivity) Host.open(Host.runUntilStarted(5000));
        Account.type(set.getWindow().getDecorView(), R.id.input_pwd, "newpw2");
        Account.type(set.getWindow().getDecorView(), R.id.input_rpwd, "newpw2");
        set.findViewById(R.id.lyt_next).performClick();
        Account.await(set::isFinishing, 10000);
        assertEquals("密码设置成功,请重新登陆.", Account.toast());
        shadowOf(forget).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        Host.run(200);
        assertTrue(forget.isFinishing());

        assertFalse(Account.logIn(login, phone, "oldpw1"));
        assertTrue(Account.logIn(login, phone, "newpw2"));
    }

    @Test
    public void checksBeforeTheChange() {
        String phone = Account.register("oldpw1");
        ForgetPwdActivity forget = Account.open(ForgetPwdActivity.class);
        View v = forget.getWindow().getDecorView();
        Account.type(v, R.id.input_username, phone);
        String code = Account.smsCode(forget, v.findViewById(R.id.tv_getvercode));
        Account.type(v, R.id.input_vercode, code.equals("000000") ? "000001" : "000000");
        v.findViewById(R.id.lyt_next).performClick();
        assertEquals("验证码错误！", Account.toast());
        assertNull(shadowOf(forget).getNextStartedActivity());

        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class,
                new Intent(Host.app(), SetPwdActivity.class).putExtra("username", phone)).setup().get();
        Account.type(set.getWindow().getDecorView(), R.id.input_pwd, "newpw2");
        Account.type(set.getWindow().getDecorView(), R.id.input_rpwd, "newpw3");
        set.findViewById(R.id.lyt_next).performClick();
        assertEquals("两次输入密码不一致，请重新输入！", Account.toast());
        Host.run(1000);
        assertFalse(set.isFinishing());
        assertTrue(Account.logIn(Account.open(ActivityLogin.class), phone, "oldpw1"));
    }
}
