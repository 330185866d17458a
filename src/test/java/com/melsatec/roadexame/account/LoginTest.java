package com.melsatec.roadexame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.ExamPlanDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.ui.activity.ActivityLogin;
import com.melsatec.roadexame.util.MD5Util;
import com.melsatec.roadexame.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2-4: log in with name + password, QQ and WeChat on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void wipe() {
        Account.wipe();
    }

    @Test
    public void nameAndPassword() throws Exception {
        String name = Account.register("secret1");
        ActivityLogin screen = Account.open(ActivityLogin.class);
        Account.type(screen.getWindow().getDecorView(), R.id.input_username, name);
        Account.type(screen.getWindow().getDecorView(), R.id.input_password, "secret1");
        screen.findViewById(R.id.lyt_login).performClick();
        assertTrue(Account.await(screen::isFinishing, 10000));

        assertEquals(ActivityLogin.LOGIN_RESULT_CODE, shadowOf(screen).getResultCode());
        assertNotNull(Account.app().getLoginUser());
        assertEquals(name, Account.app().getLoginUser().getUsername());
        assertEquals("登录成功,您的用户ID:" + Account.app().getLoginUser().getId(), Account.toast());
        // what the next start logs in with
        assertEquals(Account.app().getLoginUser().getId(), ConfigDao.get("USER_ID"));
        assertTrue(MD5Util.md5Digest("secret1").equalsIgnoreCase(ConfigDao.get("PWD")));
    }

    @Test
    public void wrongPasswordIsShownAndScreenStays() {
        String name = Account.register("secret1");
        ActivityLogin screen = Account.open(ActivityLogin.class);
        Account.type(screen.getWindow().getDecorView(), R.id.input_username, name);
        Account.type(screen.getWindow().getDecorView(), R.id.input_password, "secret2");
        screen.findViewById(R.id.lyt_login).performClick();
        assertTrue(Account.await(() -> "用户名或密码错误".equals(Account.toast()), 10000));
        Host.run(500);
        assertFalse(screen.isFinishing());
        assertNull(Account.app().getLoginUser());
        assertNull(ConfigDao.get("PWD"));

        // no name: nothing is sent
        Account.type(screen.getWindow().getDecorView(), R.id.input_username, "");
        screen.findViewById(R.id.lyt_login).performClick();
        assertEquals("请输入用户名", Account.toast());
    }

    @Test
    public void loggedInUserLeavesLoginScreenAtOnce() {
        assertTrue(Account.logIn(Account.open(ActivityLogin.class), Account.register("secret1"), "secret1"));
        ActivityLogin again = Account.open(ActivityLogin.class);
        assertTrue(again.isFinishing());
        assertEquals(ActivityLogin.LOGIN_RESULT_CODE, shadowOf(again).getResultCode());
    }

    @Test
    public void qqLoginKeepsItsAccount() {
        Account.qqDevice();
        ActivityLogin screen = Account.open(ActivityLogin.class);
        screen.findViewById(R.id.lyt_qq_login).performClick();
        Account.await(screen::isFinishing, 10000);
        assertTrue(Account.toast(), screen.isFinishing());
        String id = Account.app().getLoginUser().getId();
        assertTrue(Account.app().getLoginUser().getNick().startsWith("QQ用户"));

        // the same QQ account logs in to the same user next time
        Account.app().logout();
        screen = Account.open(ActivityLogin.class);
        screen.findViewById(R.id.lyt_qq_login).performClick();
        Account.await(screen::isFinishing, 10000);
        assertTrue(Account.toast(), screen.isFinishing());
        assertEquals(id, Account.app().getLoginUser().getId());
    }

    @Test
    public void wechatLogin() {
        ActivityLogin screen = Account.open(ActivityLogin.class);
        screen.findViewById(R.id.lyt_weixin_login).performClick();
        // WeChat answers the sign-in request by starting the app's WXEntryActivity
        Intent reply = Host.runUntilStarted(5000);
        assertNotNull(reply);
        assertTrue(Host.open(reply) instanceof WXEntryActivity);
        Account.await(screen::isFinishing, 10000);
        assertTrue(Account.toast(), screen.isFinishing());
        assertTrue(Account.app().getLoginUser().getNick().startsWith("微信用户"));
        assertEquals("登录成功,您的用户ID:" + Account.app().getLoginUser().getId(), Account.toast());
    }

    @Test
    public void coachsStudentsAndPlansComeDownAtLogin() throws Exception {
        String name = Account.register("secret1");
        assertTrue(Account.logIn(Account.open(ActivityLogin.class), name, "secret1"));
        int coach = Integer.parseInt(Account.app().getLoginUser().getId());
        // the coach's other phone put a student into an exam plan
        String s = "s" + System.nanoTime(), p = "p" + System.nanoTime(), c = "\"coach_id\":" + coach;
        Account.server("student/add", "data", "[{\"student_id\":\"" + s + "\"," + c + ",\"name\":\"王五\",\"subject\":2}]");
        Account.server("plan/add", "data", "{\"plan_id\":\"" + p + "\"," + c + ",\"subject\":2,\"exam_date\":\"2030-01-02\"}");
        Account.server("plan_rela/add", "data", "[{\"plan_rela_id\":\"r" + s + "\",\"plan_id\":\"" + p + "\",\"student_id\":\"" + s
                + "\",\"student_name\":\"王五\"," + c + "}]");

        assertTrue(Account.logIn(Account.open(ActivityLogin.class), name, "secret1"));
        ExamPlanDao plans = ExamPlanDao.getInstance(Account.app());
        Account.await(() -> !plans.findRelaPlans(p, coach).isEmpty(), 10000);
        assertEquals("王五", StudentDao.getInstance(Account.app()).findAllStudent(coach).get(0).getName());
        assertEquals(p, plans.findAllPlan(coach).get(0).getPlan_id());
        assertEquals(s, plans.findRelaPlans(p, coach).get(0).getStudent_id());
    }
}
