package com.melsatec.roadexame.drive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.asynctask.http.TransferCoinsAsyncTask;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.RoadMapDao;

/** Routes and drives along them for the driving jobs. */
final class Drive {
    /** Where the test routes start; they run north from here. */
    static final double LAT = 39.9000, LNG = 116.3975;

    private Drive() {
    }

    /** Saves a route of built-in commands (ex_all_cmd ids), a point every 200 m north from 100 m past LAT. */
    static int route(String lineName, int... cmdIds) {
        Line line = new Line();
        line.setLineName(lineName);
        line.setStatus(1);
        line.setUid(uid());
        RoadMapDao.get(Host.app()).saveLine(line);
        int id = RoadMapDao.get(Host.app()).findAllLines().get(0).get_id();
        for (int i = 0; i < cmdIds.length; i++) {
            LocRecord r = new LocRecord();
            r.setLatitude(LAT + (100 + 200 * i) / 111195.0);
            r.setLongitude(LNG);
            r.setCmdId(cmdIds[i]);
            r.setRoadMapId(String.valueOf(id));
            r.setUid(uid());
            RoadMapDao.get(Host.app()).save(r);
        }
        return id;
    }

    /** The user whose data the app shows: the logged-in one, or 0 before any login. */
    static int uid() {
        return Integer.parseInt(ConfigDao.get("USER_ID", "0"));
    }

    /** Drives north from {@code from} to {@code to} metres past LAT, a fix every 20 m (speed in m/s). */
    static void drive(int from, int to, float speed) {
        for (int m = from; m <= to; m += 20) {
            Host.fix(LAT + m / 111195.0, LNG, speed);
            Host.run(400);
        }
    }

    static void pick(PopupWindow p, int list, int position) {
        ListView l = (ListView) p.getContentView().findViewById(list);
        shadowOf(l).populateItems();
        shadowOf(l).performItemClick(position);
        Host.run(200);
    }

    /** On a rule list of 评判设置 the user adds a rule: its value, item {@code item} of the first deduction category, 保存 (saved), then command row {@code cmd}; the item's text. */
    static String rule(Activity list, String value, int item, int cmd) {
        Activity detail = Ui.follow(list, R.id.setting_head_right_btn);
        Ui.type(detail, R.id.edt_value, value);
        detail.findViewById(R.id.edt_koufen).performClick();
        PopupWindow items = shadowOf(Host.app()).getLatestPopupWindow();
        pick(items, R.id.koufen_category_list, 0);
        pick(items, R.id.koufen_item_list, item);
        detail.findViewById(R.id.setting_head_right_btn).performClick();
        assertEquals("保存成功!", Ui.toast());
        detail.findViewById(R.id.ll_add_cmd).performClick();
        PopupWindow cmds = shadowOf(Host.app()).getLatestPopupWindow();
        pick(cmds, R.id.auto_judg_list, cmd);
        cmds.getContentView().findViewById(R.id.dialog_generic_btn_button2).performClick();
        return Ui.text(detail, R.id.edt_koufen);
    }

    /** A new account that gave its 10 starting coins to a friend's account: it has none left. */
    static void registerBroke() {
        String friend = Ui.register().getUsername();
        Ui.register();
        Ui.answer(new TransferCoinsAsyncTask(Host.app(), friend, 10));
    }
}
