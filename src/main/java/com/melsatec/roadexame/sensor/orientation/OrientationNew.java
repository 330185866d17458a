/*
 * Computes a compass azimuth from the accelerometer and the magnetic field sensor, and reports it
 * to a listener every 200 ms. Two instances of the inner listener class store the latest reading
 * of each sensor. On every event, they recompute degree through a rotation matrix. The constructor
 * checks that both sensors exist, registers both listeners and schedules the first report after
 * 500 ms, so updates begin without calling start(). start() and stop() re-register or unregister
 * the listeners and clear pending reports. When a sensor is missing, the report loop is not
 * scheduled at construction, and start() delivers a single -1 instead.
 */
package com.melsatec.roadexame.sensor.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public class OrientationNew {
    private static final String TAG = "---MainActivity";

    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetic;

    /**
     * Azimuth in degrees, from -180 to 180, as produced by calculateOrientation(). It is written
     * from sensor callbacks and read by the report loop.
     */
    float degree;
    /**
     * Set only by initServices() after both sensors are found.
     */
    boolean hasDevice = false;

    private MySensorEventListener listener1;
    private MySensorEventListener listener2;


    /**
     * The latest accelerometer and magnetic readings. Each event replaces the whole array with a
     * clone of the event values.
     */
    private float[] accelerometerValues = new float[3];

    private float[] magneticFieldValues = new float[3];


    protected final Handler mHandler = new Handler();
    /**
     * The report loop. It calls _listener without a null check.
     */
    protected Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            if (hasDevice) {
                // Adding 720 and taking the modulo maps -90 to 270 and 45 to 45, so the listener
                // sees [0, 360).
                _listener.onDirectionChange((degree + 720) % 360);
                mHandler.postDelayed(mCompassViewUpdater, 200);
            } else {
                // Without sensors, the loop reports -1 once and does not reschedule itself.
                _listener.onDirectionChange(-1);
            }
        }
    };

    private Context context;
    private OnStatusChange _listener;

    public OrientationNew(Context context, OnStatusChange listener) {
        this.context = context;
        _listener = listener;
        // Registration and the first report happen here, before the caller gets the object.
        initServices();
    }

    private void calculateOrientation() {
        float[] values = new float[3];
        // 3x3 rotation matrix filled from the two latest readings. The boolean result of
        // getRotationMatrix is not checked.
        float[] R = new float[9];

        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);

        // getOrientation returns the azimuth in radians in values[0]. Only that value is kept,
        // converted to degrees.
        values[0] = (float) Math.toDegrees(values[0]);
        degree = values[0];
    }

    public void setOnStatusChangeListener(OnStatusChange listener) {
        _listener = listener;
    }


    private void initServices() {
        // On a missing sensor, mSensorManager stays null, so the null checks in start() and stop()
        // skip all sensor calls.
        if(!haveOrientationSensor()) return;
        hasDevice = true;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetic = mSensorManager.getDefaultSensor((Sensor.TYPE_MAGNETIC_FIELD));

        if (listener1 == null) {
            listener1 = new MySensorEventListener();
        }
        // The accelerometer is sampled at the game rate and the magnetometer at the slower UI
        // rate. Either event triggers a recompute.
        mSensorManager.registerListener(listener1, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        if (listener2 == null) {
            listener2 = new MySensorEventListener();
        }
        mSensorManager.registerListener(listener2,
                magnetic, SensorManager.SENSOR_DELAY_UI);
        mHandler.postDelayed(mCompassViewUpdater, 500);
    }

    /**
     * Returns true only when the default accelerometer and the default magnetic field sensor both
     * exist. Any exception counts as absent.
     */
    private boolean haveOrientationSensor() {
        boolean _haveOrientationSensor = true;
        try {
            SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER) == null ||
                    mSensorManager.getDefaultSensor(
                            Sensor.TYPE_MAGNETIC_FIELD) == null
                    ) {
                return false;
            }
            Sensor mOrientationSensor = mSensorManager.getDefaultSensor(
                    Sensor.TYPE_MAGNETIC_FIELD);

            if (mOrientationSensor == null) {
                return false;
            }

        } catch (Exception ex) {
            return false;
        }
        return _haveOrientationSensor;
    }

    /**
     * @Title: start
     * @Description: 开始获取方向信息
     */
    public void start() {
        // Removing pending runs first keeps repeated start() calls from running parallel report
        // loops.
        mHandler.removeCallbacks(mCompassViewUpdater);
        if (mSensorManager != null) {
            mSensorManager.registerListener(listener1, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(listener2, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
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
        // Cancels the report loop before unregistering, so no further direction callbacks are
        // posted after stop().
        mHandler.removeCallbacks(mCompassViewUpdater);
        if(mSensorManager!=null){
            if(listener1!=null){
                mSensorManager.unregisterListener(listener1);
            }
            if(listener2!=null){
                mSensorManager.unregisterListener(listener2);
            }
        }
        if (_listener != null) {
            _listener.onStopped();
        }
    }


    /**
     * One class serves both sensors. Each event updates the array for its sensor type, then
     * recomputes the azimuth from both latest arrays.
     */
    class MySensorEventListener implements SensorEventListener {


        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {// 判断是否为加速度感应器
                accelerometerValues = event.values.clone();
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {//是否为地磁强感应器
                magneticFieldValues = event.values.clone();
            }
            calculateOrientation();
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * This class calls onStarted, onStopped and onDirectionChange. It never calls onPaused or
     * onError.
     */
    public interface OnStatusChange {
        void onStarted();

        void onStopped();

        void onPaused();

        void onDirectionChange(float direction);

        void onError(String errorMessage);
    }
}
