package com.melsatec.roadexame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.ui.activity.RegistActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: register with a mobile number and the SMS code the server returns. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void registerWithSmsCode() {
        RegistActivity screen = Ui.open(RegistActivity.class);
        View v = screen.getWindow().getDecorView();
        String phone = Ui.mobile();
        Ui.type(v, R.id.input_username, phone);
        Ui.type(v, R.id.input_vercode, Account.smsCode(screen, v.findViewById(R.id.tv_getvercode)));
        Ui.type(v, R.id.input_pwd, "secret1");
        v.findViewById(R.id.iv_select).performClick();
        v.findViewById(R.id.lyt_next).performClick();
        Ui.await(screen::isFinishing, 10000);

        assertEquals("注册成功.", Ui.toast());
        UserInfo user = Host.app().getLoginUser();
        assertEquals(phone, user.getUsername());
        assertEquals(1, user.getIs_bind_mobile());
        assertEquals(10, user.getCoin());
    }

    @Test
    public void takenNumberGetsNoCode() {
        String phone = Ui.account("secret1").getUsername();
        RegistActivity screen = Ui.open(RegistActivity.class);
        Ui.type(screen.getWindow().getDecorView(), R.id.input_username, phone);
        screen.findViewById(R.id.tv_getvercode).performClick();
        assertTrue(Ui.await(() -> "该手机号已注册".equals(Ui.toast()), 10000));
        Host.run(1000);
        assertNull(ReflectionHelpers.getField(screen, "vercode_str"));
        assertEquals("获取验证码", Ui.text(screen.getWindow().getDecorView(), R.id.tv_getvercode));
    }

    @Test
    public void wrongCodeOrNoConsentRegistersNothing() {
        RegistActivity screen = Ui.open(RegistActivity.class);
        View v = screen.getWindow().getDecorView();
        Ui.type(v, R.id.input_username, Ui.mobile());
        String code = Account.smsCode(screen, v.findViewById(R.id.tv_getvercode));
        Ui.type(v, R.id.input_pwd, "secret1");
        v.findViewById(R.id.iv_select).performClick();
        Ui.type(v, R.id.input_vercode, code.equals("000000") ? "000001" : "000000");
        v.findViewById(R.id.lyt_next).performClick();
        assertEquals("验证码错误！", Ui.toast());

        Ui.type(v, R.id.input_vercode, code);
        v.findViewById(R.id.iv_select).performClick();
        v.findViewById(R.id.lyt_next).performClick();
        assertEquals("请先同意《小柚平台隐私政策》！", Ui.toast());
        Host.run(2000);
        assertFalse(screen.isFinishing());
        assertNull(Host.app().getLoginUser());
    }
}
