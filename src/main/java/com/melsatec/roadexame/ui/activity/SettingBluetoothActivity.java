/*
 * Lets the user scan for nearby Bluetooth devices whose device class equals OBD_DEVICE, pair with
 * one and record it as the bound OBD device. onCreate tries to switch Bluetooth on and wires the
 * views. onResume reads the version flag, then either shows the stored bound device or starts a
 * scan, registering mReceiver and the list adapter the first time it gets that far. Found devices
 * and bond-state changes arrive through mReceiver, which drops non-OBD devices and merges the rest
 * into lstDevices by address before refreshing the adapter. With version "N" a binding is saved
 * only through ConfigDao; otherwise it goes through bindObdDevice and BindBluetoothAsyncTask, and
 * binding_obd links a pairing started by a click to the bond broadcast that completes it.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.BluetoothDeviceListAdapter;
import com.melsatec.roadexame.asynctask.http.BindBluetoothAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.BluetoothUtils;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * OBD蓝牙设备设置
 */
public class SettingBluetoothActivity extends BaseActivity {

    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    // Member fields
    private BluetoothAdapter mBtAdapter;

    private TextView title;

    Button scanButton;

    private LinearLayout setting_head_left_btn;

    private LinearLayout no_device;

    private LinearLayout connected_bluetooth;

    //OBD设备
    public static final int OBD_DEVICE = 0x1F00;

    /**
     * Backing list shared with mBluetoothDeviceListAdapter; addDevice keeps entries unique by
     * address, and doDiscovery empties it at the start of each new scan.
     */
    List<BluetoothDevice> lstDevices = new ArrayList<BluetoothDevice>();
    /**
     * Also serves as the flag that onResume's one-time setup (list view, receiver registration,
     * mBtAdapter) has already run.
     */
    private BluetoothDeviceListAdapter mBluetoothDeviceListAdapter;


    /**
     * Newly discovered devices
     */
    private ListView newDevicesListView;

    private Button button_buy_obd;

    private ProgressBar right_progress;

    /**
     * Address of the device whose pairing request a click started successfully; the bond receiver
     * compares against it and clears it once the bond state is no longer BOND_BONDING.
     */
    private String binding_obd = null;

