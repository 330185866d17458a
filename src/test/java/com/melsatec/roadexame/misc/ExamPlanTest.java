/*
 * Robolectric tests of exam plans. A plan is built in ExamPlanCompileActivity from a subject
 * dialog, students ticked in a popup list, an address and a reminder time. Saving returns to
 * ExamPlanActivity, stores the plan and its student links through ExamPlanDao, and schedules an
 * alarm whose PendingIntent reopens the plan list. Other tests cover cancelling that alarm, the
 * limit of three plans a day, refusing a day of a past month, the month view's per-day popup,
 * deletion with its links, and re-saving. shown reads a row as text, and plan stores a plan
 * directly without the screens.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.CalendarGridViewAdapter;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.ExamPlanBean;
import com.melsatec.roadexame.bean.StuRelaBean;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ExamPlanDao;
import com.melsatec.roadexame.ui.activity.ExamDetilsActivity;
import com.melsatec.roadexame.ui.activity.ExamPlanActivity;
import com.melsatec.roadexame.ui.activity.ExamPlanCompileActivity;
import com.melsatec.roadexame.view.CalendarGridView;
import com.melsatec.roadexame.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Job 37: exam plans with an alarm reminder. */
@RunWith(RobolectricTestRunner.class)
public class ExamPlanTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void coachPlansExamWithTwoStudentsAndAlarmThatOpensThePlans() throws Exception {
        Activity main = Coach.main();
        // The registered coach's id keys every plan and link lookup later on.
        UserInfo coach = Ui.register();
        // Both students are stored for the logged-in coach with subject 2. The first one stored is
        // expected in row 0 of the picker.
        Coach.student("李四", "13800000002", 2);
        Coach.student("王五", "13800000004", 2);
        Ui.tab(main, 1);
        Activity plans = Ui.follow(main, R.id.rl_exam_plan);
        Activity edit = Ui.follow(plans, R.id.add_test);

        edit.findViewById(R.id.ll_subject).performClick();
        // The subject dialog is the latest dialog shown. Its sub1 entry is the subject the list
        // row later shows as 科目二.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_stu_sub1).performClick();
        edit.findViewById(R.id.rl_stu_add).performClick();
        // The student picker is a popup window; 300 ms lets it show before it is read.
        Host.run(300);
        View pop = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        ListView picks = (ListView) pop.findViewById(R.id.auto_judg_list);
        // getView(0, null, picks) builds row 0 afresh, so its text can be read without laying out
        // the popup.
        assertEquals("李四", Ui.text(picks.getAdapter().getView(0, null, picks), R.id.multi_item));
        shadowOf(picks).performItemClick(0);
        // Both rows are ticked before confirming, so the plan links two students.
        shadowOf(picks).performItemClick(1);
        pop.findViewById(R.id.dialog_generic_btn_button2).performClick();
        ListView links = (ListView) edit.findViewById(R.id.lv_plan_rela);
        // Row 0 of the links reads the student's name followed by the delete label, joined by
        // shown.
        assertEquals("李四 删除", shown(links.getAdapter().getView(0, null, links)));
        ((EditText) edit.findViewById(R.id.et_exam_addr)).setText("城东考场");
        // The reminder is tomorrow at 08:30. The current seconds and milliseconds stay in at until
        // they are cleared before the alarm check.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 30);
        edit.findViewById(R.id.iv_alarm_time).performClick();
        Coach.pickDate(ShadowDialog.getLatestDialog(), at);
        edit.findViewById(R.id.schedule_save).performClick();
        // Waits up to 10 s for the activity the save starts; it must be the plan list.
        Intent back = Host.runUntilStarted(10000);
        assertEquals(ExamPlanActivity.class.getName(), back.getComponent().getClassName());

