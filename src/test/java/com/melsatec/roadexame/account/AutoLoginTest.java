/*
 * Checks that a later start of the app logs the user in again from the splash screen, using the
 * user id and md5 password stored by an earlier login. Each test makes a fresh server account with
 * Ui.account, logs in once through ActivityLogin, then calls nextStart to clear the in-memory user
 * and build SplashActivity. It then reads the splash's login_text view. The cases are a successful
 * auto-login, a failed one after the password was changed, and no attempt after a logout.
 */
package com.melsatec.roadexame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.ActivityLogin;
import com.melsatec.roadexame.ui.activity.SetPwdActivity;
import com.melsatec.roadexame.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2's next start: the splash logs in again with the stored user id and md5 password. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    @After
    public void wipe() {
        // Runs after every test, pass or fail, so what one test stored does not reach the next
        // test's splash.
        Host.wipeData();
    }

    @Test
    public void nextStartLogsInWithStoredIdAndPassword() {
        // The name is a new mobile number from Ui.mobile, so tests never share an account.
        String name = Ui.account("secret1").getUsername();
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), name, "secret1"));
        // Read before nextStart sets the in-memory user to null, so the splash's message can be
        // checked against it.
        String id = Host.app().getLoginUser().getId();

        View splash = nextStart();
        // Waits on the prefix only, because the full text carries the id and is checked exactly on
        // the next line.
        assertTrue(Ui.await(() -> Ui.text(splash, R.id.login_text).startsWith("自动登陆成"), 10000));
        assertEquals("自动登陆成功,您的用户ID:" + id, Ui.text(splash, R.id.login_text));
        assertEquals(id, Host.app().getLoginUser().getId());
    }

    @Test
    public void changedPasswordFailsAndLoadsCachedUser() {
        String name = Ui.account("secret1").getUsername();
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), name, "secret1"));
        String id = Host.app().getLoginUser().getId();
        // Changes the password to newpw2 while the stored md5 still belongs to secret1, so the
        // next auto-login must be refused.
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class,
                new Intent(Host.app(), SetPwdActivity.class).putExtra("username", name)).setup().get();
        Ui.type(set.getWindow().getDecorView(), R.id.input_pwd, "newpw2");
        Ui.type(set.getWindow().getDecorView(), R.id.input_rpwd, "newpw2");
        set.findViewById(R.id.lyt_next).performClick();
        // The screen finishing marks the new password as accepted before the restart is simulated.
        assertTrue(Ui.await(set::isFinishing, 10000));

        View splash = nextStart();
        assertTrue(Ui.await(() -> Ui.text(splash, R.id.login_text).startsWith("自动登陆失"), 10000));
        assertEquals("自动登陆失败，请到我的界面登陆(登陆已失效,请重新登陆)", Ui.text(splash, R.id.login_text));
        // Auto-login failed, yet a user with the old id is still held, which is the cached user
        // the test name refers to.
        assertNotNull(Host.app().getLoginUser());
        assertEquals(id, Host.app().getLoginUser().getId());
    }

    @Test
    public void noAutoLoginAfterLogout() {
        String name = Ui.account("secret1").getUsername();
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), name, "secret1"));
        Host.run(1000); // the log-in's city upload is answered
        Host.app().logout();

        View splash = nextStart();
        // Without a stored login the splash moves on by starting another screen; allows up to 30 s
        // for that.
        assertNotNull(Host.runUntilStarted(30000));
        assertEquals("", Ui.text(splash, R.id.login_text));
        assertNull(Host.app().getLoginUser());
    }

    /** The app starts again: what it held in memory is gone, the splash screen comes up. */
    static View nextStart() {
        // Dropping the held user stands in for a new process, so only stored data can log the user
        // in.
        Host.app().setLoginUser(null);
        Host.prepareDevice(39.9087, 116.3975);
        // setup() takes the splash through create, start and resume; its decor view lets tests
        // read login_text.
        return Robolectric.buildActivity(SplashActivity.class).setup().get().getWindow().getDecorView();
    }
}
