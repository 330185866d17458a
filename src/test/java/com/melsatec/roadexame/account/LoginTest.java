/*
 * Tests the login screen's ways in: name and password, QQ and WeChat. It also checks what a login
 * leaves behind: the id and md5 password in ConfigDao, the city sent to the server, and the
 * coach's students and plans copied down. Most tests make their own account with Ui.account and
 * log in through Account.logIn or by typing on ActivityLogin. The QQ and WeChat tests log in, log
 * out and log in again to show that the same account returns the same user id. Data is wiped after
 * each test.
 */
package com.melsatec.roadexame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.ExamPlanDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.ui.activity.ActivityLogin;
import com.melsatec.roadexame.ui.activity.RankingListActivity;
import com.melsatec.roadexame.util.MD5Util;
import com.melsatec.roadexame.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2-4: log in with name + password, QQ and WeChat on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void nameAndPassword() throws Exception {
        String name = Ui.account("secret1").getUsername();
        ActivityLogin screen = Ui.open(ActivityLogin.class);
        Ui.type(screen.getWindow().getDecorView(), R.id.input_username, name);
        Ui.type(screen.getWindow().getDecorView(), R.id.input_password, "secret1");
        screen.findViewById(R.id.lyt_login).performClick();
        // A successful login finishes the screen, so finishing is awaited rather than a toast.
        assertTrue(Ui.await(screen::isFinishing, 10000));

        // The result code the calling screen receives for a successful login.
        assertEquals(ActivityLogin.LOGIN_RESULT_CODE, shadowOf(screen).getResultCode());
        assertNotNull(Host.app().getLoginUser());
        assertEquals(name, Host.app().getLoginUser().getUsername());
        assertEquals("登录成功,您的用户ID:" + Host.app().getLoginUser().getId(), Ui.toast());
        // what the next start logs in with
        assertEquals(Host.app().getLoginUser().getId(), ConfigDao.get("USER_ID"));
        // The comparison ignores case, so the stored md5 passes in either hex case.
        assertTrue(MD5Util.md5Digest("secret1").equalsIgnoreCase(ConfigDao.get("PWD")));
    }

    @Test
    public void loginSendsTheLocatedCityAndTheHomeTabRanksIt() {
        Host.prepareDevice(30.5928, 114.3055); // 武汉
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), Ui.account("secret1").getUsername(), "secret1"));
        // The city code is stored only once the location is resolved; waits up to 10 s for the
        // expected value.
        assertTrue(Ui.await(() -> "218".equals(ConfigDao.get("_CITYCODE")), 10000));
        assertEquals("武汉", Ui.serverUser().getCity());

        // the next start in 长沙: the splash's auto-login sends the new city, the home tab ranks that city
        Host.app().setLoginUser(null);
        Host.prepareDevice(28.1941, 112.9823);
        // A full app start, so the splash's auto-login runs with the new location.
        Activity main = Host.start();
        assertEquals("长沙排名", Ui.text(main, R.id.tv_city_ranking));
        assertEquals("长沙", Ui.serverUser().getCity());
        assertEquals(158, Ui.serverUser().getCitycode());
        // The message lists every toast of the test (Ui.toasts is not cleared by
        // ShadowToast.reset), so a failure shows what the user read.
        assertFalse(Ui.toasts().toString(), Ui.toasts().toString().contains("定位失败"));
        // The ranking row must open the ranking list.
        assertTrue(Ui.follow(main, R.id.ll_ranking) instanceof RankingListActivity);
    }

    @Test
    public void wrongPasswordIsShownAndScreenStays() {
        String name = Ui.account("secret1").getUsername();
        ActivityLogin screen = Ui.open(ActivityLogin.class);
        Ui.type(screen.getWindow().getDecorView(), R.id.input_username, name);
        Ui.type(screen.getWindow().getDecorView(), R.id.input_password, "secret2");
        screen.findViewById(R.id.lyt_login).performClick();
        assertTrue(Ui.await(() -> "用户名或密码错误".equals(Ui.toast()), 10000));
        // A further 500 ms shows the screen still does not close after the error.
        Host.run(500);
        assertFalse(screen.isFinishing());
        assertNull(Host.app().getLoginUser());
        // A failed login stores no password for the next start.
        assertNull(ConfigDao.get("PWD"));

        // no name: nothing is sent
        Ui.type(screen.getWindow().getDecorView(), R.id.input_username, "");
        screen.findViewById(R.id.lyt_login).performClick();
        // Checked with no run of the looper, so this toast comes straight from the tap; the
        // previous toast had a different text.
        assertEquals("请输入用户名", Ui.toast());
    }

    @Test
    public void loggedInUserLeavesLoginScreenAtOnce() {
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), Ui.account("secret1").getUsername(), "secret1"));
        ActivityLogin again = Ui.open(ActivityLogin.class);
        // A second login screen opened while a user is logged in finishes during its own setup,
        // with the success result code.
        assertTrue(again.isFinishing());
        assertEquals(ActivityLogin.LOGIN_RESULT_CODE, shadowOf(again).getResultCode());
    }

    @Test
    public void qqLoginKeepsItsAccount() {
        Host.prepareDevice(39.9087, 116.3975);
        ActivityLogin screen = Ui.open(ActivityLogin.class);
        screen.findViewById(R.id.lyt_qq_login).performClick();
        Ui.await(screen::isFinishing, 10000);
        // The toast text is the failure message, so a refused QQ login shows why.
        assertTrue(Ui.toast(), screen.isFinishing());
        String id = Host.app().getLoginUser().getId();
        // The nick prefix shows the user was created from a QQ account.
        assertTrue(Host.app().getLoginUser().getNick().startsWith("QQ用户"));

        // the same QQ account logs in to the same user next time, once the log-in's city upload was answered
        Host.run(1000);
        Host.app().logout();
        screen = Ui.open(ActivityLogin.class);
        screen.findViewById(R.id.lyt_qq_login).performClick();
        Ui.await(screen::isFinishing, 10000);
        assertTrue(Ui.toast(), screen.isFinishing());
        // The second QQ login must map to the user created by the first.
        assertEquals(id, Host.app().getLoginUser().getId());
    }

    /** Logs in with WeChat on a new login screen, which the system then closes; the user id. */
    static String wechatLogin() {
        // The controller is kept so the finished screen can be taken down at the end.
        ActivityController<ActivityLogin> c = Robolectric.buildActivity(ActivityLogin.class).setup();
        c.get().findViewById(R.id.lyt_weixin_login).performClick();
        // WeChat answers the sign-in request by starting the app's WXEntryActivity
        Intent reply = Host.runUntilStarted(5000);
        assertNotNull(reply);
        // The reply is opened, and it must land in WXEntryActivity, which completes the login.
        assertTrue(Host.open(reply) instanceof WXEntryActivity);
        Ui.await(c.get()::isFinishing, 10000);
        assertTrue(Ui.toast(), c.get().isFinishing());
        // Takes the finished screen through pause, stop and destroy before a later call builds
        // another one.
        c.pause().stop().destroy();
        assertTrue(Host.app().getLoginUser().getNick().startsWith("微信用户"));
        return Host.app().getLoginUser().getId();
    }

    @Test
    public void wechatLoginKeepsItsAccountWithOneLoginEach() {
        Host.prepareDevice(39.9087, 116.3975);
        String id = wechatLogin();
        Ui.await(() -> ConfigDao.get("_CITY") != null, 5000); // the log-in's city upload was answered
        Host.app().logout();
        // Logging in with WeChat again must return the same user id.
        assertEquals(id, wechatLogin());
        Host.run(1000);
        // After a further second of running, exactly two success toasts with this id exist, one
        // for each login.
        assertEquals(2, Ui.toasts().stream().filter(("登录成功,您的用户ID:" + id)::equals).count());
    }

    @Test
    public void coachsStudentsAndPlansComeDownAtLogin() throws Exception {
        String name = Ui.account("secret1").getUsername();
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), name, "secret1"));
        // The logged-in user's id serves as the coach id in the data posted below.
        int coach = Integer.parseInt(Host.app().getLoginUser().getId());
        // the coach's other phone put a student into an exam plan
        String s = "s" + System.nanoTime(), p = "p" + System.nanoTime(), c = "\"coach_id\":" + coach;
        // Posts with m=student&a=add and the JSON array URL-encoded in data.
        Ui.server("student/add", "data", "[{\"student_id\":\"" + s + "\"," + c + ",\"name\":\"王五\",\"subject\":2}]");
        Ui.server("plan/add", "data", "{\"plan_id\":\"" + p + "\"," + c + ",\"subject\":2,\"exam_date\":\"2030-01-02\"}");
        // The relation row links student s to plan p for this coach.
        Ui.server("plan_rela/add", "data", "[{\"plan_rela_id\":\"r" + s + "\",\"plan_id\":\"" + p + "\",\"student_id\":\"" + s
                + "\",\"student_name\":\"王五\"," + c + "}]");

        // Logs in again so the login downloads the data posted above.
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), name, "secret1"));
        ExamPlanDao plans = ExamPlanDao.getInstance(Host.app());
        // The relation row is awaited first; the checks then use get(0), since a new coach holds
        // only this one student and plan.
        Ui.await(() -> !plans.findRelaPlans(p, coach).isEmpty(), 10000);
        assertEquals("王五", StudentDao.getInstance(Host.app()).findAllStudent(coach).get(0).getName());
        assertEquals(p, plans.findAllPlan(coach).get(0).getPlan_id());
        assertEquals(s, plans.findRelaPlans(p, coach).get(0).getStudent_id());
    }
}
