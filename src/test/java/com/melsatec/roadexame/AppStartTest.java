package com.melsatec.roadexame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.HelpActivity;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.ui.fragment.FragmentOne;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher reaches the main screen's home tab with the server's settings stored. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void launcherReachesHomeTabWithServerSettings() {
        Host.prepareDevice(39.9087, 116.3975);
        Activity screen = Host.start();

        assertTrue(screen.getClass().getName(), screen instanceof MainActivity);
        Fragment shown = null;
        for (Fragment f : ((MainActivity) screen).getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown = f;
            }
        }
        assertTrue(String.valueOf(shown), shown instanceof FragmentOne);
        // the settings the server stand-in holds (stubs/server/data.json) were saved by InitSettingAsyncTask
        assertEquals("欢迎使用科目三语音助手", ConfigDao.get("app_start_welcome_voice"));
        // setConfig's defaults
        assertEquals("Y", ConfigDao.get("VERSION_TYPE"));
    }

    @Test
    public void guideShowsItsStartButtonOnTheLastPageOnly() {
        HelpActivity guide = Ui.open(HelpActivity.class);
        View start = guide.findViewById(R.id.lv_start);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i);
            assertEquals(i == pages.getAdapter().getCount() - 1, start.isShown());
        }
    }
}
