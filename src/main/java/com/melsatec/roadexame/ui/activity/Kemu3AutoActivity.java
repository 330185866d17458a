/*
 * Runs the screen for automatic voice prompts during a road driving exam, drawing everything from
 * status events sent by the app's shared autoPlayHandler. onCreate registers the activity as that
 * handler's status and mileage listener, and onDestroy detaches it. Each EventAutoPlayStatus
 * passes through onEvent, which picks a route when none is loaded and reloads the list when the
 * route id changes. It then redraws the GPS/OBD readouts, the start/stop buttons, the list
 * position and the score. User actions (start, stop, switching route, deductions from the drawer,
 * quick command buttons) go back to the handler, so the screen only reflects their effect when a
 * later event arrives.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.Kemu3AutoRoadmapVerAdapter;
import com.melsatec.roadexame.adapter.ListViewQuickButtonsAdapter;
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
import com.melsatec.roadexame.ui.dialog.GpsStatusPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.KoufenSliderInitializer;
import com.melsatec.roadexame.view.SingleSelecterDialog;
import com.melsatec.roadexame.widget.HorizontalListView;
import com.melsatec.roadexame.widget.MultiDirectionSlidingDrawer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both service listener interfaces so the handler can call this activity directly, as
 * well as through the String EventBus subscriber at the end.
 */
