/*
 * Tests how messages are stored and listed. A message given to PushAgent.receive, or stored
 * directly with MsgDao.insertMsg, shows as a row of MessageListActivity with its title and
 * content. delete removes a row through the screen's context-menu handler. A further test checks
 * that opening the main screen logs the device's push registration id under the tag device_token
 * and that uploading it raises no error toast.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.dao.MsgDao;
import com.melsatec.roadexame.ui.activity.MessageListActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** Job 42: pushed messages are kept and listed. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /**
     * Calls onContextItemSelected directly with a menu item whose id is 1 and whose menu info
     * points at the given row, with position and id 0. The tests treat that item as delete. The
     * 1000 ms run lets the removal finish before callers count the adapter.
     */
    static void delete(Activity msgs, final View row) {
        msgs.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
        Host.run(1000);
    }

    @Test
    public void pushedMessageShowsInMyMessages() {
        Activity main = Coach.main();
        PushAgent.getInstance(Host.app()).receive("考试提醒", "明天上午科目三考试");
        Ui.register();
        Ui.tab(main, 3);
        Activity msgs = Ui.follow(main, R.id.ll_center_center);
        ListView list = (ListView) msgs.findViewById(R.id.light_list);
        // The adapter count is already 1 here, but the row views only exist after the run that
        // follows, which is why getChildAt comes later.
        assertEquals(1, list.getAdapter().getCount());
        Host.run(200);
        View row = list.getChildAt(0);
        assertEquals("考试提醒", ((TextView) row.findViewById(R.id.l_name)).getText().toString());
        assertEquals("明天上午科目三考试", ((TextView) row.findViewById(R.id.l_content)).getText().toString());
        delete(msgs, row);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void startHandsTheDevicesPushTokenToTheServer() {
        Ui.register();
        // Toasts raised by registration are counted first, so the final check compares only toasts
        // shown after the main screen opens.
        int shown = Ui.toasts().size();
        Coach.main();
        String token = UmengRegistrar.getRegistrationId(Host.app());
        // Ui.await polls for up to 10000 ms until a log entry with the device_token tag appears.
        assertTrue(Ui.await(() -> !ShadowLog.getLogsForTag("device_token").isEmpty(), 10000));
        assertEquals(token, ShadowLog.getLogsForTag("device_token").get(0).msg);
        Host.run(2000);
        // the upload was answered without an error toast
        assertEquals(Collections.emptyList(), Ui.toasts().subList(shown, Ui.toasts().size()));
    }

    @Test
    public void deletingAMessageRemovesThatOne() {
        MsgDao.getInstance(Host.app()).insertMsg("第一条", "通知一");
        MsgDao.getInstance(Host.app()).insertMsg("第二条", "通知二");
        Activity msgs = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        Host.run(200);
        ListView list = (ListView) msgs.findViewById(R.id.light_list);
        // Row 0 is the message inserted first. After deleting it, findAllMsgs holds only the
        // second one, whose getName gives 通知二.
        delete(msgs, list.getChildAt(0));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("通知二", MsgDao.getInstance(Host.app()).findAllMsgs().get(0).getName());
    }
}
