/*
 * Tests walk the kemu 3 and kemu 2 settings screens, checking input validation, the values stored
 * through ConfigDao, and the effect on the manual voice screen. Screens are reached either by
 * Ui.follow chains from the home screen or by building the activity directly. Values are read back
 * both through ConfigDao and through on-screen text. Speech and prompt-tone playback show up in
 * Ui.spoken as text or file paths and are checked after Voice.wait advances time.
 */
package com.melsatec.roadexame.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.AutoPlayAdvanceSettingActivity;
import com.melsatec.roadexame.ui.activity.Kemu2SettingActivity;
import com.melsatec.roadexame.ui.activity.Kemu3SettingActivity;
import com.melsatec.roadexame.ui.activity.Kemu3SpeedSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 24: exam and broadcast parameters (Kemu3SettingActivity, Kemu3SpeedSettingActivity, kemu3JudgeSettingActivity, Kemu2SettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class ExamSettingsTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void passMarkAndImmediateBroadcastRuleTheManualScore() {
        Activity main = Voice.home();
        Activity kemu3 = Ui.follow(Ui.follow(main, R.id.btn_setting), R.id.btn_kemu3_setting);
        Activity judge = Ui.follow(kemu3, R.id.judge_setting);
        // The judge and speech screens each hide the other's section.
        assertEquals(View.GONE, judge.findViewById(R.id.setting_speed).getVisibility());
        Ui.tap(judge, R.id.standard_score);
        Voice.enter("85");
        assertEquals("85分", Ui.text(judge, R.id.standard_score_text));
        Activity speech = Ui.follow(kemu3, R.id.speed_setting);
        assertEquals(View.GONE, speech.findViewById(R.id.setting_judge).getVisibility());
        Ui.tap(speech, R.id.speak_result_immediately);
        Ui.pick("不播");
        assertEquals("不播", Ui.text(speech, R.id.speak_result_immediately_value));

        Activity manual = Ui.follow(main, R.id.btn_km3_voice);
        ManualVoiceTest.deduct(manual, "行驶全程", "驾驶姿势不正确，扣10分");
        Voice.wait(5);
        assertTrue(Ui.spoken().isEmpty());
        Ui.tap(manual, R.id.btn_koufen_broadcast_result);
        Voice.wait(5);
        List<String> s = Ui.spoken();
        // The first broadcast entry is the deduction and the last is the pass verdict; the list is
        // included in the failure message for diagnosis.
        assertTrue(s.toString(), s.get(0).startsWith("驾驶姿势不正确，扣10分") && s.get(s.size() - 1).startsWith("成绩合格"));
    }

    @Test
    public void promptToneFollowsKemu3CommandsAfterItsDelay() {
        Activity main = Voice.home();
        Activity kemu3 = Ui.follow(Ui.follow(main, R.id.btn_setting), R.id.btn_kemu3_setting);
        Activity ding = Ui.follow(Ui.follow(kemu3, R.id.speed_setting), R.id.ding_setting);
        assertEquals("ding.wav", Ui.text(ding, R.id.text_voice_type));
        Ui.tap(ding, R.id.btn_switch);
        Ui.pick("是");
        Ui.tap(ding, R.id.btn_time_lapse);
        Voice.enter("2");
        Ui.tapRow((AdapterView<?>) Ui.follow(main, R.id.btn_km3_voice).findViewById(R.id.kemu3_manually_gridview), "起步");
        Voice.wait(1);
        assertEquals(1, Ui.spoken().size());
        Voice.wait(1);
        assertTrue(Ui.spoken().toString(), Ui.spoken().get(1).endsWith("/kemu3_voice/ding/ding.wav"));
    }

    @Test
    public void eachPromptToneOfferedPlays() {
        Activity main = Voice.home();
        Activity kemu3 = Ui.follow(Ui.follow(main, R.id.btn_setting), R.id.btn_kemu3_setting);
        Activity ding = Ui.follow(Ui.follow(kemu3, R.id.speed_setting), R.id.ding_setting);
        // Each of the 13 offered mp3 tones is picked in turn. Each one must play within a second
        // and be the latest log entry, and no missing-file toast may appear at any point.
        for (int n = 1; n <= 13; n++) {
            Ui.tap(ding, R.id.btn_voice_type);
            Ui.pick("ding" + n + ".mp3");
            Voice.wait(1);
            assertTrue(Ui.spoken().toString(), Ui.spoken().get(Ui.spoken().size() - 1).endsWith("/ding/ding" + n + ".mp3"));
        }
        assertTrue(Ui.toasts().toString(), Ui.toasts().stream().noneMatch(t -> t.startsWith("音频文件不存在")));
    }

    @Test
    public void kemu2PassMarkTakesWholeNumbersFrom1To100() {
        Activity kemu2 = Robolectric.buildActivity(Kemu2SettingActivity.class).setup().get();
        assertEquals("80分", Ui.text(kemu2, R.id.standard_score_text));
        for (String bad : new String[] {"0", "101", "八十"}) {
            Ui.tap(kemu2, R.id.l_km2_hgfs);
            Voice.enter(bad);
        }
        assertTrue(Ui.toasts().contains("请输入1-100内的数字") && Ui.toasts().contains("请输入数字"));
        assertEquals("80", ConfigDao.get("km2hgfs", "80"));
        Ui.tap(kemu2, R.id.l_km2_hgfs);
        Voice.enter("70");
        assertEquals("70", ConfigDao.get("km2hgfs", "80"));
        assertEquals("70分", Ui.text(kemu2, R.id.standard_score_text));
        // its command list holds the kemu 2 commands
        AdapterView<?> cmds = Ui.follow(kemu2, R.id.l_km2_cmd).findViewById(R.id.drag_list);
        // The kemu 2 command list holds exactly six entries.
        assertEquals(6, cmds.getAdapter().getCount());
    }

    @Test
    public void kemu3ChoicesAreKeptAndEightQuickTitleTapsOpenTheAdvancedMenu() {
        Activity kemu3 = Robolectric.buildActivity(Kemu3SettingActivity.class).setup().get();
        Ui.tap(kemu3, R.id.kemu3_auto_car_stop);
        Ui.pick("否");
        Ui.tap(kemu3, R.id.kemu3_auto_cycle);
        Ui.pick("手动");
        Ui.tap(kemu3, R.id.kemu3_auto_display_manual_btn);
        Ui.pick("隐藏");
        assertEquals("0", ConfigDao.get("PULL_OVER_BACK", "1"));
        Activity again = Robolectric.buildActivity(Kemu3SettingActivity.class).setup().get();
        assertEquals("否", Ui.text(again, R.id.text_car_stop));
        assertEquals("手动", Ui.text(again, R.id.kemu3_auto_cycle_value));
        assertEquals("隐藏", Ui.text(again, R.id.kemu3_auto_display_manual_value));

        // Earlier started activities are cleared so that the null check below sees only what the
        // title taps start.
        shadowOf(Host.app()).clearNextStartedActivities();
        for (int i = 0; i < 7; i++) {
            Ui.tap(again, R.id.setting_head_title);
        }
        // After seven title taps, the toast says one tap remains and nothing has been started. The
        // eighth tap opens AutoPlayAdvanceSettingActivity.
        assertTrue(Ui.toasts().contains("再点击1次将进入高级调试菜单."));
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
        Ui.tap(again, R.id.setting_head_title);
        assertEquals(AutoPlayAdvanceSettingActivity.class, Host.open(shadowOf(Host.app()).getNextStartedActivity()).getClass());
    }

    @Test
    public void mileageReminderTakesWholeKilometresBelow20AndAPickedCommand() {
        Activity speech = Robolectric.buildActivity(Kemu3SpeedSettingActivity.class).setup().get();
        Ui.tap(speech, R.id.ll_speed_3km);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText km = d.findViewById(R.id.edt_move);
        assertEquals("3", km.getText().toString());
        for (String bad : new String[] {"2.5", "20"}) {
            km.setText(bad);
            d.findViewById(R.id.confirm_off).performClick();
        }
        assertTrue(Ui.toasts().contains("请输入整数！") && Ui.toasts().contains("请输入0-20内的数字"));
        assertEquals(null, ConfigDao.getConfig("SPEAK_THREE_KM"));
        d.findViewById(R.id.iv_command).performClick();
        Ui.pick("靠边停车");
        km.setText("5");
        // Once a command is picked, 5 is accepted. The dialog closes and stores Y, 5, and a third
        // value ending in the picked command after a semicolon.
        d.findViewById(R.id.confirm_off).performClick();
        assertFalse(d.isShowing());
        Config c = ConfigDao.getConfig("SPEAK_THREE_KM");
        assertEquals("Y", c.getValue1());
        assertEquals("5", c.getValue2());
        assertTrue(c.getValue3(), c.getValue3().endsWith(";靠边停车"));
        assertEquals("5公里", Ui.text(speech, R.id.text_3km));
    }
}
