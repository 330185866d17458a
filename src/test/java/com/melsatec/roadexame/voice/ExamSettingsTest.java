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
        Activity kemu3 = Voice.open(Voice.open(main, R.id.btn_setting), R.id.btn_kemu3_setting);
        Activity judge = Voice.open(kemu3, R.id.judge_setting);
        assertEquals(View.GONE, judge.findViewById(R.id.setting_speed).getVisibility());
        Voice.tap(judge, R.id.standard_score);
        Voice.enter("85");
        assertEquals("85分", Voice.text(judge, R.id.standard_score_text));
        Activity speech = Voice.open(kemu3, R.id.speed_setting);
        assertEquals(View.GONE, speech.findViewById(R.id.setting_judge).getVisibility());
        Voice.tap(speech, R.id.speak_result_immediately);
        Voice.pick("不播");
        assertEquals("不播", Voice.text(speech, R.id.speak_result_immediately_value));

        Activity manual = Voice.open(main, R.id.btn_km3_voice);
        ManualVoiceTest.deduct(manual, "行驶全程", "驾驶姿势不正确，扣10分");
        Voice.wait(5);
        assertTrue(Voice.spoken().isEmpty());
        Voice.tap(manual, R.id.btn_koufen_broadcast_result);
        Voice.wait(5);
        List<String> s = Voice.spoken();
        assertTrue(s.toString(), s.get(0).startsWith("驾驶姿势不正确，扣10分") && s.get(s.size() - 1).startsWith("成绩合格"));
    }

    @Test
    public void promptToneFollowsKemu3CommandsAfterItsDelay() {
        Activity main = Voice.home();
        Activity kemu3 = Voice.open(Voice.open(main, R.id.btn_setting), R.id.btn_kemu3_setting);
        Activity ding = Voice.open(Voice.open(kemu3, R.id.speed_setting), R.id.ding_setting);
        assertEquals("ding.wav", Voice.text(ding, R.id.text_voice_type));
        Voice.tap(ding, R.id.btn_switch);
        Voice.pick("是");
        Voice.tap(ding, R.id.btn_time_lapse);
        Voice.enter("2");
        Voice.tapRow((AdapterView<?>) Voice.open(main, R.id.btn_km3_voice).findViewById(R.id.kemu3_manually_gridview), "起步");
        Voice.wait(1);
        assertEquals(1, Voice.spoken().size());
        Voice.wait(1);
        assertTrue(Voice.spoken().toString(), Voice.spoken().get(1).endsWith("/kemu3_voice/ding/ding.wav"));
    }

    @Test
    public void kemu2PassMarkTakesWholeNumbersBelow100() {
        Activity kemu2 = Robolectric.buildActivity(Kemu2SettingActivity.class).setup().get();
        assertEquals("80分", Voice.text(kemu2, R.id.standard_score_text));
        for (String bad : new String[] {"100", "八十"}) {
            Voice.tap(kemu2, R.id.l_km2_hgfs);
            Voice.enter(bad);
        }
        assertTrue(Voice.toasted("请输入1-100内的数字") && Voice.toasted("请输入数字"));
        assertEquals("80", ConfigDao.get("km2hgfs", "80"));
        Voice.tap(kemu2, R.id.l_km2_hgfs);
        Voice.enter("70");
        assertEquals("70", ConfigDao.get("km2hgfs", "80"));
        assertEquals("70分", Voice.text(kemu2, R.id.standard_score_text));
        // its command list holds the kemu 2 commands
        AdapterView<?> cmds = Voice.open(kemu2, R.id.l_km2_cmd).findViewById(R.id.drag_list);
        assertEquals(6, cmds.getAdapter().getCount());
    }

    @Test
    public void kemu3ChoicesAreKeptAndEightQuickTitleTapsOpenTheAdvancedMenu() {
        Activity kemu3 = Robolectric.buildActivity(Kemu3SettingActivity.class).setup().get();
        Voice.tap(kemu3, R.id.kemu3_auto_car_stop);
        Voice.pick("否");
        Voice.tap(kemu3, R.id.kemu3_auto_cycle);
        Voice.pick("手动");
        Voice.tap(kemu3, R.id.kemu3_auto_display_manual_btn);
        Voice.pick("隐藏");
        assertEquals("0", ConfigDao.get("PULL_OVER_BACK", "1"));
        Activity again = Robolectric.buildActivity(Kemu3SettingActivity.class).setup().get();
        assertEquals("否", Voice.text(again, R.id.text_car_stop));
        assertEquals("手动", Voice.text(again, R.id.kemu3_auto_cycle_value));
        assertEquals("隐藏", Voice.text(again, R.id.kemu3_auto_display_manual_value));

        shadowOf(Host.app()).clearNextStartedActivities();
        for (int i = 0; i < 7; i++) {
            Voice.tap(again, R.id.setting_head_title);
        }
        assertTrue(Voice.toasted("再点击1次将进入高级调试菜单."));
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
        Voice.tap(again, R.id.setting_head_title);
        assertEquals(AutoPlayAdvanceSettingActivity.class, Host.open(shadowOf(Host.app()).getNextStartedActivity()).getClass());
    }

    @Test
    public void mileageReminderTakesWholeKilometresBelow20AndAPickedCommand() {
        Activity speech = Robolectric.buildActivity(Kemu3SpeedSettingActivity.class).setup().get();
        Voice.tap(speech, R.id.ll_speed_3km);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText km = d.findViewById(R.id.edt_move);
        assertEquals("3", km.getText().toString());
        for (String bad : new String[] {"2.5", "20"}) {
            km.setText(bad);
            d.findViewById(R.id.confirm_off).performClick();
        }
        assertTrue(Voice.toasted("请输入整数！") && Voice.toasted("请输入0-20内的数字"));
        assertEquals(null, ConfigDao.getConfig("SPEAK_THREE_KM"));
        d.findViewById(R.id.iv_command).performClick();
        Voice.pick("靠边停车");
        km.setText("5");
        d.findViewById(R.id.confirm_off).performClick();
        assertFalse(d.isShowing());
        Config c = ConfigDao.getConfig("SPEAK_THREE_KM");
        assertEquals("Y", c.getValue1());
        assertEquals("5", c.getValue2());
        assertTrue(c.getValue3(), c.getValue3().endsWith(";靠边停车"));
        assertEquals("5公里", Voice.text(speech, R.id.text_3km));
    }
}
