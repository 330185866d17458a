package com.melsatec.roadexame.drive;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.ui.activity.Kemu3AutoActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastLog.class)
public class ExploreTest {
    @After public void wipe() { Host.wipeData(); }

    @Test public void explore() {
        Drive.services();
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Drive.register();
        Drive.route("东门线", 2, 9, 6);
        Activity a = Host.open(new Intent(Host.app(), Kemu3AutoActivity.class));
        Host.run(500);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        ListView lv = (ListView) d.findViewById(R.id.single_select_list);
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(0);
        d.findViewById(R.id.dialog_generic_btn_button_right).performClick();
        Host.run(1000);
        ((CompoundButton) a.findViewById(R.id.light_isMNDG)).setChecked(false);
        a.findViewById(R.id.btn_start_play).performClick();
        Host.run(500);
        Drive.drive(0, 120, 10f);
        // quick command button
        android.view.ViewGroup q = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.quick_buttons)).getChildAt(0);
        q.getChildAt(10).performClick();
        Host.run(500);
        // manual deduction from drawer: common items
        a.findViewById(R.id.btn_koufen_common).performClick();
        Host.run(300);
        ListView items = (ListView) a.findViewById(R.id.koufen_item_list);
        shadowOf(items).populateItems();
        System.out.println("ITEMS " + items.getAdapter().getCount());
        ListView cats = (ListView) a.findViewById(R.id.koufen_category_list);
        shadowOf(cats).populateItems();
        shadowOf(cats).performItemClick(0);
        Host.run(300);
        shadowOf(items).populateItems();
        shadowOf(items).performItemClick(6);
        Host.run(1000);
        System.out.println("SCORE " + Drive.text(a, R.id.result_score) + " " + Drive.spoken() + " " + Drive.toasts());
        a.findViewById(R.id.btn_stop_play).performClick();
        Host.run(1000);
        System.out.println(Host.describe(a).replaceAll("(?s)HorizontalListView.*?LinearLayout #\\n", ""));
    }
}
