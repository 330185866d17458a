/*
 * Second autoplay-guide screen: it watches GPS satellites and enables the next button while at
 * least one satellite is used in a fix, though tapping the header title moves on regardless.
 * registerListener subscribes to GPS location updates and GPS status events. Status events update
 * startLocation, inuse and the satellite view, while a one-second timer posts message 1 to handler
 * so setInfo also refreshes the screen on the main thread. setInfo maps this shared state to a
 * not-started, searching or ready view, and uses locateSuccessful so speech happens only when the
 * state changes. The first location fix starts the app clock from GPS time, and onDestroy removes
 * both listeners and cancels the timer.
 */
package com.melsatec.roadexame.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.ViewUtils;
import com.melsatec.roadexame.view.GpsInfoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 *
 * 自动播报GPS操作类
 */
public class ActivityAutoplayGuard2 extends BaseActivity {
    private GpsInfoView gpsInfoView;
    private TextView resolve_method;
    private TextView problem;
    private Button btn_next;

    /**
     * A daemon timer (true), so its thread does not keep the process alive; it runs task from
     * onCreate until onDestroy cancels it.
     */
    private Timer timer = new Timer(true);

    private LocationManager locationManager;
    /**
     * Update spacing: at least 1000 ms apart and 0 m minimum distance, so updates are limited by
     * time only.
     */
    private int minTime = 1000;
    private int minDistance = 0;
    //保存当前搜到的卫星
    List<GpsSatellite> satelliteList = new ArrayList<GpsSatellite>();

