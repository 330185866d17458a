/*
 * Tests check that voice choices made in the settings change what the speech engine produces, and
 * that display-orientation choices persist. Synthesis is observed through files. The synthesized
 * helper looks for a wav under kemu3_voice on external storage, named from a settings key plus the
 * MD5 of the text. The key starts as the voicer alone and gains speed-related numbers once speed
 * is set. Orientation is checked through ConfigDao reads, through the settings screen's text, and
 * through the requested orientation of a freshly started MainActivity.
 */
package com.melsatec.roadexame.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.ui.activity.SettingActivity;
import com.melsatec.roadexame.util.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 25: display and voice settings (SettingActivity, SettingPronunciationActivity). */
@RunWith(RobolectricTestRunner.class)
public class DisplayVoiceSettingsTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /** The speech the engine saved for this text under these voice settings. */
    static boolean synthesized(String settings, String text) {
        // Example: after the speed is set to 80, the file is xiaoyan_80_50_100_ followed by the
        // MD5 of the text, then .wav. The spoken log shows the same text with one extra period.
        return new File(Environment.getExternalStorageDirectory(), "kemu3_voice/" + settings + "_" + MD5Util.stringToMD5(text) + ".wav").isFile();
    }

    @Test
    public void chosenVoicerAndSpeedAreUsedForTheNextSpeech() {
        Activity settings = Ui.follow(Voice.home(), R.id.btn_setting);
        assertEquals("小研", Ui.text(settings, R.id.display_voicer));
        Ui.tap(settings, R.id.setting_pronumciation);
        Ui.pick("小燕");
        assertEquals("小燕", ConfigDao.get("xunfei_voicer", ""));
        assertEquals("您好,现在由我来为您播报语音..", Ui.spoken().get(0));
        assertTrue(synthesized("xiaoyan", "您好,现在由我来为您播报语音."));

        Activity speaker = Ui.follow(settings, R.id.setting_pronounce);
        SeekBar speed = speaker.findViewById(R.id.seekbar_speed);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is invoked through
        // the shadow to commit 80.
        speed.setProgress(80);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals("80", Ui.text(speaker, R.id.speed_value));
        Ui.tap(speaker, R.id.btn_speaker_test);
        assertEquals("您好,主人,欢迎使用小柚驾考..", Ui.spoken().get(1));
        assertTrue(synthesized("xiaoyan_80_50_100", "您好,主人,欢迎使用小柚驾考."));

        // Reset writes 50 back to the config and moves the seek bar to 50 as well.
        Ui.tap(speaker, R.id.btn_speaker_reset);
        assertEquals("50", ConfigDao.get("voice_speed", ""));
        assertEquals(50, speed.getProgress());
    }

    @Test
    public void tipsAreSpokenByTheTipsVoicerAtSpeed85() {
        Activity main = Voice.home();
        Activity settings = Ui.follow(main, R.id.btn_setting);
        Ui.tap(settings, R.id.setting_tips_pronumciation);
        Ui.pick("小宇");
        Activity manual = Ui.follow(main, R.id.btn_km3_voice);
        Voice.wait(10);
        Ui.tapRow((AdapterView<?>) manual.findViewById(R.id.kemu3_manually_gridview), "会车");
        Voice.wait(3);
        assertTrue(synthesized("vixy", "前方会车"));
        assertTrue(synthesized("xiaoyu_85_50_100", "减速靠右行驶,与对向车辆保持安全距离"));
    }

    /** Stored value of a setting; the rotation is saved for the next start, past the settings cache. */
    static String stored(String key) {
        return new ConfigDao(Host.app()).getConfigByKey(key).getValue1();
    }

    /** The rotation picked in the settings is the one the home screen takes when opened again. */
    @Test
    public void pickedRotationIsTakenByTheHomeScreen() {
        Voice.home();
        // Host.run(1000) lets the choice be stored before a new MainActivity reads it on creation.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.tap(settings, R.id.setting_rotation);
        Ui.pick("竖屏");
        Host.run(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(MainActivity.class).setup().get().getRequestedOrientation());
    }

    @Test
    public void vendorSkinsAllowOnlyLandscape() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.tap(settings, R.id.select_ui);
        Ui.pick("多伦");
        Host.run(1000);
        assertEquals("2", ConfigDao.get("SELECT_UI", "1"));
        assertEquals("2", stored("display_direction"));
        assertEquals("横屏", Ui.text(settings, R.id.display_direction));
        Ui.tap(settings, R.id.setting_rotation);
        Ui.pick("竖屏");
        Host.run(1000);
        assertTrue(Ui.toasts().contains("该界面只能为横屏！"));
        assertEquals("2", stored("display_direction"));
        Ui.tap(settings, R.id.select_ui);
        Ui.pick("科目三语音助手");
        Ui.tap(settings, R.id.setting_rotation);
        Ui.pick("竖屏");
        Host.run(1000);
        assertEquals("1", stored("display_direction"));
    }
}
