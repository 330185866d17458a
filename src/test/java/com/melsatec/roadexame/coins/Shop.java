package com.melsatec.roadexame.coins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.CitySelectActivity;

import org.robolectric.shadows.ShadowLog;

/** Shared steps of the coin, purchase and coach-business tests. */
final class Shop {
    private Shop() {
    }

    /** Clicks a view of the popup window the app showed last. */
    static void popupClick(int id) {
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** What the share stand-in was asked to share, one line per share. */
    static String shares() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("SHARE")) {
            sb.append(i.msg).append('\n');
        }
        return sb.toString();
    }

    /** Picks the user's city on the city screen (row 11 is 长沙, Baidu code 158). */
    static void city(int row) {
        Activity c = Ui.open(CitySelectActivity.class);
        Ui.tapRow((ListView) c.findViewById(R.id.pick_list), row);
        Host.run(1500);
    }

    /** Fills the card editor's required fields, the school picked on the school screen. */
    static void fillCard(Activity edit, String name) {
        Ui.type(edit, R.id.et_coach_name, name);
        Ui.type(edit, R.id.et_coach_phone, "13800138000");
        Ui.type(edit, R.id.et_tech_age, "8");
        Activity school = Ui.follow(edit, R.id.rl_school);
        Host.run(1500);
        Ui.tapRow((ListView) school.findViewById(R.id.pick_list), 0);
        Ui.handBack(school, edit);
    }
}