    //正在用于定位的卫星数
    private int inuse = 0;
    //标识是否连接到gps服务
    private boolean startLocation = false;
    /**
     * Whether the last setInfo showed the ready view; comparing against it lets setInfo speak and
     * start or stop flashing only on a transition, not on every tick.
     */
    private boolean locateSuccessful = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoplay_guard_2);
        LinearLayout back = (LinearLayout) findViewById(R.id.setting_head_left_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        initAction();
        // Without a location permission nothing gets registered, no GPS events arrive, and every
        // timer tick shows the not-started view.
        registerListener();

        // Delay 0 and period 1000 ms: setInfo runs at once and then every second, even when no GPS
        // events arrive.
        timer.schedule(task, 0, 1000); // 開始 Timer
        // Keeps the display awake while the user waits for a fix.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    private void initView() {
        gpsInfoView = (GpsInfoView) findViewById(R.id.gpsInfoView);
        resolve_method = (TextView) findViewById(R.id.resolve_method);
        problem = (TextView) findViewById(R.id.problem);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    private void initAction() {
        resolve_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This marker sentence appears only in the not-started text written by setInfo, so
                // a tap there tries to open GPS settings; in the other views a tap reads the
                // current advice aloud.
                if (resolve_method.getText().toString().contains("请确保GPS定位服务功能已经打开")) {
                    // openGps reports success as a boolean; on true the user is told to flip the
                    // GPS switch, and on false the toast points at a blocked location permission.
                    if (UIHelper.openGps(ActivityAutoplayGuard2.this)) {
                        UIHelper.ToastMessage(appContext, "现在请打开GPS服务开关.", true);
                    } else {
                        UIHelper.ToastMessage(appContext, "GPS打开失败,您的GPS权限可能被禁用,请检查小柚驾考的定位权限" +
                                "是否被360手机助手之类的软件屏蔽,请打开此权限再次尝试此功能.", true);
                    }
                } else {
                    XunfeiTts.get(appContext).play(resolve_method.getText().toString());
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityAutoplayGuard3.class);
                finish();
            }
        });

        // The header title also advances to ActivityAutoplayGuard3, even while btn_next is
        // disabled.
        findViewById(R.id.setting_head_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityAutoplayGuard3.class);
                finish();
            }
        });


    }

    /*************
     * 注册监听gps
     */
    private void registerListener() {
        //获取LocationManager对象
        if (locationManager == null) {
            //获取LocationManager对象
            locationManager = (LocationManager) appContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        // Either fine or coarse location suffices. With neither granted it returns without
        // registering, so startLocation stays false.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest
                .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
                minDistance, locationListener);
        locationManager.addGpsStatusListener(gpsStatusListener);
    }

    /***
     * 注销gps
     */
    private void unregisterListener() {
        // Null only if registerListener never ran; otherwise both listeners are removed.
        if (locationManager != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager.removeUpdates(locationListener);
        }
    }


    /**********************************
     * 定时器设置
     ************************************/

    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The no-argument Handler is bound to the looper of the thread that built the
            // activity, the main thread, so setInfo can touch views here although the TimerTask
            // runs on the timer thread. Only message 1 is handled.
            switch (msg.what) {
                case 1:
                    setInfo();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * View choice: startLocation false gives the not-started view; true with inuse 0 gives
     * searching; true with inuse above 0 gives ready. For example, eight satellites listed with
     * three usedInFix give inuse 3 and the ready view.
     */
    private void setInfo() {
        if (startLocation) {
            if (inuse == 0) {
                // Only a drop from ready to searching is spoken and stops the flashing; staying in
                // searching just rewrites the texts.
                if (locateSuccessful) {
                    XunfeiTts.get(appContext).play("卫星信号丢失,GPS信号不稳定.正在尝试重新连接.");
                    ViewUtils.stopFlick(btn_next);
                }

                locateSuccessful = false;
                btn_next.setEnabled(false);
                btn_next.setText("请等待GPS定位成功");
                problem.setText("正在分析卫星信号...");
                problem.setTextColor(Color.RED);
                resolve_method.setText("解决方法:\n" +
                        "① 请移动到空旷地带进行定位,确保您的上空不被较大物体遮挡.\n" +
                        "② 手机不要使用带金属的手机保护壳.\n" +
                        "③ 打开手机网络可以使定位速度更快.\n" +
                        "④ 如果上图中有三颗以上卫星信号稳定,则请耐心等待.如果卫星信号全部是\"0\",则请移动到空旷地带再观察卫星信号强度," +
                        "直到出现较多卫星信号为好.");
            } else {
                // The congratulation is spoken once per change from not-ready to ready; later
                // ticks in ready only rewrite the texts and call startFlick again.
                if (!locateSuccessful) {
                    XunfeiTts.get(appContext).play("恭喜您,卫星信号正常,请点击页面下方" +
                            "的下一步按钮继续操作.");
                }
                locateSuccessful = true;
                problem.setText("卫星信号正常 请点下一步");
                problem.setTextColor(Color.BLUE);
                resolve_method.setText("恭喜您,卫星信号正常,请点击页面下方的下一步按钮继续操作.");
                btn_next.setText("下一步");
                btn_next.setEnabled(true);
                ViewUtils.startFlick(btn_next);
            }
        } else {
            // Leaving the ready view stops the flashing that was started there.
            if (locateSuccessful) {
                ViewUtils.stopFlick(btn_next);
            }
            locateSuccessful = false;
            btn_next.setEnabled(false);
            btn_next.setText("请等待GPS定位成功");
            problem.setText("开定位功能未启动");
            resolve_method.setText("解决方法:\n" +
                    "① 请确保您此软件的定位权限不被360安全卫士或其它同类软件屏蔽.\n" +
                    "② 请确保GPS定位服务功能已经打开.");
        }

    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // This runs on the Timer thread, so it only posts message 1 and leaves all view work
            // to handler.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };


    /***************************************
     * 定时器end
     *********************************/



/**********************
 * 监听事件
 *****************/

    /*****
     * 卫星变化监听器
     */
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            // getGpsStatus(null) returns a new status snapshot; it is fetched for every event
            // though only SATELLITE_STATUS reads it.
            GpsStatus status = locationManager.getGpsStatus(null);
            switch (event) {
                //第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    UIHelper.ToastMessage(appContext, "gps定位成功");
                    break;
                // 卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // A satellite report means the engine is running, so this sets startLocation
                    // even without an earlier STARTED event.
                    startLocation = true;
                    //获取当前状态
                    Iterable<GpsSatellite> allSatellites = status.getSatellites();
                    Iterator<GpsSatellite> iterator = allSatellites.iterator();
                    satelliteList.clear();
                    satelliteList = new ArrayList<GpsSatellite>();
                    // inuse is recounted from zero on each report, so it reflects only the latest
                    // fix; a report with none used sends the screen back to searching.
                    inuse = 0;
                    while (iterator.hasNext()) {
                        GpsSatellite gpsSatellite = iterator.next();
                        if (gpsSatellite.usedInFix()) {
                            inuse++;
                        }
                        satelliteList.add(gpsSatellite);
                    }
                    gpsInfoView.setGpsInfo(satelliteList);
                    // Called directly so the screen follows satellite changes without waiting for
                    // the next timer tick.
                    setInfo();

                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    Trace.d("定位启动");
                    startLocation = true;
                    UIHelper.ToastMessage(appContext, "定位功能成功启动,正在分析卫星信号,请稍候...", true);
                    break;
                // With startLocation false, the next tick shows the not-started view.
                case GpsStatus.GPS_EVENT_STOPPED:
                    Trace.d("定位结束");
                    startLocation = false;
                    UIHelper.ToastMessage(appContext, "定位结束", true);
                    break;
            }
        }
    };


    /*********
     * 位置监听
     **************/

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A current time of 0 means the app clock has not started; the first fix seeds it, and
            // later fixes skip this block.
            if (appContext.getCurrentTime() == 0) {
                // Location.getTime() is milliseconds since the epoch, and integer division gives
                // whole seconds: 5,500 ms becomes 5 s.
                long timestamp = location.getTime() / 1000;
                appContext.timerStart(timestamp);
                String currentTime = StringUtil.timestampToTime(timestamp);
                
                Trace.e("GPS time 正常" + currentTime);

            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status is only logged; the screen state is driven by the GPS status
            // listener instead.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Trace.d("当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.AVAILABLE:
                    Trace.d("当前GPS状态为可见状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Trace.d("当前GPS状态为暂停服务状态");
                    break;
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
            XunfeiTts.get(appContext).play("GPS服务打开成功!");
            UIHelper.ToastMessage(appContext, "GPS已经开启成功");
            // With inuse still 0, the next setInfo shows the searching view until a satellite is
            // used in a fix.
            startLocation = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            // These texts last only until the next tick, when setInfo, seeing startLocation false,
            // writes the not-started view whose marker sentence makes resolve_method open GPS
            // settings.
            resolve_method.setText("解决方法:GPS位置服务被禁用,请打开GPS位置服务.请点击这里.");
            problem.setText("GPS位置服务被禁用");
            startLocation = false;
            UIHelper.ToastMessage(appContext, "GPS被禁用,请点击解决方法,并按引导打开GPS位置服务.", true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed and the timer cancelled, so no further GPS events or timer
        // ticks are produced for this activity.
        unregisterListener();
        timer.cancel();
        timer = null;
    }
}
