package com.melsatec.roadexame.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.ui.activity.EarnCoinsActivity;
import com.melsatec.roadexame.ui.activity.Kemu3AutoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Job 21: auto-play of a route's prompts while driving, with judging, score and the coin gate. */
@RunWith(RobolectricTestRunner.class)
public class AutoPlayTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /** The screen Guard5 opens for a route, with the light exam switched off and started. */
    private Activity start(int road) {
        Activity a = Host.open(new Intent(Host.app(), Kemu3AutoActivity.class).putExtra("roadmap", road).putExtra("user_id", Drive.uid()));
        ((CompoundButton) a.findViewById(R.id.light_isMNDG)).setChecked(false);
        a.findViewById(R.id.btn_start_play).performClick();
        Host.run(500);
        return a;
    }

    /** Each point's command is spoken as the car reaches it, the school zone's speed rule deducts, the run ends at the pull-over. */
    @Test
    public void routeIsSpokenJudgedAndScored() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Ui.register();
        int road = Drive.route("东门线", 9, 6); // 通过学校区域 (max 30 km/h for 100 m), 靠边停车
        Activity a = start(road);
        Drive.drive(0, 360, 14f); // 50 km/h all the way
        Drive.drive(360, 360, 0f);
        Host.run(3000);

        List<String> said = Ui.spoken();
        int school = said.indexOf("前方通过学校区域."), stop = said.indexOf("请靠边停车.");
        assertTrue(said.toString(), school > 0 && stop > school);
        // the school zone's speed rule (the default one for this command) deducted its item once
        KoufenItemBean item = JudgDao.getInstance(Host.app()).findJudgByCmdId(9, Drive.uid()).get(0).getKoufenItemBean();
        assertTrue(said.toString(), said.subList(school, stop).contains(item.getContent() + "."));
        assertEquals("目前得分:" + (100 - item.getScore()) + "分", Ui.text(a, R.id.result_score));
        ViewGroup row = (ViewGroup) ((ListView) a.findViewById(R.id.roadmap_list)).getChildAt(0);
        assertEquals("· " + item.getContent(), ((TextView) ((ViewGroup) row.findViewById(R.id.command_koufen)).getChildAt(0)).getText().toString());
        // stopped at the pull-over point: the result is spoken and the run is over
        assertTrue(said.toString(), said.subList(stop, said.size()).contains("您的扣分项是."));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_start_play).getVisibility());
        assertEquals(9, Ui.serverUser().getCoin()); // 10 from registering, 1 for the run
    }

    /** The licence gate: no paid offline period, so the run costs a coin; with none left the user is sent to earn some. */
    @Test
    public void userWithoutCoinsIsSentToEarnCoins() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Drive.registerBroke();
        Activity a = start(Drive.route("东门线", 2, 6));
        Drive.drive(0, 200, 10f);

        assertFalse(Ui.spoken().contains("请起步."));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_start_play).getVisibility());
        AlertDialog coin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("金币不足", ((TextView) coin.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
        coin.findViewById(R.id.dialog_generic_btn_button2).performClick();
        assertEquals(EarnCoinsActivity.class.getName(), Host.runUntilStarted(2000).getComponent().getClassName());
        assertEquals(0, Ui.serverUser().getCoin());
    }

    /** Without a login or without a network the gate stops the run before any prompt. */
    @Test
    public void gateStopsRunWithoutLoginOrNetwork() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        String name = Ui.register().getUsername(); // the route is this account's, logged out
        Host.app().logout();
        Activity a = start(Drive.route("东门线", 2, 6));
        Drive.drive(0, 200, 10f);
        assertTrue(Ui.toasts().toString(), Ui.toasts().contains("未登陆,请先登陆!"));
        assertFalse(Ui.spoken().contains("请起步."));

        Ui.login(name);
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.btn_start_play).performClick();
        Drive.drive(0, 200, 10f);
        assertTrue(Ui.toasts().toString(), Ui.toasts().contains("未申请离线使用，请连接网络！"));
        assertFalse(Ui.spoken().contains("请起步."));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_start_play).getVisibility());
        assertEquals("Y", ConfigDao.get("VERSION_TYPE"));
    }
}
