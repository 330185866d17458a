/*
 * Runs a bound Android service that drives an automatic spoken road exam along a stored route. A
 * Baidu LocationClient delivers fixes to updateLoc about once a second, while an optional OBD
 * connection and an orientation sensor feed speed, engine data and heading into the shared
 * appContext.car and the Examination object. The Examination callbacks call play for each reached
 * route command and onOver at the end. In between, updateLoc runs the global, per-command and
 * gear-change judgers, turns their results into deductions through deductionScore, and advances
 * appContext.EXAME_STATUS through updateCarStatus. Clients drive it through MyBinder or onEvent,
 * and every state change is pushed to the registered status listener by postStatus.
 */
package com.melsatec.roadexame.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.api.Loc;
import com.melsatec.roadexame.asynctask.http.ChangeCoinsAutoPlayAsyncTask;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.ComposeCmdDetail;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.bean.GlobalBean;
import com.melsatec.roadexame.bean.JJDResult;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.bean.ObdData;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.event.EventAutoPlayController;
import com.melsatec.roadexame.event.EventAutoPlayStatus;
import com.melsatec.roadexame.event.EventKoufen;
import com.melsatec.roadexame.judgment.AutoJudger;
import com.melsatec.roadexame.judgment.Examination;
import com.melsatec.roadexame.judgment.GearChangeJudger;
import com.melsatec.roadexame.judgment.GlobalAutoJudger;
import com.melsatec.roadexame.obd.ObdConnection;
import com.melsatec.roadexame.obd.ObdService;
import com.melsatec.roadexame.sensor.orientation.OrientationNew;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.JJDUtil;
import com.melsatec.roadexame.util.NetWorkHelper;
import com.melsatec.roadexame.util.NotificationUtils;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame_core.R;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the run state in plain fields shared by callbacks from the location client, OBD service,
 * orientation sensor and Handlers. _isRunning is set only by _startAutoplayImmediately and cleared
 * only by stopAutoPlay, and the Examination callbacks and updateLoc check it before touching the
 * exam.
 */
public class AutoPlayService extends Service {
    private int lastRpm = 0;// 上一秒的转速
    private int curRpm = 0;// 当前转速
    private int curObdSpeed = 0;// 当前Obd速度
    /**
     * Heading from SensorOrientation; stays -1 until the sensor first reports, and is handed to
     * autoJudger and the GPS log on each fix.
     */
    private float curDirection = -1;
    private int timer = 0;
    /**
     * Replaced in onCreate by config hgfs (default 90), so 85 only holds before onCreate; a score
     * below it ends the run early when STOP_IMM is set, and it is passed to the result
     * announcement in onOver.
     */
    private int hgfs = 85;
    /**
     * Word spoken between "请" and the gear number when a higher gear is requested, taken from the
     * add_gears global item; stays null if that item is absent.
     */
    private String add_gears;
    /**
     * Same for a lower gear, taken from the reduce_gears global item.
     */
    private String reduce_gears;
    /**
     * Delay in seconds before a "before" gear prompt produced by gear judging in updateLoc; 0
     * speaks at once. Set from shift_time only when its status is "Y".
     */
    private int keep_time = 0;
    /**
     * Static, so the value outlives a service instance; initGlobal reassigns it on every start.
     */
    private static GlobalBean shift_time_bean;
    /**
     * Deduction reported for a JJD_100_ERROR result, taken from the straight_gears_koufen global
     * item; its reason is overwritten with the judger's message each time.
     */
    private KoufenItemBean jjdKoufen;
    /**
     * Deduction reported for a JJD_10_ERROR result, taken from the speed_mismatching global item.
     */
    private KoufenItemBean jjsKoufen;
    private boolean tipsBefore;
    private boolean tipsAfter;
    int delayTime = 0;
    private boolean tipsFinish = false;
    /**
     * Delay in seconds and text (next field) of the prompt spoken after a gear-change sequence
     * finishes; both come from the completed_after_hint value split on "#", so "3#text" waits 3 s
     * and then speaks "text".
     */
    private int completed_after_hint1;
    private String completed_after_hint2;
    /**
     * Global item whose status decides, in play, how the first gear prompt of a gear-change
     * command is built; its value is read as a string of gear digits.
     */
    private GlobalBean immobilization_gears;
    /**
     * Global judging items keyed by name (exam_speed, shift_time, add_gears and so on), reloaded
     * per user on each start by initGlobal.
     */
    private Map<String, GlobalBean> globalJudeMap;
    private Map<String, String> globalMap;
    /**
     * From PULL_OVER_BACK (default "1"). It enables the pull-over flow, where a 靠边停车 command leads
     * to EXAME_CALL_STOP, then a stop, then onOver five seconds later. It also selects the longer
     * restart delay in onOver.
     */
    private boolean pullover_stop;
    /**
     * From GLOBAL_ISGEARS; only when it is true does a command whose name contains 加减 create a
     * GearChangeJudger.
     */
    private boolean jjdEffctive = false;
    /**
     * From VOICE_HINT. When true, gear-change results in updateLoc also produce spoken gear
     * prompts; otherwise only finish and error results are handled.
     */
    private boolean jjdTips = false;
    private int jjdDelay = 0;
    //自动循环播报
    private int playResultTime;

    /**
     * Route being played; loaded by reset and kept through stopAutoPlay, so onOver can restart the
     * same route.
     */
    private Line _roadMap;
    /**
     * Lets startAutoPlay and _startAutoplayImmediately return early when a run is already active,
     * instead of starting the sensors twice.
     */
    private AtomicBoolean _isRunning = new AtomicBoolean(false);

    //是否正在扣除金币
    private AtomicBoolean _isCheckingAutoPlayCoin = new AtomicBoolean(false);
    /**
     * Set by OBD connection, speed and rpm callbacks, and cleared on OBD error or stop. While
     * true, speed comes from OBD and updateCarStatus is driven by rpm messages instead of location
     * fixes.
     */
    private AtomicBoolean _isObdRunning = new AtomicBoolean(false);

