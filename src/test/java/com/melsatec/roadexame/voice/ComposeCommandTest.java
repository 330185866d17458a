/*
 * Robolectric tests drive the composite-command editor from start to finish. The compose helper
 * fills the detail screen with a start command and one following row. Saving validates and stores
 * the composite, and the kemu 3 manual grid or the composite list then reads it back. Each test
 * starts from Voice.home() or from a freshly built ComposeDetailActivity, and the @After hook
 * wipes stored data so a composite saved by one test never shows up in the next. Timing is checked
 * by advancing the clock with Voice.wait and then reading Ui.spoken, so the order of waits and
 * reads carries the assertions.
 */
package com.melsatec.roadexame.voice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.ComposeCmdActivity;
import com.melsatec.roadexame.ui.activity.ComposeDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: compose interleaved commands (ComposeCmdActivity, ComposeDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class ComposeCommandTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /** Picks the first command, then adds one row with a command and an interval. */
    static void compose(Activity detail, String first, String next, String interval) {
        // The start command is chosen through a picker opened by img_select, and Ui.pick selects
        // by label, so the label has to be one of the offered commands.
        Ui.tap(detail, R.id.img_select);
        Ui.pick(first);
        Ui.tap(detail, R.id.img_add);
        // img_add appends a row to l_root, so the last child is the row just added. In the refusal
        // test, the first added row sits at index 1 because one child comes before it.
        ViewGroup rows = detail.findViewById(R.id.l_root);
        ViewGroup row = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        row.findViewById(R.id.select_cmd).performClick();
        Ui.pick(next);
        ((EditText) row.findViewById(R.id.halt_time)).setText(interval);
    }

    /**
     * Checks timing: with a 3-second interval, the second command is still unsaid at 2 s and
     * appears at index 1 once the third second has passed.
     */
    @Test
    public void composedCommandSpeaksTheNextAfterItsInterval() {
        Activity main = Voice.home();
        Activity kemu3 = Ui.follow(Ui.follow(main, R.id.btn_setting), R.id.btn_kemu3_setting);
        Activity list = Ui.follow(kemu3, R.id.compose_cmd);
        Activity detail = Ui.follow(list, R.id.btn_add);
        compose(detail, "起步", "直线行驶", "3");
        Ui.tap(detail, R.id.ll_save);
        // A successful save both shows the success toast and finishes the detail screen.
        assertTrue(Ui.toasts().contains("保存成功") && detail.isFinishing());

        // The manual screen is opened from the same home activity after saving, so it reads the
        // composite from storage.
        Activity manual = Ui.follow(main, R.id.btn_km3_voice);
        Ui.tapRow((AdapterView<?>) manual.findViewById(R.id.kemu3_manually_gridview), "起步");
        Voice.wait(2);
        assertEquals(asList("请起步."), Ui.spoken().subList(0, 1));
        assertFalse(Ui.spoken().contains("请保持直线行驶."));
        Voice.wait(1);
        assertEquals("请保持直线行驶.", Ui.spoken().get(1));
    }

    /**
     * Deleting before any row exists must leave the start-command slot usable; composing and
     * saving afterwards still succeeds.
     */
    @Test
    public void deleteWithNoRowsKeepsTheStartCommand() {
        Voice.home();
        Activity detail = Robolectric.buildActivity(ComposeDetailActivity.class).setup().get();
        Ui.tap(detail, R.id.ll_delete);
        compose(detail, "起步", "直线行驶", "3");
        Ui.tap(detail, R.id.ll_save);
        assertTrue(Ui.toasts().contains("保存成功"));
    }

    /**
     * Save rejects an empty composite in this order: no start command, then only one command, then
     * a row with no command picked, then a distance interval below 20. In this sequence 19 is
     * refused and 20 is accepted.
     */
    @Test
    public void incompleteCompositesAreRefusedDistanceOnesAreNotSpokenAndCanBeCleared() {
        Activity main = Voice.home();
        Activity detail = Robolectric.buildActivity(ComposeDetailActivity.class).setup().get();
        Ui.tap(detail, R.id.ll_save);
        assertTrue(Ui.toasts().contains("请选择开始指令"));
        Ui.tap(detail, R.id.img_select);
        Ui.pick("变更车道");
        Ui.tap(detail, R.id.ll_save);
        assertTrue(Ui.toasts().contains("组合指令需要至少两个指令"));
        Ui.tap(detail, R.id.img_add);
        Ui.tap(detail, R.id.ll_save);
        assertTrue(Ui.toasts().contains("请选择指令"));
        // The empty row is removed before switching type, so the next img_add yields a fresh
        // distance row at index 1.
        Ui.tap(detail, R.id.ll_delete);
        // Switching to compse_type_2 makes the intervals distances, and a new row starts at 25.
        Ui.tap(detail, R.id.compse_type_2);
        Ui.tap(detail, R.id.img_add);
        ViewGroup rows = detail.findViewById(R.id.l_root);
        ViewGroup row = (ViewGroup) rows.getChildAt(1);
        assertEquals("25", ((EditText) row.findViewById(R.id.halt_time)).getText().toString());
        row.findViewById(R.id.select_cmd).performClick();
        Ui.pick("会车");
        ((EditText) row.findViewById(R.id.halt_time)).setText("19");
        Ui.tap(detail, R.id.ll_save);
        assertTrue(Ui.toasts().contains("距离间隔必须大于20米"));
        ((EditText) row.findViewById(R.id.halt_time)).setText("20");
        Ui.tap(detail, R.id.ll_save);
        assertTrue(Ui.toasts().contains("保存成功"));

        // a distance interval is for driving; the manual screen speaks only the first command and its tip
        Ui.tapRow((AdapterView<?>) Ui.follow(main, R.id.btn_km3_voice).findViewById(R.id.kemu3_manually_gridview), "变更车道");
        // Even after 30 seconds, the distance-spaced second command has not been spoken, while the
        // first command appears at index 0.
        Voice.wait(30);
        assertEquals("前方请变更车道.", Ui.spoken().get(0));
        assertFalse(Ui.spoken().contains("前方会车."));

        // The list is opened directly with user_id 0 and shows only the one composite saved above.
        Activity list = Robolectric.buildActivity(ComposeCmdActivity.class, new Intent().putExtra("user_id", 0)).setup().get();
        AdapterView<?> lv = list.findViewById(R.id.compose_list);
        assertEquals(1, lv.getAdapter().getCount());
        // a row shows the composite's number above its name
        assertEquals("bgcd", Ui.text(lv.getAdapter().getView(0, null, lv), R.id.cmd_no));
        // The long-click listener is called directly, with a freshly built row view for position
        // 0, because no real touch event is sent.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        Ui.pick("清除组合");
        // button2 of the generic dialog confirms the clearing, and Host.run(1000) lets the
        // deletion complete before the count is read.
        Ui.dialogClick(R.id.dialog_generic_btn_button2);
        Host.run(1000);
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(Ui.toasts().contains("删除成功"));
    }
}
