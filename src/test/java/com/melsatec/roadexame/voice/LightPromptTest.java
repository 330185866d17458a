/*
 * Tests cover editing the light prompts and how those edits are played. The lightDetail helper
 * walks from the home screen to the detail of the first stored light, where edits are saved
 * through LightDao and played back. Other tests set the pause between pieces and the manual light
 * button, replace the text with a recorded file picked through FileChooserActivity, add lights
 * with unique names, pull the server's latest set, and free a deleted light's name. Every test
 * relies on the @After wipe to return the stored lights to their starting state.
 */
package com.melsatec.roadexame.voice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.ui.activity.FileChooserActivity;
import com.melsatec.roadexame.ui.activity.LightListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Job 11: edit light prompts (LightCommandSettingActivity, LightListActivity, LightDetailActivity, GET_LATEST_LIGHT). */
@RunWith(RobolectricTestRunner.class)
public class LightPromptTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /**
     * The path runs through the light voice screen, its header-right settings, the light command
     * list, and the first row; Ui.next returns the detail activity that the row tap started.
     */
    private static Activity lightDetail(Activity main) {
        Activity settings = Ui.follow(Ui.follow(main, R.id.btn_light_voice), R.id.btn_header_right);
        Activity list = Ui.follow(settings, R.id.light_command_setting);
        Ui.tapRow((ListView) list.findViewById(R.id.light_list), 0);
        return Ui.next(list);
    }

    @Test
    public void editedLightIsSavedAndSpoken() {
        Activity detail = lightDetail(Voice.home());
        // The text is entered with a full-width semicolon. It is stored with an ASCII one and
        // spoken as two pieces, each ending in a period.
        Ui.type(detail, R.id.edt_content, "左转灯；右转灯");
        Ui.tap(detail, R.id.voice_try); // saves, then plays
        assertTrue(Ui.toasts().contains("保存成功"));
        assertEquals("左转灯;右转灯", new LightDao(detail).findAllLines(0).get(0).getContent());
        Voice.wait(5);
        assertEquals(asList("左转灯.", "右转灯."), Ui.spoken());
    }

    @Test
    public void pauseAndManualLightButtonAreSetHere() {
        Activity main = Voice.home();
        Activity settings = Ui.follow(Ui.follow(main, R.id.btn_light_voice), R.id.btn_header_right);
        // 21 produces the 1-20 range toast and the non-numeric entry produces the number toast.
        // Both leave the default 5 seconds, and 2 is then accepted.
        for (String bad : new String[] {"21", "五"}) {
            Ui.tap(settings, R.id.light_timer);
            Voice.enter(bad);
        }
        assertTrue(Ui.toasts().contains("请输入1-20内的数字") && Ui.toasts().contains("请输入数字"));
        assertEquals("5秒", Ui.text(settings, R.id.light_timer_value));
        Ui.tap(settings, R.id.light_timer);
        Voice.enter("2");
        assertEquals("2秒", Ui.text(settings, R.id.light_timer_value));
        Ui.tap(settings, R.id.light_light);
        Ui.pick("是");

        // the kemu 3 manual screen now offers a light exam, spoken with 2 s pauses
        AdapterView<?> grid = Ui.follow(main, R.id.btn_km3_voice).findViewById(R.id.kemu3_manually_gridview);
        Ui.tapRow(grid, "灯光考试");
        assertEquals(asList(LightVoiceTest.INTRO), Ui.spoken());
        Voice.wait(1);
        assertEquals(1, Ui.spoken().size());
        Voice.wait(1);
        assertEquals(2, Ui.spoken().size());
        // kemu 2 has no light exam: only its six commands
        grid = Ui.follow(main, R.id.btn_km2_voice).findViewById(R.id.kemu3_manually_gridview);
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void recordedFileIsPlayedInsteadOfTheText() throws IOException {
        Activity detail = lightDetail(Voice.home());
        // An empty file is created only so the path exists when it is chosen.
        File rec = new File(Environment.getExternalStorageDirectory(), "rec/light.wav");
        rec.getParentFile().mkdirs();
        new FileOutputStream(rec).close();
        Ui.tap(detail, R.id.selectfile);
        Intent chooser;
        // selectfile may start other activities for result first, so started intents are drained
        // until the file chooser's appears.
        do {
            chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        } while (!chooser.getComponent().getClassName().equals(FileChooserActivity.class.getName()));
        // The chooser's result is delivered with the path in the file_chooser extra, as the
        // chooser would return it.
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("file_chooser", rec.getPath()));
        Ui.tap(detail, R.id.voice_try);
        Voice.wait(1);
        // The spoken log records the file's path in place of any text.
        assertEquals(asList(rec.getPath()), Ui.spoken());
        assertEquals(rec.getPath(), new LightDao(detail).findAllLines(0).get(0).getFilePath());
    }

    @Test
    public void newLightNeedsAFreeNameAndTheServersLatestReplaceAll() {
        Activity list = Robolectric.buildActivity(LightListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.light_list);
        for (String name : new String[] {"灯光指令一", "我的灯光"}) {
            Ui.tap(list, R.id.btn_operation);
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.edit_dialog_input)).setText(name);
            d.findViewById(R.id.sure_add).performClick();
        }
        assertTrue(Ui.toasts().contains("线路名已经存在，请换一个名字") && Ui.toasts().contains("添加成功"));
        assertEquals(13, rows.getAdapter().getCount());
        Ui.tap(list, R.id.btn_update);
        ((Button) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_1)).performClick();
        for (int i = 0; i < 100 && rows.getAdapter().getCount() != 3; i++) {
            Host.run(100);
        }
        List<LightBean> lights = new LightDao(list).findAllLines(0);
        assertEquals(3, lights.size());
        assertEquals("灯光指令三", lights.get(2).getName());
        assertTrue(lights.get(2).getContent().contains("夜间通过有交通信号灯控制的路口"));
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(Ui.toasts().contains("更新成功"));
    }

    @Test
    public void deletedLightsNameCanBeTakenAgain() {
        LightListActivity list = Robolectric.buildActivity(LightListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.light_list);
        int count = rows.getAdapter().getCount();
        String name = String.valueOf(((Map<?, ?>) rows.getAdapter().getItem(0)).get("name"));
        // No real context menu is opened, so the menu item is given an AdapterContextMenuInfo for
        // position 0 by hand.
        list.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        Ui.tap(list, R.id.btn_operation);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_dialog_input)).setText(name);
        d.findViewById(R.id.sure_add).performClick();
        assertTrue(Ui.toasts().toString(), Ui.toasts().contains("添加成功"));
        assertEquals(count, rows.getAdapter().getCount());
    }
}