    /**
     * Receives progress from the Examination created in reset; both active callbacks do nothing
     * once the run has been stopped.
     */
    Examination.OnStatusChange examinationResultListener = new Examination.OnStatusChange() {
        @Override
        public void onReachedPosition(LocRecord locRecord, int position) {
            if (!_isRunning.get()) return;
            play(locRecord.getCmdBean(), "auto");
            // Snapshots distance and elapsed seconds at this point, so updateLoc measures the_dist
            // and the_time relative to the latest reached command.
            dureMeter = examResult.getDriveDistance();
            dureSecond = (System.currentTimeMillis() - examResult.getStartTime()) / 1000;
            lastPlayedPoint = locRecord;
            cnt = 0;
            postStatus();
        }

        @Override
        public void onSpeedUp(float speed) {

        }

        @Override
        public void onSpeedDown(float speed) {

        }

        @Override
        public void onOver() {
            if (!_isRunning.get()) return;
            // The global exam_speed deduction is applied before the result is spoken, so it counts
            // in the announced score.
            addGlobalSubResult();//全局扣分项
            if (pullover_stop && ConfigDao.get("speak_koufen_exam","1").equals("1"))
                XunfeiTts.get(appContext).play(examResult, hgfs);
            // stopService empties runHandler's queue, so the restart below has to be posted after
            // it; posted earlier, it would be removed at once.
            stopService();

            // With auto-cycle on, the same route restarts: after playResultTime seconds when the
            // result was spoken (20 gives 20000 ms), otherwise after one second. startAutoPlay
            // then proceeds because stopService has cleared _isRunning.
            if (ConfigDao.get("kemu3_auto_cycle","1").equals("1")) {
                if (pullover_stop)
                    runHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (_roadMap != null)
                                startAutoPlay(_roadMap.get_id(), _roadMap.getUid());
                        }
                    }, playResultTime * 1000);
                else
                    runHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (_roadMap != null)
                                startAutoPlay(_roadMap.get_id(), _roadMap.getUid());
                        }
                    }, 1000);
            } else
                Trace.e("-->准备重新播报吗?->");
            postStatus();
        }
    };

    /**
     * Deducts the exam_speed item at the end of a run when its status is "Y" and
     * appContext.car.reachSpeed is still false; reachSpeed is cleared at each start.
     */
    private void addGlobalSubResult() {
        GlobalBean juge = globalJudeMap.get("exam_speed");
        if (juge != null) {
            if (STATUS_ON.equals(juge.getStatus())) {//如果对应的扣分项有效
                if (!appContext.car.reachSpeed) {//如果未达到规定速度
                    deductionScore(new EventKoufen(juge.getKoufenItemBean()));
                }
            }
        }
    }

    /**
     * From kemu3_autoplay_gps_log (default "0") in onCreate; when true, each fix is logged
     * together with the name of the next route command.
     */
    public boolean autoPlayGpsLog = true;
    private boolean isObd_connect = false;
    boolean is_sub_immediately = false;
    /**
     * Status value that marks a global item as active.
     */
    private String STATUS_ON = "Y";//全局变量开关启动

    /**
     * Registered on the client once, when initLoc creates it, and unregistered in onDestroy.
     */
    private MyLocationListener mBaiduListener = new MyLocationListener();
    public LocationClient mLocationClient = null;

    /**
     * Last command passed to play. It names deductions and drives the operate tip and compound
     * commands in updateLoc; stopService clears it.
     */
    private CommandBean lastPlayCmd;
    private Examination examResult = null;
    private Kemu3AppContext appContext;

    /**
     * Previous-fix values kept by updateLoc; lastSecondSpeed feeds the average speed of the next
     * fix.
     */
    private float lastSecondDirection;
    private float lastAverSpeed;
    private int lastSecondSpeed;


    AutoJudger autoJudger;
    GearChangeJudger gearChangeJudger;
    GlobalAutoJudger globalAutoJudger;


    /**
     * Brings up the inputs of a run in order: location, orientation, OBD, global settings, then
     * fresh judgers bound to the route's uid, and finally the light-test voice, which sets
     * EXAME_BEGIN. The route must already be loaded by reset, since _roadMap.getUid() is read
     * here.
     */
    private void _startAutoplayImmediately(int user_id) {
        if (_isRunning.get()) return;
        Trace.e("-->启动成功");
        _isRunning.set(true);
        initLoc();
        startOratention();
        // An OBD start failure only shows a toast; the run continues on GPS speed because
        // _isObdRunning stays false.
        if (!startObd()) {
            ToastHelper.ToastMessage(appContext, "车载诊断设备初始化失败");
        }
        initGlobal(user_id);

        // Per-run car flags: reachSpeed goes back to false for the exam_speed check, and isThreeKm
        // back to true so mileageSpeed can announce once more.
        appContext.car.setReachSpeed(false);
        appContext.car.isThreeKm = true;

        globalAutoJudger = new GlobalAutoJudger(appContext, _roadMap.getUid());
        autoJudger = new AutoJudger(appContext, _roadMap.getUid());
        // Allows updateCarStatus to end this run once.
        STOP_AND_PLAY = false;

        playLightsCommand(user_id);

    }

    private Random lightNumRandom = new Random();

    /**
     * Starts the exam phase. With the light test enabled, it speaks one random light item for this
     * user and moves EXAME_STATUS to EXAME_LIGHT_FINISH after the item's estimated duration, so
     * moving off is only detected after the light test. With the test disabled, or with no items,
     * the status changes at once.
     */
    private void playLightsCommand(int user_id) {
        boolean playLight = ConfigDao.get("kemu3_autoplay_play_light_before_start", "1").equalsIgnoreCase("1");
        appContext.EXAME_STATUS = Constants.EXAME_BEGIN;
        if (playLight) {
            LightDao dao = new LightDao(appContext);
            List<LightBean> lights = dao.findAllLines(user_id);
            if (lights.size() > 0) {
                // Picks a different item than last time whenever there are two or more.
                int num = getNotRepeatRandNum(lights.size());
                XunfeiTts.get(appContext).play(lights.get(num));
                // Posted on a new Handler, so stopAutoPlay clearing runHandler does not cancel
                // this status change.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appContext.EXAME_STATUS = Constants.EXAME_LIGHT_FINISH;
                    }
                }, calculatePlayTimes(lights.get(num)) * 1000);
            } else {
                appContext.EXAME_STATUS = Constants.EXAME_LIGHT_FINISH;
            }
        } else {
            // Without the light test, the START_EXAM_SPEED phrase is spoken instead.
            String start_speed = ConfigDao.get("START_EXAM_SPEED", "请起步，继续完成考试");
            XunfeiTts.get(appContext).play(start_speed);
            appContext.EXAME_STATUS = Constants.EXAME_LIGHT_FINISH;
        }
    }

    /**
     * Estimates speaking time in seconds for a light item. Content is split into sentences on ";",
     * "；", "." and "。"; each sentence costs length/4 plus the kemu3_light_halt_time pause (default
     * 5), and one pause is taken off when the total exceeds it. With pause 5, two 6-character
     * sentences give (1+5)+(1+5)=12, minus 5 = 7 s. A trailing separator adds nothing because
     * split drops trailing empty strings, and null or empty content gives 0.
     */
    private int calculatePlayTimes(LightBean light) {
        int times = 0;
        if (light == null) return times;
        if (StringUtil.isEmpty(light.getContent())) return times;
        String[] arrContent = light.getContent().replace("；", ";").replace(".", ";").replace("。", ";").split(";");
        int halt_time = StringUtil.toInt(ConfigDao.get("kemu3_light_halt_time", "5"));
        for (String segment : arrContent) {
            times += segment.length() / 4 + halt_time;
        }
        if (times > halt_time)
            times -= halt_time;
        return times;
    }

    /**
     * Last index returned by getNotRepeatRandNum; -1 before the first draw.
     */
    private int randNum = -1;

    /**
     * Draws an index in [0, size), retrying until it differs from the previous draw whenever size
     * is at least 2; with size 1 it returns 0. The previous draw is kept in randNum across runs of
     * the same service instance.
     */
    private int getNotRepeatRandNum(int size) {
        // 当集合只有一条数据时，直接取0
        int lightNum;
        do {
            lightNum = lightNumRandom.nextInt(size);
            if (size >= 2) {
                if (randNum != -1 && randNum == lightNum) {
                    continue;
                }
            }
            randNum = lightNum;
            break;
        } while (true);
        return lightNum;
    }

    /**
     * Start path shared by MyBinder, onEvent START and the auto-cycle restart in onOver. It is
     * ignored while a run is active; otherwise reset loads the route, and a missing route is
     * reported through postError instead of starting.
     */
    private void startAutoPlay(int roadId, int user_id) {
        Trace.e("-->启动服务..");
        if (_isRunning.get()) {
            // 避免重复初始化
            Trace.e("-->服务已经在运行了...");
            return;
        }
        reset(roadId, user_id);
        if (_roadMap == null) {
            postError("自动播报路线信息未正确设置.");
            return;
        }
        // 开始自动播报
        _startAutoplayImmediately(user_id);
    }

    /**
     * Charges coins for an unauthorised run through ChangeCoinsAutoPlayAsyncTask, with
     * _isCheckingAutoPlayCoin allowing only one request at a time. A failed request reports the
     * error and stops the run via stopService; success only clears the flag.
     */
    private void deductCoin() {
        if (!_isCheckingAutoPlayCoin.get()) {
            Trace.e("-->开始扣除金币");
            _isCheckingAutoPlayCoin.set(true);
            ChangeCoinsAutoPlayAsyncTask task = new ChangeCoinsAutoPlayAsyncTask(appContext, _roadMap.getLineName());
            task.setOnStatusChangeListener(new ChangeCoinsAutoPlayAsyncTask.onStatusChangeListener() {
                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onError(String errorMessage) {
                    Trace.e("post errorMessage = " + errorMessage);
                    postError(errorMessage);
                    stopService();
                    _isCheckingAutoPlayCoin.set(false);
                }

                @Override
                public void onSuccessful(int user_coins) {
                    _isCheckingAutoPlayCoin.set(false);
                }
            });
            task.submit();
        }
    }

    private Notification notification;
    /**
     * Returned from onBind; MyBinder is the API clients use.
     */
    private final IBinder binder = new MyBinder();

    private ObdService obdService;

    /**
     * Forwards each Baidu fix to updateLoc.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            updateLoc(location);
        }
    }

    /**
     * Drive distance and elapsed seconds recorded at the last reached route point. dureMeter is
     * also refreshed by every play call; dureSecond only by onReachedPosition.
     */
    private float dureMeter;
    private long dureSecond;
    private LocRecord lastPlayedPoint;


    @Override
    public IBinder onBind(Intent intent) {
        Trace.e("AutoPlayService onbind....");
        LogUtils.d("AutoPlayService onbind....");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Trace.e("AutoPlayService unbind....");
        LogUtils.d("AutoPlayService unbind....");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // These settings are read once per service instance. Only the values reread in initGlobal
        // pick up changes on each start.
        appContext = (Kemu3AppContext) getApplication();
        is_sub_immediately = ConfigDao.get("kemu3_autoplay_result_immediately","1").equalsIgnoreCase("1");
        postStatus();
        // 初始化配置参数
        String gpsLogValue = ConfigDao.get("kemu3_autoplay_gps_log", "0");
        autoPlayGpsLog = gpsLogValue.equals("1");
        Trace.setAutoPlayGpsLog(autoPlayGpsLog);
        Trace.d("-->参数:autoPlayGpsLog=" + gpsLogValue);

        Trace.JIASHUJU = ConfigDao.get("kemu3_autoplay_jiashuju","0").equals("1");
        // Integer.parseInt throws if PLAY_RESULT_TIME or hgfs is not a number.
        playResultTime = Integer.parseInt(ConfigDao.get("PLAY_RESULT_TIME", "20"));
        hgfs = Integer.parseInt(ConfigDao.get("hgfs", "90"));

        // From SPEAK_EXIT_VOICE; when set, updateCarStatus ends the run as soon as the score falls
        // below hgfs.
        STOP_IMM = ConfigDao.get("SPEAK_EXIT_VOICE", "0").equals("1");

        initCarInfo();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.d("onStartCommand AutoPlayService");
        // The system is not asked to recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Trace.e("AutoPlayService onDestroy is called");
        LogUtils.d("AutoPlayService onDestroy is called");
        super.onDestroy();
        // Detaches the location listener, then runs the same teardown as a stop request.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mBaiduListener);
        }
        stopService();
    }

    /**
     * 处理自动播报控制事件
     *
     * @param event
     */
    public void onEvent(EventAutoPlayController event) {
        Trace.e("接收到EventAutoPlayController..." + event.getAction());
        // Dispatches on the event action. CHANGE_ROADMAP stops judging but, unlike STOP, leaves
        // the location client running before loading the new route.
        if (event.getAction() == EventAutoPlayController.INIT_ACTIVITY) {
            postStatus();
        } else if (event.getAction() == EventAutoPlayController.START) {
            startAutoPlay(event.getRoadId(), event.getUser_id());
        } else if (event.getAction() == EventAutoPlayController.STOP) {
            stopService();
        } else if (event.getAction() == EventAutoPlayController.CHANGE_ROADMAP) {
            stopAutoPlay();
            reset(event.getRoadId(), event.getUser_id());
        } else if (event.getAction() == EventAutoPlayController.EXIT) {
            stopSelf();
        }
    }

    /**
     * Single entry point for every deduction raised in this class; it forwards to
     * onEvent(EventKoufen).
     */
    public void deductionScore(EventKoufen koufenEvent) {
        onEvent(koufenEvent);
    }

    /**
     * 用来通知本页面扣分了
     *
     * @param event
     */
    public void onEvent(EventKoufen event) {
        Trace.e("接收到EventKoufen...");
        // An event without an item is ignored.
        if (event.getKouFenItem() == null) {
            return;
        }
        // The short name is set on the result of clone() rather than on the event's item, and that
        // object is stored in examResult with the event's position.
        KoufenItemBean koufenItemBean = event.getKouFenItem().clone();
        // Deductions are attributed to the last played command. With none, they go to 起步 once
        // EXAME_STATUS is EXAME_MOVE, and to 灯光考试 otherwise.
        if (lastPlayCmd != null) {
            koufenItemBean.setShortName(lastPlayCmd.getName());
        } else {
            if (appContext.EXAME_STATUS == Constants.EXAME_MOVE) {
                koufenItemBean.setShortName("起步");
            } else {
                koufenItemBean.setShortName("灯光考试");
            }
        }
        examResult.addKoufenItem(koufenItemBean, event.getPos());

        //语音播报扣分内容 --即时播报
        if (is_sub_immediately)
            XunfeiTts.get(appContext).play(event.getKouFenItem().getContent(), "koufen");

        postStatus();
    }

    /**
     * Binder API for bound clients; every boolean-returning call returns true.
     */
    public class MyBinder extends Binder {
        public void touch() {
            postStatus();
        }

        public AutoPlayService getService() {
            return AutoPlayService.this;
        }

        public boolean startAutoPlay(int roadId, int user_id) {
            AutoPlayService.this.startAutoPlay(roadId, user_id);
            return true;
        }

        /**
         * Runs the full stopService teardown, location client included.
         */
        public boolean stopAutoPlay() {
            AutoPlayService.this.stopService();
            return true;
        }

        /**
         * Stops judging and sensors but keeps the location client, then loads the new route
         * without starting it; a following startAutoPlay begins the run.
         */
        public boolean changeRoadmap(int roadId, int user_id) {
            AutoPlayService.this.stopAutoPlay();
            AutoPlayService.this.reset(roadId, user_id);
            return true;
        }

        public boolean deductionScore(KoufenItemBean item) {
            EventKoufen event = new EventKoufen(item);
            AutoPlayService.this.deductionScore(event);
            return true;
        }

        /**
         * Removes a deduction from the current examResult and pushes the new status.
         */
        public boolean delKoufen(int item, KoufenItemBean koufenItemBean) {
            AutoPlayService.this.examResult.delKoufenItem(koufenItemBean, item);
            AutoPlayService.this.postStatus();
            return true;
        }

        public void exit() {
            AutoPlayService.this.stopSelf();
        }

        public void setAutoPlayServiceStatusListener(AutoPlayServiceStatusListener listener) {
            autoPlayStatusListener = listener;
        }

        public void setAutoPlayServiceMileageListener(AutoPlayServiceMileageListener listener) {
            autoPlayMileageListener = listener;
        }

        /**
         * Plays a command chosen by the client with type "hand". Like an automatic command, it
         * resets the distance baseline, the compound index and the operate tip.
         */
        public boolean playPonit(CommandBean bean) {
            play(bean, "hand");
            return true;
        }
    }

    private AutoPlayServiceStatusListener autoPlayStatusListener;
    private AutoPlayServiceMileageListener autoPlayMileageListener;


    /**
     * Loads the route and builds a new Examination wired to examinationResultListener. examResult
     * is always cleared first. A roadId of 0 loads nothing and leaves _roadMap as it was; an
     * unknown id leaves _roadMap null, so startAutoPlay reports an error.
     */
    private void reset(int roadId, int user_id) {
        examResult = null;
        if (roadId != 0) {
            _roadMap = RoadMapDao.get(appContext).findLineById(roadId, user_id);
            if (_roadMap == null) {
                Trace.e("路线不存在");
            } else {
                // Both virtual values are set up on the route before Examination is built from it.
                _roadMap.initVirtualDirection(); //初始化虚拟方向
                _roadMap.initVirtualDistance();  //初始化虚拟距离
                Trace.e("-->选定路线" + roadId);
                examResult = new Examination(appContext, _roadMap);
                examResult.setOnStatusChangeListener(examinationResultListener);
            }
        }
        postStatus();
    }

    /**
     * 停止整个自动播报的所有服务
     */
    private void stopService() {
        // Full stop: cuts the light-test speech if it is still playing, takes the location client
        // out of foreground mode and stops it, then stopAutoPlay ends judging and sensors.
        Trace.e("-->Stopping service..");
        LogUtils.d("stopService AutoPlayService");
        lastPlayCmd = null;
        // Only speech during EXAME_BEGIN is stopped; any other speech is left to finish.
        if (Constants.EXAME_BEGIN == appContext.EXAME_STATUS) {//此刻正在播报灯光考试语音
            XunfeiTts.get(appContext).stop();
        }
        if (mLocationClient != null) {
            mLocationClient.disableLocInForeground(true);
            mLocationClient.stop();
        }
        stopAutoPlay();
        postStatus();
    }

    /**
     * Ends judging without touching the location client. It clears the running flags, drops every
     * pending runHandler task, stops OBD and the orientation sensor, clears stored OBD samples and
     * the app timer, and sets EXAME_FINISH so updateCarStatus does nothing until the next start.
     */
    private void stopAutoPlay() {
        //停止播报
        _isRunning.set(false);
        // Cancels a pending onOver or auto restart; delayed speech posted on new Handlers
        // elsewhere is not affected.
        runHandler.removeCallbacksAndMessages(null);
        _isObdRunning.set(false);
        _isCheckingAutoPlayCoin.set(false);
        isObd_connect = false;

        if (obdService != null) {
            obdService.stop();
            obdlistener = null;
            Trace.d("断开obd连接");
        }

        if (appContext.car.obdDataList != null) {
            appContext.car.obdDataList.clear();
        }
        //关闭方向传感器
        destroyDirection();
        cnt = 0;
        appContext.timerStop();

        appContext.EXAME_STATUS = Constants.EXAME_FINISH;
    }

    /**
     * 销毁方向传感器
     */
    private void destroyDirection() {
        // Drops the listener and stops the sensor; startOratention creates a new one on the next
        // start.
        Log.d("direction", "销毁方向评判器");
        oratationlistener = null;
        if (orientation != null) {
            orientation.stop();
            orientation = null;
        }
    }

    private int num = 0;

    /**
     * Starts the Baidu client once per service instance; later calls reuse it, restarting it if it
     * is stopped. The client is put in foreground mode with notification id 1, and the
     * notification is built only the first time: on Android O and later through NotificationUtils'
     * channel builder, on older versions with a plain Notification.Builder.
     */
    @SuppressLint("NewApi")
    private void initLoc() {
        // An already started client is left as it is, foreground mode included.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            Trace.e("定位服务已经启动了,无需再启动.");
            LogUtils.d("定位服务已经启动了,无需再启动.");
            return;
        }
        num = 0;
        if (mLocationClient == null) {
            LogUtils.d("开始进行百度定位.......");
            mLocationClient = new LocationClient(appContext);    //声明LocationClient类
            //配置定位SDK参数
            iniLocOption();
            mLocationClient.registerLocationListener(mBaiduListener);    //注册监听函数
            //启动定位
            mLocationClient.start();
        } else if (!mLocationClient.isStarted()) {
            LogUtils.d("开启百度定位.......");
            mLocationClient.start();
        }
        if (notification == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationUtils manager = new NotificationUtils(this);
                Notification.Builder channelBuilder =
                        manager.getAndroidChannelNotification("小柚驾考", "正在进行后台GPS定位");
                notification = channelBuilder.build();
            } else {
                Notification.Builder builder = new Notification.Builder(this);
                Intent nfIntent = new Intent(this, AutoPlayService.class);
                builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                        .setContentTitle("小柚驾考")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("正在进行后台GPS定位")
                        .setWhen(System.currentTimeMillis());
                notification = builder.build();
            }
            notification.defaults = Notification.DEFAULT_SOUND;
            mLocationClient.enableLocInForeground(1, notification);// 调用前台模式
        } else {
            mLocationClient.enableLocInForeground(1, notification);// 调用前台模式
        }
    }

    /**
     * Configures high-accuracy fixes in bd09ll coordinates, with address and location description.
     * The 1000 ms scan span is what makes updateLoc run about once per second.
     */
    private void iniLocOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        //LocationClientOption .LocationMode.Battery_Saving：低功耗模式；LocationClientOption. LocationMode.Device_Sensors：仅使用设备；
        //LocationClientOption.LocationMode.Hight_Accuracy：高精度；

        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);//可选，是否需要地址信息
        option.setNeedDeviceDirect(false);
        option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认为不需要，即参数为false
        //如果开发者需要获得当前点的位置信息，此处必须为true

        mLocationClient.setLocOption(option);
    }

    /**
     * Estimated speaking time in seconds: one per 【停顿】 marker plus one per four remaining
     * characters. "左转【停顿】直行" gives 1 + 4/4 = 2. A marker at the very end counts too.
     */
    private int caculatePauseTime(String voice) {
        int pauseTime = 0;
        if (voice.contains("【停顿】")) {
            // Limit -1 keeps trailing empty segments, so the segment count minus one equals the
            // marker count.
            String[] pauseArr = voice.split("【停顿】", -1);
            for (String pauseSegment : pauseArr) {
                pauseTime += 1;
            }
            pauseTime -= 1;
        }
        voice = voice.replaceAll("【停顿】", "");
        pauseTime += voice.length() / 4;
        return pauseTime;
    }

    /**
     * Index into Trace.JiaData for simulated fixes; wraps to 0 at the end of the list.
     */
    int position = 0;

    /**
     * Per-fix loop. It handles the first-fix licence check, optional GPS logging and simulated
     * data, and feeds GPS speed into the car when OBD is absent. Then, only while a run is active,
     * it runs the judgers, the operate tip, compound commands and gear-change judging, records the
     * fix in examResult, updates speeds, checks the mileage announcement and posts status.
     */
    private void updateLoc(BDLocation l) {
        BDLocation location = l;
        if (location == null) {
            Trace.d("-->接收到空的回调信息");
            LogUtils.d("接收到空的回调信息");
            return;
        }
        LogUtils.d("onReceiveLocation: " + l.toString() + "\t" + l.getRadius());
        // Runs only while appContext has no current time yet, and the fix time becomes the app's
        // clock. Unauthorised users must be online and are charged coins; authorised users start
        // the app timer from that time. VERSION_TYPE records which path was taken.
        if (appContext.getCurrentTime() == 0) {
            String time = l.getTime();
            long timestamp = 0L;
            if (time != null) {
                timestamp = StringUtil.timeTotimestamp(l.getTime());
                appContext.setCurrentTime(timestamp);
            }
            if (!appContext.checkAuthorize()) {//非授权用户
                if (!NetWorkHelper.isNetworkConnected(appContext)) {
                    postError("未申请离线使用，请连接网络！");
                    stopService();
                } else {
                    deductCoin();
                }
                ConfigDao.get(appContext).saveConfig("VERSION_TYPE", "Y");
            } else {
                Trace.e("GPS离线播报成功");
                ToastHelper.ToastMessage(appContext, "离线播报");
                ConfigDao.get(appContext).saveConfig("VERSION_TYPE", "N");
                appContext.timerStart(timestamp);
                String timeText = StringUtil.timestampToTime(timestamp);
                Trace.e("GPS time 正常" + timeText);
            }
        }

        // The bound check skips logging once the next-position index has passed the last record.
        if (autoPlayGpsLog && examResult != null) {
            if (examResult.getTheNextPosition() < _roadMap.getRecords().size()) { //考虑到结束后还有gps回来
                Trace.logGps(_roadMap.getLineName(), _roadMap.getRecords().get(examResult.getTheNextPosition()).getCmdBean().getName(), curDirection, location);
            }
        }
        // 使用模拟数据替代实际定位
        if (Trace.JIASHUJU) {
            if (position >= Trace.JiaData.size())
                position = 0;
            Loc jia_loc = Trace.JiaData.get(position);
            position++;
            location = new BDLocation();
            location.setLatitude(jia_loc.latitude);
            location.setLongitude(jia_loc.longitude);
            location.setSpeed(jia_loc.speed);
            location.setDirection(jia_loc.direction);
            location.setLocType(61);
            location.setRadius(jia_loc.radius);
        }

        // The wheel angle always follows the fix direction, even with OBD running.
        appContext.car.curObdData.setWheelAngle((int) location.getDirection());
        // Without OBD, GPS speed and direction become the car's current sample and updateCarStatus
        // runs here; with OBD, onReceiveEngineRpm drives it instead.
        if (!_isObdRunning.get()) {
            // 如果不存在obd则使用软件数据
            ObdData curObdData = new ObdData();
            curObdData.setSpeed((int) location.getSpeed());
            curObdData.setWheelAngle((int) location.getDirection());
            curObdData.setTimeMillis(System.currentTimeMillis());
            appContext.car.setCurObdData(curObdData);
            updateCarStatus();
        }
        // Everything below needs an active run with an exam; before a start or after a stop, only
        // the car sample is updated.
        if (examResult == null || !_isRunning.get()) {
            Trace.d("-->接收到空的回调信息");
            return;
        }

        // Distance and seconds since the baselines in dureMeter and dureSecond; a total of 1250 m
        // with dureMeter 1100 gives the_dist 150.
        int the_dist = (int) (examResult.getDriveDistance() - dureMeter);
        long the_time = ((System.currentTimeMillis() - examResult.getStartTime()) / 1000 - dureSecond);

        /* 全局扣分判断 */
        List<KoufenItemBean> globalKoufen = globalAutoJudger.doJude(the_dist, (int) examResult.getDriveDistance(), _isObdRunning.get());
        // The global judger gets the distance since the last command, the total distance and
        // whether OBD data is present; each returned item becomes one deduction.
        if (globalKoufen != null && globalKoufen.size() > 0) {
            for (KoufenItemBean koufen : globalKoufen) {
                deductionScore(new EventKoufen(koufen));
            }
        }
/*************************各扣分项判定****************************************************************************************/
        globalKoufen = autoJudger.doJude(the_dist, curDirection, location.getDirection());
        // The per-command judger gets the distance since the last command, the sensor heading and
        // the GPS direction; again each item becomes one deduction.
        if (globalKoufen != null && globalKoufen.size() > 0) {
            for (KoufenItemBean koufen : globalKoufen) {
                deductionScore(new EventKoufen(koufen));
            }
        }

        // The operate tip (the command's answer text) is spoken once per command after a delay: 4
        // s for a command with an audio file, otherwise its estimated speaking time plus 1.
        // "左转【停顿】直行" gives 2+1=3, so the tip plays on the first fix where the_time exceeds 3.
        if (!isPlayOpereateTips && isOpereateTips && (lastPlayCmd != null)) {
            //如果没播报过这个指令的操作提示，并且 开启了操作提示，并且上条指令不为空的话
            if (lastPlayCmd != null && !StringUtil.isEmpty(lastPlayCmd.getAnswer())) {
                int tipDelay = 4;
                if (StringUtil.isEmpty(lastPlayCmd.getFilePath())) {
                    tipDelay = caculatePauseTime(lastPlayCmd.getVoice()) + 1;
                }
                //如果有操作的提示（并且有指令的时长），并且延迟播报时间已经到了
                if (the_time > tipDelay) {
                    XunfeiTts.get(appContext).play(lastPlayCmd.getAnswer(), "tips");//播报操作提示
                    isPlayOpereateTips = true;
                }
            }
        }
/**********************************连续播报部分*****************************************************************/
        if (lastPlayCmd != null && lastPlayCmd.getIsCompose() == Constants.IS_COMPOSE && lastPlayCmd.getComposeList().size() > 0 && lastPlayCmd.getComposeList().get(0).getCompose_type() == 1) {
            // Compound commands of type 1 play their parts by distance. Part n plays once the_dist
            // reaches the sum of getTime for parts 0..n, and at most one part plays per fix.
            if (composeNum < lastPlayCmd.getComposeList().size()) {
                ComposeCmdDetail detail = lastPlayCmd.getComposeList().get(composeNum);
                CommandBean composeBean = detail.getBean();
                int composeDistance = getComDistance(composeNum);
                if (the_dist >= composeDistance) {
                    XunfeiTts.get(appContext).play(composeBean, "auto");
                    composeNum += 1;
                }
            }
        }
        // Gear-change judging exists only after a 加减 command with gear judging enabled. The judger
        // is set to null on finish or on either error, so judging stops until the next such
        // command.
        if (gearChangeJudger != null) {

            JJDResult result = null;
            // An exception from the judger is printed and treated as no result for this fix.
            try {
                result = gearChangeJudger.doJude(the_dist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With voice hints on, finish, both error codes and the intermediate gear codes are
            // handled; otherwise only finish and errors.
            if (result != null && jjdTips) {
                // On finish, the optional completion prompt is spoken after completed_after_hint1
                // seconds.
                if (result.getResultCode() == Constants.JJD_FINISH) {
                    if (tipsFinish) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                XunfeiTts.get(appContext).play(completed_after_hint2, "jiajian");
                            }
                        }, completed_after_hint1 * 1000);
                    }
                    gearChangeJudger = null;
                } else if (result.getResultCode() == Constants.JJD_10_ERROR) {
                    // JJD_10_ERROR maps to type 2 (speed_mismatching) and JJD_100_ERROR to type 1
                    // (straight_gears_koufen) in jjdKoufen.
                    jjdKoufen(2, result);
                    gearChangeJudger = null;
                } else if (result.getResultCode() == Constants.JJD_100_ERROR) {
                    jjdKoufen(1, result);
                    gearChangeJudger = null;
                } else {
                    // Other codes carry a target gear in their last digit, and codes ending in 0
                    // produce no prompt. tipsAfter speaks the current gear. tipsBefore uses the
                    // reduce wording for codes of 21 or more and the add wording below that: 23
                    // speaks "请" + reduce_gears + "3挡", delayed keep_time seconds when that is
                    // positive.
                    final int gear = result.getResultCode() % 10;
                    if (gear != 0) {
                        if (tipsAfter) {
                            int curGear = appContext.car.getIntGear();
                            XunfeiTts.get(appContext).play(curGear + "挡", "jiajian");
                        }
                        if (tipsBefore) {
                            if (result.getResultCode() >= 21) {
                                if (keep_time > 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            XunfeiTts.get(appContext).play("请" + reduce_gears + gear + "挡", "jiajian");
                                        }
                                    }, keep_time * 1000);
                                } else
                                    XunfeiTts.get(appContext).play("请" + reduce_gears + gear + "挡", "jiajian");
                            } else {
                                if (keep_time > 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            XunfeiTts.get(appContext).play("请" + add_gears + gear + "挡", "jiajian");
                                        }
                                    }, keep_time * 1000);
                                } else
                                    XunfeiTts.get(appContext).play("请" + add_gears + gear + "挡", "jiajian");
                            }
                        }
                    }
                }

            } else if (result != null) {
                if (result.getResultCode() == Constants.JJD_FINISH) {
                    if (tipsFinish) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                XunfeiTts.get(appContext).play(completed_after_hint2, "jiajian");
                            }
                        }, completed_after_hint1 * 1000);
                    }
                    gearChangeJudger = null;
                } else if (result.getResultCode() == Constants.JJD_10_ERROR) {
                    jjdKoufen(2, result);
                    gearChangeJudger = null;
                } else if (result.getResultCode() == Constants.JJD_100_ERROR) {
                    jjdKoufen(1, result);
                    gearChangeJudger = null;
                }
            }
        }
