/*
 * Tests the mass-SMS screen from the coach's side. Students are stored for the registered coach
 * through Coach.student, then ticked in MassSMSActivity. The next button then hands the phone's
 * SMS app a SENDTO intent whose smsto URI joins the ticked numbers with semicolons, in the order
 * the students were added. wipe runs after every test, so students from one test never show up in
 * another.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.MassSMSActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 38: one SMS to several students, written in the phone's SMS app. */
@RunWith(RobolectricTestRunner.class)
public class MassSmsTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void coachTicksAllStudentsAndSmsAppGetsTheirNumbers() {
        Activity main = Coach.main();
        Ui.register();
        Coach.student("王五", "13800000005", 1);
        Coach.student("赵六", "13800000006", 3);
        Ui.tab(main, 1);
        Activity sms = Ui.follow(main, R.id.rl_messaging);
        // Both students' numbers reach the URI once mobile_confirm has been clicked ahead of
        // sms_next.
        sms.findViewById(R.id.mobile_confirm).performClick();
        sms.findViewById(R.id.sms_next).performClick();
        Intent app = Host.runUntilStarted(2000);
        assertEquals(Intent.ACTION_SENDTO, app.getAction());
        // Example: 13800000005 and 13800000006 become smsto:13800000005;13800000006, with no
        // separator after the last number.
        assertEquals("smsto:13800000005;13800000006", app.getData().toString());
    }

    @Test
    public void untickingAStudentDropsOnlyTheirNumber() {
        Ui.register();
        Coach.student("甲", "13800000021", 0);
        Coach.student("乙", "13800000022", 1);
        Coach.student("丙", "13800000023", 2);
        Activity sms = Robolectric.buildActivity(MassSMSActivity.class).setup().get();
        // The wait lets the list lay out its rows, so getChildAt returns row views rather than
        // null.
        Host.run(200);
        ListView rows = (ListView) sms.findViewById(R.id.lv_subject1);
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(i).findViewById(R.id.row_check).performClick();
        }
        // All three rows are ticked, then the middle row is clicked again to untick it. Only
        // 13800000021 and 13800000023 are left to send.
        rows.getChildAt(1).findViewById(R.id.row_check).performClick();
        Host.run(100);
        sms.findViewById(R.id.sms_next).performClick();
        assertEquals("smsto:13800000021;13800000023", shadowOf(Host.app()).getNextStartedActivity().getData().toString());
    }

    @Test
    public void withoutStudentsThereIsNothingToSend() {
        Ui.register();
        Activity sms = Robolectric.buildActivity(MassSMSActivity.class).setup().get();
        assertEquals(View.VISIBLE, sms.findViewById(R.id.ll_student).getVisibility());
        // With no students, ll_student stays visible and the next button is gone, so no SMS intent
        // can be started.
        assertEquals(View.GONE, sms.findViewById(R.id.sms_next).getVisibility());
    }
}
