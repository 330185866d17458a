/*
 * Runs the screen that announces the driving exam automatically: it registers itself with the
 * app's auto-play handler as status and mileage listener, and the handler's status events drive
 * nearly all UI updates through onEvent. Each event carries the service's current line, exam
 * result and location. onEvent picks or switches the line when needed, then refreshes the GPS/OBD
 * readouts, the deduction list, the start/stop buttons, the highlighted command in the grid and
 * the score. User actions such as start, stop, line choice, grid taps, manual voice and deductions
 * are forwarded to the handler rather than changing state here. Listeners are set in onCreate and
 * cleared in onDestroy.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements both listener interfaces so the handler can call back with status events and with
 * commands triggered by mileage.
 */
public class Kemu3autoBoAiActivity extends BaseActivity implements
		AutoPlayServiceStatusListener, AutoPlayServiceMileageListener {

	private LinearLayout btn_change_line = null;
	private TextView kumu3_jyzt_xxts=null;
	private TextView result_mileage = null;
	private TextView result_score=null;
	private TextView result_qualified=null;
	private TextView start_time=null;

	private TextView car_speed = null;
	private TextView engine_rpm = null;
	private TextView gears = null;
	private TextView loc_radius = null;
	private TextView loc_direction = null;// 方向盘角度

	private TextView roadmap_name = null;
	private GridView roadmap_gridlist = null;
	private LinearLayout btn_start_play = null;
	private LinearLayout btn_stop_play = null;
	/**
	 * Highest road-record index the grid has been scrolled for. It starts at -1 and only moves
	 * back when index 0 arrives, so the grid scrolls forward but not backward.
	 */
	private int currentPosition = -1;
	/**
	 * Stays 0 until the first status event has built the deduction list adapter; after that,
	 * events only hand the new exam result to the existing adapter.
	 */
	private int count = 0;
	private int kemu = Constants.KEMU_3;
	/**
	 * Set from the intent extra (-1 if absent), then follows the uid of the current or chosen
	 * line; command queries and the deduction slider filter by it.
	 */
	private int user_id = 0;

	private Examination examResult;// 当前的考试实体

	private Kemu3GridListAdapter duolunGridListAdapter;
	private MultiDirectionSlidingDrawer koufen_drawer =null;
	private ListView koufen_list =null;
	DuolunListAdapter listAdapter;
	private Line roadMap;
	/**
	 * Line id from the launching intent; 0 means none was given, so the user's frequent line is
	 * looked up instead.
	 */
	private int roadmapId;
	private float driveDistance2 = 0;

	/**
	 * Last GPS-type fix. It stays null until the first GPS fix arrives, which shows the 'GPS信号正常'
	 * toast.
	 */
	private BDLocation preLocation = null;// 百度获取的loc对象
	List<LocRecord> loclist = new ArrayList<LocRecord>();

	private AlertDialog myDialog = null;
	KoufenSliderInitializer kemu3KoufenSlider;
	List<CommandBean> allCmdList = new ArrayList<CommandBean>();

	/**
	 * Road-record index last highlighted in the grid, so the same index is not highlighted again
	 * on every event.
	 */
	private int frontPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kemu3auto_ba);
		roadmapId = getIntent().getIntExtra("roadmap", 0);
		user_id = getIntent().getIntExtra("user_id", -1);
		// Views and the deduction slider are created before the listeners are registered and the
		// handler is touched, because status handling reads them.
		initView();
		
		// 获取自动播报服务对象成功,并设置监听
		if (appContext.autoPlayHandler != null) {
			appContext.autoPlayHandler
					.setAutoPlayServiceStatusListener(this);
			appContext.autoPlayHandler
					.setAutoPlayServiceMileageListener(this);
			appContext.autoPlayHandler.touch();
		} else {
			UIHelper.ToastMessage(appContext,
					"自动播报服务启动失败,请重新启动本软件.");
			// Without a handler nothing on this screen can work, so the activity closes right
			// after the toast.
			finish();
		}
		// Keeps the display awake while announcing; the flag is cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onAutoPlayStatusChange(EventAutoPlayStatus s) {
		onEvent(s);
	}

	@Override
	public void onError(String errorMessage) {
		if (null != errorMessage) {
			Trace.e("errorMessage = " + errorMessage);
			dismissLoadingDialog();
			stopAutoPlay();// 停止播报服务
			// Running out of coins gets its own dialog with a way to earn coins, and any other
			// error becomes a plain toast. In both cases announcing is stopped first and the
			// message is also spoken.
			if ("您已经没有金币了,想办法获取点吧...".equals(errorMessage)) {
				dialogCoin();
			} else {
				UIHelper.ToastMessage(appContext, errorMessage);
			}
			XunfeiTts.get(appContext).play(errorMessage);
		}
	}

	public void onEvent(EventAutoPlayStatus event) {
		// examResult is taken even from error events. Code after the error branch uses it without
		// a null check, so events that carry a road map must carry an exam result.
		examResult = event.getExamResult();
		String errorMessage = event.getErrorMessage();
		if (null != errorMessage) {
			Trace.e("errorMessage = " + errorMessage);
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, errorMessage);
			return;
		}

		// The service has no line yet, so one is chosen here and the service is asked to load it.
		// The order of choice is the intent's line id, then the user's frequent line, then a
		// selection dialog, and finally the line list screen when no lines exist.
		if (event.getRoadMap() == null) {//服务对象里的路线还未被初始化
			dismissLoadingDialog();
			Line _roadMap = null;
			
			if (this.roadmapId > 0) {//启动这个页面的有路线id参数
				_roadMap = RoadMapDao.get(appContext).findLineById(roadmapId, user_id);
			} else {//启动这个页面但无路线id参数
				_roadMap = RoadMapDao.get(appContext).getOffenLine(user_id);
			}

			if (_roadMap != null) { //不显示选择路线对话框
				// 通知自动播报服务切换路线
				appContext.autoPlayHandler.changeRoadmap(_roadMap.get_id(),
						_roadMap.getUid());
				kemu3KoufenSlider.refreshCategoryData(kemu, _roadMap.getUid());
			} else {//显示选择路线对话框
				List<Line> lines = RoadMapDao.get(appContext).findAllLines();
				if (lines == null || lines.size() == 0) {
					startActivity(RoadListActivity.class);
					finish();
				} else {
					showLineSelect(lines);
				}
			}
			return;
		} else {
			// 如果服务对象路线是否与UI对象是同一个
			if (roadMap == null
					|| (event.getRoadMap().get_id() != roadMap.get_id())) {
				// The service's line differs from the one shown, or none is shown yet. The screen
				// adopts its name, deduction categories and uid, then rebuilds the command grid
				// for that uid; a loading dialog from a line switch closes here.
				dismissLoadingDialog();
				// 如果不是同一路线,则更换一下数据
				roadMap = event.getRoadMap();
				roadmap_name.setText(roadMap.getLineName());
				kemu3KoufenSlider.refreshCategoryData(kemu, roadMap.getUid());
				user_id = roadMap.getUid();
				this.initQuickButtons();
			}
		}
		initGpsInfo(event.getLoction(), event.isObdRunning(),
				examResult.getDirectionFromOriSensor());
		if (event.isRunning()) {
			// 如果正在播报中,则隐藏进度条对话框
			dismissLoadingDialog();
		}
		
		// The adapter cannot be built in initView because examResult is still null there, so the
		// first event with a line builds it.
		if(count==0){
			listAdapter();
			count=1;
		}else{
			listAdapter.setKoufen(examResult);
		}
		
		initControlButtons(event.isRunning());
		// 设置当前播报位置坐标
		setCurrentPosition(event
				.getNextPosition() - 1,
				(int) event.getExamResult()
						.getNextDestinationDistance(), event.getExamResult()
						.getDestination());

	}

	private void initControlButtons(boolean isRunning) {
		if (isRunning == false) {
			btn_start_play.setVisibility(View.VISIBLE);
			btn_stop_play.setVisibility(View.GONE);
		} else {
			// A stop button still GONE means this is the first running event after a stopped
			// state, so the grid highlight is cleared with -1.
			if (btn_stop_play.getVisibility() == View.GONE) {
				duolunGridListAdapter.setCurrentCmdId(-1);
			}
			btn_start_play.setVisibility(View.GONE);
			btn_stop_play.setVisibility(View.VISIBLE);
			// Elapsed time since the exam start is split into hours, minutes and seconds. For
			// example, a difference of 3,725,000 ms gives 1, 2 and 5, shown as '1时2分5秒'.
			long diff = System.currentTimeMillis()
					- examResult.getStartTime();
			long hours = diff / (1000 * 60 * 60);
			long minuts = (diff - hours * (1000 * 60 * 60)) / (1000 * 60);
			long seconds = (diff - hours * (1000 * 60 * 60) - minuts
					* (1000 * 60))
					/ (1000);
			start_time.setText(hours + "时" + minuts + "分" + seconds + "秒");
		}
	}

	/**
	 * Whether the last network-or-GPS fix was GPS. The lost and found toasts fire only when it
	 * flips, and other fix types leave it unchanged.
	 */
	private boolean hasLocation = false;

	/**
	 * True once the "GPS信号丢失" toast has been shown for the current loss of the GPS fix.
	 */
	private boolean gpsLostShown = false;

	/**
	 * A null location leaves every readout unchanged. Otherwise the fix type colours the rpm, gear
	 * and direction readouts (red for a network fix, black for GPS). Speed, rpm and gear come from
	 * the car's OBD data while OBD runs.
	 */
	private void initGpsInfo(BDLocation loc, boolean isObdRunning, float direction) {
		Log.d("autoplay","isObdRunning is "+isObdRunning);
		if (loc == null) {
			return;
		}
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
		// Any non-GPS fix, not only a network one, shows the radius in red with a precision
		// warning.
		if (loc.getLocType() != BDLocation.TypeGpsLocation) {
			loc_radius.setText(Html.fromHtml(("<font color=red>"
					+ (int) loc.getRadius() + "m</font>(精度不够)")));
		} else {
			loc_radius.setText(String.valueOf((int) loc.getRadius() + "m"));
		}
		// 优先使用传感器获取方向角度
		if (direction >= 0) {
			// A negative sensor direction means no sensor value, so the location's own bearing is
			// used instead.
			loc_direction.setText("" + (int) direction);
			loc_direction.setTextColor(Color.parseColor("#000000"));
		} else {
			loc_direction.setText(String.valueOf(loc.getDirection()));
		}
		// This assignment comes after the direction branch, so on every call the field ends up
		// showing the OBD steering-wheel angle.
		loc_direction.setText(String.valueOf(appContext.car.getCurObdData()
				.getWheelAngle()));
		if (isObdRunning) {
			engine_rpm.setVisibility(View.VISIBLE);
			gears.setVisibility(View.VISIBLE);
			// -1 from OBD means no reading, so rpm falls back to 0 and speed to the location
			// speed. For example, OBD speed -1 with a 32.7 km/h fix shows '32km/h'.
			engine_rpm.setText(((appContext.car.curObdData.getEngineSpeed() != -1) ? appContext.car.curObdData
					.getEngineSpeed() : 0) + "rpm");
			car_speed.setText(((appContext.car.curObdData.getSpeed() != -1) ? appContext.car.curObdData
					.getSpeed() : (int) loc.getSpeed()) + "km/h");
			// Gear 0 is shown as N, so the text reads 'N挡'.
			gears.setText((appContext.car.getIntGear() == 0 ? "N"
					: appContext.car.getIntGear()) + "挡");
		} else {
			car_speed.setText((int) loc.getSpeed() + "km/h");
			engine_rpm.setText(0 + "rpm");
			gears.setText("N挡");
		}
		result_mileage.setText((int) examResult.getDriveDistance() + "米");
		// A second toast track built on preLocation and gpsLostShown. The first GPS fix shows
		// 'GPS信号正常', and a later non-GPS fix shows 'GPS信号丢失' once until a GPS fix resets the flag.
		if (preLocation == null && loc.getLocType() == BDLocation.TypeGpsLocation) {
			preLocation = loc;
			UIHelper.ToastMessage(appContext, "GPS信号正常");
		} else if (preLocation != null
				&& loc.getLocType() != BDLocation.TypeGpsLocation) {
			if (!gpsLostShown) {
				gpsLostShown = true;
				UIHelper.ToastMessage(appContext, "GPS信号丢失");
			}
		} else if (preLocation != null
				&& loc.getLocType() == BDLocation.TypeGpsLocation) {
			gpsLostShown = false;
			preLocation = loc;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are detached so the handler no longer calls into this activity's views after
		// it is gone.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (appContext.autoPlayHandler != null) {
			appContext.autoPlayHandler
					.setAutoPlayServiceStatusListener(null);
			appContext.autoPlayHandler
					.setAutoPlayServiceMileageListener(null);
		}
	}

	private void initQuickButtons() {
		// Rebuilt on each line change. It queries commands with is_hidden 1, subject 3 and the
		// current user_id, so user_id must be updated before the call, as onEvent does.
		roadmap_gridlist = (GridView) findViewById(R.id.roadmap_gridlist);
		// 查询出所有命令
		HashMap<String, Object> conditionHashMap = new HashMap<String, Object>();
		// 条件
		conditionHashMap.put("is_hidden", 1);
		conditionHashMap.put("a_classify", Constants.KEMU_3);
		conditionHashMap.put("user_id", user_id);
		// 所有命令
		allCmdList = ComandDao.getInstance(appContext)
				.findCmdByCondition(conditionHashMap);
		// 添加所有命令的集合到Adapter
		duolunGridListAdapter = new Kemu3GridListAdapter(this, allCmdList);
		// 把Adapter添加到GildeView
		roadmap_gridlist.setAdapter(duolunGridListAdapter);
		// The clicked index maps straight into allCmdList, the same list the adapter shows; that
		// command is played at once and highlighted.
		roadmap_gridlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				appContext.autoPlayHandler.playPonit(allCmdList.get(arg2));
				duolunGridListAdapter.setCurrentCmdId(allCmdList.get(arg2)
						.get_id());
			}
		});
	}

	private void initView() {
		engine_rpm = (TextView) findViewById(R.id.engine_rpm);
		gears = (TextView) findViewById(R.id.gears);
		car_speed = (TextView) findViewById(R.id.car_speed);
		loc_radius = (TextView) findViewById(R.id.loc_radius);
		loc_direction = (TextView) findViewById(R.id.loc_direction);
		kumu3_jyzt_xxts = (TextView) findViewById(R.id.kumu3_jyzt_xxts);
		result_mileage = (TextView) findViewById(R.id.mileage);
		result_score = (TextView) findViewById(R.id.result_score);
		result_qualified = (TextView) findViewById(R.id.result_qualified);
		start_time = (TextView) findViewById(R.id.start_time);

		// 设置用户
		TextView name = (TextView) findViewById(R.id.name);
		if (appContext.getLoginUser() != null) {
			name.setText(appContext.getLoginUser().getUsername());
		}

		// 右边的扣分按钮
		this.koufen_drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.koufen_drawer);
		// 所有的扣分项listview
		this.koufen_list = (ListView) findViewById(R.id.koufen_list);
		// examResult is still null here, so this builds nothing; the adapter is created on the
		// first status event.
		listAdapter();
		// The slider starts with the intent's user_id; onEvent refreshes its categories once a
		// line and its uid are known.
		initKoufenSlider();

		ToggleButton sl_isMNDG = (ToggleButton) findViewById(R.id.sl_isMNDG);
		// The setting defaults to '1', so the toggle starts checked when unset; every change is
		// saved immediately as '1' or '0'.
		if (ConfigDao.get("kemu3_autoplay_play_light_before_start", "1").equals(
				"1")) {
			sl_isMNDG.setChecked(true);
		} else {
			sl_isMNDG.setChecked(false);
		}
		sl_isMNDG.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				ConfigDao.get(appContext).saveConfig(
						"kemu3_autoplay_play_light_before_start",
						isChecked ? "1" : "0");
			}
		});
		LinearLayout btn_left = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_change_line = (LinearLayout) findViewById(R.id.btn_change_line);
		btn_change_line.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offers every stored line, not only the current user's.
				List<Line> lines = RoadMapDao.get(appContext).findAllLines();
				showLineSelect(lines);
			}
		});
		this.roadmap_name = (TextView) findViewById(R.id.roadmap_name);

		this.btn_start_play = (LinearLayout) findViewById(R.id.btn_start_play);
		this.btn_start_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startAutoPlay();
			}
		});

		this.btn_stop_play = (LinearLayout) findViewById(R.id.btn_stop_play);
		this.btn_stop_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAutoPlay();
			}
		});;
		
		LinearLayout btn_play_km3 = (LinearLayout) findViewById(R.id.btn_play_km3);
		btn_play_km3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Kemu3autoBoAiActivity.this,
						ManuallyVioceActivity.class);
				intent.putExtra("type", "kemu3auto");
				intent.putExtra("user_id", user_id);
				// Request code 1 is matched in onActivityResult, which plays the command the voice
				// screen returns.
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 扣分项listAdapter
	 */
	public void listAdapter() {
		// Does nothing while examResult is null. The adapter receives handle, whose what==1
		// messages lead to delKoufen.
		if (examResult != null) {
			listAdapter = new DuolunListAdapter(this, examResult, 3,handle);
			koufen_list.setAdapter(listAdapter);
		}
	}
	
	/**
	 * 更新到目前位置已播报坐标的ui
	 * @param position 当前播报的点的index
	 * @param theNextDistance 当前位置到下一个点的距离
	 * @param destination
	 */
	private void setCurrentPosition(int position, int theNextDistance,
			LinkedHashMap<Integer, Long> destination) {
		// Receives nextPosition - 1 from the event, so -1 means nothing has been announced yet. A
		// new non-negative index highlights that record's command. The grid then scrolls only
		// forward, or back to the start on 0, keeping three items above the current one: index 5
		// selects item 2, indexes 1 and 2 do not scroll, and index 0 selects item 0. The score is
		// refreshed on every call.
		if (roadMap != null) {
			
			loclist= roadMap.getRecords();

			if(frontPosition==position){
			}else{
			    if(position >= 0 ){
			    	frontPosition=position;
			        int cmdId = loclist.get(position).getCmdBean().get_id();
			        duolunGridListAdapter.setCurrentCmdId(cmdId);
			        LocRecord record = roadMap.getRecords().get(
			                position);
			    }
			}
		}
	
		 if (position == 0 || position > currentPosition) {
		 if (position == 0 || position >= 3) {
			 roadmap_gridlist.setSelection((position - 3<0)?0:position - 3);
			 }
		        currentPosition = position;
		    }
		
		initScore();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Forces landscape on every resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * 扣分相关
	 */
	private void initKoufenSlider() {
		kemu3KoufenSlider = new KoufenSliderInitializer(koufen_drawer, kemu,
				user_id);
		kemu3KoufenSlider
				.setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {
					// 选中一个扣分项
					@Override
					public void onSelected(KoufenItemBean kouFenItem) {
						// Deductions go through the handler rather than being applied to
						// examResult here.
						appContext.autoPlayHandler.deductionScore(kouFenItem);
					}

					// 点击模拟考试结果TextView
					@Override
					public void onSpeekResultClick() {
						// The pass mark from config key 'hgfs' (default 90) is spoken together
						// with the current exam result.
						int hgfs = Integer.parseInt(ConfigDao.get("hgfs", "90"));
						XunfeiTts
								.get(appContext)
								.play(examResult, hgfs);
					}
				});

	}

	/**
	 * 弹出选择路线对话框
	 * 
	 * @param lines
	 */
	private void showLineSelect(final List<Line> lines) {
		Trace.e("请用户主动选择路线");
		final SingleSelecterDialog autoPlayDialog = new SingleSelecterDialog(
				this);
		autoPlayDialog.setTitle("请选择自动播报线路");
		autoPlayDialog.setLeftButton("预览路线");
		autoPlayDialog.setRightButton("选择路线");
		// Names keep the order of lines, so the dialog's position maps straight back to a Line;
		// the shown line name is preselected.
		final String[] lineNames = new String[lines.size()];
		int len = lines.size();
		for (int i = 0; i < len; i++) {
			lineNames[i] = lines.get(i).getLineName();
		}
		autoPlayDialog.setItems(lineNames, roadmap_name.getText().toString(),
				new SingleSelecterDialog.onSubmitClickListener() {
					@Override
					public void onSubmit(int button, int position, String checkedItem) {
						// A position below 0 means no item is checked and the click is ignored.
						// user_id takes the chosen line's uid even for a preview.
						if (position >= 0) {
							final int lineId = lines.get(position).get_id();
							// 得到选取的路线对应的user_id
							user_id = lines.get(position).getUid();
							// Button 1 switches only when the chosen line differs from the shown
							// one; the loading dialog is dismissed when an event arrives with the
							// new line. Any other button opens a map preview, passing id and uid
							// as strings.
							if (button == 1) { //点击选择路线按钮
								if (roadMap == null
										|| roadMap.get_id() != lineId) {
									Trace.e("切换路线" + lineId);
									showLoadingDialog("路线切换中...");
									// 通知自动播报服务,切换路线对象
									appContext.autoPlayHandler.changeRoadmap(
											lineId, user_id);
								}
							}else{
								Intent intent = new Intent();
								intent.setClass(Kemu3autoBoAiActivity.this, BaiduMapDetailActivity.class);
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
	 * 启动自动播报服务,通知服务启动自动播报
	 */
	private void startAutoPlay() {
		// 判断GPS是否打开
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// If the GPS provider is disabled, the user is sent to turn GPS on and nothing is started.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			UIHelper.openGps(this);
			return;
		}
		// 无当前路线时使用默认值
		int roadId = 0;
		// This local user_id hides the field; with no line yet, both id and uid are sent as 0.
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
	 * 停止自动播报服务,通知服务停止自动播报
	 */
	private void stopAutoPlay() {
		Trace.e("点击了停止播报按钮");
		appContext.autoPlayHandler.stopAutoPlay();
	}

	// 更新总分数和合格不合格
	private void initScore() {
		// With the default pass mark 90, a score of 90 shows '合格' in black and 88 shows '成绩不合格' in
		// red.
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
	
	// 回调执行播放言语
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the manual voice screen carries a command id under 'commandBean'. It
		// is looked up as s_id with the grid's filters, and the first match is played and
		// highlighted.
		if (requestCode == 1 && resultCode == 1) { 
			CommandBean commandBean = new CommandBean();
			int cmdId = data.getExtras().getInt("commandBean");
			HashMap<String, Object> conditionHashMap = new HashMap<String, Object>();
			// 条件
			conditionHashMap.put("is_hidden", 1);
			conditionHashMap.put("a_classify", kemu);
			conditionHashMap.put("user_id", user_id);
			conditionHashMap.put("s_id", cmdId);
			// 符合条件的命令
			List<CommandBean> cmdList = ComandDao.getInstance(appContext)
					.findCmdByCondition(conditionHashMap);
			if (cmdList != null && !cmdList.isEmpty()) {
				commandBean = cmdList.get(0);
			}
			if (commandBean != null) {
				appContext.autoPlayHandler.playPonit(commandBean);
				duolunGridListAdapter.setCurrentCmdId(commandBean.get_id());
			}
		}
	}

	/*
	 * 删除扣分项 position : 数据库删除所需的id
	 */
	public void delKoufen(int position, final KoufenItemBean koufenItemBean) {
		// Asks for confirmation first. Only button 1 sends the deletion, with its position key, to
		// the handler; cancel and button 2 do nothing.
		ConfirmPopupWindow dia = new ConfirmPopupWindow(
				appContext);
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
	
	public Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 carries a map from position to deduction item. The first key of its key
			// set is used, which for a one-entry map is that entry.
			if (msg.what == 1) {
				HashMap<Integer, KoufenItemBean> data = new HashMap<Integer, KoufenItemBean>();
				data = (HashMap<Integer, KoufenItemBean>) msg.obj;
				Set<Integer> set = data.keySet();
				List<Integer> keyList = new ArrayList<Integer>();
				for (Integer key : set) {
					keyList.add(key);
				}
				KoufenItemBean koufenItemBean = data.get(keyList.get(0));
				delKoufen(keyList.get(0), koufenItemBean);
			}
		}
	};


	
	public void dialogCoin(){
		// The dialog is shown first, then given the dialog_confirm layout; one button just closes
		// it and the other closes it and opens the coin earning screen.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_confirm, null);
		// 标题
		TextView title = (TextView) view
				.findViewById(R.id.dialog_generic_htv_title);
		// 提示信息
		TextView info = (TextView) view
				.findViewById(R.id.dialog_confirm_info);

		// 设置对话框内容
		myDialog.getWindow().setContentView(view);
		title.setText("金币不足");
		info.setText("快去获取金币吧");

		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						Intent intent = new Intent(Kemu3autoBoAiActivity.this,
								EarnCoinsActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onAutoPlayMileageChange(CommandBean command) {
		// Null commands are ignored; otherwise the command gets the same play-and-highlight as a
		// grid tap.
		if (command != null) {
			appContext.autoPlayHandler.playPonit(command);
			duolunGridListAdapter.setCurrentCmdId(command.get_id());
		}
	}

}
