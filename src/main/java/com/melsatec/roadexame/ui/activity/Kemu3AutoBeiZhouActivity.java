/*
 * Drives the landscape screen for automatic voice broadcasting of subject-3 road-test lines,
 * acting as the status and mileage listener of appContext.autoPlayHandler. Each
 * EventAutoPlayStatus passes through onEvent, which picks or loads a route when none is set, then
 * refreshes the route name, GPS and OBD readings, elapsed time, mileage, score, deduction list and
 * the highlighted quick command. Start, stop, route choice, quick-grid clicks, manual voice
 * results and mileage callbacks all go back to the same handler, mostly through playPonit. A
 * deduction is deleted in three steps: DuolunListAdapter posts to handle, a confirmation popup
 * opens, and the handler's delKoufen runs. initQuickButtons runs only on the first event that
 * carries a route and creates duolunGridListAdapter, which the button, position and command
 * callbacks then use.
 */
package com.melsatec.roadexame.ui.activity;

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
import android.view.LayoutInflater;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements both handler listener interfaces, so the broadcast handler can push status events and
 * mileage-triggered commands straight into this screen.
 */
public class Kemu3AutoBeiZhouActivity extends BaseActivity implements AutoPlayServiceStatusListener, AutoPlayServiceMileageListener {

    private MultiDirectionSlidingDrawer koufen_drawer;
    private ListView koufen_list;
    private TextView engine_rpm, gears, car_speed, loc_radius, loc_direction, result_score, result_qualified, start_time;
    private TextView result_mileage;
    private TextView roadmap_name;

    private LinearLayout btn_change_line;
    private LinearLayout btn_start_play, btn_stop_play;

    private GridView roadmap_gridlist;
    private Kemu3GridListAdapter duolunGridListAdapter;
    /**
     * Highest record index the quick grid has scrolled to. It starts at -1 and is set back to 0
     * when position 0 arrives again.
     */
    private int currentPosition = -1;

    private float driveDistance2 = 0;
    /**
     * Last GPS fix, kept only to decide when the "GPS signal normal" and "GPS signal lost" toasts
     * appear.
     */
    private BDLocation preLocation = null;

    List<LocRecord> loclist = new ArrayList<>();
    List<CommandBean> allCmdList = new ArrayList<>();

