package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;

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
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** Job 42: pushed messages are kept and listed. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    static void push(String title, String text) {
        UmengMessageHandler handler = ReflectionHelpers.getField(PushAgent.getInstance(Host.app()), "messageHandler");
        UMessage msg = new UMessage();
        msg.title = title;
        msg.text = text;
        handler.getNotification(Host.app(), msg);
    }

    @Test
    public void pushedMessageShowsInMyMessages() {
        Activity main = Coach.main();
        push("考试提醒", "明天上午科目三考试");
        Ui.register();
        Ui.tab(main, 3);
        Activity msgs = Ui.follow(main, R.id.ll_center_center);
        ListView list = (ListView) msgs.findViewById(R.id.light_list);
        assertEquals(1, list.getAdapter().getCount());
        Host.run(200);
        View row = list.getChildAt(0);
        assertEquals("考试提醒", ((TextView) row.findViewById(R.id.l_name)).getText().toString());
        assertEquals("明天上午科目三考试", ((TextView) row.findViewById(R.id.l_content)).getText().toString());
    }

    @Test
    public void deletingAMessageRemovesThatOne() {
        MsgDao.getInstance(Host.app()).insertMsg("第一条", "通知一");
        MsgDao.getInstance(Host.app()).insertMsg("第二条", "通知二");
        Activity msgs = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        Host.run(200);
        ListView list = (ListView) msgs.findViewById(R.id.light_list);
        final View row = list.getChildAt(0);
        msgs.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
        Host.run(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("通知二", MsgDao.getInstance(Host.app()).findAllMsgs().get(0).getName());
    }
}