/*************************各扣分项判定结束****************************************************************************************/
        examResult.addGpsLocation(location);

        // Both speeds are ints, so the sum is integer-divided before widening: 15 and 20 give
        // 17.0.
        float curAvSpeed = (lastSecondSpeed + getOptiSpeed(location)) / 2;//计算平均速度
        // Counts fixes since the last play or reached point.
        cnt++;
        lastRpm = curRpm;
        // The same chosen speed (OBD while running, else GPS) goes to the exam, the car and
        // lastSecondSpeed.
        examResult.setSpeedFromObd(getOptiSpeed(location));//将速度设置进去
        examResult.setEngineSpeed(curRpm);
        lastSecondSpeed = getOptiSpeed(location);
        appContext.car.setM_VehicleSpeed(getOptiSpeed(location), true);
        lastAverSpeed = curAvSpeed;
        lastSecondDirection = curDirection;

        mileageSpeed();

        postStatus();
    }

    /**
     * Announces distance once per run. When appContext.car.isThreeKm is set and the drive distance
     * reaches the configured kilometres, it posts a stored command to the mileage listener or
     * speaks text, then clears isThreeKm. SPEAK_THREE_KM supplies the switch ("Y"), the kilometres
     * and a "commandId;text" string; without that config or its value2, it speaks "3公里" at 3000 m.
     */
    private void mileageSpeed() {
        boolean isThreeSpeed = true;
        int threeSpeed = 3;

        String commandStr = "";

        Config config = ConfigDao.getConfig("SPEAK_THREE_KM");
        if (config != null && config.getValue2() != null) {
            isThreeSpeed = "Y".equals(config.getValue1());
            threeSpeed = Integer.parseInt(config.getValue2());
            commandStr = config.getValue3();
        }
        if (isThreeSpeed) {
            if (appContext.car.isThreeKm && examResult.getDriveDistance() >= (threeSpeed * 1000)) {// 如果里程达到设定的公里数
//				 语音播放单位 xx 公里
                if (!StringUtil.isEmpty(commandStr)) {
                    String[] commandArr = commandStr.split(";");
                    // A positive id in the first part looks up that command for the user in
                    // USER_ID; otherwise the second part is spoken.
                    if (commandArr.length > 0 && Integer.parseInt(commandArr[0]) > 0) {
                        CommandBean commandBean = new CommandBean();
                        ConfigDao.get();
                        int userId = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
                        commandBean = ComandDao.getInstance(appContext).findById(Integer.parseInt(commandArr[0]), userId);
                        postMileage(commandBean);
                    } else if (commandArr.length > 0) {
                        XunfeiTts.get(appContext).play(commandArr[1]);
                    }
                } else {
                    XunfeiTts.get(appContext).play(threeSpeed + "公里");
                }
                appContext.car.isThreeKm = false;
            }
        }
    }

    int composeNum = 0;

    /**
     * Cumulative threshold for compound part num: parts with getTime 50 and 30 give 50 for part 0
     * and 80 for part 1.
     */
    private int getComDistance(int num) {
        int distance = 0;
        for (int i = 0; i <= num; i++) {
            ComposeCmdDetail d = lastPlayCmd.getComposeList().get(i);
            distance += d.getTime();
        }
        return distance;
    }


    /**
     * 语音提示是否开启标 记
     */
    boolean isPlayOpereateTips = false;
    /**
     * Overwritten in initGlobal from kemu3_tips_operate.
     */
    boolean isOpereateTips = true;

    /**
     * 获取最优速度(后台需要获取最优的速度)
     *
     * @param location 定位信息对象
     * @return 返回最优速度
     */
    private int getOptiSpeed(BDLocation location) {
        // OBD speed wins while OBD data is flowing; otherwise GPS speed is truncated to an int.
        if (_isObdRunning.get()) {
            return curObdSpeed;
        }
        return (int) location.getSpeed();
    }

    /**
     * Reset to 0 by play and by onReachedPosition, incremented once per active fix.
     */
    int cnt = 0;

    /**
     * Reports a gear-change error as a deduction, but only when the matching global item exists
     * with status "Y". Type 1 uses jjdKoufen with the judger's message as its reason; type 2 uses
     * jjsKoufen.
     */
    private void jjdKoufen(int type, JJDResult jjdResult) {
        if (globalJudeMap.get("straight_gears_koufen") != null) {
            if (type == 1) {
                boolean jjd = STATUS_ON.equals(globalJudeMap.get("straight_gears_koufen").getStatus());
                if (jjd) {
                    jjdKoufen.setReason(jjdResult.getResultMsg());
                    deductionScore(new EventKoufen(jjdKoufen));
                }
            }
        }
        if (globalJudeMap.get("speed_mismatching") != null) {
            if (type == 2) {
                boolean jjd = STATUS_ON.equals(globalJudeMap.get("speed_mismatching").getStatus());
                if (jjd) {
                    deductionScore(new EventKoufen(jjsKoufen));
                }
            }
        }
    }

    /**
     * Snapshot of exam, running and OBD state; nothing is sent when no client has set a listener.
     */
    private void postStatus() {
        EventAutoPlayStatus s = new EventAutoPlayStatus(examResult, _isRunning.get(), _isObdRunning.get());
        if (autoPlayStatusListener != null) {
            autoPlayStatusListener.onAutoPlayStatusChange(s);
        }
    }

    /**
     * A null command, such as an id that was not found, is not posted.
     */
    private void postMileage(CommandBean commandBean) {
        if (commandBean != null) {
            autoPlayMileageListener.onAutoPlayMileageChange(commandBean);
        }
    }

    /**
     * Errors reach clients only through the status listener's onError; without a listener they are
     * dropped.
     */
    private void postError(String errorMessage) {
        new EventAutoPlayStatus(errorMessage);
        if (autoPlayStatusListener != null) {
            //回调onError
            autoPlayStatusListener.onError(errorMessage);
        }
    }


    /**
     * Advances EXAME_STATUS from the current speed. Light finished becomes moving when speed
     * exceeds 0 with OBD or 2 with GPS. Call-to-stop becomes stopped at 0 with OBD or below 2 with
     * GPS. Stopped with pullover_stop triggers onOver five seconds later. With STOP_IMM, a score
     * below hgfs ends the run at once, and STOP_AND_PLAY makes each run end only once.
     */
    private void updateCarStatus() {
        // After stopAutoPlay sets EXAME_FINISH, nothing changes until the next start.
        if (appContext.EXAME_STATUS == Constants.EXAME_FINISH) return;
        if (Constants.EXAME_LIGHT_FINISH == appContext.EXAME_STATUS) {//当灯光考试播报完成的时候
            Config config = ConfigDao.getConfig("LIGHTS_START_SWITCH");
            //是否需要灯光考试
            boolean playLight = ConfigDao.get("kemu3_autoplay_play_light_before_start", "1").equalsIgnoreCase("1");
            if (_isObdRunning.get()) {
                if (appContext.car.curObdData.getSpeed() > 0) {
                    appContext.car.startDate = new Date(System.currentTimeMillis());
                    appContext.EXAME_STATUS = Constants.EXAME_MOVE;//起步
                    if (playLight && config != null && config.getValue1().equals("Y")) {
                        // Optional start prompt from LIGHTS_START_SWITCH: when value1 is "Y" and
                        // the light test is on, value3 is spoken value2 seconds after moving off,
                        // and the light setting is read again at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean playLight = ConfigDao.get("kemu3_autoplay_play_light_before_start", "1").equalsIgnoreCase("1");
                                if (playLight)
                                    XunfeiTts.get(appContext).play(config.getValue3(), "autocommand");
                            }
                        }, Integer.parseInt(config.getValue2()) * 1000);
                    }
                }
            } else {
                if (appContext.car.curObdData.getSpeed() > 2) {//gps 判断离开0，要大点
                    appContext.car.startDate = new Date(System.currentTimeMillis());
                    appContext.EXAME_STATUS = Constants.EXAME_MOVE;//起步
                    if (playLight && config != null && config.getValue1().equals("Y")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean playLight = ConfigDao.get("kemu3_autoplay_play_light_before_start", "1").equalsIgnoreCase("1");
                                if (playLight)
                                    XunfeiTts.get(appContext).play(config.getValue3(), "autocommand");
                            }
                        }, Integer.parseInt(config.getValue2()) * 1000);
                    }
                }
            }
        }
        if (Constants.EXAME_CALL_STOP == appContext.EXAME_STATUS) {
            if (_isObdRunning.get()) {
                if (appContext.car.curObdData.getSpeed() == 0) {
                    appContext.EXAME_STATUS = Constants.EXAME_STOPED;
                }
            } else {
                if (appContext.car.curObdData.getSpeed() < 2) {
                    appContext.EXAME_STATUS = Constants.EXAME_STOPED;
                }
            }
        }
        if (Constants.EXAME_STOPED == appContext.EXAME_STATUS && !STOP_AND_PLAY) {
            if (pullover_stop) {
                // 掐表和播报成绩
                STOP_AND_PLAY = true;
                // Queued on runHandler, so a stop within the five seconds cancels it.
                runHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        examinationResultListener.onOver();
                    }
                }, 1000 * 5);
            }
        }
        // Checked on every call in any status except EXAME_FINISH, not only after stopping.
        if (STOP_IMM) {
            if (examResult != null && examResult.getScore() < hgfs) {
                if (!STOP_AND_PLAY) {
                    STOP_AND_PLAY = true;
                    examinationResultListener.onOver();
                }
            }
        }
    }

    /**
     * Set once the end of the run has been triggered; reset in _startAutoplayImmediately.
     */
    private boolean STOP_AND_PLAY = false;
    private boolean STOP_IMM = false;
    /**
     * Main-looper handler for run-level tasks (the delayed onOver and the auto restart);
     * stopAutoPlay empties it.
     */
    private final Handler runHandler = new Handler(Looper.getMainLooper());

    /**
     * 播放指令
     *
     * @param cmd 指令
     * @param commandType 播报类型
     */
    public void play(CommandBean cmd, String commandType) {
        // Records the command as current and resets per-command state: compound index, operate
        // tip, distance baseline, fix count and the car's per-command flags. It also speaks the
        // command, registers it with both judgers, arms the pull-over state, and creates or drops
        // the gear-change judger.
        lastPlayCmd = cmd;//记录最近播放的指令
        composeNum = 0;//复位连续指令
        isPlayOpereateTips = false;//复位操作提示
        // With pullover_stop, a command whose name contains 靠边停车 sets EXAME_CALL_STOP, which
        // updateCarStatus turns into EXAME_STOPED once the car halts.
        if (pullover_stop) {
            if (cmd.getName().contains("靠边停车")) {
                appContext.EXAME_STATUS = Constants.EXAME_CALL_STOP;
            }
        }
        XunfeiTts.get(appContext).play(cmd, commandType);
        if (globalAutoJudger != null) {
            globalAutoJudger.addLoc(cmd);
        }

        if (autoJudger != null) {
            autoJudger.addLoc(cmd);//加入到记录列表中,以供扣分判断
        }

        // A command whose name contains 加减 starts gear judging when it is enabled; every other
        // command clears a running gear judger.
        if (cmd.getName().indexOf("加减") >= 0 && jjdEffctive) {//启动加减挡判定
            gearChangeJudger = new GearChangeJudger(appContext, _roadMap.getUid(), cmd.getVoice());
            // Before-tips take priority over after-tips; either is spoken 500 ms later on a new
            // Handler.
            if (jjdTips && tipsBefore) {
                final int curGear = appContext.car.getIntGear();
                String tips = "";
                // With immobilization_gears on, its value holds two gear digits: the prompt
                // targets the first unless the car is already in it, and then the second. Value
                // "23" with the car in 2 targets 3, giving "请" + add_gears + "3挡". Otherwise
                // JJDUtil picks a sequence and its second digit is the target.
                if ("Y".equals(immobilization_gears.getStatus())) {
                    String gear = immobilization_gears.getValue();
                    if (curGear != Integer.parseInt(String.valueOf(gear.charAt(0)))) {
                        tips = getTips(curGear, gear.charAt(0));
                    } else {
                        tips = getTips(curGear, gear.charAt(1));
                    }
                } else {
                    String gear = JJDUtil.getSeqByGear(globalJudeMap, curGear, immobilization_gears.getValue());
                    tips = getTips(curGear, gear.charAt(1));
                }
                final String finalTips = tips;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        XunfeiTts.get(appContext).play(finalTips, "jiajian");
                    }
                }, 500);
            } else if (jjdTips && tipsAfter) {
                final int curGear = appContext.car.getIntGear();
                final String tips = curGear + "挡";
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        XunfeiTts.get(appContext).play(tips, "jiajian");
                    }
                }, 500);
            }
        } else
            gearChangeJudger = null;

        // The 直线行驶 command stamps its play time on the car.
        if ("直线行驶".equals(cmd.getName())) {
            appContext.car.playStraitVoiceTimes = System.currentTimeMillis();
        }

        // Per-command car flags are cleared each time a new command is played.
        appContext.car.isNgear = false;
        appContext.car.clutch = false;
        appContext.car.notSuit = false;
        appContext.car.notTurnLight = false;
        appContext.car.clutchAccelerator = false;
        appContext.car.misFire = false;
        appContext.car.straitSpeed = false;
        appContext.car.changeRoadMeter = false;
        appContext.car.isUpErrGear = false;
        appContext.car.isShake = false;
        appContext.car.isBrake = false;
        if (examResult != null) {
            dureMeter = examResult.getDriveDistance();
        }
        cnt = 0;
    }

    /**
     * Builds the spoken gear request from the current gear and a target digit: a higher target
     * uses add_gears, a lower one reduce_gears, and an equal one gives an empty string. Current 4
     * with '2' gives "请" + reduce_gears + "2挡".
     */
    public String getTips(int curGear, char gearchar) {
        int gear = Integer.parseInt(String.valueOf(gearchar));
        String tips = "";
        if (curGear > gear) {
            tips = "请" + reduce_gears + gear + "挡";
        } else {
            if (curGear < gear)
                tips = "请" + add_gears + gear + "挡";
        }
        return tips;
    }

    /**
     * Loads the gear settings shift1..shift5 into the car: value1 is the ratio, and value2 (ratio
     * max) and value3 (load) are optional after it. shift0's value1 sets the idle rpm, then
     * initParam runs. Each key must exist, since getConfigByKey's result is dereferenced without a
     * check, and a null value1 skips that gear entirely.
     */
    public void initCarInfo() {
        if (appContext.car == null) return;
        Config cf1 = ConfigDao.get().getConfigByKey("shift1");
        if (cf1.getValue1() != null) {
            appContext.car.setRatio1(Float.parseFloat(cf1.getValue1()));
            if (cf1.getValue2() != null)
                appContext.car.setRatio1_max(Float.parseFloat(cf1.getValue2()));
            if (cf1.getValue3() != null)
                appContext.car.setLoad1(Float.parseFloat(cf1.getValue3()));
        }
        Config cf2 = ConfigDao.get().getConfigByKey("shift2");
        if (cf2.getValue1() != null) {
            appContext.car.setRatio2(Float.parseFloat(cf2.getValue1()));
            if (cf2.getValue2() != null)
                appContext.car.setRatio2_max(Float.parseFloat(cf2.getValue2()));
            if (cf2.getValue3() != null)
                appContext.car.setLoad2(Float.parseFloat(cf2.getValue3()));
        }
        Config cf3 = ConfigDao.get().getConfigByKey("shift3");
        if (cf3.getValue1() != null) {
            appContext.car.setRatio3(Float.parseFloat(cf3.getValue1()));
            if (cf3.getValue2() != null)
                appContext.car.setRatio3_max(Float.parseFloat(cf3.getValue2()));
            if (cf3.getValue3() != null)
                appContext.car.setLoad3(Float.parseFloat(cf3.getValue3()));
        }
        Config cf4 = ConfigDao.get().getConfigByKey("shift4");
        if (cf4.getValue1() != null) {
            appContext.car.setRatio4(Float.parseFloat(cf4.getValue1()));
            if (cf4.getValue2() != null)
                appContext.car.setRatio4_max(Float.parseFloat(cf4.getValue2()));
            if (cf4.getValue3() != null)
                appContext.car.setLoad4(Float.parseFloat(cf4.getValue3()));
        }
        Config cf5 = ConfigDao.get().getConfigByKey("shift5");
        if (cf5.getValue1() != null) {
            appContext.car.setRatio5(Float.parseFloat(cf5.getValue1()));
            if (cf5.getValue2() != null)
                appContext.car.setRatio5_max(Float.parseFloat(cf5.getValue2()));
            if (cf5.getValue3() != null)
                appContext.car.setLoad5(Float.parseFloat(cf5.getValue3()));
        }
        //怠速颠车
        Config cf0 = ConfigDao.get().getConfigByKey("shift0");
        if (cf0.getValue1() != null) {
            appContext.car.setLAZY_RPM(Float.parseFloat(cf0.getValue1()));
        }
        appContext.car.initParam();
    }

    /*##################################obd 操作######################################*/
    ObdConnection.OnReciveObdInfo obdlistener;

    /**
     * Any connection, speed or rpm callback marks OBD as running, and onError clears the flag,
     * which switches speed back to GPS. Toasts are posted to the main looper whatever thread
     * delivers the callback.
     */
    private ObdConnection.OnReciveObdInfo obdListener = new ObdConnection.OnReciveObdInfo() {
        @Override
        public void onException(Exception exception) {
        }

        @Override
        public void onReceiveSpeed(int speed) {
            //车速  km/h
            _isObdRunning.set(true);
            examResult.setSpeedFromObd(speed);
            curObdSpeed = speed;
            appContext.car.setM_VehicleSpeed(speed);
        }

        @Override
        public void onReceiveEngineRpm(int rpm) {//转速  r/min
            _isObdRunning.set(true);
            curRpm = rpm;
            // A negative rpm marks the link as not connected while OBD stays marked as running.
            if (rpm >= 0) {
                isObd_connect = true;
            } else
                isObd_connect = false;
            appContext.car.setM_EngineRpm(rpm);
            // While OBD is running, these rpm messages are what advance EXAME_STATUS.
            updateCarStatus();
        }

        @Override
        public void onConnected() {
            _isObdRunning.set(true);
            isObd_connect = true;
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.ToastMessage(appContext, "OBD设备连接成功");
                }
            });
        }

        @Override
        public void onWarning(final String warningMessage) {
            Trace.e("OBD->" + warningMessage);
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.ToastMessage(appContext, "警告:" + warningMessage);
                }
            });
        }

        @Override
        public void onError(final String errorMessage) {
            {
                _isObdRunning.set(false);
                isObd_connect = false;
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.ToastMessage(appContext, "错误:" + errorMessage);
                    }
                });
            }
        }

        @Override
        public void onReceiveEngineLoad(float engineLoad) { // 发动机负载
            appContext.car.setM_EngineLoad(engineLoad);
        }

        @Override
        public void onReceiveThrottlePosition(float throttlePosition) { // 节气门开度 %
            appContext.car.setM_ThrottlePosition(throttlePosition);
        }
    };

    /**
     * Creates a new ObdService on each start; the return value reports whether it started.
     */
    private boolean startObd() {
        obdService = new ObdService(appContext);
        obdService.setOnObdStatusChangeListener(obdListener);
        return obdService.start();
    }

    /*###################################### 方向评判 ######################################*/
    OrientationNew orientation;
    OrientationNew.OnStatusChange oratationlistener;

    /**
     * A new sensor is created for each start and stopped by destroyDirection.
     */
    private void startOratention() {
        //初始化方向评判器,并设置回调,回调设置
        Log.d("direction", "初始化方向评判器");
        oratationlistener = new SensorOrientation();
        orientation = new OrientationNew(appContext, oratationlistener);
        orientation.start();
    }

    /**
     * Stores the sensor heading for judging and passes it to the current exam; a sensor error only
     * warns that heading judging may not work.
     */
    class SensorOrientation implements OrientationNew.OnStatusChange {
        @Override
        public void onDirectionChange(float direction) {
            curDirection = direction;
            if (examResult != null) {
                examResult.setDirectionFromOriSensor(curDirection);
            }
        }

        @Override
        public void onStarted() {
            Log.d("autoplay", "开始启动方向评判器");
        }

        @Override
        public void onStopped() {
            Log.d("autoplay", "停止方向评判器");
        }

        @Override
        public void onPaused() {

        }
        @Override
        public void onError(String message) {
            Toast.makeText(appContext, "检测到您的手机没有传感器，方向评判可能会失效！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads the user's global items and switches at each start. The items supply the gear prompt
     * words, the shift_time delay, the gear deductions, the "seconds#text" completion hint and
     * immobilization_gears. The switches are VOICE_HINT, GLOBAL_ISGEARS, COMPLETED_BEFORE/AFTER,
     * PULL_OVER_BACK and kemu3_tips_operate. Items absent from the map leave their earlier values
     * in place.
     */
    private void initGlobal(int user_id) {
        globalMap = GlobalDao.getInstance(appContext, user_id).getMap(user_id);
        globalJudeMap = GlobalDao.getInstance(appContext, user_id).getGlobalMap(user_id);

        shift_time_bean = globalJudeMap.get("shift_time");
        if (shift_time_bean != null && !StringUtil.isEmpty(shift_time_bean.getStatus())) {
            if ("Y".equals(shift_time_bean.getStatus())) {
                keep_time = Integer.parseInt(shift_time_bean.getValue());
            }
        }
        ConfigDao.get(appContext);
        jjdTips = "Y".equals(ConfigDao.get("VOICE_HINT", "Y"));
        ConfigDao.get(appContext);
        jjdEffctive = "Y".equals(ConfigDao.get("GLOBAL_ISGEARS"));
        ConfigDao.get(appContext);
        tipsBefore = "Y".equals(ConfigDao.get("COMPLETED_BEFORE", "Y"));
        if (globalJudeMap.get("completed_after_hint") != null)
            tipsFinish = "Y".equals(globalJudeMap.get("completed_after_hint").getStatus());
        ConfigDao.get(appContext);
        pullover_stop = "1".equals(ConfigDao.get("PULL_OVER_BACK", "1"));
        ConfigDao.get(appContext);
        isOpereateTips = "1".equals(ConfigDao.get("kemu3_tips_operate", "1"));
        ConfigDao.get(appContext);
        tipsAfter = "Y".equals(ConfigDao.get("COMPLETED_AFTER", "N"));
        if (globalJudeMap.get("add_gears") != null)
            add_gears = globalJudeMap.get("add_gears").getValue();
        if (globalJudeMap.get("reduce_gears") != null)
            reduce_gears = globalJudeMap.get("reduce_gears").getValue();
        if (globalJudeMap.get("straight_gears_koufen") != null)
            jjdKoufen = globalJudeMap.get("straight_gears_koufen").getKoufenItemBean();
        if (globalJudeMap.get("speed_mismatching") != null)
            jjsKoufen = globalJudeMap.get("speed_mismatching").getKoufenItemBean();

        tipsBefore = tipsBefore;
        String[] hint = new String[0];
        if (globalJudeMap.get("completed_after_hint") != null)
            hint = globalJudeMap.get("completed_after_hint").getValue().split("#");
        // A value without "#" leaves the earlier delay and text unchanged.
        if (hint.length > 1) {
            completed_after_hint1 = Integer.valueOf(hint[0]);
            completed_after_hint2 = hint[1];
        }
        if (globalJudeMap.get("immobilization_gears") != null)
            immobilization_gears = globalJudeMap.get("immobilization_gears");
    }
}
