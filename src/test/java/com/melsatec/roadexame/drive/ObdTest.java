/*
 * Robolectric tests of the OBD adapter. A scan on the emulated Bluetooth finds the adapter, and
 * the Bluetooth settings screen pairs it. Its address must then reach the local config, the
 * logged-in user and the server's copy of the user. An Elm327 emulator answers the app over the
 * shadow socket's streams with whatever speed and rpm the test sets, which drives gear learning
 * and the engine-speed deduction rules on a judged drive. Within a test, found, pair and car run
 * in that order, since pairing needs the scanned device and the emulator works on a socket to the
 * same address.
 */
package com.melsatec.roadexame.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.CarInfoColectorActivity;
import com.melsatec.roadexame.ui.activity.Kemu3AutoActivity;
import com.melsatec.roadexame.ui.activity.SettingActivity;
import com.melsatec.roadexame.ui.activity.SettingBluetoothActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import elm327.Elm327;

/** Job 26: pairing the OBD Bluetooth adapter to the account, then learning the gear ratios from its live data. */
@RunWith(RobolectricTestRunner.class)
public class ObdTest {
    /**
     * Address given to the scanned device and to the socket, and compared as text against every
     * stored address.
     */
    private static final String OBD = "00:1D:A5:68:98:8B";

    @After
    public void wipe() {
        // Runs after each test, so the next test starts from Host.wipeData's reset and not from
        // this test's pairing and account.
        Host.wipeData();
    }

