/*
 * Drives a live auto-announcement screen for Constants.KEMU_3 that follows
 * appContext.autoPlayHandler. onCreate registers the activity as the handler's status and mileage
 * listener, and every status event goes through onEvent. When an event carries no route, onEvent
 * picks or switches one. When the route is new, it loads the quick-announcement grid and deduction
 * slider; it then refreshes the GPS/OBD readouts, deduction list, start/stop buttons, highlighted
 * command and score. User actions go back to the handler as calls. State such as roadMap,
 * examResult and user_id is written by onEvent and the route dialog and read by most other
 * methods.
 */
package com.melsatec.roadexame.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.DuolunListAdapter;
import com.melsatec.roadexame.adapter.Kemu3GridListAdapter;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.event.EventAutoPlayStatus;
import com.melsatec.roadexame.judgment.Examination;
import com.melsatec.roadexame.service.AutoPlayServiceMileageListener;
import com.melsatec.roadexame.service.AutoPlayServiceStatusListener;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.ui.dialog.ConfirmPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.KoufenSliderInitializer;
import com.melsatec.roadexame.view.SingleSelecterDialog;
import com.melsatec.roadexame.widget.MultiDirectionSlidingDrawer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Kemu3AutoSanLianActivity extends BaseActivity implements
        AutoPlayServiceStatusListener, AutoPlayServiceMileageListener {
    /**
     * Latest result taken from each status event. initControlButtons, initGpsInfo and initScore
     * read it without a null check, so they run only after onEvent has set it.
     */
    private Examination examResult;
    private TextView engine_rpm;
    private TextView car_speed;
    private TextView loc_radius;
    private TextView loc_direction;
    private TextView result_mileage;
    private TextView result_score;
    private TextView result_qualified;
    private TextView start_time;
    private LinearLayout btn_change_line;
    private LinearLayout btn_start_play;
    private LinearLayout btn_stop_play;
    KoufenSliderInitializer kemu3KoufenSlider;
    private MultiDirectionSlidingDrawer koufen_drawer;
    private Line roadMap;
    private TextView roadmap_name;
    private ListView koufen_list;
    DuolunListAdapter listAdapter;
    private GridView roadmap_gridlist;
    private Kemu3GridListAdapter duolunGridListAdapter;
    /**
     * Route position the quick grid last scrolled for. It only grows, except when position 0
     * arrives and resets it.
     */
    private int currentPosition = 0;
    private TextView gears;
    private float driveDistance2 = 0;
    /**
     * Holds the most recent GPS-type fix and is null while no GPS fix is stored; initGpsInfo uses
     * it to decide which signal toast to show.
     */
    private BDLocation preLocation = null; // 上一个位置
    /**
     * Replaced by roadMap's records on each setCurrentPosition call.
     */
    List<LocRecord> loclist = new ArrayList<LocRecord>();
    /**
     * Comes from the "roadmap" intent extra, default 0. A value above 0 makes onEvent look that
     * route up; otherwise it falls back to getOffenLine.
     */
    private int roadmapId;
    private int kemu = Constants.KEMU_3;
    /**
     * Starts at 0 and is overwritten by the "user_id" extra (default -1), then by the route's uid
     * whenever a route loads or is picked in the dialog.
     */
    private int user_id = 0;
    /**
     * Stays 0 until the first event reaching the list step builds the deduction adapter; after
     * that the adapter is updated in place.
     */
    private int count = 0;
    /**
     * Kept as a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog myDialog = null;
    /**
     * Backs the quick grid, so a grid position indexes straight into this list.
     */
    List<CommandBean> allCmdList = new ArrayList<CommandBean>();
    /**
     * Route position whose command was last highlighted. It starts at -1 so that position 0 still
     * counts as a change.
     */
    private int frontPosition = -1;
    /**
     * Given to DuolunListAdapter. A message with what 1 carries a map from list position to
     * deduction item and opens the delete confirmation.
     */
    public Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {

                // The new map is replaced at once by msg.obj; the cast assumes the sender put a
                // HashMap<Integer, KoufenItemBean> there.
                Map<Integer, KoufenItemBean> koufenMap = new HashMap<Integer, KoufenItemBean>();
                koufenMap = (HashMap<Integer, KoufenItemBean>) msg.obj;
                Set<Integer> set = koufenMap.keySet();
                List<Integer> keyList = new ArrayList<Integer>();
                for (Integer value : set) {
                    keyList.add(value);
                }
                // The map needs at least one entry, since keyList.get(0) is read unchecked. With
                // several entries, which key comes first depends on HashMap iteration order.
                KoufenItemBean koufenItemBean = koufenMap.get(keyList.get(0));
                delKoufen(keyList.get(0), koufenItemBean);
            }
        }
    };
    /**
     * True after a GPS-type fix and false after a network fix, so each success or loss toast fires
     * once per transition.
     */
    private boolean hasLocation=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kemu3auto_sl);
        // Missing extras give roadmapId 0, which triggers the route fallback in onEvent, and
        // user_id -1.
        roadmapId = this.getIntent().getIntExtra("roadmap", 0);
        user_id = this.getIntent().getIntExtra("user_id", -1);
        // Views and the slider are bound before the handler is registered, because onEvent
        // dereferences them as soon as events arrive.
        initView();

        if (appContext.autoPlayHandler != null) {
            appContext.autoPlayHandler.setAutoPlayServiceStatusListener(this);
            appContext.autoPlayHandler
                    .setAutoPlayServiceMileageListener(this);
            appContext.autoPlayHandler.touch(); // 初始化数据
        } else {
            // Without the handler nothing on this screen can work, so the activity closes right
            // after the toast.
            UIHelper.ToastMessage(appContext,
                    "自动播报服务启动失败,请重新启动本软件.");
            finish();
        }
        // Any stored value other than "NO", the default "YES" included, keeps the screen on;
        // onDestroy clears the flag again.
        if (!ConfigDao.get("FLAG_KEEP_SCREEN", "YES").equals("NO")) {// 保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    @Override
    public void onAutoPlayStatusChange(EventAutoPlayStatus examinationEvent) {
        onEvent(examinationEvent);
    }

    /**
     * A null message is ignored. The one exact out-of-coins text opens the coin dialog instead of
     * a toast.
     */
    public void onError(String errorMessage) {
        if (null != errorMessage) {
            Trace.e("errorMessage = " + errorMessage);
            dismissLoadingDialog();
            if ("您已经没有金币了,想办法获取点吧...".equals(errorMessage)) {
                dialogCoin();
            }else{
                UIHelper.ToastMessage(appContext,errorMessage);
            }

        }
    }

    public void onEvent(EventAutoPlayStatus examinationEvent) {
        // The result is stored before the error check, so even an error event replaces examResult.
        examResult = examinationEvent.getExamResult();

        String errorMessage = examinationEvent.getErrorMessage();

        // An error event stops here, and none of the screen is refreshed for it.
        if (null != errorMessage) {
            Trace.e("errorMessage = " + errorMessage);
            dismissLoadingDialog();
            UIHelper.ToastMessage(appContext, errorMessage);
            return;
        }
        // 异常处理
        if (examinationEvent.getRoadMap() == null) {
            dismissLoadingDialog();
            Line _roadMap;
            // The route comes from the intent id if one was given, otherwise from getOffenLine for
            // the user. A found route is only requested from the handler, and the screen fills in
            // once an event carries it.
            if (roadmapId > 0) {
                _roadMap = RoadMapDao.get(appContext).findLineById(
                        roadmapId,user_id);
            } else {
                _roadMap = RoadMapDao.get(appContext).getOffenLine(user_id);
            }
            if (_roadMap != null) {
                appContext.autoPlayHandler.changeRoadmap(_roadMap.get_id(),_roadMap.getUid()); // 切换路线
                kemu3KoufenSlider.refreshCategoryData(kemu,_roadMap.getUid());
            } else {
                // 查出所有路线，看用户选择
                List<Line> lines = RoadMapDao.get(appContext)
                        .findAllLines();
                // With no routes at all the user is sent to the route list and this screen closes.
                if (lines == null || lines.size() == 0) { //没有路线
                    startActivity(RoadListActivity.class);
                    finish();
                } else { //选择路线
                    showLineSelect(lines);
                }
            }
            // An event without a route updates nothing further.
            return;
        }

        // Runs for the first route and on every change of route id. user_id is set from the route
        // before initQuickButtons because that query filters on user_id.
        if (roadMap == null
                || examinationEvent.getRoadMap().get_id() != roadMap.get_id()) {
            // 第一次初始化数据
            dismissLoadingDialog();
            roadMap = examinationEvent.getRoadMap();
            roadmap_name.setText(roadMap.getLineName());
           //扣分项目分类初始化 科目3
            kemu3KoufenSlider.refreshCategoryData(kemu,roadMap.getUid());
           //三连灯快捷播报按钮
            user_id=roadMap.getUid();
            initQuickButtons();

        }
        // The orientation-sensor heading is passed along; a negative value makes initGpsInfo fall
        // back to the fix's own direction.
        initGpsInfo(examinationEvent.getLoction(),
                examinationEvent.isObdRunning(), examResult.getDirectionFromOriSensor());

        if (examinationEvent.isRunning()) {
            dismissLoadingDialog();
        }
        // initView's call ran while examResult was still null and built nothing, so the first
        // event that gets here builds the adapter; later events only push the new result into it.
        if (count == 0) {

            listAdapter();
            count = 1;
        } else {
            listAdapter.setKoufen(examResult);
        }


        initControlButtons(examinationEvent.isRunning());

        // The next position minus one is the index into the route records. For example, next
        // position 4 highlights record 3, and next position 0 gives -1, which setCurrentPosition
        // ignores for highlighting.
        setCurrentPosition(examinationEvent.getNextPosition() - 1,
                (int) examinationEvent.getExamResult()
                        .getNextDestinationDistance(), examinationEvent.getExamResult()
                        .getDestination());
    }

    /**
     * The stopped state shows the start button and driven distance; the running state shows the
     * stop button and elapsed time.
     */
    private void initControlButtons(boolean isRunning) {
        //控制播报图标
        if (!isRunning) {
            btn_start_play.setVisibility(View.VISIBLE);
            btn_stop_play.setVisibility(View.GONE);
            result_mileage.setText((int) examResult.getDriveDistance()
                    + "米");
        } else {
            // A stop button still gone means this is the first running event after a stop, so any
            // old highlight is cleared with -1.
            if(btn_stop_play.getVisibility()==View.GONE){
                duolunGridListAdapter.setCurrentCmdId(-1);
            }

            // Elapsed milliseconds split into hours, minutes and seconds. For example, a diff of
            // 3,725,000 gives hour 1, min 125,000/60,000 = 2 and s 5,000/1,000 = 5, shown as
            // 1时2分5秒.
            long diff = System.currentTimeMillis()
                    - examResult.getStartTime();
            long hour = diff / (60 * 60 * 1000);
            long min = (diff - hour * 60 * 60 * 1000) / (60 * 1000);
            long s = (diff - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
            start_time.setText(hour + "时" + min + "分" + s + "秒");
            btn_start_play.setVisibility(View.GONE);
            btn_stop_play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化GPS位置相关信息,包括速度,距离,方向等;
     *
     * @param isObdRunning
     */
    private void initGpsInfo(BDLocation loc, boolean isObdRunning, float direction) {

        // Shown when the car reports -1 for engine rpm.
        int defaultRpm = 0;

        Log.d("autoplay","isObdRunning is "+isObdRunning);

        // With no fix nothing here is updated, not even the mileage.
        if (loc == null) {
            return;
        }
        //GPS状态
        if (loc.getLocType() == BDLocation.TypeNetWorkLocation) {
            if(hasLocation){
                hasLocation=false;
                UIHelper.ToastMessage(appContext, "GPS信号丢失.");
            }
            engine_rpm.setTextColor(Color.parseColor("#ff0000"));
            gears.setTextColor(Color.parseColor("#ff0000"));
            loc_direction.setTextColor(Color.parseColor("#ff0000"));
        } else if (loc.getLocType() == BDLocation.TypeGpsLocation) {
           if(!hasLocation){
               hasLocation=true;
                UIHelper.ToastMessage(appContext, "GPS定位成功.");
            }
            engine_rpm.setTextColor(Color.parseColor("#ffffff00"));
            gears.setTextColor(Color.parseColor("#ffffff00"));
            loc_direction.setTextColor(Color.parseColor("#ffffff00"));
        }

        // Every non-GPS type, network included, shows the radius in red markup with a
        // low-precision note.
        if (loc.getLocType() != BDLocation.TypeGpsLocation) { // 精度不够
            loc_radius.setText(Html.fromHtml("<font color=red>"
                    + (int) loc.getRadius() + "m</font>(精度不够)"));
        } else {
            // The radius is truncated before "m" is appended; for example, 12.7 becomes "12m".
            loc_radius.setText(String.valueOf((int) loc.getRadius() + "m"));
        }

        // A sensor heading of 0 or more is shown truncated. Otherwise the fix's direction is shown
        // as a float, and its colour stays as the fix type set it.
        if (direction >= 0) {
            loc_direction.setText("" + (int) direction);
            loc_direction.setTextColor(Color.parseColor("#ffffff00"));
        } else {
            loc_direction.setText(String.valueOf(loc.getDirection()));
        }

        // A value of -1 means the OBD has no reading: rpm falls back to 0 and speed to the GPS
        // speed. Gear 0 is shown as N, and gear 3 as 3挡.
        if (isObdRunning) { // 连接了OBD
            engine_rpm.setVisibility(View.VISIBLE);
            gears.setVisibility(View.VISIBLE);
            engine_rpm.setText((appContext.car.getM_EngineRpm() != -1 ? (int) appContext.car
                    .getM_EngineRpm() : defaultRpm) + "rpm");
            // 设备上报速度优先
            car_speed
                    .setText((appContext.car.getM_VehicleSpeed() == -1 ? (int) loc.getSpeed()
                            : (int) appContext.car.getM_VehicleSpeed()) + "km/h");
            gears.setText((appContext.car.getIntGear() == 0 ? "N"
                    : appContext.car.getIntGear()) + "挡");
        } else {
            // Without OBD, rpm and gear show fixed placeholders and speed comes only from the fix.
            car_speed.setText((int) loc.getSpeed() + "km/h");
            engine_rpm.setText("0rpm");
            gears.setText("1挡");
        }

        result_mileage.setText((int) examResult.getDriveDistance()
                + "米");
        // The first GPS fix is stored with a toast. Once a fix has been stored, the next
        // non-GPS event toasts once and clears the stored fix.
        if (preLocation == null && loc.getLocType() == BDLocation.TypeGpsLocation) {
            preLocation = loc;
            UIHelper.ToastMessage(appContext, "GPS信号正常");
        } else if (preLocation != null
                && loc.getLocType() != BDLocation.TypeGpsLocation) {
            preLocation = null;
            UIHelper.ToastMessage(appContext, "GPS信号丢失");
        } else if (preLocation != null && loc.getLocType() == BDLocation.TypeGpsLocation) {

            preLocation = loc;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are cleared so the handler no longer calls into this destroyed activity.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (appContext.autoPlayHandler != null) {
            appContext.autoPlayHandler.setAutoPlayServiceStatusListener(null);
            appContext.autoPlayHandler.setAutoPlayServiceMileageListener(null);
        }
    }

    /**
     * Rebuilt on each route change from the commands matching is_hidden 1, classify KEMU_3 and the
     * current user_id. A tap plays that command through the handler and highlights it.
     */
    private void initQuickButtons() {
        roadmap_gridlist = (GridView) findViewById(R.id.roadmap_gridlist); // 三连灯播报按钮
        HashMap<String, Object> conditionHashMap = new HashMap<String, Object>(); //表字段和值,并且一一对应
        conditionHashMap.put("is_hidden", 1);
        conditionHashMap.put("a_classify", Constants.KEMU_3);
        conditionHashMap.put("user_id",user_id);

        allCmdList = ComandDao.getInstance(appContext).findCmdByCondition(
                conditionHashMap); //查询所有快捷播报
        duolunGridListAdapter = new Kemu3GridListAdapter(this, allCmdList,
                "sanlian");

        roadmap_gridlist.setAdapter(duolunGridListAdapter);
        roadmap_gridlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                appContext.autoPlayHandler.playPonit(allCmdList.get(position));
                duolunGridListAdapter.setCurrentCmdId(allCmdList.get(position)
                        .get_id());
            }
        });
    }

    /**
     * Runs once from onCreate. It binds the views, creates the slider, loads the two config
     * toggles and wires the header, route, start and stop buttons.
     */
    private void initView() {
        engine_rpm = (TextView) findViewById(R.id.engine_rpm); //转速
        gears = (TextView) findViewById(R.id.gears);  //档位
        car_speed = (TextView) findViewById(R.id.car_speed); //车速
        loc_radius = (TextView) findViewById(R.id.loc_radius);
        loc_direction = (TextView) findViewById(R.id.loc_direction);
        result_mileage = (TextView) findViewById(R.id.mileage);
        result_score = (TextView) findViewById(R.id.result_score);
        result_qualified = (TextView) findViewById(R.id.result_qualified);
        start_time = (TextView) findViewById(R.id.start_time); //开始时间
        findViewById(R.id.sl_userid);
        TextView sl_name = (TextView) findViewById(R.id.sl_name);

        if(appContext.getLoginUser()!=null){
            sl_name.setText(appContext.getLoginUser().getUsername());
        }

        koufen_drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.koufen_drawer);
        koufen_list = (ListView) findViewById(R.id.koufen_list);

        //调用判分结果
        listAdapter();

        // Must follow the koufen_drawer lookup, since the slider wraps that drawer. It gets
        // whatever user_id the intent supplied at this point.
        initKoufenSlider();

        //车灯开关 科目3自动播放
        ToggleButton sl_isMNDG = (ToggleButton) findViewById(R.id.sl_isMNDG);
        // Stored "1", the default, means checked and any other value unchecked; the listener
        // writes back "1" or "0".
        if (ConfigDao.get("kemu3_autoplay_play_light_before_start", "1")
                .equals("1")) {
            sl_isMNDG.setChecked(true);
        } else {
            sl_isMNDG.setChecked(false);
        }
        sl_isMNDG
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        ConfigDao
                                .get(appContext)
                                .saveConfig(
                                        "kemu3_autoplay_play_light_before_start",
                                        isChecked ? "1" : "0");
                    }
                });
        //滑动中文提示 科目3
        ToggleButton sl_istips = (ToggleButton) findViewById(R.id.sl_istips);
        // Same pattern as the light toggle, on its own config key.
        if (ConfigDao.get("kemu3_tips_operate", "1").equals("1")) {
            sl_istips.setChecked(true);
        } else {
            sl_istips.setChecked(false);
        }
        sl_istips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                ConfigDao.get(appContext).saveConfig("kemu3_tips_operate",
                        isChecked ? "1" : "0");
            }
        });
        //返回按钮
        LinearLayout setting_head_left_btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);

        setting_head_left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                finish();
            }
        });
        LinearLayout setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);

        setting_head_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Kemu3AutoSanLianActivity.this,Kemu3SettingActivity.class);
                startActivity(intent);
            }
        });
        //选择路线按钮
        btn_change_line = (LinearLayout) findViewById(R.id.btn_change_line);
        btn_change_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path lists every route from findAllLines, unlike the startup fallback,
                // which first tries a single route.
                List<Line> lines = RoadMapDao.get(appContext).findAllLines();
                showLineSelect(lines);
            }
        });

        roadmap_name = (TextView) findViewById(R.id.roadmap_name);
        //开始按钮
        btn_start_play = (LinearLayout) findViewById(R.id.btn_start_play);
        btn_start_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAutoPlay();
            }
        });
        //停止按钮
        btn_stop_play = (LinearLayout) findViewById(R.id.btn_stop_play);
        btn_stop_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAutoPlay();
            }
        });



    }

    /**
     * 页面上获取当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public void getTime() {
        // Formats the wall-clock time, for example 14:05:09, into the same start_time view that
        // initControlButtons uses for elapsed time.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String timeText = formatter.format(curDate);
        TextView start_time = (TextView) findViewById(R.id.start_time);
        start_time.setText("开始时间：" + timeText);

    }

    /**
     * A new adapter is built only when a result exists; it receives handle, whose what-1 messages
     * open the delete confirmation.
     */
    public void listAdapter() {
        if (examResult != null) {

            listAdapter = new DuolunListAdapter(this,
                    examResult, handle);
            koufen_list.setAdapter(listAdapter);
        }

    }

    /**
     * 设置当前位置-某地段
     *
     * @param position
     * @param theNextDistance
     */
    private void setCurrentPosition(int position, int theNextDistance,
                                    LinkedHashMap<Integer, Long> destination) {

        // The highlight changes only when the position differs from frontPosition and is a valid
        // record index. With 10 records, positions 10 and -1 are both ignored.
        if (roadMap != null) {
            loclist = roadMap.getRecords();
            if (frontPosition != position
                    && position >= 0
                    && loclist != null
                    && loclist.size() > position) {
                frontPosition = position;
                //修改播报闪烁状态。
                int cmdId = loclist.get(position).getCmdBean().get_id();
                duolunGridListAdapter.setCurrentCmdId(cmdId);
                LocRecord l = roadMap.getRecords().get(position);

            }
        }

        // Scrolling follows only forward moves or a reset to 0, and the grid is scrolled so the
        // item sits three rows down. Position 5 selects row 2 and position 0 selects row 0.
        // Positions 1 and 2 update currentPosition without scrolling.
        if (position == 0 || position > currentPosition) {
            if (position == 0 || position >= 3) {
                roadmap_gridlist.setSelection(position - 3 < 0 ? 0 : position - 3); //设置选中快捷播报
            }
            currentPosition = position;
        }
        // The score is refreshed on every event that reaches position handling.
        initScore();
    }

    protected void onResume() {
        // Locks the orientation to the landscape side the device is on now; a rotation of 90 or
        // 270 leaves the requested orientation unchanged.
        if (getDisplayRotation(this) == 0) // 当前是水平方向
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getDisplayRotation(this) == 180) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        super.onResume();
    }

    /**
     * Maps the Surface rotation constant to degrees; a null activity or an unknown constant gives
     * 0.
     */
    public static int getDisplayRotation(Activity activity) {
        if (activity == null)
            return 0;

        Display getOrient = activity.getWindowManager().getDefaultDisplay();
        int rotation = getOrient.getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }

        return rotation;
    }

    /**
     * 扣分项目的历史记录的list和categeory初始化
     */
    private void initKoufenSlider() {
        // 扣分项目分类初始化 科目3
        kemu3KoufenSlider = new KoufenSliderInitializer(koufen_drawer,kemu,user_id);
        // Picking a deduction is only forwarded to the handler. Speaking the result passes the
        // pass mark from "hgfs", parsed with Integer.parseInt, so the stored value must be
        // numeric.
        kemu3KoufenSlider.setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {

            @Override
            public void onSelected(KoufenItemBean kouFenItem) {
                //扣分
                appContext.autoPlayHandler.deductionScore(kouFenItem);
            }

            @Override
            public void onSpeekResultClick() {
                //播报一下考试结果
                int hgfs = Integer.parseInt(ConfigDao.get("hgfs", "90"));
                XunfeiTts.get(appContext).play(
                        examResult, hgfs);
            }
        });
    }

    /**
     * 显示线路列表
     *
     * @param lines 线路列表
     */
    private void showLineSelect(final List<Line> lines) {
        // lines must be non-null. Names are copied in list order, so the dialog position indexes
        // lines directly, and the current route name is passed as the preselected item.
        Trace.e("请用户主动选择路线");

        SingleSelecterDialog autoPlayDialog = new SingleSelecterDialog(this);
        autoPlayDialog.setTitle("请选择自动播报线路");
        autoPlayDialog.setLeftButton("预览路线");
        autoPlayDialog.setRightButton("选择路线");
        final String[] lineNames = new String[lines.size()];
        int len = lines.size();
        for (int i = 0; i < len; i++) {
            lineNames[i] = lines.get(i).getLineName();
        }
        autoPlayDialog.setItems(lineNames,
                roadmap_name.getText().toString(),
                new SingleSelecterDialog.onSubmitClickListener() {
                    @Override
                    //线路选择
                    public void onSubmit(int button, int position,
                                         String checkedItem) {
                        // A negative position means nothing was chosen and is ignored. user_id is
                        // taken from the chosen route even when only previewing.
                        if (position >= 0) {
                            int lineId = lines.get(position).get_id();
                            user_id=lines.get(position).getUid();
                            // Button 1 switches the route only if it differs from the current one,
                            // showing a loading dialog until an event arrives. Any other button
                            // opens the map preview, with both ids passed as strings.
                            if (button == 1) { //选择路线按钮
                                if (roadMap == null
                                        || roadMap.get_id() != lineId) {
                                    Trace.e("切换路线" + lineId);
                                    showLoadingDialog("路线切换中...");
                                    appContext.autoPlayHandler.changeRoadmap(
                                            lineId, user_id);
                                }
                            } else {
                                // 打开路线详情界面
                                Intent intent = new Intent();
                                intent.setClass(Kemu3AutoSanLianActivity.this, BaiduMapDetailActivity.class);
                                intent.putExtra("lineId", String.valueOf(lineId));
                                intent.putExtra("user_id", String.valueOf(user_id));
                                startActivity(intent);

                            }
                        }
                    }

                    @Override
                    public void onItemSelect(int position, String checkedItem) {

                    }
                });
        autoPlayDialog.show();
    }

    private void startAutoPlay() {
        //判断GPS开关是否打开
        LocationManager locationManager = (LocationManager) this.getSystemService(
                Context.LOCATION_SERVICE);
        // With the GPS provider off, UIHelper.openGps is called and auto-play is not started.
        if (!locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            UIHelper.openGps(this);
            return;
        }
        // With no route loaded, ids 0 and 0 are sent to the handler. The local user_id shadows the
        // field, which stays unchanged.
        int roadId = 0;
        int user_id=0;
        if (roadMap != null) {
            roadId = roadMap.get_id();
            user_id=roadMap.getUid();
            showLoadingDialog("正在启动\"" + roadMap.getLineName() + "\"路线");
        } else {
            showLoadingDialog("正在启动...");
        }
        appContext.autoPlayHandler.startAutoPlay(roadId,user_id);
    }

    /**
     * 自动播报停止
     */
    private void stopAutoPlay() {
        Trace.e("点击了停止播报按钮");
        appContext.autoPlayHandler.stopAutoPlay();
    }

    /**
     * Reaching the pass mark counts as qualified. With the default "hgfs" of 90, a score of 90
     * shows 合格 and 89 shows 成绩不合格.
     */
    private void initScore() {
        int score = examResult.getScore();
        result_score.setText(score + "分");

        int hege = StringUtil.toInt(ConfigDao.get("hgfs", "90"));
        if (score >= hege) {
            result_qualified.setText("合格");
            result_qualified.setTextColor(Color.parseColor("#ffffff00"));
        } else {
            result_qualified.setText("成绩不合格");
            result_qualified.setTextColor(Color.parseColor("#ff0000"));
        }

    }

    /**
     * Only button 1 forwards the deletion, with the list position and item, to the handler; cancel
     * and button 2 do nothing.
     */
    public void delKoufen(final int position, final KoufenItemBean koufenItemBean) {
        ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
        dia.setInfo("您是否确定删除'" + koufenItemBean.getContent() + "'扣分项?");
        dia.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onButton2Clicked(Button button2) {

            }

            @Override
            public void onButton1Clicked(Button button1) {
                appContext.autoPlayHandler.delKoufen(position, koufenItemBean);
            }
        });
        dia.show(this);
    }

    public void dialogCoin() {
        // show() runs before the window content is set because an AlertDialog installs its own
        // layout when first shown; setting the content afterwards replaces that layout.
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_confirm, null);
        TextView title = (TextView) view
                .findViewById(R.id.dialog_generic_htv_title);
        TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
        myDialog.getWindow().setContentView(view);
        title.setText("金币不足");
        info.setText("快去获取金币吧");
        myDialog.getWindow().findViewById(
                R.id.dialog_generic_btn_button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        // Button 2 dismisses the dialog and then opens EarnCoinsActivity; button 1 only dismisses
        // it.
        myDialog.getWindow().findViewById(
                R.id.dialog_generic_btn_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myDialog.dismiss();
                Intent intent = new Intent(Kemu3AutoSanLianActivity.this,
                        EarnCoinsActivity.class);
                startActivity(intent);

            }

        });
    }

    /**
     * A command pushed by the handler on a mileage trigger is played and highlighted just like a
     * grid tap; a null command is ignored.
     */
    public void onAutoPlayMileageChange(CommandBean cmdBean) {
        if (cmdBean != null) {
            appContext.autoPlayHandler.playPonit(cmdBean);
            duolunGridListAdapter.setCurrentCmdId(cmdBean.get_id());
        }

    }
}
