/*
 * Drives the voice-command screens under Robolectric and checks what a user would see: saved rows,
 * toasts, the manual screen's grid, the editor's fields and the lines passed to speech. Some tests
 * reach a screen from the home tab started by Voice.home by following buttons, and others build
 * the activity directly with Robolectric.buildActivity. The static helpers cell, shown and menu
 * find a command by its name, so a check doesn't depend on row positions except where order is
 * what is being tested. Several tests expect built-in commands such as 起步 and 直线行驶 to be present
 * in their first form.
 */
package com.melsatec.roadexame.voice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.ui.activity.EditManuallyVoiceCommandActivity;
import com.melsatec.roadexame.ui.activity.Kemu3CommandSettingActivity;
import com.melsatec.roadexame.ui.activity.ManuallyVioceActivity;
import com.melsatec.roadexame.util.DBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

/** Job 13: edit voice commands (Kemu3CommandSettingActivity, EditManuallyVoiceCommandActivity). */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    @After
    public void wipe() {
        // JUnit runs this after each test, even one that fails, because the tests below add, hide,
        // reorder, edit and delete commands.
        Host.wipeData();
    }

    /** Position of a command's button on the manual screen, or -1. */
    static int cell(AdapterView<?> grid, String name) {
        // Each cell's view is built afresh with a null convertView and read through the
        // CommandBean stored in its tag, so a cell off screen is found as well; the first matching
        // name wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CommandBean) grid.getAdapter().getView(i, null, grid).getTag()).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps cell for the manual screen's grid: true when the name has a cell there.
     */
    static boolean shown(Activity manual, String name) {
        return cell((AdapterView<?>) manual.findViewById(R.id.kemu3_manually_gridview), name) >= 0;
    }

    /** Long-presses a row of the command list and picks a menu entry. */
    static void menu(Activity list, String row, String entry) {
        AdapterView<?> lv = list.findViewById(R.id.drag_list);
        // Rows are matched by the adapter's item rather than a view tag; the long-click listener
        // is called directly with a fresh row view and the position passed as the id as well, and
        // Ui.pick then chooses from the menu this opened.
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            if (((CommandBean) lv.getAdapter().getItem(p)).getName().equals(row)) {
                lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(p, null, lv), p, p);
                Ui.pick(entry);
                return;
            }
        }
        // A name with no row fails the test at once instead of silently doing nothing.
        throw new AssertionError("no row " + row);
    }

    @Test
    public void newCommandIsSavedAndSpokenOnTheManualScreen() {
        Activity main = Voice.home();
        Activity kemu3 = Ui.follow(Ui.follow(main, R.id.btn_setting), R.id.btn_kemu3_setting);
        // Follows the real navigation from home: settings, kemu3 settings, the command list, then
        // the header's right button to open an empty editor.
        Activity edit = Ui.follow(Ui.follow(kemu3, R.id.cmd_setting), R.id.setting_head_right_btn);
        Ui.type(edit, R.id.edit_command_name, "前方减速");
        Ui.type(edit, R.id.edit_command_pronounce, "前方减速慢行");
        ((android.widget.EditText) edit.findViewById(R.id.edit_command_pronounce)).setSelection(4);
        Ui.tap(edit, R.id.btn_pause);
        assertEquals("前方减速【停顿】慢行", Ui.text(edit, R.id.edit_command_pronounce));
        Ui.type(edit, R.id.edit_command_shortname, "速");
        Ui.tap(edit, R.id.btn_header_right);
        // Both a success toast and the editor finishing are required, so a save that toasts but
        // stays open fails.
        assertTrue(Ui.toasts().contains("保存成功") && edit.isFinishing());

        Activity manual = Ui.follow(main, R.id.btn_km3_voice);
        Ui.tapRow((AdapterView<?>) manual.findViewById(R.id.kemu3_manually_gridview), "前方减速");
        // One second of clock lets speech run on past the pause, after which the two halves around
        // the marker must have been spoken separately, each ending in a full stop.
        Voice.wait(1);
        assertEquals(asList("前方减速.", "慢行."), Ui.spoken());
    }

    @Test
    public void hiddenCommandsAreLeftOffTheManualScreen() {
        // setup() takes the list through create, start and resume without the home screen; the
        // same controller is used for hiding and unhiding.
        ActivityController<Kemu3CommandSettingActivity> c = Robolectric.buildActivity(Kemu3CommandSettingActivity.class).setup();
        menu(c.get(), "起步", "隐藏指令");
        assertTrue(Ui.toasts().contains("操作成功"));
        // A new manual screen is built after each menu action, so each check sees the grid as
        // built after that change.
        assertFalse(shown(Robolectric.buildActivity(ManuallyVioceActivity.class).setup().get(), "起步"));
        menu(c.get(), "起步", "取消隐藏");
        assertTrue(shown(Robolectric.buildActivity(ManuallyVioceActivity.class).setup().get(), "起步"));
        // a tap on the row opens the command in the editor
        Ui.tapRow((AdapterView<?>) c.get().findViewById(R.id.drag_list), "起步");
        // Ui.next gives the activity the row tap started; its pronunciation field must show the
        // built-in text of 起步.
        assertEquals("请起步", Ui.text(Ui.next(c.get()), R.id.edit_command_pronounce));
    }

    @Test
    public void draggedCommandMovesOnTheManualScreenToo() {
        Activity list = Robolectric.buildActivity(Kemu3CommandSettingActivity.class).setup().get();
        Ui.tap(list, R.id.btn_sort);
        ListView lv = list.findViewById(R.id.drag_list);
        // Children 3 and 1 match adapter positions 3 and 1 only while the list is unscrolled; the
        // next line checks that the dragged row is 加减挡操作.
        View from = lv.getChildAt(3), to = lv.getChildAt(1);
        assertEquals("加减挡操作", ((CommandBean) lv.getAdapter().getItem(3)).getName());
        long t = SystemClock.uptimeMillis();
        // Down at the middle of row 3, a move to the middle of row 1 and up there; all share
        // downTime t, are 100 ms apart and sit at x = 10.
        int[] ys = {from.getTop() + from.getHeight() / 2, to.getTop() + to.getHeight() / 2, to.getTop() + to.getHeight() / 2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, actions[i], 10, ys[i], 0));
        }
        assertEquals("加减挡操作", ((CommandBean) lv.getAdapter().getItem(1)).getName());
        // A manual screen built after the drop must show the same new order, with the moved
        // command at cell 1 and the later commands shifted behind it.
        AdapterView<?> grid = Robolectric.buildActivity(ManuallyVioceActivity.class).setup().get().findViewById(R.id.kemu3_manually_gridview);
        assertEquals(1, cell(grid, "加减挡操作"));
        assertEquals(2, cell(grid, "起步"));
        assertEquals(4, cell(grid, "变更车道"));
    }

    @Test
    public void onlyOwnCommandsNotUsedByARouteCanBeDeleted() {
        ComandDao dao = new ComandDao(Host.app());
        // Two own commands are added with type 1 and classify 3, the same classify that findAllCmd
        // is later asked for.
        for (String name : new String[] {"自定义", "路线用"}) {
            CommandBean own = new CommandBean();
            own.setName(name);
            own.setVoice(name);
            own.setType(1);
            own.setClassify(3);
            dao.insertCommand(own);
        }
        // Optional.get throws if 路线用 isn't listed, so a failed insert fails here rather than in
        // the delete checks.
        int used = dao.findAllCmd(3, 0).stream().filter(x -> x.getName().equals("路线用")).findFirst().get().get_id();
        // An ex_cmd row whose cmd_id is 路线用's id ties that command to a route point, which the
        // delete must refuse.
        DBManager.get().getDatabase().execSQL("insert into ex_cmd(latitude,longitude,cmd_id,s_id,user_id) values('39.9','116.4',?,1,0)", new Object[] {used});
        Activity list = Robolectric.buildActivity(Kemu3CommandSettingActivity.class).setup().get();
        // A built-in, a route-used and an unused own command in turn; each delete is confirmed
        // with button2 and given a second of clock for its outcome.
        for (String name : new String[] {"起步", "路线用", "自定义"}) {
            menu(list, name, "删除指令");
            Ui.dialogClick(R.id.dialog_generic_btn_button2);
            Host.run(1000);
        }
        // The three toasts are checked as a collection, not in order.
        assertTrue(Ui.toasts().contains("原始指令不能删除") && Ui.toasts().contains("该指令已被路线使用,不能删除") && Ui.toasts().contains("删除成功,"));
        List<String> left = dao.findAllCmd(3, 0).stream().map(CommandBean::getName).collect(Collectors.toList());
        // The list of names left is the failure message, so a failing run shows what remained.
        assertTrue(left.toString(), left.contains("起步") && left.contains("路线用") && !left.contains("自定义"));
    }

    @Test
    public void editorRefusesIncompleteOrDuplicateCommands() {
        // Three saves with one flaw each: no short name, an empty pronunciation, then a name a
        // built-in command already has.
        Activity edit = Robolectric.buildActivity(EditManuallyVoiceCommandActivity.class).setup().get();
        Ui.type(edit, R.id.edit_command_name, "新指令");
        Ui.type(edit, R.id.edit_command_pronounce, "新指令");
        Ui.tap(edit, R.id.btn_header_right);
        assertTrue(Ui.toasts().contains("请输入一个字作为该指令的简称"));
        Ui.type(edit, R.id.edit_command_shortname, "新");
        Ui.type(edit, R.id.edit_command_pronounce, "");
        Ui.tap(edit, R.id.btn_header_right);
        assertTrue(Ui.toasts().contains("请输入指令的发音"));
        Ui.type(edit, R.id.edit_command_name, "起步");
        Ui.type(edit, R.id.edit_command_pronounce, "起步");
        Ui.tap(edit, R.id.btn_header_right);
        assertTrue(Ui.toasts().contains("指令名已经存在，请换一个名字"));
        // None of the refused saves may close the editor.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void judgmentPickedBeforeTheFirstSaveStaysWithTheNewCommand() {
        Activity edit = Robolectric.buildActivity(EditManuallyVoiceCommandActivity.class).setup().get();
        Ui.type(edit, R.id.edit_command_name, "前方减速");
        Ui.type(edit, R.id.edit_command_pronounce, "前方减速");
        Ui.type(edit, R.id.edit_command_shortname, "速");
        Ui.tap(edit, R.id.btn_set_detector);
        // The judgment picker opens as a popup window, read back through the application's shadow.
        View pop = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        Ui.tapRow((AdapterView<?>) pop.findViewById(R.id.auto_judg_list), 0);
        pop.findViewById(R.id.dialog_generic_btn_button2).performClick();
        // The chosen judgment's text is taken from the editor's own list, so the later check
        // doesn't rely on what the picker's first row says.
        String judgment = Ui.text(((ViewGroup) edit.findViewById(R.id.auto_judg_list)).getChildAt(0), R.id.content);
        // This first save comes after the pick, so the judgment must be carried into the command
        // it creates.
        Ui.tap(edit, R.id.btn_header_right);
        assertTrue(Ui.toasts().contains("保存成功"));

        AdapterView<?> grid = Robolectric.buildActivity(ManuallyVioceActivity.class).setup().get().findViewById(R.id.kemu3_manually_gridview);
        int p = cell(grid, "前方减速");
        // Long-pressing the new command's cell opens its editor; Ui.next(null) gives that
        // activity, whose list must hold exactly the one judgment chosen.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(p, null, grid), p, p);
        ViewGroup judgments = Ui.next(null).findViewById(R.id.auto_judg_list);
        assertEquals(1, judgments.getChildCount());
        assertEquals(judgment, Ui.text(judgments.getChildAt(0), R.id.content));
    }

    @Test
    public void longPressOnTheManualScreenEditsThatCommand() {
        Activity main = Voice.home();
        AdapterView<?> grid = Ui.follow(main, R.id.btn_km3_voice).findViewById(R.id.kemu3_manually_gridview);
        int p = cell(grid, "直线行驶");
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(p, null, grid), p, p);
        Activity edit = Ui.next(main);
        assertEquals("请保持直线行驶", Ui.text(edit, R.id.edit_command_pronounce));
        Ui.type(edit, R.id.edit_command_pronounce, "请沿直线行驶");
        Ui.type(edit, R.id.edit_command_shortname, "直");
        // The test button speaks the edited text at once, before anything is saved.
        Ui.tap(edit, R.id.test_button);
        assertEquals("请沿直线行驶.", Ui.spoken().get(0));
        Ui.tap(edit, R.id.btn_header_right);
        assertTrue(Ui.toasts().contains("修改成功"));
        Voice.wait(30);
        // A manual screen opened again from home must speak the new text on a tap, so the saved
        // edit reached the command.
        Ui.tapRow((AdapterView<?>) Ui.follow(main, R.id.btn_km3_voice).findViewById(R.id.kemu3_manually_gridview), "直线行驶");
        assertEquals("请沿直线行驶.", Ui.spoken().get(Ui.spoken().size() - 1));
    }
}
