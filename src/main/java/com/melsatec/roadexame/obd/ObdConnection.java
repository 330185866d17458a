/*
 * Keeps a Bluetooth RFCOMM link to an OBD adapter and polls the vehicle for speed and engine RPM.
 * start() checks the adapter and resolves the device address from config or from the logged-in
 * user. It then runs the _initAutoJudgement loop on the calling thread until stop() clears
 * _isRunning: connect if needed, queue the ECU init sequence after each connect, queue a speed and
 * RPM round, and drain the queue through _executeQueue. Each finished job is decoded in
 * _analysisData and pushed to the OnReciveObdInfo listener, so callbacks run on the thread that
 * called start().
 */
package com.melsatec.roadexame.obd;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.obd.commands.SpeedCommand;
import com.melsatec.roadexame.obd.commands.engine.LoadCommand;
import com.melsatec.roadexame.obd.commands.engine.RPMCommand;
import com.melsatec.roadexame.obd.commands.engine.ThrottlePositionCommand;
import com.melsatec.roadexame.obd.commands.protocol.EchoOffCommand;
import com.melsatec.roadexame.obd.commands.protocol.LineFeedOffCommand;
import com.melsatec.roadexame.obd.commands.protocol.ObdResetCommand;
import com.melsatec.roadexame.obd.commands.protocol.SelectProtocolCommand;
import com.melsatec.roadexame.obd.commands.protocol.TimeoutCommand;
import com.melsatec.roadexame.obd.enums.AvailableCommandNames;
import com.melsatec.roadexame.obd.enums.FuelTrim;
import com.melsatec.roadexame.obd.enums.ObdProtocols;
import com.melsatec.roadexame.obd.exceptions.NoDataException;
import com.melsatec.roadexame.obd.exceptions.NonNumericResponseException;
import com.melsatec.roadexame.obd.exceptions.ResponseException;
import com.melsatec.roadexame.obd.exceptions.UnableToConnectException;
import com.melsatec.roadexame.obd.exceptions.UnexpectResponseException;
import com.melsatec.roadexame.obd.reader.io.ObdCommandJob;
import com.melsatec.roadexame.obd.reader.io.ObdCommandJob.ObdCommandJobState;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于建立蓝牙连接并处理异常.
 *
 */
public class ObdConnection {
    /**
     * Service record UUID handed to createRfcommSocketToServiceRecord; the remote adapter must
     * advertise it for connect() to succeed.
     */
    private static final UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Single listener set through setOnReciveObdInfoListener; every notification is skipped while
     * it is null.
     */
    private OnReciveObdInfo _callback;
    /**
     * When set, each executed command's log text is written after the job runs, whatever its
     * outcome.
     */
    private boolean logObd = false;
    /**
     * Run flag shared by the polling thread and stop(); being atomic, a stop() from another thread
     * is seen at the next check in _initAutoJudgement and _executeQueue.
     */
    private AtomicBoolean _isRunning = new AtomicBoolean(false);
    /**
     * FIFO of pending jobs with no capacity set, so put() in _queueJob does not wait for space;
     * _executeQueue takes jobs with poll().
     */
    private BlockingQueue<ObdCommandJob> _queue = new LinkedBlockingQueue<ObdCommandJob>();
    /**
     * Last id handed out by _queueJob; _resetECU sets it back to 0, so ids restart at 1 for each
     * init sequence.
     */
    private Long _queueCounter = 0L;

    /**
     * Per-job delay passed to the polling jobs; the constructor replaces this initial value from
     * config key kemu3_obd_delay (default 100).
     */
    private int obdDelay = 50;

    /**
     * Pause in milliseconds between consecutive jobs in _executeQueue, read from
     * kemu3_obd_interval (default 100).
     */
    private int obdInterval = 0;

    /**
     * When true, NoDataException and UnableToConnectException no longer requeue the ECU init
     * sequence.
     */
    private boolean ignoreError = false;

