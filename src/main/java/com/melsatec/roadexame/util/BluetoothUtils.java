/*
 * Pairs with a Bluetooth device by address through the default adapter, setting the PIN before
 * starting the bond.
 */
package com.melsatec.roadexame.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtils {

    /** 用pin码与address的设备配对，返回配对请求是否已发出 */
    public static boolean pair(String address, String pin) {
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            device.setPin(pin.getBytes("UTF-8"));
            return device.createBond();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
