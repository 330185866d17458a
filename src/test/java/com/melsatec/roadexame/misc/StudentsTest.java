/*
 * Tests a coach's student management. It covers adding a student by hand and deleting them from
 * the details popup, and importing from the phone's contacts. It also covers editing without
 * losing stored fields, refusing a malformed mobile, and moving a student to the next subject tab.
 * Results are checked both on screen and in StudentDao, looked up with the coach's id parsed as an
 * int. Contacts is a ContentProvider registered under ContactsContract.AUTHORITY, so
 * MobilePhoneContactsActivity reads a fixed address book.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.ui.activity.MobilePhoneContactsActivity;
import com.melsatec.roadexame.ui.activity.StudentActivity;
import com.melsatec.roadexame.ui.activity.StudentCompileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 36: a coach manages students. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void coachAddsStudentAndDeletesIt() {
        Activity main = Coach.main();
        UserInfo coach = Ui.register();
        Ui.tab(main, 1);
        Activity list = Ui.follow(main, R.id.rl_student);
        Activity add = Ui.follow(list, R.id.ll_new_student);
        ((EditText) add.findViewById(R.id.et_stu_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_stu_phone)).setText("13912345678");
        add.findViewById(R.id.setting_head_right_btn).performClick();
        Host.run(3000);
        // Handing the result back to the list lets it reload, so the new student shows as its only
        // row.
        Ui.handBack(add, list);
        Host.run(500);
        int id = Integer.parseInt(coach.getId());
        assertEquals("张三", StudentDao.getInstance(Host.app()).findMobileStudent("13912345678", id).getName());
        ListView rows = (ListView) list.findViewById(R.id.lv_student);
        assertEquals(1, rows.getAdapter().getCount());

        shadowOf(rows).performItemClick(0);
        // The details intent is awaited for up to 5000 ms before the screen is opened.
        Activity details = Host.open(Host.runUntilStarted(5000));
        assertEquals("张三", ((TextView) details.findViewById(R.id.tv_stu_name)).getText().toString());
        details.findViewById(R.id.setting_head_right_btn).performClick();
        // The header's right button opens a popup whose btn_stu_del deletes the student.
        // Afterwards details finishes and the DAO lookup returns null.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_stu_del).performClick();
        Host.run(3000);
        assertTrue(details.isFinishing());
        assertNull(StudentDao.getInstance(Host.app()).findMobileStudent("13912345678", id));
    }

    /** The phone's address book. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            // This number differs from 李四's 13800000002 only by spaces.
            c.addRow(new Object[] {"老学员", "138 0000 0002"});
            // These two rows hold 13900000007 in two spellings, one with a country code and
            // separators.
            c.addRow(new Object[] {"钱七", "+86 139-0000-0007"});
            c.addRow(new Object[] {"钱七手机", "13900000007"});
            c.addRow(new Object[] {"孙八", "13900000008"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsImportLeavesOutKnownAndRepeatedNumbersAndFilesPicksUnderTheTab() {
        UserInfo coach = Ui.register();
        int id = Integer.parseInt(coach.getId());
        Coach.student("李四", "13800000002", 1);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity pick = Robolectric.buildActivity(MobilePhoneContactsActivity.class,
                new Intent().putExtra("TabId", "3").putExtra("pageIdx", 3)).setup().get();
        ListView rows = (ListView) pick.findViewById(R.id.pick_list);
        // Only 2 of the 4 contacts are listed: the known number and the repeated spelling are left
        // out. The first row is 钱七, and the other is 孙八.
        assertEquals(2, rows.getAdapter().getCount());
        Host.run(200);
        // Only the first row is ticked, so 孙八 is not stored.
        rows.getChildAt(0).findViewById(R.id.row_check).performClick();
        Host.run(100);
        pick.findViewById(R.id.btn_pick_ok).performClick();
        Host.run(3000);

        assertTrue(pick.isFinishing());
        assertEquals(3, shadowOf(pick).getResultIntent().getIntExtra("pageIdx", -1));
        StudentBean added = StudentDao.getInstance(Host.app()).findMobileStudent("13900000007", id);
        assertEquals("钱七", added.getName());
        assertEquals(3, added.getSubject());
        assertNull(StudentDao.getInstance(Host.app()).findMobileStudent("13900000008", id));
    }

    @Test
    public void editingAStudentKeepsTheFeeAndDatesNotRetyped() {
        Ui.register();
        StudentBean s = Coach.student("周九", "13900000009", 3);
        // The fee and both dates are saved with updateAll before the editor opens. Only the name
        // is retyped, and the checks show the other fields survive the save.
        s.setPay_status("学费3000/已收1500");
        s.setEnter_time("2026-03-01");
        s.setStage_finish_time("2026-06-01");
        StudentDao.getInstance(Host.app()).updateAll(s);
        int id = s.getCoach_id();
        // The studentId extra opens this existing student for editing.
        Activity edit = Robolectric.buildActivity(StudentCompileActivity.class,
                new Intent().putExtra("studentId", s.getStudent_id())).setup().get();
        ((EditText) edit.findViewById(R.id.et_stu_name)).setText("周九九");
        edit.findViewById(R.id.setting_head_right_btn).performClick();
        Host.run(3000);

        assertTrue(edit.isFinishing());
        StudentBean saved = StudentDao.getInstance(Host.app()).findById(s.getStudent_id(), id);
        assertEquals("周九九", saved.getName());
        assertEquals("学费3000/已收1500", saved.getPay_status());
        assertEquals("2026-03-01", saved.getEnter_time());
        assertEquals("2026-06-01", saved.getStage_finish_time());
    }

    @Test
    public void malformedMobileIsRefusedBeforeUpload() {
        UserInfo coach = Ui.register();
        Activity add = Robolectric.buildActivity(StudentCompileActivity.class,
                new Intent().putExtra("TYPE", "manuallyAdd").putExtra("pageIdx", 1)).setup().get();
        ((EditText) add.findViewById(R.id.et_stu_name)).setText("吴十");
        ((EditText) add.findViewById(R.id.et_stu_phone)).setText("1390000001");
        add.findViewById(R.id.setting_head_right_btn).performClick();
        Host.run(1000);
        assertEquals("手机号码格式不正确！", Ui.toast());
        assertTrue(StudentDao.getInstance(Host.app()).findAllStudent(Integer.parseInt(coach.getId())).isEmpty());
    }

    @Test
    public void passingMovesStudentToTheNextSubjectTab() {
        Ui.register();
        Coach.student("郑一", "13900000011", 0);
        Activity list = Robolectric.buildActivity(StudentActivity.class).setup().get();
        Host.run(200);
        ListView rows = (ListView) list.findViewById(R.id.lv_student);
        // row_btn2 moves the subject-0 student on to subject 1. The counters show 0 and 1, and the
        // now-empty list is hidden.
        rows.getChildAt(0).findViewById(R.id.row_btn2).performClick();
        Host.run(500);
        assertEquals("0", ((TextView) list.findViewById(R.id.tv_consult_number)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_one_number)).getText().toString());
        assertEquals(View.GONE, rows.getVisibility());
    }
}
