/*
 * Step of a guided setup sequence that checks the car's OBD Bluetooth device before moving on to
 * ActivityAutoplayGuard4. onResume finds the bound device address, shows its name and address,
 * then creates an ObdService once and starts it. The service reports back through obdListener,
 * which updates the status, the live readings and the state of the next button. The service is
 * stopped in onPause and onDestroy and started again on every resume. The text in resolve_method
 * also serves as state: its click handler picks an action from whichever message it currently
 * shows.
 */
package com.melsatec.roadexame.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.obd.ObdConnection;
import com.melsatec.roadexame.obd.ObdService;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.ViewUtils;

public class ActivityAutoplayGuard3 extends BaseActivity {

    private Button btn_skip;
    Button btn_next;
    TextView problem;
    TextView resolve_method;
    LinearLayout resolve_method_layout;
    LinearLayout obd_info;
    TextView obd_connect_status;
    TextView obd_engine_speed;
    TextView obd_car_speed;
    TextView obd_engine_load;

    private LinearLayout setting_head_right_btn;

    /**
     * On connect, the listener hides the resolve layout and enables the next button. On error, it
     * shows a retry message and disables the button. Speed, rpm and load values are written
     * straight into their text views.
     */
    private ObdConnection.OnReciveObdInfo obdListener = new ObdConnection.OnReciveObdInfo() {

        @Override
        public void onException(Exception errorMessage) {
        }

        @Override
        public void onReceiveSpeed(int speed) {
            Log.d("autoplay", "当前车速是 " + speed);
            obd_car_speed.setText(speed + " 公里/小时");
        }

        @Override
        public void onReceiveEngineRpm(int rpm) {
            Log.d("autoplay", "当前转速是 " + rpm);
            obd_engine_speed.setText(rpm + " 转/分钟");
        }

        @Override
        public void onConnected() {
            dismissLoadingDialog();
            XunfeiTts.get(appContext).play("OBD设备连接成功");
            problem.setText("OBD设备运行正常");
            obd_connect_status.setText("连接正常");
            obd_info.setVisibility(View.VISIBLE);
            resolve_method_layout.setVisibility(View.GONE);
            btn_next.setEnabled(true);
            ViewUtils.startFlick(btn_next);
        }

        @Override
        public void onWarning(String warningMessage) {
            dismissLoadingDialog();
            // Only this callback wraps its toast in runOnUiThread, so the toast is posted to the
            // main thread.
            runOnUiThread(() ->
                    UIHelper.ToastMessage(appContext, "OBD数据(" + warningMessage + ")"));
        }

        @Override
        public void onError(String errorMessage) {
            dismissLoadingDialog();
            problem.setText("OBD设备初始化失败.");
            obd_connect_status.setText("连接失败");
            resolve_method_layout.setVisibility(View.VISIBLE);
            // This message contains the connection-failed phrase that the resolve_method click
            // handler looks for, so tapping the text starts a reconnect.
            resolve_method.setText("解决方法:OBD设备连接失败(" + errorMessage + "),请检查车载OBD头是否正常插入并开启,请检查后重新搜索设备."
                    + "请点击这里重新搜索.");
            btn_next.setEnabled(false);
            ViewUtils.stopFlick(btn_next);
            UIHelper.ToastMessage(appContext, "OBD设备连接失败," +
                    "请检查车载OBD头是否正常插入并开启,请检查后重新搜索设备.", true);
        }

        @Override
        public void onReceiveEngineLoad(float load) {
            // The load is a fraction multiplied by 100, so 0.5 is shown as "50.0%", using Java's
            // float-to-string format.
            obd_engine_load.setText(load * 100 + "%");
        }

        @Override
        public void onReceiveThrottlePosition(float load) {

        }
    };

