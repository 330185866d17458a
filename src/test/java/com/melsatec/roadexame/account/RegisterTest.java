/*
 * Tests registration on Robolectric. registerOnScreen fills RegistActivity with a fresh number,
 * the SMS code, a password and consent, then waits for the screen to finish. The tests check the
 * new user's fields. They also check that voice commands, lights and a route recorded on the
 * device after registering are tied to the new account's uid and kept over a later login. Finally,
 * they check that a taken number, a wrong code or missing consent registers nothing.
 */
package com.melsatec.roadexame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.routes.Road;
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

    /** Registers a new mobile number on the register screen with this password; the number. */
    private static String registerOnScreen(String pwd) {
        RegistActivity screen = Ui.open(RegistActivity.class);
        View v = screen.getWindow().getDecorView();
        String phone = Ui.mobile();
        Ui.type(v, R.id.input_username, phone);
        Ui.type(v, R.id.input_vercode, Account.smsCode(screen, v.findViewById(R.id.tv_getvercode)));
        Ui.type(v, R.id.input_pwd, pwd);
        // iv_select toggles the consent box, and one click checks it.
        v.findViewById(R.id.iv_select).performClick();
        v.findViewById(R.id.lyt_next).performClick();
        // The wait's result is ignored; each caller checks the outcome itself.
        Ui.await(screen::isFinishing, 10000);
        return phone;
    }

    @Test
    public void registerWithSmsCode() {
        String phone = registerOnScreen("secret1");

        assertEquals("注册成功.", Ui.toast());
        UserInfo user = Host.app().getLoginUser();
        assertEquals(phone, user.getUsername());
        assertEquals(1, user.getIs_bind_mobile());
        // A fresh account starts with 10 coins.
        assertEquals(10, user.getCoin());
    }

    @Test
    public void newAccountTakesOverTheDevicesCommandsLightsAndRoutes() {
        // The device position is set before the app starts.
        Host.prepareDevice(39.9087, 116.3975);
        Activity main = Host.start();
        // the start's settings are stored before the user registers
        Ui.await(() -> ConfigDao.get("app_start_welcome_voice") != null, 10000);
        String phone = registerOnScreen(Ui.PASSWORD);
        // The id is a string on the user, so it is parsed to compare with the int uid of the
        // recorded line.
        int uid = Integer.parseInt(Host.app().getLoginUser().getId());

        Activity km3 = Ui.follow(main, R.id.btn_km3_voice);
        assertTrue(((AdapterView<?>) km3.findViewById(R.id.koufen_category_list)).getCount() > 0);
        Ui.markSpoken();
        Ui.tapRow((AdapterView<?>) km3.findViewById(R.id.kemu3_manually_gridview), "起步");
        // spoken() is read after markSpoken, and its first entry must be the phrase for the start
        // command.
        assertEquals("请起步.", Ui.spoken().get(0));
        assertTrue(((AdapterView<?>) Ui.follow(main, R.id.btn_light_voice).findViewById(R.id.lightvoice_grid)).getCount() > 0);

        Activity rec = Road.recorder("我的线");
        Road.fix(39.9100, 116.4000);
        Road.command(rec, "起步");
        // The first recorded line belongs to the account that was just registered.
        assertEquals(uid, RoadMapDao.get(Host.app()).findAllLines().get(0).getUid());
        assertEquals(1, Road.points().size());

        Ui.login(phone);
        // After logging in again with the same number, the point and its command are still there.
        assertEquals(1, Road.points().size());
        assertEquals("起步", Road.points().get(0).getCmdBean().getName());
    }

    @Test
    public void takenNumberGetsNoCode() {
        String phone = Ui.account("secret1").getUsername();
        RegistActivity screen = Ui.open(RegistActivity.class);
        Ui.type(screen.getWindow().getDecorView(), R.id.input_username, phone);
        screen.findViewById(R.id.tv_getvercode).performClick();
        assertTrue(Ui.await(() -> "该手机号已注册".equals(Ui.toast()), 10000));
        Host.run(1000);
        // The private field vercode_str is read by reflection; it must still be null because no
        // code was issued for a taken number.
        assertNull(ReflectionHelpers.getField(screen, "vercode_str"));
        // The code button keeps its idle label after a second, so no countdown started.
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
        // Always types a code different from the real one: "000001" if that is "000000", otherwise
        // "000000".
        Ui.type(v, R.id.input_vercode, code.equals("000000") ? "000001" : "000000");
        v.findViewById(R.id.lyt_next).performClick();
        assertEquals("验证码错误！", Ui.toast());

        Ui.type(v, R.id.input_vercode, code);
        // This second click on iv_select unchecks the consent box set above, so the code is now
        // right but consent is missing.
        v.findViewById(R.id.iv_select).performClick();
        v.findViewById(R.id.lyt_next).performClick();
        assertEquals("请先同意《小柚平台隐私政策》！", Ui.toast());
        Host.run(2000);
        assertFalse(screen.isFinishing());
        // After two seconds the screen is still open and no user is logged in, so neither attempt
        // registered anything.
        assertNull(Host.app().getLoginUser());
    }
}
