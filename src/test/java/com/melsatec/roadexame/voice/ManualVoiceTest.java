/*
 * Tests cover the manual voice screen for kemu 3 and kemu 2. A grid tap speaks a command and then
 * its tip. The deduct helper picks a category and then an item in the deduction drawer, lowering
 * the shown score and announcing the item. Broadcasting the result speaks each deduction followed
 * by a verdict and resets the score to 100. Checks read the spoken log after Voice.wait and the
 * exam_result text.
 */
package com.melsatec.roadexame.voice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.AdapterView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.Kemu2SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 12: manual voice prompts and manual scoring (ManuallyVioceActivity with its deduction drawer). */
@RunWith(RobolectricTestRunner.class)
public class ManualVoiceTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /**
     * The category is tapped first so that the item list holds that category's items when the item
     * is looked up by label.
     */
    static void deduct(Activity m, String category, String item) {
        Ui.tapRow((AdapterView<?>) m.findViewById(R.id.koufen_category_list), category);
        Ui.tapRow((AdapterView<?>) m.findViewById(R.id.koufen_item_list), item);
    }

    @Test
    public void commandIsSpokenWithItsTipAndDeductionsLowerTheScore() {
        Activity m = Ui.follow(Voice.home(), R.id.btn_km3_voice);
        assertEquals("科目三语音播报", Ui.text(m, R.id.head_title));
        Ui.tapRow((AdapterView<?>) m.findViewById(R.id.kemu3_manually_gridview), "起步");
        assertEquals(asList("请起步."), Ui.spoken());
        Voice.wait(1);
        assertEquals(asList("请起步.", "开启左转向灯,观察后方交通情况,踩离合挂一挡,松手刹,平稳起步."), Ui.spoken());

        deduct(m, "行驶全程", "驾驶姿势不正确，扣10分");
        assertEquals("目前得分90分", Ui.text(m, R.id.exam_result));
        assertEquals("驾驶姿势不正确，扣10分.", Ui.spoken().get(2));
        deduct(m, "行驶全程", "不按规定使用安全带，不合格");
        assertEquals("目前得分-10分", Ui.text(m, R.id.exam_result));

        Ui.tap(m, R.id.btn_koufen_broadcast_result);
        Voice.wait(5);
        List<String> result = Ui.spoken().subList(4, Ui.spoken().size());
        assertEquals(result.toString(), 3, result.size());
        assertTrue(result.toString(), result.get(0).startsWith("驾驶姿势不正确，扣10分") && result.get(1).startsWith("不按规定使用安全带"));
        assertTrue(result.toString(), result.get(2).startsWith("成绩不合格"));
        assertEquals("目前得分100分", Ui.text(m, R.id.exam_result));

        // 90 is the kemu 3 pass mark
        deduct(m, "行驶全程", "驾驶姿势不正确，扣10分");
        Ui.tap(m, R.id.btn_koufen_broadcast_result);
        Voice.wait(5);
        assertTrue(Ui.spoken().toString(), Ui.spoken().get(Ui.spoken().size() - 1).startsWith("成绩合格"));
    }

    @Test
    public void kemu2HasItsOwnCommandsSettingsAndPassMark() {
        Activity m = Ui.follow(Voice.home(), R.id.btn_km2_voice);
        assertEquals("科目二语音播报", Ui.text(m, R.id.head_title));
        AdapterView<?> grid = m.findViewById(R.id.kemu3_manually_gridview);
        assertEquals(6, grid.getAdapter().getCount());
        Ui.tapRow(grid, "倒车入库");
        assertEquals("请倒车入库.", Ui.spoken().get(0));
        Voice.wait(10);
        deduct(m, "通用评判", "因操作不当造成发动机熄火一次，扣10分");
        Ui.tap(m, R.id.btn_koufen_broadcast_result);
        Voice.wait(5);
        // 90 passes the kemu 2 mark of 80
        assertTrue(Ui.spoken().toString(), Ui.spoken().get(Ui.spoken().size() - 1).startsWith("成绩合格"));
        assertEquals(Kemu2SettingActivity.class, Ui.follow(m, R.id.btn_header_right).getClass());
    }

    @Test
    public void deductionsSurviveARotation() {
        Activity m = Ui.follow(Voice.home(), R.id.btn_km3_voice);
        deduct(m, "行驶全程", "驾驶姿势不正确，扣10分");
        m.onConfigurationChanged(new Configuration(m.getResources().getConfiguration()));
        assertEquals("目前得分90分", Ui.text(m, R.id.exam_result));
        // The log is marked before broadcasting so that index 0 is read as the broadcast's first
        // entry rather than the earlier announcement.
        Ui.markSpoken();
        Ui.tap(m, R.id.btn_koufen_broadcast_result);
        Voice.wait(5);
        assertTrue(Ui.spoken().toString(), Ui.spoken().get(0).startsWith("驾驶姿势不正确，扣10分"));
    }
}