    private ObdService obdService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoplay_guard_3);

        LinearLayout setting_head_left_btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
        setting_head_left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // initView must run before initAction, because initAction attaches listeners to the views
        // that initView looks up.
        initView();
        initAction();

        // If Bluetooth is off, enable() is tried first without asking the user. Only when that
        // call returns false is the system enable request opened and a spoken prompt played.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.enable()) {
                UIHelper.ToastMessage(appContext, "请打开手机蓝牙功能");
                Intent TurnOnBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(TurnOnBtIntent);
                XunfeiTts.get(appContext).play("请打开蓝牙开关,重新搜索车载OBD设备.");
            }
        }
    }

    private void initView() {
        btn_skip = (Button) findViewById(R.id.btn_skip);
        btn_next = (Button) findViewById(R.id.btn_next);
        problem = (TextView) findViewById(R.id.problem);
        obd_connect_status = (TextView) findViewById(R.id.obd_connect_status);
        resolve_method = (TextView) findViewById(R.id.resolve_method);
        resolve_method_layout = (LinearLayout) findViewById(R.id.resolve_method_layout);
        obd_info = (LinearLayout) findViewById(R.id.obd_info);
        obd_engine_speed = (TextView) findViewById(R.id.obd_engine_speed);
        obd_car_speed = (TextView) findViewById(R.id.obd_car_speed);
        obd_engine_load = (TextView) findViewById(R.id.obd_engine_load);

        setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
    }

    private void initAction() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next and skip do the same thing: both open step 4 and finish this screen, so
                // pressing back does not return here.
                startActivity(ActivityAutoplayGuard4.class);
                finish();
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityAutoplayGuard4.class);
                finish();
            }
        });
        resolve_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                // The order of these checks matters. The unbound message contains the
                // Bluetooth-search phrase and opens the Bluetooth settings screen. The failure
                // message triggers a reconnect. Any other text is read aloud.
                if (tv.getText().toString().contains("搜索蓝牙设备")) {
                    startActivity(SettingBluetoothActivity.class);
                    XunfeiTts.get(appContext).play("正在搜索蓝牙设备,请耐心等待!");
                } else if (tv.getText().toString().contains("OBD设备连接失败")) {
                    showLoadingDialog("正在连接OBD设备");
                    problem.setText("正在连接OBD设备");
                    // obdService is only set once onResume has found a bound address, so before
                    // that the reconnect does nothing beyond the dialog and status text.
                    if (obdService != null) {
                        if (!obdService.start()) {
                            UIHelper.ToastMessage(appContext, "蓝牙连接初始化失败.");
                        }
                    }
                } else {
                    XunfeiTts.get(appContext).play(tv.getText().toString());
                }
            }
        });
        setting_head_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BuyOBDActivity.class);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The connection is released while the screen is not visible; onResume starts it again.
        if (obdService != null) {
            obdService.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String obd_address;
        // If VERSION_TYPE is "N", the address comes from local config. Any other value, including
        // the default "Y", uses the logged-in user's bluetooth field. With no user, the login
        // screen opens and the method returns without starting OBD.
        if (ConfigDao.get("VERSION_TYPE", "Y").equals("N")) {
            obd_address = ConfigDao.get().get("obd_address");
        } else {
            if (appContext.getLoginUser() == null) {
                startActivity(ActivityLogin.class);
                return;
            }
            obd_address = appContext.getLoginUser().getBluetooth();
        }
        if (!StringUtil.isEmpty(obd_address)) {
            String obd_name = ConfigDao.get("obd_name", "OBDII");
            TextView obd_names = (TextView) findViewById(R.id.obd_name);
            TextView obd_addresss = (TextView) findViewById(R.id.obd_address);
            obd_names.setText(obd_name);
            obd_addresss.setText(obd_address);

            // The service and its listener are set up only once and reused on later resumes; each
            // resume calls start again.
            if (obdService == null) {
                obdService = new ObdService(appContext);
                obdService.setOnObdStatusChangeListener(obdListener);
            }
            if (!obdService.start()) {
                UIHelper.ToastMessage(appContext, "蓝牙连接初始化失败.");
            }
        } else {
            // With no bound address, the unbound state is shown and the next button is disabled,
            // so skip is the only way forward.
            problem.setText("暂未发现绑定的OBD设备");
            obd_connect_status.setText("未绑定");
            obd_info.setVisibility(View.GONE);
            resolve_method.setText("解决方法:请点击这里,搜索蓝牙设备,然后匹配并绑定OBD设备.没有设备请跳过此页面.");
            resolve_method_layout.setVisibility(View.VISIBLE);
            XunfeiTts.get(appContext).play("未绑定OBD设备,请点击解决方法,配置对并绑定OBD设备,没有设备请跳过此页面.");
            btn_next.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is stopped again on destroy; onPause has normally stopped it already.
        if (obdService != null) {
            obdService.stop();
        }
    }
}
