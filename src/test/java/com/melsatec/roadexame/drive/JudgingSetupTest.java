/*
 * Configures automatic-judging rules through the settings screens and checks what the DAOs then
 * hold. From SettingActivity the tests follow global_sub_setting to the judging menu, then to a
 * rule list, then to its detail screen. On the detail screen a value, a deduction item from a
 * popup and a command are chosen. JudgDao.findJudgByCmdId(11, 0) then returns the rules of the
 * command picked at row 10, with the new rule taken as the last one. The third test edits the
 * global top speed and reads it back through GlobalDao.
 */
package com.melsatec.roadexame.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.judgment.MaxRpmJudgment;
import com.melsatec.roadexame.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 22: setting up the automatic-judging rules. */
@RunWith(RobolectricTestRunner.class)
public class JudgingSetupTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /** A new speed rule with its deduction item, attached to the "会车" command, is what auto-play then judges. */
    @Test
    public void newSpeedRuleIsSavedAndAttachedToACommand() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Activity judging = Ui.follow(Host.open(new Intent(Host.app(), SettingActivity.class)), R.id.global_sub_setting);
        Activity list = Ui.follow(judging, R.id.ll_max_speed);
        assertEquals("超过规定速度评判设置", Ui.text(list, R.id.main_head_title));
        // The count of existing rules lets the end check that exactly one row was added.
        int before = ((ListView) list.findViewById(R.id.auto_judg_list)).getAdapter().getCount();

        Activity detail = Ui.follow(list, R.id.setting_head_right_btn);
        ((EditText) detail.findViewById(R.id.edt_value)).setText("40");
        ((EditText) detail.findViewById(R.id.edt_dure_meter)).setText("200");
        detail.findViewById(R.id.edt_koufen).performClick();
        PopupWindow items = shadowOf(Host.app()).getLatestPopupWindow();
        // The item popup works in two steps: choosing a category fills the item list, and then
        // item 1 within it is picked.
        Drive.pick(items, R.id.koufen_category_list, 0);
        Drive.pick(items, R.id.koufen_item_list, 1);
        // The chosen item's text, shown in edt_koufen, is kept to compare with the saved rule.
        String item = Ui.text(detail, R.id.edt_koufen);
        detail.findViewById(R.id.setting_head_right_btn).performClick();
        // Passing toasts() as the message shows every toast raised if the check fails.
        assertTrue(Ui.toasts().toString(), Ui.toasts().contains("保存成功!"));

        detail.findViewById(R.id.ll_add_cmd).performClick();
        PopupWindow cmds = shadowOf(Host.app()).getLatestPopupWindow();
        // Row 10 of the command list is the command queried below as id 11.
        Drive.pick(cmds, R.id.auto_judg_list, 10); // 会车
        cmds.getContentView().findViewById(R.id.dialog_generic_btn_button2).performClick();

        List<BaseJudgment> rules = JudgDao.getInstance(Host.app()).findJudgByCmdId(11, 0);
        // The just-attached rule is expected at the end of the command's rules.
        BaseJudgment rule = rules.get(rules.size() - 1);
        assertEquals(40, rule.getValue());
        assertEquals(200, rule.getDure_meter());
        assertEquals(item, rule.getKoufenItemBean().getContent());
        list = Ui.follow(judging, R.id.ll_max_speed);
        assertEquals(before + 1, ((ListView) list.findViewById(R.id.auto_judg_list)).getAdapter().getCount());
    }

    /** An engine-speed rule has no time or distance to give: it is saved with its value and deduction item, and listed. */
    @Test
    public void engineSpeedRuleIsSavedAndListed() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Activity judging = Ui.follow(Host.open(new Intent(Host.app(), SettingActivity.class)), R.id.global_sub_setting);
        Activity list = Ui.follow(judging, R.id.ll_max_rpm);
        Activity detail = Ui.follow(list, R.id.setting_head_right_btn);
        Ui.type(detail, R.id.edt_value, "3000");
        detail.findViewById(R.id.setting_head_right_btn).performClick();
        // Saving without a deduction item is refused with this toast.
        assertEquals("请选择一个扣分项目", Ui.toast());

        // Drive.rule repeats the whole flow through the list's header button.
        String item = Drive.rule(list, "3000", 1, 10); // on 会车
        List<BaseJudgment> rules = JudgDao.getInstance(Host.app()).findJudgByCmdId(11, 0);
        BaseJudgment rule = rules.get(rules.size() - 1);
        assertTrue(rule instanceof MaxRpmJudgment);
        assertEquals(3000, rule.getValue());
        assertEquals(item, rule.getKoufenItemBean().getContent());
        ListView rows = (ListView) Ui.follow(judging, R.id.ll_max_rpm).findViewById(R.id.auto_judg_list);
        // The list holds only the new rule, so no engine-speed rule existed before it.
        assertEquals(1, rows.getAdapter().getCount());
        String shown = Ui.text(rows.getAdapter().getView(0, null, rows), R.id.multi_item);
        assertTrue(shown, shown.startsWith("发动机转速大于") && shown.contains("3000"));
    }

    /** Global rules: the top speed is edited in place and stored for the user. */
    @Test
    public void globalTopSpeedIsStored() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Activity global = Ui.follow(Ui.follow(Host.open(new Intent(Host.app(), SettingActivity.class)), R.id.global_sub_setting), R.id.ll_auto_speed);
        EditText top = (EditText) global.findViewById(R.id.edt_other_3); // 最高车速
        // The global top speed starts at 60.
        assertEquals("60", top.getText().toString());
        top.requestFocus();
        top.setText("50");
        global.findViewById(R.id.setting_head_right_btn).performClick();
        // The value is stored as a string under top_speed for user 0.
        assertEquals("50", GlobalDao.getInstance(Host.app(), 0).getGlobalMap(0).get("top_speed").getValue());
    }
}
