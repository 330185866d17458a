/*
 * Walks the pre-drive guide under Robolectric, screen by screen, from the home tab's btn_km3_auto
 * to the auto-play screen. The tap helper clicks and returns the Intent of the next started
 * activity, which the caller either opens with Host.open or only inspects. The next helper clicks
 * and takes the activity that Ui.opened reports. The first test sets up a registered user, a saved
 * route, an orientation sensor and simulated satellites so each guide check can pass. The other
 * two tests start without a login and check the login redirect and the lasting skip.
 */
package com.melsatec.roadexame.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.PhoneGps;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.ActivityAutoplayGuard1;
import com.melsatec.roadexame.ui.activity.ActivityAutoplayGuard3;
import com.melsatec.roadexame.ui.activity.ActivityLogin;
import com.melsatec.roadexame.ui.activity.Kemu3AutoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Job 20: the pre-drive guide from the home tab to the auto-play screen of the chosen route. */
@RunWith(RobolectricTestRunner.class)
public class DriveGuideTest {
    @After
    public void wipe() {
        // Clears data after each test, so a registration or the skip choice made in one test does
        // not change the next.
        Host.wipeData();
    }

    /**
     * Returns the started Intent rather than an activity, so the caller decides whether to open it
     * or just read its target class.
     */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return Host.runUntilStarted(5000);
    }

    private static Activity next(Activity a, int id, Class<?> expected) {
        a.findViewById(id).performClick();
        return Ui.opened(expected);
    }

    @Test
    public void guideChecksGpsObdSensorAndOpensChosenRoute() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Activity main = Host.start();
        Ui.register();
        // The route carries commands 2 and 6, and its id is what the final Intent must carry as
        // roadmap.
        int road = Drive.route("东门线", 2, 6);
        // Adds an orientation sensor to the shadow SensorManager, so the fourth guide screen
        // reports the direction sensor as normal.
        shadowOf((SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

        Activity g1 = next(main, R.id.btn_km3_auto, ActivityAutoplayGuard1.class);
        Activity g2 = Host.open(tap(g1, R.id.btn_start));
        Host.run(1500);
        // Without satellites, next stays disabled even after 1.5 s of simulated time.
        assertFalse(g2.findViewById(R.id.btn_next).isEnabled());
        // Once PhoneGps reports satellites, the step unlocks and speaks its success prompt.
        PhoneGps.satellites(8, 5);
        Host.run(500);
        assertTrue(Ui.spoken().contains("恭喜您,卫星信号正常,请点击页面下方的下一步按钮继续操作.."));
        Activity g3 = next(g2, R.id.btn_next, ActivityAutoplayGuard3.class);
        Host.run(500);
        assertEquals("未绑定", Ui.text(g3, R.id.obd_connect_status));
        assertFalse(g3.findViewById(R.id.btn_next).isEnabled()); // nothing bound: only "skip" goes on
        Activity g4 = Host.open(tap(g3, R.id.btn_skip));
        assertEquals("方向传感器正常", Ui.text(g4, R.id.problem));
        Activity g5 = Host.open(tap(g4, R.id.btn_next));
        assertTrue(Ui.spoken().contains("请选择自动播报路线."));
        // Clicking row 0 of road_list, the only saved route, starts auto-play.
        shadowOf((ListView) g5.findViewById(R.id.road_list)).performItemClick(0);
        Intent auto = Host.runUntilStarted(2000);

        assertEquals(Kemu3AutoActivity.class.getName(), auto.getComponent().getClassName());
        // The route id reaches Kemu3AutoActivity as the roadmap int extra; the 0 default would
        // show it missing.
        assertEquals(road, auto.getIntExtra("roadmap", 0));
    }

    @Test
    public void guideOpensTheLoginScreenOnce() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Activity g1 = next(Host.start(), R.id.btn_km3_auto, ActivityAutoplayGuard1.class);
        // Without a login, start leads to the login screen.
        assertEquals(ActivityLogin.class.getName(), tap(g1, R.id.btn_start).getComponent().getClassName());
        // A null next started activity shows that nothing was queued after the login screen.
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void guideAsksForLoginAndCanBeSkippedForGood() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Activity main = Host.start();
        Activity g1 = next(main, R.id.btn_km3_auto, ActivityAutoplayGuard1.class);
        assertEquals(ActivityLogin.class.getName(), tap(g1, R.id.btn_start).getComponent().getClassName());
        assertTrue(Ui.spoken().contains("您还未登陆,请先登陆.没有帐号请注册."));
        // Drops the queued login Intent, so the next runUntilStarted sees only what the skip
        // starts.
        shadowOf(Host.app()).clearNextStartedActivities();

        g1.findViewById(R.id.skip_guard).performClick();
        // Confirms the skip dialog with its second button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
        assertEquals(Kemu3AutoActivity.class.getName(), Host.runUntilStarted(2000).getComponent().getClassName());
        // from now on the home tab's button goes straight to the auto-play screen
        assertEquals(Kemu3AutoActivity.class.getName(), tap(main, R.id.btn_km3_auto).getComponent().getClassName());
    }
}