    /**
     * Stays true until the first event with a route and exam result builds the deduction list
     * adapter. After that, events only pass the new result to the existing adapter.
     */
    private boolean isAdapter = true;//是否需要创建适配器
    private int kemu = Constants.KEMU_3;
    /**
     * Route id requested by the caller. Zero means none, and onEvent then falls back to the user's
     * frequent line.
     */
    private int roadmapId;
    /**
     * Starts as the intent's user id (-1 if absent). It is overwritten with the uid of whichever
     * route is loaded or chosen, and it scopes the command and deduction queries.
     */
    private int user_id = 0;
    KoufenSliderInitializer kemu3KoufenSlider;
    DuolunListAdapter listAdapter;
    private Line roadMap;
    private Examination examResult;
    private AlertDialog myDialog = null;
    /**
     * Record index whose command was last highlighted, so the same record is not looked up and
     * highlighted again on every event.
     */
    private int frontPosition = -1;
    Date curDate;
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kemu3auto_bzky);
        // A missing extra gives 0, which onEvent treats as "no requested route".
        roadmapId = getIntent().getIntExtra("roadmap", 0);
        user_id = getIntent().getIntExtra("user_id", -1);
        // Views are bound before the listeners are registered, so any callback reaching onEvent
        // finds its TextViews in place.
        initView();
        if (appContext.autoPlayHandler != null) {
            appContext.autoPlayHandler.setAutoPlayServiceStatusListener(this);
            appContext.autoPlayHandler.setAutoPlayServiceMileageListener(this);
            // Both listeners are set before touch(), so any callback it leads to is delivered to
            // this activity.
            appContext.autoPlayHandler.touch();
        } else {
            // Without a handler the screen cannot work, so it closes after the toast.
            UIHelper.ToastMessage(appContext, "自动播报服务启动失败,请重新启动本软件.");
            finish();
        }
        // The flag is cleared again in onDestroy.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
    }

    @Override
    public void onAutoPlayStatusChange(EventAutoPlayStatus s) {
        // Status callbacks share the event path used by onEvent.
        onEvent(s);
    }

    @Override
    public void onError(String errorMessage) {
        // Any non-null error stops broadcasting. The out-of-coins message opens the earn-coins
        // dialog, any other text is toasted, and in both cases the message is spoken through TTS.
        if (errorMessage != null) {
            Trace.e("errorMessage = " + errorMessage);
            dismissLoadingDialog();
            stopAutoPlay();
            if ("您已经没有金币了,想办法获取点吧...".equals(errorMessage)) {
                dialogCoin();
            } else {
                UIHelper.ToastMessage(appContext, errorMessage);
            }
            XunfeiTts.get(appContext).play(errorMessage);
        }
    }

    /**
     * Order matters here: errors return first, then a missing route is resolved, then a changed
     * route rebuilds route-specific views, and only then are readings, list, buttons and position
     * refreshed.
     */
    public void onEvent(EventAutoPlayStatus event) {
        // The exam result is stored before the error check, so the field holds this event's result
        // even when the event only reports an error.
        examResult = event.getExamResult();
        String errorMessage = event.getErrorMessage();
        // An error event updates no views apart from closing the loading dialog.
        if (errorMessage != null) {
            Trace.e("errorMessage = " + errorMessage);
            dismissLoadingDialog();
            UIHelper.ToastMessage(appContext, errorMessage);
            return;
        }

        // 没有路线时,取指定的路线或常用路线
        if (event.getRoadMap() == null) {//没有路线
            dismissLoadingDialog();
            Line _roadMap = null;
            if (roadmapId > 0) {
                _roadMap = RoadMapDao.get(appContext).findLineById(roadmapId, user_id);
            } else {
                _roadMap = RoadMapDao.get(appContext).getOffenLine(user_id);
            }
            if (_roadMap != null) {
                // Asks the handler to switch to the found line using both its id and owner uid,
                // and reloads deduction categories for that owner.
                appContext.autoPlayHandler.changeRoadmap(_roadMap.get_id(), _roadMap.getUid());// 切换路线
                kemu3KoufenSlider.refreshCategoryData(kemu, _roadMap.getUid());
            } else {
                List<Line> lines = RoadMapDao.get(appContext).findAllLines();
                if (lines == null || lines.size() == 0) {
                    startActivity(RoadListActivity.class);
                    finish();
                } else {
                    showLineSelect(lines);// 显示用户选择路线框
                }
            }
            // Nothing below may run without a route, because the route name, grid and records all
            // come from it.
            return;
        }

        // 如果有路线发生变化才更新路线名称
        if (roadMap == null || event.getRoadMap().get_id() != roadMap.get_id()) {
            dismissLoadingDialog();
            roadMap = event.getRoadMap();// 初始路线
            roadmap_name.setText(roadMap.getLineName());
            kemu3KoufenSlider.refreshCategoryData(kemu, roadMap.getUid());
            // user_id is updated before initQuickButtons because the command query there filters
            // on it.
            user_id = roadMap.getUid();
            // 初始化快捷播报按钮
            initQuickButtons();
        }

        // 初始化一些GPS信息,每次都不一样的信息
        initGpsInfo(event.getLoction(), event.isObdRunning(), examResult.getDirectionFromOriSensor());

        // 运行中时关闭加载框
        if (event.isRunning()) {
            dismissLoadingDialog();
        }

        // The first pass builds the adapter around examResult. Later passes hand the new result to
        // the existing adapter instead of replacing it.
        if (isAdapter) {
            listAdapter();
            isAdapter = false;
        } else {
            listAdapter.setKoufen(examResult);
        }

        // 控制按钮状态
        initControlButtons(event.isRunning());
        // The handler reports the next record, so the current record is one before it. For
        // example, nextPosition 5 highlights record 4, and nextPosition 0 gives -1, which
        // highlights nothing.
        setCurrentPosition(event.getNextPosition() - 1, (int) event.getExamResult().getNextDestinationDistance(), event.getExamResult().getDestination());
    }

    /**
     * Switches between the start and stop buttons and, while running, shows the time since the
     * exam result's start time.
     */
    private void initControlButtons(boolean isRunning) {
        if (!isRunning) {
            btn_start_play.setVisibility(View.VISIBLE);
            btn_stop_play.setVisibility(View.GONE);
        } else {
            // The stop button still being hidden means this is the first running event after a
            // stop. The old highlight is cleared so the new run starts with no command marked.
            if (btn_stop_play.getVisibility() == View.GONE) {
                duolunGridListAdapter.setCurrentCmdId(-1);
            }
            btn_start_play.setVisibility(View.GONE);
            btn_stop_play.setVisibility(View.VISIBLE);
            // Splits elapsed milliseconds into whole hours, minutes and seconds. For example,
            // 3,725,000 ms gives 1 hour, 125,000 ms left gives 2 minutes, and 5,000 ms left gives
            // 5 seconds, shown as "1时2分5秒".
            long diff = System.currentTimeMillis() - examResult.getStartTime();
            long hours = diff / (1000 * 60 * 60);
            long minutes = (diff - hours * (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (diff - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
            start_time.setText(hours + "时" + minutes + "分" + seconds + "秒");
        }
    }

    /**
     * Refreshes accuracy, direction, rpm, gear, speed and mileage from one location update. GPS
     * fix changes also drive the signal toasts.
     */
    private void initGpsInfo(BDLocation loc, boolean isObdRunning, float direction) {
        Log.d("autoplay", "isObdRunning is " + isObdRunning);
        // A null location leaves every reading, including mileage, at its previous value.
        if (loc == null) {
            return;
        }
        // Network fixes turn rpm, gear and direction red and toast once when a GPS fix is lost. A
        // later GPS fix turns them black and toasts once on recovery. Other location types change
        // neither colours nor hasLocation.
        if (loc.getLocType() == BDLocation.TypeNetWorkLocation) {
            if (hasLocation) {
                hasLocation = false;
                UIHelper.ToastMessage(appContext, "GPS信号丢失.");
            }
            engine_rpm.setTextColor(Color.parseColor("#ff0000"));
            gears.setTextColor(Color.parseColor("#ff0000"));
            loc_direction.setTextColor(Color.parseColor("#ff0000"));
        } else if (loc.getLocType() == BDLocation.TypeGpsLocation) {
            if (!hasLocation) {
                hasLocation = true;
                UIHelper.ToastMessage(appContext, "GPS定位成功.");
            }
            engine_rpm.setTextColor(Color.parseColor("#000000"));
            gears.setTextColor(Color.parseColor("#000000"));
            loc_direction.setTextColor(Color.parseColor("#000000"));
        }

        // Any non-GPS fix shows its radius in red with an accuracy warning. The radius is
        // truncated, so 35.7 is shown as "35m".
        if (loc.getLocType() != BDLocation.TypeGpsLocation) {
            loc_radius.setText(Html.fromHtml("<font color=red>" + (int) loc.getRadius() + "(精度不够)m</font>"));
        } else {
            loc_radius.setText(String.valueOf((int) loc.getRadius() + "m"));
        }

        // A non-negative sensor direction wins over the location's bearing. The text chosen here
        // is replaced by the OBD wheel angle on the next statement, and only the black colour from
        // the sensor branch remains.
        if (direction >= 0) {
            loc_direction.setText("" + (int) direction);
            loc_direction.setTextColor(Color.parseColor("#000000"));
        } else {
            loc_direction.setText(String.valueOf(loc.getDirection()));
        }
        loc_direction.setText(String.valueOf(appContext.car.getCurObdData().getWheelAngle()));

        // With OBD running, -1 marks a missing reading. Missing rpm shows 0, missing speed falls
        // back to the GPS speed, and gear 0 is shown as N.
        if (isObdRunning) {
            engine_rpm.setVisibility(View.VISIBLE);
            gears.setVisibility(View.VISIBLE);

            engine_rpm.setText((appContext.car.curObdData.getEngineSpeed() != -1 ? appContext.car.curObdData.getEngineSpeed() : 0) + "rpm");
            car_speed.setText((appContext.car.curObdData.getSpeed() == -1 ? (int) loc.getSpeed() : appContext.car.curObdData.getSpeed()) + "km/h");
            gears.setText((appContext.car.getIntGear() == 0 ? "N" : appContext.car.getIntGear()) + "挡");
        } else {
            // 时速,只用GPS的速度
            car_speed.setText((int) loc.getSpeed() + "km/h");
            engine_rpm.setText("0rpm");
            gears.setText("N挡");
            engine_rpm.setTextColor(Color.parseColor("#000000"));
            gears.setTextColor(Color.parseColor("#000000"));
        }

        // 里程
        result_mileage.setText((int) examResult.getDriveDistance() + "米");

        // 信号丢失特殊处理
        if (preLocation == null && loc.getLocType() == BDLocation.TypeGpsLocation) {
            // The first GPS fix seeds preLocation. The next non-GPS update toasts once and clears
            // it, and every GPS fix replaces it.
            preLocation = loc;
            UIHelper.ToastMessage(appContext, "GPS信号正常");
        } else if (preLocation != null && loc.getLocType() != BDLocation.TypeGpsLocation) {
            // Any non-GPS update after a GPS fix clears preLocation, so the next GPS fix counts as
            // first again and toasts "normal".
            preLocation = null;
            UIHelper.ToastMessage(appContext, "GPS信号丢失");
        } else if (preLocation != null && loc.getLocType() == BDLocation.TypeGpsLocation) {
            preLocation = loc;
        }
    }

    @Override
    protected void onDestroy() {
        // Both listeners are cleared so the shared handler stops calling into this finished
        // activity.
        super.onDestroy();
        this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (appContext.autoPlayHandler != null) {
            appContext.autoPlayHandler.setAutoPlayServiceStatusListener(null);
            appContext.autoPlayHandler.setAutoPlayServiceMileageListener(null);
        }
    }

    /**
     * Loads the KEMU_3 commands for the current user_id with is_hidden set to 1 and shows them as
     * a clickable grid. It runs again on each route change, replacing both the list and its
     * adapter.
     */
    private void initQuickButtons() {
        roadmap_gridlist = (GridView) findViewById(R.id.roadmap_gridlist);
        HashMap<String, Object> conditionHashMap = new HashMap<>();
        conditionHashMap.put("is_hidden", 1);

        conditionHashMap.put("a_classify", Constants.KEMU_3);
        conditionHashMap.put("user_id", user_id);
        allCmdList = ComandDao.getInstance(appContext).findCmdByCondition(conditionHashMap);
        duolunGridListAdapter = new Kemu3GridListAdapter(this, allCmdList);

        roadmap_gridlist.setAdapter(duolunGridListAdapter);
        roadmap_gridlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes allCmdList, the same list the adapter was built from.
                // Clicking plays that command at once and marks it as current.
                appContext.autoPlayHandler.playPonit(allCmdList.get(position));
                duolunGridListAdapter.setCurrentCmdId(allCmdList.get(position).get_id());
            }
        });
    }

    private void initView() {
        engine_rpm = (TextView) findViewById(R.id.engine_rpm);
        gears = (TextView) findViewById(R.id.gears);
        car_speed = (TextView) findViewById(R.id.car_speed);
        loc_radius = (TextView) findViewById(R.id.loc_radius);
        loc_direction = (TextView) findViewById(R.id.loc_direction);
        result_mileage = (TextView) findViewById(R.id.mileage);
        result_score = (TextView) findViewById(R.id.result_score);
        result_qualified = (TextView) findViewById(R.id.result_qualified);
        start_time = (TextView) findViewById(R.id.start_time);
        koufen_drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.koufen_drawer);
        koufen_list = (ListView) findViewById(R.id.koufen_list);

        // examResult is still null here, so this call returns without an adapter; the real one is
        // built on the first event through isAdapter.
        listAdapter();
        // Built with the intent's user_id; onEvent refreshes its categories with the route's uid
        // once a route is known.
        initKoufenSlider();

        ToggleButton dl_isMNDG = ((ToggleButton) findViewById(R.id.dl_isMNDG));
        // 开动前播报远光灯
        String isplay = ConfigDao.get("kemu3_autoplay_play_light_before_start", "1");
        if (isplay.equals("1")) {
            dl_isMNDG.setChecked(true);
        } else {
            dl_isMNDG.setChecked(false);
        }
        dl_isMNDG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigDao.get(appContext).saveConfig("kemu3_autoplay_play_light_before_start", isChecked ? "1" : "0");
            }
        });
        ToggleButton istips = ((ToggleButton) findViewById(R.id.istips));
        // 播报操作提示
        String istipsType = ConfigDao.get("kemu3_tips_operate", "1");
        if (istipsType.equals("1")) {
            istips.setChecked(true);
        } else {
            istips.setChecked(false);
        }
        istips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigDao.get(appContext).saveConfig("kemu3_tips_operate", isChecked ? "1" : "0");
            }
        });

        btn_change_line = (LinearLayout) findViewById(R.id.btn_change_line);
        btn_change_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers every stored line, not just the user's, so choosing one also switches
                // user_id to that line's owner.
                List<Line> lines = RoadMapDao.get(appContext).findAllLines();
                showLineSelect(lines);
            }
        });

        roadmap_name = (TextView) findViewById(R.id.roadmap_name);

        btn_start_play = (LinearLayout) findViewById(R.id.btn_start_play);
        btn_start_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAutoPlay();
                curDate = null;
            }
        });
        btn_stop_play = (LinearLayout) findViewById(R.id.btn_stop_play);
        btn_stop_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAutoPlay();
            }
        });

        LinearLayout btn_play_km3 = (LinearLayout) findViewById(R.id.btn_play_km3);
        btn_play_km3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Kemu3AutoBeiZhouActivity.this, ManuallyVioceActivity.class);
                intent.putExtra("type", "kemu3auto");
                intent.putExtra("user_id", user_id);
                // Request code 1 is matched in onActivityResult together with result code 1.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Needs an exam result to show. The literal 3 and handle are passed so the adapter can report
     * deduction deletions back through handle messages with what 1.
     */
    public void listAdapter() {
        if (examResult == null) {
            return;
        }
        listAdapter = new DuolunListAdapter(this, examResult, 3, handle);
        koufen_list.setAdapter(listAdapter);
    }

    /**
     * 滑动到指定的行,后面的就显示出来
     *
     * @param position
     * @param destination
     */
    private void setCurrentPosition(int position, int theNextDistance, LinkedHashMap<Integer, Long> destination) {
        if (roadMap != null) {
            loclist = roadMap.getRecords();
            // Only a non-negative index that differs from the last one triggers a highlight. The
            // index addresses the route's records, and the record's command id picks the grid
            // cell.
            if (frontPosition != position && position >= 0) {
                frontPosition = position;
                int cmdId = loclist.get(position).getCmdBean().get_id();
                duolunGridListAdapter.setCurrentCmdId(cmdId);
                LocRecord record = roadMap.getRecords().get(position);
            }
        }

        // Scrolling moves only forward, or back to the top on position 0, and keeps three cells
        // above the current one. For example, position 7 selects cell 4, and positions 1 and 2
        // update currentPosition without scrolling.
        if (position == 0 || position > currentPosition) {
            if (position == 0 || position >= 3)
                roadmap_gridlist.setSelection(position - 3 < 0 ? 0 : position - 3);
            currentPosition = position;
        }

        // 计分并显示
        initScore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces landscape on every resume, not just on creation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initKoufenSlider() {
        kemu3KoufenSlider = new KoufenSliderInitializer(koufen_drawer, kemu, user_id);
        kemu3KoufenSlider.setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {
            @Override
            public void onSelected(KoufenItemBean kouFenItem) {
                // Picking an item in the drawer asks the handler to deduct it from the running
                // exam.
                appContext.autoPlayHandler.deductionScore(kouFenItem);
            }

            @Override
            public void onSpeekResultClick() {

                // Pass mark comes from config key hgfs, default 90, and is spoken together with
                // the current exam result.
                int hgfs = Integer.parseInt(ConfigDao.get("hgfs", "90"));
                XunfeiTts.get(appContext).play(examResult, hgfs);
            }

        });
    }

    // 显示用户选择路线框
    private void showLineSelect(final List<Line> lines) {
        Trace.e("请用户主动选择路线");
        final SingleSelecterDialog autoPlayDialog = new SingleSelecterDialog(this);
        autoPlayDialog.setTitle("请选择自动播报线路");
        autoPlayDialog.setLeftButton("预览路线");
        autoPlayDialog.setRightButton("选择路线");
        String[] lineNames = new String[lines.size()];
        int len = lines.size();
        for (int i = 0; i < len; i++) {
            lineNames[i] = lines.get(i).getLineName();
        }
        // The current route name is passed as the preselected entry, so the dialog opens with the
        // loaded line marked.
        autoPlayDialog.setItems(lineNames, roadmap_name.getText().toString(), new SingleSelecterDialog.onSubmitClickListener() {

            @Override
            public void onSubmit(int button, int position, String checkedItem) {
                // A negative position means nothing was selected, and neither button does anything
                // then.
                if (position >= 0) {
                    int lineId = lines.get(position).get_id();
                    // user_id follows the chosen line for both buttons, so it changes even when
                    // the user only previews.
                    user_id = lines.get(position).getUid();
                    // Button 1 switches the route; any other button value opens the chosen line in
                    // BaiduMapDetailActivity with id and uid passed as strings.
                    if (button == 1) {
                        // 如果当前没有线路,或者两个路线id不同,才更新
                        if (roadMap == null || roadMap.get_id() != lineId) {
                            Trace.e("切换路线" + lineId);
                            showLoadingDialog("路线切换中...");
                            appContext.autoPlayHandler.changeRoadmap(lineId, user_id);
                        }

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(Kemu3AutoBeiZhouActivity.this, BaiduMapDetailActivity.class);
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

    /**
     * 开始播报
     */
    private void startAutoPlay() {
        // 检测GPS是否打开，未打开则提示打开
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 获取GPS信息
        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 判断GPS是否正常启动
        if (!gpsStatus) {
            // 返回开启GPS导航设置界面
            UIHelper.openGps(this);
            // Without the GPS provider enabled the user is sent to GPS settings and broadcasting
            // is not started.
            return;
        }

        // Both stay 0 when no route is loaded. This local user_id shadows the field, so the
        // route's own uid is sent.
        int roadId = 0;
        int user_id = 0;
        if (roadMap != null) {
            roadId = roadMap.get_id();
            user_id = roadMap.getUid();
            showLoadingDialog("正在启动\"" + roadMap.getLineName() + "\"路线");
        } else {
            showLoadingDialog("正在启动...");
        }
        appContext.autoPlayHandler.startAutoPlay(roadId, user_id);
    }

    /**
     * 停止播放
     */
    private void stopAutoPlay() {
        Trace.e("点击了停止播报按钮");
        // The handler decides when to stop; the button swap happens on the next status event
        // through initControlButtons.
        appContext.autoPlayHandler.stopAutoPlay();
    }

    /**
     * 计分并显示
     */
    private void initScore() {
        // Compares the score with config key hgfs (default 90). With a pass mark of 90, a score of
        // 90 shows black "合格" and 88 shows red "成绩不合格".
        int score = examResult.getScore();
        result_score.setText(score + "分");
        int hege = StringUtil.toInt(ConfigDao.get("hgfs", "90"));
        if (score >= hege) {
            result_qualified.setText("合格");
            result_qualified.setTextColor(Color.parseColor("#000000"));
        } else {
            result_qualified.setText("成绩不合格");
            result_qualified.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the manual voice screen's result. The returned id is looked up as s_id within
        // the same subject, user and hidden filter, and the first match is played and highlighted.
        if (requestCode == 1 && resultCode == 1) {
            CommandBean commandBean = new CommandBean();
            Bundle bundler = data.getExtras();
            int id = bundler.getInt("commandBean");
            HashMap<String, Object> conditionHashMap = new HashMap<>();
            conditionHashMap.put("is_hidden", 1);
            conditionHashMap.put("a_classify", kemu);
            conditionHashMap.put("user_id", user_id);
            conditionHashMap.put("s_id", id);
            List<CommandBean> cmdList = ComandDao.getInstance(appContext).findCmdByCondition(conditionHashMap);
            if (cmdList != null) {
                commandBean = cmdList.get(0);
            }
            if (commandBean != null) {
                appContext.autoPlayHandler.playPonit(commandBean);
                duolunGridListAdapter.setCurrentCmdId(commandBean.get_id());
            }
        }
    }

    /**
     * Only button 1 of the confirmation popup deletes, passing the list position and item to the
     * handler; cancel and button 2 leave the deduction in place.
     */
    public void delKoufen(final int position, final KoufenItemBean koufenItemBean) {
        final ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
        dia.setInfo("您是否确定删除'" + koufenItemBean.getContent() + "'扣分项?");
        dia.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onButton2Clicked(Button view) {

            }

            @Override
            public void onButton1Clicked(Button view) {
                appContext.autoPlayHandler.delKoufen(position, koufenItemBean);
            }
        });
        dia.show(this);
    }

    public void dialogCoin() {

        myDialog = new AlertDialog.Builder(this).create();
        // show() comes before getWindow().setContentView, so the custom layout replaces the
        // dialog's content after it has been shown.
        myDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
        TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
        myDialog.getWindow().setContentView(view);
        title.setText("金币不足");
        info.setText("快去获取金币吧");
        // The first button only closes the dialog. The second closes it and opens
        // EarnCoinsActivity.
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.dismiss();
                Intent intent = new Intent(Kemu3AutoBeiZhouActivity.this, EarnCoinsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Receives delete requests from DuolunListAdapter. A message with what 1 carries a map from
     * position to deduction item, and its first key in iteration order is passed on as the
     * position.
     */
    public Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                HashMap<Integer, KoufenItemBean> map = new HashMap<Integer, KoufenItemBean>();
                map = (HashMap<Integer, KoufenItemBean>) msg.obj;
                Set<Integer> set = map.keySet();
                List<Integer> titleList = new ArrayList<Integer>();
                for (Iterator it = set.iterator(); it.hasNext(); ) {
                    Integer i = (Integer) it.next();
                    titleList.add(i);
                }
                KoufenItemBean kouFenItem = map.get(titleList.get(0));
                Kemu3AutoBeiZhouActivity.this.delKoufen(titleList.get(0), kouFenItem);
            }
        }
    };

    /**
     * Tracks whether the last network-or-GPS update was a GPS fix, so the lost and success toasts
     * fire only on changes between the two.
     */
    private boolean hasLocation = false;

    @Override
    public void onAutoPlayMileageChange(CommandBean command) {
        // A null command is ignored. Otherwise the command the handler reached by mileage is
        // played and marked in the grid, just like a manual grid click.
        if (command != null) {
            appContext.autoPlayHandler.playPonit(command);
            duolunGridListAdapter.setCurrentCmdId(command.get_id());
        }
    }

}