        int id = Integer.parseInt(coach.getId());
        // The plan is found under today's date, so the plan date is today while the reminder is a
        // day later.
        List<ExamPlanBean> saved = ExamPlanDao.getInstance(Host.app()).findTimePlans(DateUtil.getFormatDate("yyyy-MM-dd"), id);
        assertEquals(1, saved.size());
        assertEquals("城东考场", saved.get(0).getExam_addr());
        // Two links, one for each ticked student.
        assertEquals(2, ExamPlanDao.getInstance(Host.app()).findRelaPlans(saved.get(0).getPlan_id(), id).size());
        Activity list = Host.open(back);
        ListView rows = (ListView) list.findViewById(R.id.lv_plan);
        // The list row joins the subject, the date and the head count: 科目二, today's date and 2人.
        assertEquals("科目二 " + DateUtil.getFormatDate("yyyy-MM-dd") + " 2人", shown(rows.getAdapter().getView(0, null, rows)));
        list.findViewById(R.id.btnBack).performClick(); // the month view; its days open the day's plans
        CalendarGridViewAdapter month = null;
        // POSITION is the cell tapped below. The next-month control is clicked until POSITION is
        // non-negative, at most three times.
        for (int i = 0; i < 3 && (month == null || month.POSITION < 0); i++) { // to the month grid holding today
            list.findViewById(R.id.to).performClick();
            month = (CalendarGridViewAdapter) Coach.find(list.getWindow().getDecorView(), CalendarGridView.class).getAdapter();
        }
        Host.run(200);
        // Tapping today's cell opens a popup of that day's plans.
        shadowOf(Coach.find(list.getWindow().getDecorView(), CalendarGridView.class)).performItemClick(month.POSITION);
        ListView day = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_exam);
        // The day popup gives the student count as 共2人 instead of listing the students.
        assertEquals("科目二 共2人", shown(day.getAdapter().getView(0, null, day)));

        AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // The alarm the save scheduled; its trigger time must equal the picked minute.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The pickers set only the date, hour and minute, so the expected time drops the seconds
        // and milliseconds that getInstance put in at.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // Sends the alarm's PendingIntent directly, as if its time had come.
        alarm.operation.send();
        Intent rang = Host.runUntilStarted(3000);
        assertEquals(ExamPlanActivity.class.getName(), rang.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from outside an activity,
        // as the alarm does.
        assertTrue((rang.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void clearingThePlansReminderCancelsItsAlarm() {
        Ui.register();
        Coach.student("卫六", "13800000006", 1);
        String today = DateUtil.getFormatDate("yyyy-MM-dd");
        // Opens the editor straight on today's date through the examDate extra, skipping the list.
        Activity edit = Robolectric.buildActivity(ExamPlanCompileActivity.class,
                new Intent().putExtra("examDate", today)).setup().get();
        edit.findViewById(R.id.ll_subject).performClick();
        // The dialog's sub0 entry is picked before the student picker is opened.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_stu_sub0).performClick();
        edit.findViewById(R.id.rl_stu_add).performClick();
        Host.run(300);
        View pop = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        shadowOf((ListView) pop.findViewById(R.id.auto_judg_list)).performItemClick(0);
        pop.findViewById(R.id.dialog_generic_btn_button2).performClick();
        Ui.type(edit, R.id.et_exam_addr, "城北考场");
        Calendar at = Calendar.getInstance();
        // The reminder is a day ahead, at the current hour and minute.
        at.add(Calendar.DAY_OF_MONTH, 1);
        edit.findViewById(R.id.iv_alarm_time).performClick();
        Coach.pickDate(ShadowDialog.getLatestDialog(), at);
        edit.findViewById(R.id.schedule_save).performClick();
        AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        Activity plans = Host.open(Host.runUntilStarted(10000));
        // Exactly one alarm exists after the first save.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        // the plan opened again from the list, its reminder removed and saved: no alarm rings
        Ui.tapRow((ListView) plans.findViewById(R.id.lv_plan), 0);
        // Tapping row 0 opens the plan's details, and their edit button reopens the editor on the
        // same plan.
        Activity details = Ui.opened(ExamDetilsActivity.class);
        Activity again = Ui.follow(details, R.id.btn_compile);
        // Removes the reminder before saving again.
        again.findViewById(R.id.del_alarm).performClick();
        again.findViewById(R.id.schedule_save).performClick();
        assertEquals(ExamPlanActivity.class.getName(), Host.runUntilStarted(10000).getComponent().getClassName());
        // The alarm from the first save is gone after the second save.
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    /** The texts a row shows: its visible, non-empty text views in order. */
    private static String shown(View v) {
        // A view that is not VISIBLE yields "" for its whole subtree. A visible TextView yields
        // its text, and buttons and edit fields count as TextViews here.
        if (v.getVisibility() != View.VISIBLE || v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
        }
        StringBuilder s = new StringBuilder();
        // Only visible groups loop over their children; any other visible view yields "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = shown(((ViewGroup) v).getChildAt(i));
            // A space goes in only between two non-empty parts, so children "科目二", "" and "2人"
            // give "科目二 2人".
            s.append(s.length() > 0 && !t.isEmpty() ? " " : "").append(t);
        }
        return s.toString();
    }

    /**
     * Stores a plan through the DAO for the given date and coach, with a fixed address and subject
     * 2, and returns the bean for later lookups and extras.
     */
    static ExamPlanBean plan(String date, int coach) {
        ExamPlanBean p = new ExamPlanBean();
        p.setExam_date(date);
        p.setExam_addr("城西考场");
        p.setSubject(2);
        p.setCoach_id(coach);
        ExamPlanDao.getInstance(Host.app()).insertPlan(p);
        return p;
    }

    @Test
    public void fourthExamOnOneDayIsRefused() {
        int id = Integer.parseInt(Ui.register().getId());
        for (int i = 0; i < 3; i++) {
            // Three plans on one date, the most a single day may hold.
            plan("2030-01-02", id);
        }
        Activity edit = Robolectric.buildActivity(ExamPlanCompileActivity.class,
                new Intent().putExtra("examDate", "2030-01-02")).setup().get();
        // Saving a fourth plan with nothing else filled in must show the limit toast.
        edit.findViewById(R.id.schedule_save).performClick();
        Host.run(1000);
        assertEquals("同一天考试场次不能超过3次", ShadowToast.getTextOfLatestToast());
        // Still three, so the refused plan was not stored.
        assertEquals(3, ExamPlanDao.getInstance(Host.app()).findTimePlans("2030-01-02", id).size());
    }

    @Test
    public void dayOfAPastMonthCannotGetAnExam() {
        Ui.register();
        Activity plans = Robolectric.buildActivity(ExamPlanActivity.class).setup().get();
        // Switches to the month view; 200 ms lets the grid build before it is searched for.
        plans.findViewById(R.id.btnBack).performClick();
        Host.run(200);
        CalendarGridView grid = Coach.find(plans.getWindow().getDecorView(), CalendarGridView.class);
        // Selects cell 14 of the grid shown first, then taps the add button with that day
        // selected.
        shadowOf(grid).performItemClick(14);
        plans.findViewById(R.id.add_test).performClick();
        Host.run(200);
        assertEquals("不能选择今天以前的日期！", Ui.toast());
        // The refusal starts no activity, so the started-activity queue is empty.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void tappingAnotherDayListsThatDaysPlans() {
        int id = Integer.parseInt(Ui.register().getId());
        Activity plans = Robolectric.buildActivity(ExamPlanActivity.class).setup().get();
        plans.findViewById(R.id.btnBack).performClick();
        Host.run(200);
        CalendarGridView grid = Coach.find(plans.getWindow().getDecorView(), CalendarGridView.class);
        CalendarGridViewAdapter month = (CalendarGridViewAdapter) grid.getAdapter();
        // Each cell's date string is the tag of its dayTxt view, read through the adapter's
        // viewList. One plan goes on cell 14's date.
        plan((String) ((CalendarGridViewAdapter.ViewHolder) month.viewList.get(14).getTag()).dayTxt.getTag(), id);
        for (int i = 0; i < 2; i++) {
            // Two plans go on cell 15's date, so the two days have different counts.
            plan((String) ((CalendarGridViewAdapter.ViewHolder) month.viewList.get(15).getTag()).dayTxt.getTag(), id);
        }
        shadowOf(grid).performItemClick(14);
        // Dismissing cell 14's popup makes the next getLatestPopupWindow return cell 15's popup.
        shadowOf(Host.app()).getLatestPopupWindow().dismiss();
        shadowOf(grid).performItemClick(15);
        ListView day = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_exam);
        // Two rows means the popup shows cell 15's plans; cell 14's day would list one.
        assertEquals(2, day.getAdapter().getCount());
    }

    @Test
    public void deletingAPlanDropsItAndItsStudentLinks() {
        int id = Integer.parseInt(Ui.register().getId());
        ExamPlanBean p = plan("2030-01-03", id);
        // Student link with student id s1 for this plan, under the same coach id the lookups use.
        StuRelaBean link = new StuRelaBean(p.getPlan_id(), "s1", "冯二");
        link.setCoach_id(id);
        ExamPlanDao.getInstance(Host.app()).batchInsertRela(Collections.singletonList(link));
        Activity details = Robolectric.buildActivity(ExamDetilsActivity.class,
                new Intent().putExtra("ExamPlanBean", p)).setup().get();
        ListView links = (ListView) details.findViewById(R.id.lv_plan_rela);
        assertEquals(1, links.getAdapter().getCount());
        assertEquals("冯二", shown(links.getAdapter().getView(0, null, links)));
        // Deleting must return to the plan list and remove both the plan and its links.
        details.findViewById(R.id.btn_delete).performClick();
        Intent next = Host.runUntilStarted(5000);
        assertEquals(ExamPlanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ExamPlanDao.getInstance(Host.app()).findTimePlans("2030-01-03", id).isEmpty());
        assertTrue(ExamPlanDao.getInstance(Host.app()).findRelaPlans(p.getPlan_id(), id).isEmpty());
    }

    @Test
    public void savingAnEditedPlanKeepsALongStudentRemarkWhole() {
        int id = Integer.parseInt(Ui.register().getId());
        ExamPlanBean p = plan("2030-01-05", id);
        StuRelaBean link = new StuRelaBean(p.getPlan_id(), "s1", "冯二");
        link.setCoach_id(id);
        // A ten-character remark that must come back whole after the re-save.
        link.setRemark("考前一天来练倒车入库");
        ExamPlanDao.getInstance(Host.app()).batchInsertRela(Collections.singletonList(link));
        Activity edit = Robolectric.buildActivity(ExamPlanCompileActivity.class,
                new Intent().putExtra("ExamPlanBean", p)).setup().get();
        edit.findViewById(R.id.schedule_save).performClick();
        assertEquals(ExamPlanActivity.class.getName(), Host.runUntilStarted(10000).getComponent().getClassName());
        List<StuRelaBean> links = ExamPlanDao.getInstance(Host.app()).findRelaPlans(p.getPlan_id(), id);
        assertEquals(1, links.size());
        assertEquals("考前一天来练倒车入库", links.get(0).getRemark());
    }

    @Test
    public void confirmingThePickerAgainLinksTheStudentOnce() {
        Ui.register();
        Coach.student("褚三", "13800000003", 1);
        Activity edit = Robolectric.buildActivity(ExamPlanCompileActivity.class,
                new Intent().putExtra("examDate", "2030-01-04")).setup().get();
        edit.findViewById(R.id.ll_subject).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_stu_sub0).performClick();
        // The picker is opened and confirmed twice. Only the first round ticks row 0; the second
        // confirms with no change.
        for (int i = 0; i < 2; i++) {
            edit.findViewById(R.id.rl_stu_add).performClick();
            Host.run(300);
            View pop = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
            if (i == 0) {
                shadowOf((ListView) pop.findViewById(R.id.auto_judg_list)).performItemClick(0);
            }
            pop.findViewById(R.id.dialog_generic_btn_button2).performClick();
        }
        // One link row: confirming again must not add the same student a second time.
        assertEquals(1, ((ListView) edit.findViewById(R.id.lv_plan_rela)).getAdapter().getCount());
    }
}
