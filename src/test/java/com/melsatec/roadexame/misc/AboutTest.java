package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 44: checking for updates from the about page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void currentVersionIsReportedUpToDate() {
        Activity main = Coach.main();
        Ui.register();
        Ui.tab(main, 3);
        Activity settings = Ui.follow(main, R.id.ll_center_setting);
        Activity about = Ui.follow(settings, R.id.rl_center_about);
        about.findViewById(R.id.btn_check_update).performClick();
        Host.run(2000);
        assertEquals("当前已是最新版本!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderInstalledVersionGetsTheServersUpdateOffer() throws Exception {
        PackageInfo installed = shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName());
        installed.versionCode = 355;
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_check_update).performClick();
        Host.run(2000);
        List<ShadowLog.LogItem> offered = ShadowLog.getLogsForTag("UpdateAppUtils");
        assertEquals(1, offered.size());
        assertEquals("发现新版本: http://download.example/roadexame-5.19.apk", offered.get(0).msg);
    }
}