    /**
     * "N" means the bound address is read and written only through ConfigDao; any other value uses
     * the logged-in user and bindObdDevice. It is reloaded on every onResume, defaulting to "Y".
     */
    private String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tries to enable Bluetooth silently; only if enable() returns false does it show a toast,
        // open the system enable request and finish. finish() does not return from onCreate, so
        // the layout and initView below still run.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (!BluetoothAdapter.getDefaultAdapter().enable()) {
                UIHelper.ToastMessage(appContext, "请打开手机蓝牙功能", true);
                Intent TurnOnBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(TurnOnBtIntent);
                finish();
            }
        }

        // Window features must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_setting_bluetooth);
        // The result stays RESULT_CANCELED; nothing in this class sets another result.
        setResult(Activity.RESULT_CANCELED);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();


        version = ConfigDao.get("VERSION_TYPE", "Y");


        String bindedObd;

        if (version.equals("N")) {
            bindedObd = ConfigDao.get().get("obd_address");

        } else {

            // Without a logged-in user it opens the login screen and returns before the one-time
            // setup, so the receiver may not be registered yet; onDestroy allows for that.
            if (appContext.getLoginUser() == null) {
                startActivity(ActivityLogin.class);
                return;
            }

            bindedObd = appContext.getLoginUser().getBluetooth();
        }


        //如果蓝牙适配器等还没初始化，则初始化并监听蓝牙设备
        if (mBluetoothDeviceListAdapter == null) {
            // Runs once per activity instance, so the receiver is not registered twice across
            // repeated resumes.
            mBluetoothDeviceListAdapter = new BluetoothDeviceListAdapter(appContext, lstDevices);

            // Find and set up the ListView for newly discovered devices
            newDevicesListView = (ListView) findViewById(R.id.new_devices);
            newDevicesListView.setAdapter(mBluetoothDeviceListAdapter);
            newDevicesListView.setOnItemClickListener(mDeviceClickListener);


            // Register for broadcasts when a device is discovered
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothDevice.ACTION_FOUND);
            intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            registerReceiver(mReceiver, intent);


            // Get the local Bluetooth adapter
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        }


        // With a bound address, the stored name (default "OBDII") and the address are shown.
        // Otherwise a scan starts automatically, but only after setup has assigned mBtAdapter.
        if (!StringUtil.isEmpty(bindedObd)) {
            String bindedObdName = ConfigDao.get("obd_name", "OBDII");

            TextView bt_name = (TextView) findViewById(R.id.bt_name);
            TextView bt_address = (TextView) findViewById(R.id.bt_address);

            bt_name.setText(bindedObdName);
            bt_address.setText(bindedObd);
        } else {
            if (mBtAdapter != null) {
                doDiscovery();
            }
        }

    }

    private void initView() {
        title = (TextView) findViewById(R.id.setting_head_title);
        setting_head_left_btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
        no_device = (LinearLayout) findViewById(R.id.no_device);
        button_buy_obd = (Button) findViewById(R.id.button_buy_obd);
        connected_bluetooth = (LinearLayout) findViewById(R.id.connected_bluetooth);
        right_progress = (ProgressBar) findViewById(R.id.right_progress);
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
            }
        });

        setting_head_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button_buy_obd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BuyOBDActivity.class);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery is system-wide, so it is cancelled here so it does not keep running after the
        // screen is gone.
        if (mBtAdapter != null) {
            // Make sure we're not doing discovery anymore
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        try {
            // Wrapped in try because unregisterReceiver throws if registration never happened, for
            // example when onResume returned early to the login screen.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start or stop device discovery with the BluetoothAdapter
     */
    private void doDiscovery() {
        // Acts as a toggle: one call cancels a running scan, the next starts a new one. It relies
        // on mBtAdapter, the adapter and the list view having been set up in onResume.
        Trace.e("doDiscovery()");

        connected_bluetooth.setVisibility(View.GONE);

        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
            title.setText("可用OBD设备列表");
            scanButton.setText("重新搜索");
            right_progress.setVisibility(View.GONE);

        } else {
            // Remove all element from the list
            lstDevices.clear();
            // The list is cleared and pushed to the adapter before starting, so results from the
            // previous scan do not stay on screen.
            mBluetoothDeviceListAdapter.setDevice(lstDevices);

            // Request discover from BluetoothAdapter
            mBtAdapter.startDiscovery();

            no_device.setVisibility(View.GONE);
            newDevicesListView.setVisibility(View.VISIBLE);

            title.setText("正在搜索蓝牙设备...");
            scanButton.setText("停止搜索");
            right_progress.setVisibility(View.VISIBLE);

        }

    }


    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        // The BluetoothDevice for a row is taken from the tag of that row's bt_name view, not from
        // the list position.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Cancel discovery
            mBtAdapter.cancelDiscovery();

            //设备对象保存在bt_name的tag里,将其拿出来
            BluetoothDevice device = (BluetoothDevice) v.findViewById(R.id.bt_name).getTag();

            // Only devices whose class equals OBD_DEVICE are accepted; other devices get a toast
            // and nothing is saved.
            if (device.getBluetoothClass().getDeviceClass() != OBD_DEVICE) {
                UIHelper.ToastMessage(appContext, "非OBD设备,无法连接!");
                return;
            }

            // For an unpaired device it requests pairing with the fixed string "1234". A
            // successful request only records binding_obd and obd_address. The binding is
            // completed later in mReceiver when BOND_BONDED arrives for the same address.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {

                boolean result = BluetoothUtils.pair(device.getAddress(), "1234");
                if (result) {
                    Trace.e("配对" + device.getName() + "成功");
                    binding_obd = device.getAddress();
                    ConfigDao.get().saveConfig("obd_address", device.getAddress());
                } else {
                    Trace.e("配对" + device.getName() + "失败");
                    UIHelper.ToastMessage(appContext, "配对" + device.getName() + "失败");
                }

            } else if (version.equals("N")) {

                ConfigDao.get().saveConfig("obd_address", device.getAddress());
                ConfigDao.get().saveConfig("obd_name", device.getName());
                if (v != null) {
                    ((TextView) v.findViewById(R.id.bt_status)).setText("已绑定");
                    UIHelper.ToastMessage(appContext, "OBD设备绑定成功", true);
                }

            } else {
                // Already paired in the other version: the binding goes through bindObdDevice,
                // which updates this row's status on success.
                bindObdDevice(v, device.getName(), device.getAddress());
            }

            // Discovery was cancelled above, so the header, button text and spinner are reset to
            // the idle state here.
            title.setText("可用OBD设备列表");
            scanButton.setText("立即搜索");
            right_progress.setVisibility(View.GONE);

        }
    };


    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Handles every registered action; scan-mode and adapter-state changes only reach the log
        // line, because no branch below matches them.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Trace.e("BroadcastReceiver onReceive --> " + action);
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent

                Trace.e("发现蓝牙设备");

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Non-OBD devices are dropped, so lstDevices only ever holds OBD-class devices.
                if (device.getBluetoothClass().getDeviceClass() != OBD_DEVICE) {
                    return;
                }

                addDevice(device);
                mBluetoothDeviceListAdapter.setDevice(lstDevices);

                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Trace.e("设备扫描完成");

                // Checks the adapter count, which holds every OBD device merged so far, and
                // switches to the "no device" panel when it is zero.
                if (mBluetoothDeviceListAdapter.getCount() == 0) {
                    UIHelper.ToastMessage(appContext, "未发现蓝牙设备");
                    no_device.setVisibility(View.VISIBLE);
                    newDevicesListView.setVisibility(View.GONE);
                    connected_bluetooth.setVisibility(View.GONE);
                }

                title.setText("可用OBD设备列表");
                scanButton.setText("重新搜索");
                right_progress.setVisibility(View.GONE);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                Trace.e("监听到设备改动");
                // Bond changes from anywhere, not only from this screen, arrive here.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device.getBluetoothClass().getDeviceClass() != OBD_DEVICE) {
                    return;
                }

                String bindedAddress;

                if (version.equals("N")) {
                    bindedAddress = ConfigDao.get().get("obd_address");
                } else {

                    if (appContext.getLoginUser() == null) {
                        startActivity(ActivityLogin.class);
                        return;
                    }

                    bindedAddress = appContext.getLoginUser().getBluetooth();
                }

                // 如果是绑定的旧设备，并且当前状态已经解绑，则发送服务器解绑
                if (!StringUtil.isEmpty(bindedAddress) && bindedAddress.equalsIgnoreCase(device.getAddress()) && device.getBondState() == BluetoothDevice.BOND_NONE) {
                    bindObdDevice(null, "", "");
                }

                // 如果新设备跟上次发出绑定的一样，并且已绑定
                if (binding_obd != null && binding_obd.equalsIgnoreCase(device.getAddress()) && device.getBondState() == BluetoothDevice.BOND_BONDED) {

                    if (version.equals("N")) {
                        ConfigDao.get().saveConfig("obd_address", device.getAddress());
                        ConfigDao.get().saveConfig("obd_name", device.getName());
                    } else {
                        bindObdDevice(null, device.getName(), device.getAddress());
                    }
                }

                // The device is merged into the list even when it came from a bond change rather
                // than a scan.
                addDevice(device);
                mBluetoothDeviceListAdapter.setDevice(lstDevices);

                // 执行完毕后重置
                if (device.getBondState() != BluetoothDevice.BOND_BONDING) {
                    binding_obd = null;
                }
            }
        }
    };

    /**
     * Submits an async bind task for obdAddr and reacts to its callbacks by showing or hiding the
     * loading dialog. On success it saves the returned user, stores obd_address from that user
     * rather than from obdAddr, and stores obd_name from the argument. A null v skips the row
     * update and toast.
     */
    private void bindObdDevice(final View v, final String obdName, final String obdAddr) {

        BindBluetoothAsyncTask bindTask = new BindBluetoothAsyncTask(appContext, obdAddr);

        bindTask.setOnStatusChangeListener(new BindBluetoothAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String name) {
                showLoadingDialog(name);
            }

            @Override
            public void onError(String message) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, message, true);
            }

            @Override
            public void onSuccessful(UserInfo user) {
                dismissLoadingDialog();
                appContext.saveUserInfo(user, true);

                ConfigDao.get().saveConfig("obd_address", user.getBluetooth());
                ConfigDao.get().saveConfig("obd_name", obdName);

                if (v != null) {
                    ((TextView) v.findViewById(R.id.bt_status)).setText("已绑定");
                    UIHelper.ToastMessage(appContext, "OBD设备绑定成功", true);
                }

            }
        });

        bindTask.submit();
    }

    /**
     * Linear search by exact, case-sensitive address, whereas the bond receiver compares addresses
     * ignoring case; a device is appended only when no entry matches.
     */
    private void addDevice(BluetoothDevice device) {

        boolean find = false;
        for (BluetoothDevice dev : lstDevices) {
            if (dev.getAddress().equals(device.getAddress())) {
                find = true;
                break;
            }
        }

        // If new device
        if (!find) {
            lstDevices.add(device);
        }
    }

}