public class Kemu3AutoActivity extends BaseActivity implements
        AutoPlayServiceStatusListener, AutoPlayServiceMileageListener {

    private Kemu3AutoRoadmapVerAdapter roadmap_list_adapter; // adapter
    private TextView roadmap_name; // 路线名称
    private LinearLayout btn_gps_check; // GPS检测按钮
    private TextView car_speed; // 车速
    private TextView loc_radius; // 精度
    private TextView loc_direction; // 方向
    private TextView gears; // 挡位
    private TextView engine_rpm; // 发动机转速
    private TextView result_score; // 成绩
    private TextView result_qualified; // 合格与否
    private LinearLayout btn_change_line; // 路线切换
    private TextView result_mileage; // 路程
    private TextView start_time; // 开始时间
    private LinearLayout btn_start_play, btn_stop_play; // 开始/结束播报
    /**
     * Highest list index reached so far; it only moves forward, except that an event at index 0
     * resets it.
     */
    private int currentPosition = 0; // 当前位置
    private float driveDistance2 = 0;
    /**
     * Last GPS-type fix, or null while the signal counts as lost; used only to toast on
     * transitions between the two.
     */
    private BDLocation preLocation = null;// 上一次定位
    private ListView roadmap_list; // 路线预览ListView
    /**
     * Route currently shown; each event's route is compared with it by id to decide whether the
     * list must be rebuilt.
     */
    private Line roadMap; // 当前线路
    /**
     * Latest exam result, replaced on every event; score, mileage and elapsed time are all read
     * from it.
     */
    private Examination examResult;

    /**
     * Route requested by the caller through the "roadmap" extra; 0 when absent, meaning no
     * specific route was asked for.
     */
    private int roadmapId; // 路线ID
    private TextView btn_light_exam_text;
    private LinearLayout btn_light_exam;

    private int kemu = Constants.KEMU_3;// 当前的科目
    /**
     * Starts as the "user_id" extra (-1 when absent), then is overwritten by the uid of the loaded
     * route or of a route picked in the dialog.
     */
    private int user_id = 0;

    private HorizontalListView quick_buttons;
    private ListViewQuickButtonsAdapter quick_buttons_adapter;

    KoufenSliderInitializer kemu3KoufenSlider;
    private MultiDirectionSlidingDrawer koufen_drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kemu3auto);
        Intent intent = getIntent();
        // getIntExtra returns the given default when the extra is missing, so a bare intent yields
        // route 0 and user -1.
        roadmapId = intent.getIntExtra("roadmap", 0);
        user_id = intent.getIntExtra("user_id", -1);
        // Views are bound before the listeners are registered because every callback writes into
        // these views.
        initView();

        // Without the shared handler nothing on this screen can work, so the user is told and the
        // activity closes.
        if (appContext.autoPlayHandler != null) {
            appContext.autoPlayHandler
                    .setAutoPlayServiceStatusListener(Kemu3AutoActivity.this);
            appContext.autoPlayHandler
                    .setAutoPlayServiceMileageListener(Kemu3AutoActivity.this);
            appContext.autoPlayHandler.touch();
        } else {
            UIHelper.ToastMessage(appContext, "自动播报服务启动失败,请重新启动本软件.");
            finish();
        }

        // Only the exact value "NO" turns this off; a missing key defaults to "YES" and any other
        // value also keeps the screen on.
        if (!ConfigDao.get("FLAG_KEEP_SCREEN", "YES").equals("NO")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Sends direct listener calls down the same path as onEvent, so both delivery routes draw
     * identically.
     */
    @Override
    public void onAutoPlayStatusChange(EventAutoPlayStatus event) {
        onEvent(event);
    }

    /**
     * Null messages are ignored; the one exact out-of-coins text opens the coin dialog, and any
     * other text is toasted.
     */
    @Override
    public void onError(String errorMessage) {
        if (errorMessage != null) {
            Trace.e("errorMessage = " + errorMessage);
            dismissLoadingDialog();

            if ("您已经没有金币了,想办法获取点吧...".equals(errorMessage)) {
                dialogCoin();
            } else {
                UIHelper.ToastMessage(appContext, errorMessage);
            }
        }
    }

    public void onEvent(EventAutoPlayStatus event) {
        // Assigned before the error check, so even an error event replaces the stored result.
        this.examResult = event.getExamResult();

        String errorMessage = event.getErrorMessage();
        // An error ends the refresh here, leaving every readout as it was.
        if (errorMessage != null) {
            Trace.e("errorMessage = " + errorMessage);
            dismissLoadingDialog();
            UIHelper.ToastMessage(appContext, errorMessage);
            return;
        }

        // No route in the event: pick one, ask the handler to load it and stop; drawing resumes
        // when an event carrying the route comes back.
        if (event.getRoadMap() == null) {
            dismissLoadingDialog();
            // 显示地图选择对话框
            List<Line> list = null;
            Line _roadMap = null;
            // A positive id from the intent takes priority; otherwise the frequently used route
            // for this user is tried.
            if (roadmapId > 0) {
                _roadMap = RoadMapDao.get(appContext).findLineById(roadmapId,
                        user_id);
            } else {
                // 没有指定路线时默认加载常用路线
                _roadMap = RoadMapDao.get(appContext).getOffenLine(user_id);
            }

            if (_roadMap != null) {
                // 先默认加载
                appContext.autoPlayHandler.changeRoadmap(_roadMap.get_id(),
                        _roadMap.getUid());

                // 同时将对应的扣分规则显示出来
                kemu3KoufenSlider.refreshCategoryData(kemu, _roadMap.getUid());

            } else {
                // 没有默认的路线,则显示选择列表
                list = RoadMapDao.get(appContext).findAllLines();
                // With no routes stored at all, the user is sent to the route list to import one
                // and this screen closes.
                if (list == null || list.size() == 0) {// 没有路线,请先导入,再自动播报
                    startActivity(RoadListActivity.class);
                    this.finish();
                    return;
                }
                this.showLineSelect(list);
            }
            return;
        } else if (roadMap == null
                || event.getRoadMap().get_id() != roadMap.get_id()) {
            // 路线发生变化,重新加载路线数据
            dismissLoadingDialog();
            roadMap = event.getRoadMap();
            this.roadmap_list_adapter.setData(roadMap.getRecords());
            this.roadmap_name.setText(roadMap.getLineName());

            // 同时将对应的扣分规则显示出来
            kemu3KoufenSlider.refreshCategoryData(kemu, roadMap.getUid());
            // user_id must be updated before initQuickButtons, because that query filters commands
            // by user_id.
            user_id = roadMap.getUid();
            initQuickButtons();// 加载常用命令数据
        }

        // Reached for every error-free event that carries a route, whether or not the route
        // changed.
        this.initGpsInfo(event.getLoction(), event.isObdRunning(),
                examResult.getDirectionFromOriSensor());

        // 开始播报正常后,关闭进度条
        boolean isRunning = event.isRunning();
        // The loading dialog stays up until the handler reports it is running or a route change
        // arrives.
        if (isRunning) {
            dismissLoadingDialog();
        }
        this.roadmap_list_adapter.setKoufen(examResult);
        this.initControlButtons(isRunning);

        // The event gives the next target, so the current index is one less: next position 5 gives
        // index 4, and next position 0 gives -1, which the adapter still receives but which never
        // scrolls the list.
        this.setCurrentPosition(event.getNextPosition() - 1, (int) event
                        .getExamResult().getNextDestinationDistance(),
                event.getExamResult().getDestination());
    }

    /**
     * 初始化按钮
     *
     * @param isRunning
     */
    private void initControlButtons(boolean isRunning) {
        // 开始/停止按钮
        if (!isRunning) {
            // While stopped, the start button shows and the last driven distance stays visible.
            this.btn_start_play.setVisibility(View.VISIBLE);
            this.btn_stop_play.setVisibility(View.GONE);

            // 行驶里程
            this.result_mileage.setText("行驶距离:"
                    + (int) this.examResult.getDriveDistance() + "米");
        } else {
            // While running, the stop button shows and elapsed time since examResult's start is
            // shown instead.
            this.btn_start_play.setVisibility(View.GONE);
            this.btn_stop_play.setVisibility(View.VISIBLE);

            // 考试用时
            long dt = System.currentTimeMillis()
                    - this.examResult.getStartTime(); // 单位为毫秒
            // Splits milliseconds into h/m/s: dt = 3,725,000 gives hours 1, then 125,000 ms leaves
            // minutes 2, then 5,000 ms leaves seconds 5, shown as 1时2分5秒.
            long hours = dt / (60 * 60 * 1000);
            long minutes = (dt - hours * (60 * 60 * 1000)) / (60 * 1000);
            long secontes = (dt - hours * (60 * 60 * 1000) - minutes
                    * (1000 * 60))
                    / 1000;
            this.start_time.setText("考试用时:" + hours + "时" + minutes + "分"
                    + secontes + "秒");
        }
    }

    // 是否已经获得GPS定位
    private boolean hasLocation = false;

    /**
     * 初始化GPS详细信息
     */
    private void initGpsInfo(BDLocation loc, boolean isObdRunning,
                             float direction) {
        Log.d("autoplay", "isObdRunning is " + isObdRunning);

        // A null location leaves every GPS readout showing its previous values.
        if (loc == null)
            return;

        // A network fix means GPS was lost: the rpm, gear and direction texts turn red, and the
        // toast fires only on the change from GPS.
        if (loc.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位成功...
            if (hasLocation) {
                hasLocation = false;
                UIHelper.ToastMessage(appContext, "GPS信号丢失.");
            }
            this.engine_rpm.setTextColor(Color.parseColor("#ff0000"));
            this.gears.setTextColor(Color.parseColor("#ff0000"));

            this.loc_direction.setTextColor(Color.parseColor("#ff0000"));
        } else if (loc.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位成功
            if (!hasLocation) {
                hasLocation = true;
                UIHelper.ToastMessage(appContext, "GPS定位成功.");
            }

            this.engine_rpm.setTextColor(Color.parseColor("#4990cf"));
            this.gears.setTextColor(Color.parseColor("#4990cf"));

            this.loc_direction.setTextColor(Color.parseColor("#4990cf"));
        }

        // 精度
        if (loc.getLocType() != BDLocation.TypeGpsLocation) {
            loc_radius.setText(Html.fromHtml("精度:<font color=red>"
                    + (int) loc.getRadius() + "m</font>(精度不够)"));
        } else {
            loc_radius.setText(String.valueOf("精度:"
                    + (int) loc.getRadius() + "m"));
        }

        // A non-negative orientation-sensor heading takes priority and re-colours the text blue; a
        // negative value means no sensor reading, so the location's own bearing is shown.
        if (direction >= 0) {
            this.loc_direction.setText("方向:" + (int) direction);
            this.loc_direction.setTextColor(Color.parseColor("#4990cf"));
        } else {
            // 方向
            this.loc_direction.setText("方向:"
                    + String.valueOf(loc.getDirection()));
        }

        // With OBD running, -1 from the car means no reading: rpm then shows 0, speed falls back
        // to the location speed, and gear 0 is shown as N.
        if (isObdRunning) {
            this.engine_rpm.setVisibility(View.VISIBLE);
            this.gears.setVisibility(View.VISIBLE);

            // OBD没有读到车速时显示GPS读取的车速
            this.engine_rpm.setText("转速:"
                    + (appContext.car.getM_EngineRpm() != -1 ? (int) appContext.car
                    .getM_EngineRpm()
                    : 0) + "rpm");
            // 基于OBD
            this.car_speed.setText("车速:"
                    + (appContext.car.getM_VehicleSpeed() == -1 ? (int) loc
                    .getSpeed()
                    : (int) appContext.car.getM_VehicleSpeed()
            ) + "km/h");// 基于OBD

            this.gears
                    .setText("挡位："
                            + (appContext.car.getIntGear() == 0 ? "N"
                            : appContext.car.getIntGear()) + "挡");
        } else {
            // 车速
            this.car_speed.setText("车速:" + (int) loc.getSpeed() + "km/h");
            // Without OBD, rpm and gear are hidden and speed comes only from the location.
            this.engine_rpm.setVisibility(View.GONE);
            this.gears.setVisibility(View.GONE);
        }

        // 行驶里程
        this.result_mileage.setText("行驶距离:"
                + (int) this.examResult.getDriveDistance() + "米");

        // 如果上一条记录为空且这一条信号正常,则提示GPS信号正常
        if (preLocation == null && loc.getLocType() == BDLocation.TypeGpsLocation) {
            preLocation = loc;
            UIHelper.ToastMessage(appContext, "GPS信号正常");
        } else if (preLocation != null
                && loc.getLocType() != BDLocation.TypeGpsLocation) {// 如果上一条记录不为空且这一条信号有误,则提示GPS信号丢失
            preLocation = null;
            UIHelper.ToastMessage(appContext, "GPS信号丢失");
        } else if (preLocation != null
                && loc.getLocType() == BDLocation.TypeGpsLocation) {
            preLocation = loc;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The keep-screen flag is cleared whether or not onCreate added it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 清除监听
        if (appContext.autoPlayHandler != null) {
            appContext.autoPlayHandler.setAutoPlayServiceStatusListener(null);
            appContext.autoPlayHandler.setAutoPlayServiceMileageListener(null);
        }
    }

    /**
     * 加载常用命令,包括自定义命令+多媒体命令
     */
    private void initQuickButtons() {
        quick_buttons = (HorizontalListView) findViewById(R.id.quick_buttons);
        // Only the value "1" (also the default) shows the quick buttons; any other value hides
        // them.
        if (!ConfigDao.get("display_manually_btn_in_auto_page", "1").equals(
                "1")) {
            quick_buttons.setVisibility(View.GONE);
        } else {
            quick_buttons.setVisibility(View.VISIBLE);
        }

        // These keys become the conditions for findCmdByCondition: commands are always read under
        // the KEMU_3 classification for the current user_id.
        HashMap<String, Object> condition = new HashMap<String, Object>();
        condition.put("is_hidden", 1);
        condition.put("a_classify", Constants.KEMU_3);
        condition.put("user_id", user_id);
        // 从数据库中读取命令数据,快捷按钮数据全部从科目三下读取
        final List<CommandBean> allCmdList = ComandDao.getInstance(appContext).findCmdByCondition(
                condition);

        quick_buttons_adapter = new ListViewQuickButtonsAdapter(appContext,
                allCmdList);

        quick_buttons.setAdapter(quick_buttons_adapter);
        // The click index maps into allCmdList, the same list given to the adapter, so a tap plays
        // exactly the command shown at that slot.
        quick_buttons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                appContext.autoPlayHandler.playPonit(allCmdList.get(position));
            }
        });
    }

    /**
     * 临时新增加一项
     */
    private void addItem(CommandBean cmd, int loc) {
        // Inserts a record holding only the command directly after the current item, shifting
        // later records down; roadMap must be loaded and currentPosition + 1 must not exceed the
        // record count.
        LocRecord rd = new LocRecord();
        rd.setCmdBean(cmd);
        roadMap.getRecords().add(currentPosition + 1, rd);
        this.roadmap_list_adapter.notifyDataSetChanged();
    }

    private void initView() {
        this.engine_rpm = (TextView) this.findViewById(R.id.engine_rpm); // 转速
        this.gears = (TextView) this.findViewById(R.id.gears); // 挡位

        this.car_speed = (TextView) this.findViewById(R.id.car_speed); // 车速

        this.loc_radius = (TextView) this.findViewById(R.id.loc_radius); // 精度
        this.loc_direction = (TextView) this.findViewById(R.id.loc_direction); // 方向

        this.result_mileage = (TextView) this.findViewById(R.id.mileage); // 里程
        this.start_time = (TextView) this.findViewById(R.id.start_time); // 考试用时

        this.result_score = (TextView) this.findViewById(R.id.result_score); // 成绩
        this.result_qualified = (TextView) this
                .findViewById(R.id.result_qualified); // 成绩是否合格

        // GPS检测按钮
        this.btn_gps_check = (LinearLayout) this
                .findViewById(R.id.btn_gps_check);

        // 抽屉
        this.koufen_drawer = (MultiDirectionSlidingDrawer) this
                .findViewById(R.id.koufen_drawer);


        // ListView,路线记录显示列表
        this.roadmap_list = (ListView) this.findViewById(R.id.roadmap_list);
        // Created with no data; records arrive when the first event with a route reaches onEvent.
        this.roadmap_list_adapter = new Kemu3AutoRoadmapVerAdapter(this, null);
        this.roadmap_list.setAdapter(roadmap_list_adapter);
        this.roadmap_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {
                // Reads the LocRecord stored as the tag of the row's command_name view, shows its
                // position and distance, then speaks its command.
                LocRecord _loc = (LocRecord) view.findViewById(
                        R.id.command_name).getTag();
                UIHelper.ToastMessage(appContext, "经度:"
                        + _loc.getLongitude() + "\r\n纬度:"
                        + _loc.getLatitude() + "\r\n方向:"
                        + _loc.getDirection() + "\r\n距离:"
                        + (int) _loc.getDistance() + "米");
                XunfeiTts.get(appContext).play(_loc.getCmdBean(), "hand");
            }
        });

        ConfigDao.get("VERSION_TYPE", "Y");
        // Must run after koufen_drawer is bound, since the initializer is given that drawer; the
        // user_id it receives is still the intent value at this point.
        initKoufenSlider();

        btn_light_exam_text = (TextView) this
                .findViewById(R.id.btn_light_exam_text);
        btn_light_exam = (LinearLayout) this.findViewById(R.id.btn_light_exam);
        btn_light_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kemu3AutoActivity.this.startActivity(LightVoiceActivity.class);

            }
        });

        ToggleButton light_isMNDG = (ToggleButton) this
                .findViewById(R.id.light_isMNDG); // 自动播报

        // Both toggles start from their config value (default "1") and write "1" or "0" back on
        // every change.
        if (ConfigDao.get("kemu3_autoplay_play_light_before_start", "1")
                .equals("1")) {
            light_isMNDG.setChecked(true);
        } else {
            light_isMNDG.setChecked(false);
        }
        light_isMNDG
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        ConfigDao.get(appContext).saveConfig(
                                "kemu3_autoplay_play_light_before_start",
                                isChecked ? "1" : "0");
                    }
                });

        ToggleButton istips = (ToggleButton) this.findViewById(R.id.istips); // 提示操作..
        if (ConfigDao.get("kemu3_tips_operate", "1").equals("1")) {
            istips.setChecked(true);
        } else {
            istips.setChecked(false);

        }
        istips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                ConfigDao.get(appContext).saveConfig("kemu3_tips_operate",
                        isChecked ? "1" : "0");

            }
        });

        ((LinearLayout) this.findViewById(R.id.loc_radius_about))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks the help text from the location state: GPS fixed, only a network
                        // fix (found by the note written in initGpsInfo), or no fix yet.
                        if (hasLocation) {
                            UIHelper.ToastMessage(appContext,
                                    "定位成功,精度越高越好,此值越小越好.");
                        } else if (loc_radius.getText().toString().contains("不够")) {
                            UIHelper.ToastMessage(appContext,
                                    "网络定位成功,正在等待更精确的卫星定位信号,请不要在室内使用此功能,请稍候.");
                        } else {
                            UIHelper.ToastMessage(appContext,
                                    "自动播报需要精确GPS定位.请确保您所使用的设备可以正常定位.");
                        }
                    }
                });

        // 设置
        ((LinearLayout) this.findViewById(R.id.setting_head_left_btn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Kemu3AutoActivity.this.finish();
                    }
                });

        ((LinearLayout) this.findViewById(R.id.setting_head_right_btn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Kemu3AutoActivity.this,
                                Kemu3SettingActivity.class);
                        Kemu3AutoActivity.this.startActivity(intent);
                    }
                });

        // GPS检测按钮
        this.btn_gps_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 路线切换
        this.btn_change_line = (LinearLayout) this
                .findViewById(R.id.btn_change_line);
        // Lists every stored route, not just the current user's, so the chosen line's uid also
        // sets user_id.
        this.btn_change_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示地图选择对话框
                List<Line> list = RoadMapDao.get(appContext).findAllLines();
                Kemu3AutoActivity.this.showLineSelect(list);
            }
        });

        this.roadmap_name = (TextView) this.findViewById(R.id.roadmap_name);

        // 开始/停止播报按钮
        this.btn_start_play = (LinearLayout) this
                .findViewById(R.id.btn_start_play);
        // Start and stop only ask the handler; the buttons swap later, when an event reports the
        // new running state.
        this.btn_start_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kemu3AutoActivity.this.startAutoPlay();
            }
        });
        this.btn_stop_play = (LinearLayout) this
                .findViewById(R.id.btn_stop_play);
        this.btn_stop_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kemu3AutoActivity.this.stopAutoPlay();
            }
        });
    }

    /**
     * Never written in this class, so the position test below always treats it as -1.
     */
    private int frontPosition = -1;

    /**
     * 设置当前位置,列表跟滚动
     *
     * @param position
     * @param theNextDistance
     * @param destination
     */
    private void setCurrentPosition(int position, int theNextDistance,
                                    LinkedHashMap<Integer, Long> destination) {
        if (roadMap != null && frontPosition != position && position >= 0) {
            // 路线还尚未加载的话不需要刷新
            if (roadMap.getRecords() != null
                    && roadMap.getRecords().size() > position) {
                LocRecord currentPoint = roadMap.getRecords().get(position);
            }
        }

        // The adapter always gets the position, distance and destination map, even when the list
        // does not scroll.
        this.roadmap_list_adapter.setCurrentPosition(position,
                theNextDistance, destination);

        // Scrolling only follows forward progress; a smaller, non-zero index from a later event is
        // ignored.
        if (position == 0 || position > currentPosition) {// 只能上升,不能下降
            // ListView滚动到指定Item
            if (position == 0 || position >= 3) {
                this.roadmap_list.setSelection(position - 3 < 0 ? 0
                        : position - 3);
            }
            this.currentPosition = position;
        }

        // The score is redrawn from examResult on every event, including ones that did not move
        // the position.
        this.initScore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so command changes made while another screen was in front show
        // up here.
        initQuickButtons();
    }

    /**
     * 初始化扣分抽屉
     */
    private void initKoufenSlider() {
        kemu3KoufenSlider = new KoufenSliderInitializer(koufen_drawer, kemu,
                user_id);
        kemu3KoufenSlider
                .setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {

                    @Override
                    public void onSelected(KoufenItemBean kouFenItem) {
                        // Deductions go to the handler; the score here changes only when a later
                        // event brings a new examResult.
                        appContext.autoPlayHandler.deductionScore(kouFenItem);
                    }

                    @Override
                    public void onSpeekResultClick() {
                        // 信息播报一次
                        int hgfs = Integer
                                .parseInt(ConfigDao.get("hgfs", "90"));
                        XunfeiTts.get(appContext).play(examResult, hgfs);
                    }
                });
    }

    /**
     * 弹出选择路线的对话框
     *
     * @param lines
     */
    private void showLineSelect(final List<Line> lines) {
        Trace.e("请用户主动选择路线");
        SingleSelecterDialog autoPlayDialog = new SingleSelecterDialog(this);
        autoPlayDialog.setTitle("请选择自动播报线路");
        autoPlayDialog.setLeftButton("预览路线");
        autoPlayDialog.setRightButton("选择路线");
        // The names array is parallel to lines, so the dialog's index maps straight back to a
        // Line.
        String[] lineNames = new String[lines.size()];
        int len = lines.size();
        for (int i = 0; i < len; i++) {
            lineNames[i] = lines.get(i).getLineName();
        }

        // The current route name is passed so the dialog can mark it as chosen.
        autoPlayDialog.setItems(lineNames, roadmap_name.getText().toString(),
                new SingleSelecterDialog.onSubmitClickListener() {
                    @Override
                    public void onSubmit(int button, int position,
                                         String checkedItem) {
                        // A negative position means nothing is selected, and the submit is
                        // ignored.
                        if (position >= 0) {
                            int lineId = lines.get(position).get_id();
                            // user_id is taken from the chosen line before either branch, so the
                            // preview also uses that line's owner.
                            Kemu3AutoActivity.this.user_id = lines
                                    .get(position).getUid();
                            // Button 1 switches route; any other button opens a map preview of the
                            // chosen line.
                            if (button == 1) {
                                // 更换路线
                                if (Kemu3AutoActivity.this.roadMap == null
                                        || Kemu3AutoActivity.this.roadMap
                                        .get_id() != lineId) {
                                    Trace.e("切换路线" + lineId);
                                    // This dialog is closed in onEvent when the event carrying the
                                    // new route arrives.
                                    showLoadingDialog("路线切换中...");
                                    appContext.autoPlayHandler.changeRoadmap(
                                            lineId, user_id);
                                    Kemu3AutoActivity.this.roadmap_list_adapter
                                            .setKoufen(examResult);
                                }

                            } else {// 否则预览路线
                                Intent intent = new Intent();
                                intent.setClass(Kemu3AutoActivity.this,
                                        BaiduMapDetailActivity.class);
                                // Both extras are passed as strings.
                                intent.putExtra("lineId", String.valueOf(lineId));
                                intent.putExtra("user_id",
                                        String.valueOf(Kemu3AutoActivity.this.user_id));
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

    /**
     * 开始自动播报
     */
    private void startAutoPlay() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // 判断GPS模块是否开启，如果没有开启则开启
        if (!locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            UIHelper.openGps(this);
            return;
        }

        // With no route loaded, ids 0 and 0 are sent to the handler; the local user_id hides the
        // field of the same name.
        int roadId = 0;
        int user_id = 0;
        if (this.roadMap != null) {// 如果roadMap不为空，就用roadMap的id去查询
            roadId = this.roadMap.get_id();
            user_id = roadMap.getUid();
            this.showLoadingDialog("正在启动\"" + this.roadMap.getLineName()
                    + "\"路线");
        } else {
            this.showLoadingDialog("正在启动...");
        }

        appContext.autoPlayHandler.startAutoPlay(roadId, user_id);
    }

    /**
     * 停止自动播报
     */
    private void stopAutoPlay() {
        Trace.e("点击了停止播报按钮");
        // Guarded because the handler can be absent.
        if (appContext.autoPlayHandler != null) {
            appContext.autoPlayHandler.stopAutoPlay();
        }
    }

    /**
     * 初始化分数
     */
    private void initScore() {
        int score = this.examResult.getScore();
        this.result_score.setText("目前得分:" + score + "分");
        // Pass mark from config "hgfs", default 90: a score of 90 is qualified and 89 is not.
        int hege = StringUtil.toInt(ConfigDao.get("hgfs", "90"));
        if (score >= hege) {
            this.result_qualified.setText("是否合格:合格");
            this.result_qualified.setTextColor(Color.parseColor("#4990cf"));
        } else {
            this.result_qualified.setText("是否合格:成绩不合格");
            this.result_qualified.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    private AlertDialog myDialog = null;

    public void dialogCoin() {
        // The dialog is shown first so its window exists before its content is replaced with the
        // custom confirm layout.
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_confirm, null);

        TextView title = (TextView) view
                .findViewById(R.id.dialog_generic_htv_title);
        TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);

        myDialog.getWindow().setContentView(view);
        title.setText("金币不足");
        info.setText("快去获取金币吧");

        // The first button only closes the dialog; the second closes it and opens the coin-earning
        // screen.
        myDialog.getWindow()
                .findViewById(R.id.dialog_generic_btn_button1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });

        myDialog.getWindow()
                .findViewById(R.id.dialog_generic_btn_button2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        Intent intent = new Intent(Kemu3AutoActivity.this,
                                EarnCoinsActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private GpsStatusPopupWindow gpsStatusPopupWindow; // 弹窗

    @Override
    public void onAutoPlayMileageChange(CommandBean command) {
        if (command != null) {
            appContext.autoPlayHandler.playPonit(command);
        }
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String s) {
        LogUtils.d(s);
    }
}