    private BluetoothDevice _dev = null;//连接的设备
    /**
     * Null means no open link; the outer loop then reconnects.
     */
    private BluetoothSocket _sock = null;//蓝牙通信实例
    private AppContext appContext;

    /**
     * Reads all settings once, so config changed later does not affect an existing connection.
     */
    public ObdConnection(AppContext context) {
        appContext = context;
        String delay = ConfigDao.get("kemu3_obd_delay", "100");
        obdDelay = StringUtil.toInt(delay);

        delay = ConfigDao.get("kemu3_obd_interval", "100");
        obdInterval = StringUtil.toInt(delay);

        // Only the exact string "1" turns these flags on; any other stored value leaves them off.
        logObd = ConfigDao.get("kemu3_autoplay_obd_log", "0").equals("1");

        ignoreError = ConfigDao.get("ignore_obd_error", "0").equals("1");
    }

    /**
     * 开始连接OBD.
     *
     * @return 前置条件或蓝牙设备不满足时返回 false
     */
    public boolean start() {
        // Blocks until the polling loop ends: once the checks pass, this returns true only after
        // stop() clears the run flag or a connect fails, so it must not run on a thread that has
        // to stay responsive.
        Trace.e("obd->开始重新连接OBD");
        if (!_checkAutoJudgementEnv()) {
            return false;
        }
        if (!_initBluetoothDev()) {// 初始化蓝牙设备
            return false;
        }
        // Raised before the loop starts, because _initAutoJudgement exits at once while the flag
        // is false.
        _isRunning.set(true);
        _initAutoJudgement();// 初始化自动阅卷.
        return true;
    }

    /**
     * 停止线程以及连接.
     */
    public void stop() {
        // The flag is cleared first so both loops exit at their next check; closing the socket
        // also aborts a blocking connect() or read on the polling thread.
        _isRunning.set(false);
        // Empties the queue so pending jobs are not run after the stop.
        _queue.removeAll(_queue);
        // 关闭连接
        if (_sock != null) {
            try {
                _sock.close();
                _sock = null;
            } catch (IOException e) {
                Trace.d("obd->" + e.getMessage());
            }
        }
    }

    /**
     * 初始化指令集.
     */
    private void _initCommand() {
        // Called once per outer-loop pass after any reconnect, so the init jobs queued by
        // _resetECU, already ahead in the FIFO, run before these polling jobs.
        ObdCommandJob speed = new ObdCommandJob(new SpeedCommand(), obdDelay);
        ObdCommandJob rpm = new ObdCommandJob(new RPMCommand(), obdDelay);
        ObdCommandJob fuelLevel = new ObdCommandJob(new LoadCommand(), obdDelay);
        ObdCommandJob throttle_position = new ObdCommandJob(
                new ThrottlePositionCommand(), obdDelay);

        _queueJob(speed);
        _queueJob(rpm);
    }

    /**
     * 初始化OBD连接,Socket 连接时会阻塞,需要特别处理.
     *
     * @throws IOException IO异常
     */
    private void _startObdConnection() throws IOException {
        Trace.d("obd->开始OBD连接..");

        // Only creates the socket; connect() below does the blocking handshake and throws
        // IOException on failure, which _initAutoJudgement turns into stop() plus onException.
        _sock = _dev.createRfcommSocketToServiceRecord(MY_UUID);

        _sock.connect();

        // Reported right after connect and before any init command is sent, so onConnected arrives
        // while the ECU is still being configured.
        if (_callback != null)
            _callback.onConnected();

        // 配置任务.
        Trace.d("obd->配置连接任务排队..");
        _resetECU();
        Trace.d("obd->初始化任务队列.");
    }

