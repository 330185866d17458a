/*
 * Step of the guided setup that checks for an orientation sensor and then leads to
 * ActivityAutoplayGuard5. The check runs once in onCreate. initView then shows a pass or fail
 * message in blue or red, speaks it aloud and starts the next button flashing. Tapping the resolve
 * text reads it aloud again.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.ViewUtils;

public class ActivityAutoplayGuard4 extends BaseActivity {

    private Button btn_next;
    private TextView resolve_method;
    private LinearLayout resolve_method_layout;
    private TextView problem;

    /**
     * This is set in onCreate before initView runs, because initView reads it to choose which
     * message to show.
     */
    private boolean haveSensor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoplay_guard_4);
        haveSensor = haveOrientationSensor();
        LinearLayout setting_head_left_btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
        setting_head_left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initAction();
    }

    private void initView() {
        btn_next = (Button) findViewById(R.id.btn_next);
        resolve_method = (TextView) findViewById(R.id.resolve_method);
        problem = (TextView) findViewById(R.id.problem);
        resolve_method_layout = (LinearLayout) findViewById(R.id.resolve_method_layout);

        // Both branches show the resolve layout, and the flashing next button is started in either
        // case, so a missing sensor never blocks the next step.
        if (haveSensor) {
            problem.setText("方向传感器正常");
            problem.setTextColor(Color.BLUE);
            resolve_method_layout.setVisibility(View.VISIBLE);
            resolve_method.setText("恭喜您,方向传感器检测通过,您可以通过此传感器检测车辆的行驶方向,请将手机用支架固定在车辆上,但手机不能与地面完全垂直,手机方向保持与车辆方向一致.");
            XunfeiTts.get(appContext).play("方向传感器正常");
        } else {
            problem.setText("未发现方向传感器");
            problem.setTextColor(Color.RED);
            resolve_method_layout.setVisibility(View.VISIBLE);
            resolve_method.setText("解决方法:请更换带方向传感器的设备解决此问题,如果没有此传感器,直线行驶时方向偏离的评判将不可用.但这并不会影响语音播报功能.");
            XunfeiTts.get(appContext).play("未发现方向传感器");
        }

        ViewUtils.startFlick(btn_next);
    }

    private void initAction() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityAutoplayGuard5.class);
                finish();
            }
        });
        resolve_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                XunfeiTts.get(appContext).play(tv.getText().toString());
            }
        });
    }

    /**
     * These overrides only call super, since this screen holds no connection or listener to
     * release.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The method returns true only when the orientation sensor list is non-null and non-empty and
     * its first entry is non-null. An empty list, a null entry or any exception, including a null
     * SensorManager, gives false.
     */
    private boolean haveOrientationSensor() {
        boolean _haveOrientationSensor = true;
        try {
            SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION) == null
                    || mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size() == 0) {
                return false;
            }
            Sensor mOrientationSensor = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION).get(0);
            if (mOrientationSensor != null) {
                return _haveOrientationSensor;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

}
