/*
 * Reads the device's built-in orientation sensor and turns its azimuth into smoothed direction
 * callbacks. The sensor listener only stores the newest reading as a target angle. A runnable then
 * runs every 500 ms on the handler's thread and moves the current direction part of the way toward
 * that target. It posts the result as a message, and the handler hands the value to the listener.
 * start() registers the sensor and begins this loop, and pause() or stop() unregister the sensor
 * and end the loop after its next run. The constructor calls initServices(), which reports a
 * missing sensor through onError before start() can be used.
 */
package com.melsatec.roadexame.sensor.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateInterpolator;

public class Orientation {
    private final float MAX_ROATE_DEGREE = 1.0f;
    private SensorEventListener mOrientationSensorEventListener;
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    private AccelerateInterpolator mInterpolator;
    /**
     * Message what 1 carries the smoothed direction in obj. The listener receives |360 - value|,
     * so 330 is reported as 30, 90 as 270, and 0 as 360.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (_listener != null) {
                        _listener.onDirectionChange(Math.abs(360 - (float) msg.obj));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    protected Runnable mCompassViewUpdater;
    private OnStatusChange _listener;
    private float mDirection;
    private float mTargetDirection;
    private boolean mPause = false;
    private Context context;
    private boolean haveOrientationSensor = true;

    public Orientation(Context context, OnStatusChange listener) {
        this.context = context;
        _listener = listener;
        mInterpolator = new AccelerateInterpolator();

        mCompassViewUpdater = new Runnable() {
            @Override
            public void run() {
               // The loop reposts itself only while a sensor exists and the object is not paused.
               // After pause() or stop(), the next pending run does nothing and the loop ends.
               if (haveOrientationSensor && !mPause) {
                if (mDirection != mTargetDirection) {
                    float to = mTargetDirection;
                    float diff = (to - mDirection);
                    if (Math.abs(diff) > 1.0f) {
                        diff = diff > 0.0f ? MAX_ROATE_DEGREE : -1.0f * MAX_ROATE_DEGREE;
                    }
                    // After the clamp, |diff| is never above 1, so the input is 0.3, which the
                    // default AccelerateInterpolator squares to 0.09. For example, from 0 toward
                    // 100 the direction moves 100 * 0.09 = 9 degrees per tick.
                    mDirection = normalizeDegree(
                            mDirection
                                    + ((to - mDirection) * mInterpolator
                                    .getInterpolation(Math.abs(diff) > 1.0f ? 0.4f : 0.3f)));
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = mDirection;
                    mHandler.sendMessage(msg);
                }
                // The next step is scheduled only from inside the loop, so each step is 500 ms
                // apart.
                mHandler.postDelayed(mCompassViewUpdater, 500);
                }
            }
        };

        mOrientationSensorEventListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // values[0] is the azimuth in degrees. It is negated and normalized, so a reading
                // of 30 gives -30, which becomes (690 % 360) = 330. The handler later reports that
                // value back as 30.
                float x = event.values[0] * -1.0f;
                mTargetDirection = normalizeDegree(x);
            }
        };

        initServices();
    }

    /**
     * @Title: pause
     * @Description: 暂停获取方向信息
     */
    public void pause() {
        if (null != mOrientationSensor) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
        mPause = true;
        if (_listener != null) {
            _listener.onPaused();
        }
    }

    /**
     * @Title: start
     * @Description: 开始获取方向信息
     */
    public void start() {
        // Without a sensor, start() returns at once and never calls onStarted or schedules the
        // loop.
        if(!haveOrientationSensor) return;

        mPause = false;
        if (mOrientationSensor != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // The first step runs after 20 ms, and each later step is spaced by the 500 ms repost.
        mHandler.postDelayed(mCompassViewUpdater, 20);
        if (_listener != null) {
            _listener.onStarted();
        }
    }

    /**
     * @Title: stop
     * @Description: 停止获取方向信息
     */
    public void stop() {
        mPause = true;
        if (null != mOrientationSensor) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
        if (_listener != null) {
            _listener.onStopped();
        }
    }

    private void initServices() {
        try {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // An empty or null list of orientation sensors marks the device as unsupported. That
            // makes start() a no-op, and the listener given to the constructor gets onError during
            // construction.
            if(mSensorManager.getSensorList(
                    Sensor.TYPE_ORIENTATION)==null||
                    mSensorManager.getSensorList(
                    Sensor.TYPE_ORIENTATION).size()==0
                    ){
                haveOrientationSensor=false;
                if(_listener!=null){
                    _listener.onError("未发现传感器设备!");
                }
                return;
            }
            // The first listed sensor is used.
            mOrientationSensor = mSensorManager.getSensorList(
                    Sensor.TYPE_ORIENTATION).get(0);
        } catch (Exception ex) {

        }
    }

    private float normalizeDegree(float degree) {
        // Adding 720 keeps inputs down to -720 non-negative before the modulo, so -30 maps to 330
        // and 400 maps to 40. The result is always in [0, 360) for such inputs.
        return (degree + 720) % 360;
    }

    /**
     * Callbacks for lifecycle changes, direction updates and the missing-sensor error.
     */
    public interface OnStatusChange {
        void onStarted();

        void onStopped();

        void onPaused();

        void onDirectionChange(float direction);

        void onError(String errorMessage);
    }

    /**
     * Replaces the listener given to the constructor. Callbacks already delivered during
     * construction are not repeated.
     */
    public void setOnStatusChangeListener(OnStatusChange listener){
        _listener=listener;
    }

}