    /**
     * 重置行车电脑,发送一系列的初始化指令集.
     */
    private void _resetECU() {
        // With the counter reset, the five init jobs get ids 1 to 5 and the following speed and
        // RPM jobs get 6 and 7.
        _queueCounter = 0l;
        // Queued FIFO, so the reset runs first, then echo and line feeds are turned off, then the
        // timeout and automatic protocol selection are sent.
        _queueJob(new ObdCommandJob(new ObdResetCommand()));
        _queueJob(new ObdCommandJob(new EchoOffCommand()));
        _queueJob(new ObdCommandJob(new LineFeedOffCommand()));
        _queueJob(new ObdCommandJob(new TimeoutCommand(62)));
        _queueJob(new ObdCommandJob(new SelectProtocolCommand(ObdProtocols.AUTO)));
    }

    /**
     * 向行车电脑发送队列中的指令.
     */
    private void _executeQueue() {
        Trace.d("obd->执行队列..");
        // Ends when the queue drains, the run flag clears or a failed socket was dropped.
        // _initAutoJudgement then reconnects if needed and queues a new polling round.
        while (!_queue.isEmpty() && _isRunning.get() && _sock != null) {
            // poll() returns null if stop() cleared the queue after the loop check.
            ObdCommandJob job = _queue.poll();
            if (job == null)
                break;
            try {
                Trace.w("obd->Taking job[" + job.getId() + "] from queue.."
                        + _queue.size());
                // Only NEW jobs are sent; a job in any other state is skipped here but still
                // passes through _analysisData below.
                if (job.getState().equals(ObdCommandJobState.NEW)) {
                    job.setState(ObdCommandJobState.RUNNING);
                    // The command writes its request and reads the reply on this thread using the
                    // socket streams, so a slow ECU holds up every job behind it.
                    job.getCommand()
                            .run(_sock.getInputStream(), _sock.getOutputStream());// 发送OBD指令

                    Trace.w("obd->Job is finished.");
                    job.setState(ObdCommandJobState.FINISHED);
                }
            } catch (UnexpectResponseException e) {
                job.setState(ObdCommandJobState.EXECUTION_ERROR);
                Trace.logObd("UnexpectResponseException. -> "
                        + job.getCommand().getName() + " -> " + e.getMessage());
                Trace.e("obd-> -----------------  UnexpectResponseException");
            } catch (NonNumericResponseException e) {
                job.setState(ObdCommandJobState.EXECUTION_ERROR);
                Trace.logObd("NonNumericResponseException. -> "
                        + job.getCommand().getName() + " -> " + e.getMessage());
                Trace.e("obd-> -----------------  NonNumericResponseException");
            } catch (NoDataException e) {
                job.setState(ObdCommandJobState.EXECUTION_ERROR);
                Trace.logObd("NoDataException. -> "
                        + job.getCommand().getName() + " -> " + e.getMessage());
                Trace.e("obd-> -----------------  reset command");
                // reset
                if (!ignoreError) {
                    Trace.logObd("not ignore obd error");
                    _resetECU();
                }
                if (_callback != null) {
                    _callback.onReceiveEngineRpm(-1);
                    _callback.onReceiveSpeed(-1);
                }
            } catch (UnableToConnectException e) {
                job.setState(ObdCommandJobState.EXECUTION_ERROR);
                Trace.logObd("UnableToConnectException. -> " + e.getMessage());
                Trace.e("obd-> -----------------  reset command");
                // reset
                if (!ignoreError) {
                    Trace.logObd("not ignore obd error");
                    _resetECU();
                }
                if (_callback != null)
                    _callback.onException(e);
            } catch (ResponseException e) {
                job.setState(ObdCommandJobState.EXECUTION_ERROR);
                Trace.e("obd->Failed to run command ResponseException. -> "
                        + e.getMessage());
                if (_callback != null)
                    _callback.onException(e);
                Trace.logObd("ResponseException. -> "
                        + job.getCommand().toLog());
            } catch (Exception e) {
                job.setState(ObdCommandJobState.EXECUTION_ERROR);
                Trace.e("obd->Failed to run command IOException. -> "
                        + e.getMessage());
                // Only an IOException drops the socket: a null socket ends this loop, and
                // _initAutoJudgement reconnects while the run flag is still set.
                if (e instanceof IOException && _sock != null) {
                    try {
                        _sock.close();
                    } catch (IOException ignored) {
                    }
                    _sock = null;
                }
                if (_callback != null)
                    _callback.onException(e);
                Trace.logObd("Exception. -> " + job.getCommand().toLog());
            } finally {
                if (logObd) {
                    Trace.logObd(job.getCommand().toLog());
                }
            }

            // Runs for failed jobs too; _analysisData ignores any job that is not FINISHED or
            // QUEUE_ERROR.
            if (job != null)
                _analysisData(job);// 解析数据

            try {
                // Pause after every job, failed or not; with the default 100 ms, a round of five
                // init jobs and two polling jobs sleeps at least 700 ms.
                Thread.sleep(obdInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将需要执行的命令进行排队.
     *
     * @param job 任务列表
     * @return 当前任务 id
     */
    private Long _queueJob(ObdCommandJob job) {
        // Every caller runs on the polling thread, so the counter is only touched there.
        _queueCounter++;
        Trace.d("obd->Adding job[" + _queueCounter + "] to queue..");

        job.setId(_queueCounter);
        try {
            // Fails only if the thread is interrupted; the job is then marked QUEUE_ERROR and not
            // queued, but its id is still returned.
            _queue.put(job);
        } catch (InterruptedException e) {
            job.setState(ObdCommandJobState.QUEUE_ERROR);
            Trace.d("obd->Failed to queue job.");
        }
        Trace.d("obd->Job queued successfully.");
        return _queueCounter;
    }

    /**
     * 前置条件检查.蓝牙适配器状态等.
     *
     * @return 是否可以通信
     */
    private boolean _checkAutoJudgementEnv() {
        // False when the device has no Bluetooth adapter or it is switched off; unlike
        // _initBluetoothDev, no warning reaches the listener.
        boolean preRequisites = true;

        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBtAdapter == null) {
            preRequisites = false;
        } else if (!mBtAdapter.isEnabled()) {
            preRequisites = false;
        }

        return preRequisites;
    }

    /**
     * 初始化自动交卷.
     */
    @SuppressLint("NewApi")
    private void _initAutoJudgement() {
        // Each pass reconnects if there is no open socket, queues a polling round, then drains the
        // queue; the loop ends only when the run flag clears or a connect fails.
        while (_isRunning.get()) {
            // isConnected() also catches a socket that is still held in the field but no longer
            // open.
            if (_sock == null || !_sock.isConnected()) {
                try {
                    _startObdConnection();
                } catch (Exception e) {
                    Trace.d("obd->建立连接时出错 -> " + e.getMessage());
                    // A failed connect ends the session: stop() clears the flag, and start() then
                    // returns true to its caller.
                    stop();
                    if (_callback != null) {
                        _callback.onException(e);
                    }
                    return;
                }
            }
            _initCommand();

            _executeQueue();
        }
    }

    /**
     * 获取或配置蓝牙设备.
     *
     * @return 是否获取成功
     */
    private boolean _initBluetoothDev() {
        String obdAddress;
        // When config VERSION_TYPE is "N" the address comes from config key obd_address; otherwise
        // a logged-in user is required and that user's Bluetooth address is used.
        if (ConfigDao.get("VERSION_TYPE","Y").equals("N")) {
            ConfigDao.get();
            obdAddress = ConfigDao.get("obd_address");
        } else {
            if (appContext.getLoginUser() == null) {
                if (_callback != null)
                    _callback.onWarning("用户未登陆,请先登陆.");
                return false;
            }
            obdAddress = appContext.getLoginUser().getBluetooth();
        }

        // An empty address means no device is bound; this is reported as a warning.
        if (StringUtil.isEmpty(obdAddress)) {
            if (_callback != null)
                _callback.onWarning("未绑定OBD设备,无法连接.");
            return false;
        }

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Trace.d("obd->蓝牙驱动存在 问题");
            if (_callback != null)
                _callback.onWarning("蓝牙驱动错误,请检查是否正确打开设备蓝牙功能.");
            return false;
        }

        // getRemoteDevice accepts only upper-case hex addresses and throws
        // IllegalArgumentException for a lower-case one.
        obdAddress = obdAddress.toUpperCase();

        _dev = btAdapter.getRemoteDevice(obdAddress);

        Trace.d("obd->停止蓝牙设备搜索");
        // 停止搜索
        btAdapter.cancelDiscovery();
        return true;
    }

    /**
     * 接收行车电脑数据.
     *
     * @param job 已执行的任务
     */
    private void _analysisData(ObdCommandJob job) {
        // 解析指令.
        String cmdName = job.getCommand().getName();
        String cmdResult = job.getCommand().getFormattedResult();

        // A QUEUE_ERROR job is reported as a warning and still decoded below; any other job that
        // did not finish is dropped.
        if (job.getState().equals(ObdCommandJobState.QUEUE_ERROR)) {
            if (_callback != null)
                _callback.onWarning("OBD指令请求队列异常");
        } else if (!job.getState().equals(ObdCommandJobState.FINISHED)) {
            Trace.d("obd command not finished");
            return;
        }
        Trace.d("obd->" + cmdName + ":" + cmdResult);
        // Dispatches on the command name and casts to the matching command class to read its
        // decoded value.
        if (AvailableCommandNames.ENGINE_RPM.getValue().equals(cmdName)) {
            int rpm = ((RPMCommand) job.getCommand()).getRPM();
            if (_callback != null)
                _callback.onReceiveEngineRpm(rpm);
        } else if (AvailableCommandNames.SPEED.getValue().equals(cmdName)) {
            int speed = ((SpeedCommand) job.getCommand()).getMetricSpeed();
            if (_callback != null)
                _callback.onReceiveSpeed(speed);
        } else if (AvailableCommandNames.ENGINE_LOAD.getValue().equals(cmdName)) {
            float load = ((LoadCommand) job.getCommand()).getPercentage();
            if (_callback != null)
                _callback.onReceiveEngineLoad(load);
        } else if (AvailableCommandNames.MAF.getValue().equals(cmdName)) {
        } else if (FuelTrim.LONG_TERM_BANK_1.getBank().equals(cmdName)) {
        } else if (AvailableCommandNames.EQUIV_RATIO.getValue().equals(cmdName)) {

        }
    }

    /**
     * 设置监听者.
     *
     * @param onReciveObdInfoListener 监听者
     */
    public void setOnReciveObdInfoListener(
            OnReciveObdInfo onReciveObdInfoListener) {
        // Replaces any earlier listener; set it before start() so early warnings and onConnected
        // are not skipped.
        this._callback = onReciveObdInfoListener;
    }

    /**
     * Listener contract for connection events and decoded readings; ObdConnection calls it on its
     * polling thread, so UI work must be handed off, as ObdService does through a Handler.
     */
    public interface OnReciveObdInfo {
        /**
         * 蓝牙已经连接.
         */
        void onConnected();

        /**
         * 接收到OBD异常.
         *
         * @param e 掺入异常
         */
        void onException(Exception e);

        /**
         * Engine Rotation speed.
         *
         * @param rpm 发动机转速
         */
        void onReceiveEngineRpm(int rpm);

        /**
         * @param speed Velocity.
         */
        void onReceiveSpeed(int speed);

        /**
         * @param load the engine load percentage(0-100)
         */
        void onReceiveEngineLoad(float load);

        /**
         * @param throttlePosition 节气门位置
         */
        void onReceiveThrottlePosition(float throttlePosition);

        /**
         * 出现错误,无领接收,还能返回.
         *
         * @param msg 错误信息
         */
        void onWarning(String msg);

        /**
         * 出现错误,无法继续接收数据,只能返回.
         *
         * @param msg 错误信息
         */
        void onError(String msg);
    }

}