    /** The phone's Bluetooth: a scan finds the OBD adapter, and a pairing request is accepted. */
    private static BluetoothDevice found() {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OBD);
        // Name and class are set before the broadcast so they are in place whenever the screen
        // reads the device. The class is SettingBluetoothActivity's own OBD_DEVICE constant.
        shadowOf(d).setName("OBDII");
        shadowOf(d).setBluetoothClass(new BluetoothClass(SettingBluetoothActivity.OBD_DEVICE));
        // Starts unbonded. setCreatedBond(true) makes the shadow report success when the app calls
        // createBond.
        shadowOf(d).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(d).setCreatedBond(true);
        // ACTION_FOUND with the device extra is what a real scan delivers, and 300 ms of run time
        // lets the broadcast reach registered receivers.
        Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        Host.run(300);
        return d;
    }

    /** In 设置 the user pairs the adapter the scan found. */
    private static Activity pair() {
        Activity settings = Host.open(new Intent(Host.app(), SettingActivity.class));
        settings.findViewById(R.id.setting_obd).performClick();
        // The OBD entry must open the Bluetooth screen, and that screen must have started
        // discovery before any device is reported.
        Activity bt = Ui.opened(SettingBluetoothActivity.class);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice d = found();
        ListView devices = (ListView) bt.findViewById(R.id.new_devices);
        // populateItems makes the ListView build its rows; without it performItemClick(0) has no
        // child to click. Row 0 is the device just found.
        shadowOf(devices).populateItems();
        shadowOf(devices).performItemClick(0);
        // Reports the bond change, then allows 2000 ms for the address to be stored and sent to
        // the server, which the callers check.
        Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        Host.run(2000);
        return settings;
    }

    /** The adapter in the car's OBD socket, on the Bluetooth socket the phone gives the app. */
    private static Elm327 car() throws Exception {
        BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OBD)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The emulator reads what the app writes to the socket's output and feeds its replies into
        // the socket's input.
        return new Elm327(shadowOf(link).getOutputStreamSink(), shadowOf(link).getInputStreamFeeder());
    }

    @Test
    public void obdIsBoundToTheAccountAndFifthGearIsLearned() throws Exception {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Ui.register();
        Activity settings = pair();
        // The address must land in three places: the obd_address config key, the in-memory login
        // user and the server's user record.
        assertEquals(OBD, ConfigDao.get("obd_address"));
        assertEquals(OBD, Host.app().getLoginUser().getBluetooth());
        assertEquals(OBD, Ui.serverUser().getBluetooth());

        Elm327 car = car();
        car.speed = 60;
        car.rpm = 1560;
        // Speed and rpm are set before start, so the first replies already carry 60 km/h and 1560
        // rpm.
        car.start();
        settings.findViewById(R.id.ll_car_speed).performClick();
        Activity learn = Ui.opened(CarInfoColectorActivity.class);
        // Waits up to 50 × 100 ms for the rpm view to leave 0.0, that is, for live data to arrive
        // before learning starts.
        for (int i = 0; i < 50 && Ui.text(learn, R.id.tv_rpm).equals("0.0"); i++) {
            Host.run(100);
        }
        learn.findViewById(R.id.btn_shift5).performClick();
        // Runs up to 300 × 100 ms until the completion phrase is spoken. Because rpm cycles on i %
        // 5, the values 1560, 1580, 1600, 1620 and 1640 give ratios 26.0, 26.33, 26.67, 27.0 and
        // 27.33.
        for (int i = 0; i < 300 && !Ui.spoken().contains("5挡学习过程已经完成."); i++) {
            car.rpm = 1560 + 20 * (i % 5); // 1560..1640 rpm at 60 km/h: ratios 26.0 .. 27.3
            Host.run(100);
        }
        Config fifth = ConfigDao.getConfig("shift5");
        // value1 holds the lowest ratio learned and value2 the highest.
        float low = Float.parseFloat(fifth.getValue1()), high = Float.parseFloat(fifth.getValue2());
        assertEquals(26.0f, low, 0.01f); // lowest rpm / speed seen
        // high must exceed low and stay within 1640 / 60 ≈ 27.333 plus 0.01, the largest ratio the
        // emulator produces. The message shows the value on failure.
        assertTrue(high + "", high > low && high <= 1640 / 60f + 0.01f);
        assertEquals(high, Float.parseFloat(Ui.text(learn, R.id.gears_five_2)), 0.01f); // shown for editing
    }

    /** The phone reports the pairing as under way before it is done, as Android does; the adapter is still bound. */
    @Test
    public void pairingReportedInTwoStepsBindsTheAdapter() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Ui.register();
        Host.open(new Intent(Host.app(), SettingActivity.class)).findViewById(R.id.setting_obd).performClick();
        Activity bt = Ui.opened(SettingBluetoothActivity.class);
        BluetoothDevice d = found();
        ListView devices = (ListView) bt.findViewById(R.id.new_devices);
        shadowOf(devices).populateItems();
        shadowOf(devices).performItemClick(0);
        for (int state : new int[] {BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED}) {
            // BONDING is reported first and BONDED second, each as its own broadcast followed by a
            // second of run time.
            shadowOf(d).setBondState(state);
            Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
            Host.run(1000);
        }
        // Only the end state is checked: the server must hold the address once BONDED has been
        // reported.
        assertEquals(OBD, Ui.serverUser().getBluetooth());
    }

    /** Engine-speed rules on 会车 judge the rpm the adapter reports on a drive: over 3000 and a stall under 1000 deduct their items, 2500 neither. */
    @Test
    public void engineSpeedRulesDeductOnTheDrive() throws Exception {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Activity judging = Ui.follow(Host.open(new Intent(Host.app(), SettingActivity.class)), R.id.global_sub_setting);
        // Both rule texts are kept so they can be found later among the deducted items and the
        // spoken phrases.
        String over = Drive.rule(Ui.follow(judging, R.id.ll_max_rpm), "3000", 1, 10); // on 会车
        String under = Drive.rule(Ui.follow(judging, R.id.ll_min_rpm), "1000", 0, 10);
        Ui.register();
        pair();
        Elm327 car = car();
        car.speed = 50;
        car.rpm = 2500;
        car.start();
        Ui.markSpoken();
        int road = Drive.route("会车线", 11, 11, 11, 6);
        Activity a = Host.open(new Intent(Host.app(), Kemu3AutoActivity.class).putExtra("roadmap", road).putExtra("user_id", Drive.uid()));
        ((CompoundButton) a.findViewById(R.id.light_isMNDG)).setChecked(false);
        a.findViewById(R.id.btn_start_play).performClick();
        // The drive must first see the emulator's 2500 rpm, within 5 s, so the rpm changes below
        // come after that baseline.
        assertTrue(Ui.await(() -> Host.app().car.curObdData.getEngineSpeed() == 2500, 5000));
        for (int m = 0; m <= 620; m += 20) { // points at 100, 300 and 500 m: 3500 rpm past the second, a stall 800 -> 0 past the third
            // Per 20 m step, rpm is 3500 at 360–420 m (past the second point), 800 at 560–580 m
            // and 0 at 600–620 m (past the third), and 2500 everywhere else, between both limits.
            car.rpm = m > 340 && m < 440 ? 3500 : m > 580 ? 0 : m > 540 ? 800 : 2500;
            // Dividing by 111195.0 turns the metres in m into degrees of latitude, so each step
            // moves the fix 20 m north.
            Host.fix(Drive.LAT + m / 111195.0, Drive.LNG, 14f);
            Host.run(400);
        }
        // Gives the last point's judgment and speech time to finish after the final fix.
        Host.run(1500);

        for (int p = 0; p < 3; p++) { // 会车's own slow-down rule may deduct too
            // The message is the row's item list. The over-rpm item must appear under point 1
            // alone and the stall item under point 2 alone; other items may appear as well.
            assertEquals(deducted(a, p), p == 1, deducted(a, p).contains(over));
            assertEquals(deducted(a, p), p == 2, deducted(a, p).contains(under));
        }
        // Each rule's text must also have been spoken with a full stop after it.
        assertTrue(Ui.spoken().toString(), Ui.spoken().contains(over + ".") && Ui.spoken().contains(under + "."));
    }

    /** The deduction items the auto-play screen lists under a route point. */
    private static String deducted(Activity a, int point) {
        ListView rows = (ListView) a.findViewById(R.id.roadmap_list);
        // Lays out the list so its rows exist as children. getChildAt counts only laid-out rows,
        // so point must be one of them.
        Ui.lay(rows);
        ViewGroup k = (ViewGroup) rows.getChildAt(point).findViewById(R.id.command_koufen);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < k.getChildCount(); i++) {
            items.add(((TextView) k.getChildAt(i)).getText().toString());
        }
        // Returns the list's toString, such as [a, b], which the caller searches with contains.
        return items.toString();
    }
}
