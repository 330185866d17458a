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
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.CarInfoColectorActivity;
import com.melsatec.roadexame.ui.activity.SettingActivity;
import com.melsatec.roadexame.ui.activity.SettingBluetoothActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import elm327.Elm327;

/** Job 26: pairing the OBD Bluetooth adapter to the account, then learning the gear ratios from its live data. */
@RunWith(RobolectricTestRunner.class)
public class ObdTest {
    private static final String OBD = "00:1D:A5:68:98:8B";

    @After
    public void wipe() {
        Host.wipeData();
    }

    /** The phone's Bluetooth: a scan finds the OBD adapter, and a pairing request is accepted. */
    private static BluetoothDevice found() {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OBD);
        shadowOf(d).setName("OBDII");
        shadowOf(d).setBluetoothClass(new BluetoothClass(SettingBluetoothActivity.OBD_DEVICE));
        shadowOf(d).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(d).setCreatedBond(true);
        Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        Host.run(300);
        return d;
    }

    @Test
    public void obdIsBoundToTheAccountAndFifthGearIsLearned() throws Exception {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Ui.register();
        Activity settings = Host.open(new Intent(Host.app(), SettingActivity.class));
        settings.findViewById(R.id.setting_obd).performClick();
        Activity bt = Ui.opened(SettingBluetoothActivity.class);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice d = found();
        ListView devices = (ListView) bt.findViewById(R.id.new_devices);
        shadowOf(devices).populateItems();
        shadowOf(devices).performItemClick(0);
        Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        Host.run(2000);
        assertEquals(OBD, ConfigDao.get("obd_address"));
        assertEquals(OBD, Host.app().getLoginUser().getBluetooth());
        assertEquals(OBD, Ui.serverUser().getBluetooth());

        // the adapter in the car's OBD socket, on the Bluetooth socket the phone gives the app
        BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OBD)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Elm327 car = new Elm327(shadowOf(link).getOutputStreamSink(), shadowOf(link).getInputStreamFeeder());
        car.speed = 60;
        car.rpm = 1560;
        car.start();
        settings.findViewById(R.id.ll_car_speed).performClick();
        Activity learn = Ui.opened(CarInfoColectorActivity.class);
        for (int i = 0; i < 50 && Ui.text(learn, R.id.tv_rpm).equals("0.0"); i++) {
            Host.run(100);
        }
        learn.findViewById(R.id.btn_shift5).performClick();
        for (int i = 0; i < 300 && !Ui.spoken().contains("5挡学习过程已经完成."); i++) {
            car.rpm = 1560 + 20 * (i % 5); // 1560..1640 rpm at 60 km/h: ratios 26.0 .. 27.3
            Host.run(100);
        }
        Config fifth = ConfigDao.getConfig("shift5");
        float low = Float.parseFloat(fifth.getValue1()), high = Float.parseFloat(fifth.getValue2());
        assertEquals(26.0f, low, 0.01f); // lowest rpm / speed seen
        assertTrue(high + "", high > low && high <= 1640 / 60f + 0.01f);
        assertEquals(high, Float.parseFloat(Ui.text(learn, R.id.gears_five_2)), 0.01f); // shown for editing
    }
}
