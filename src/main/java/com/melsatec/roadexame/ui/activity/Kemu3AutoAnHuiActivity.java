/*
 * Runs a landscape, screen-on page for automatic voice playback of a driving exam route, showing
 * live GPS/OBD readings, elapsed time, penalties and score. On creation it registers itself as
 * status and mileage listener on appContext.autoPlayHandler. Each EventAutoPlayStatus then flows
 * through onEvent, which resolves the route, refreshes the readouts, the penalty list, the
 * highlighted command and the score. User actions such as start, stop, line choice, command taps,
 * penalty ticks and penalty deletion are sent back to the same handler. roadMap, examResult and
 * user_id are changed by events and read by the click handlers, and the listeners are cleared
 * again in onDestroy.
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
import android.view.Window;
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
import java.util.Set;

/**
 * 安徽科目三多轮自动播主界面
 */
public class Kemu3AutoAnHuiActivity extends BaseActivity implements AutoPlayServiceStatusListener,
		AutoPlayServiceMileageListener {

	private TextView engine_rpm, car_speed, result_score, result_mileage,
			result_qualified, start_time;
	private TextView loc_radius, gears, loc_direction;
	/**
	 * Starts at 0, is replaced in onCreate by the "user_id" extra (-1 if absent), and is later
	 * overwritten with the uid of the route in use or the line picked in the dialog.
	 */
	private int user_id = 0;

	private AlertDialog myDialog = null;

	private ListView koufen_list;
	private Kemu3GridListAdapter duolunGridListAdapter;

	private MultiDirectionSlidingDrawer koufen_drawer;

	/**
	 * Commands shown in the grid; a grid position indexes straight into this list, so it must be
	 * replaced together with the grid adapter.
	 */
	List<CommandBean> allCmdList = new ArrayList<CommandBean>();
	/**
	 * Route last reported by an event; null until the first event carrying a route, and compared
	 * by _id to detect a route switch.
	 */
	private Line roadMap;
	/**
	 * Taken from the "roadmap" extra with default 0; only a value above 0 selects a line by id
	 * when an event arrives without a route.
	 */
	private int roadmapId;

	private LinearLayout btn_change_line;
	private LinearLayout btn_start_play, btn_stop_play;
	private TextView roadmap_name;
	private GridView roadmap_gridlist;
	/**
	 * Replaced on every event and null before the first one, which is why listAdapter() builds
	 * nothing when initView calls it.
	 */
	private Examination examResult;
	private int kemu = Constants.KEMU_3;
	
	KoufenSliderInitializer kemu3KoufenSlider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kemu3auto_ahgh);
		this.roadmapId = this.getIntent().getIntExtra("roadmap", 0);
		this.user_id = this.getIntent().getIntExtra("user_id", -1);
		initView();
		// Without a handler nothing could drive this page, so it toasts and finishes; the
		// keep-screen-on flag below is still added in that case.
		if (this.appContext.autoPlayHandler != null) {
			// 将本页面作为自动播报结果和里程改变结果的监听者
			this.appContext.autoPlayHandler
					.setAutoPlayServiceStatusListener(this);
			this.appContext.autoPlayHandler
					.setAutoPlayServiceMileageListener(this);
			// 一开始就处理一次监听事件
			this.appContext.autoPlayHandler.touch();
		} else {
			UIHelper.ToastMessage(appContext, "自动播报服务启动失败,请重新启动本软件.");
			this.finish();
		}
		// 设置为常亮模式
		Window win = getWindow();
		// 这个WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON参数指屏幕常亮
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Status changes are handled exactly like events, through onEvent.
	 */
	@Override
	public void onAutoPlayStatusChange(EventAutoPlayStatus event) {
		onEvent(event);
	}

	@Override
	public void onError(String errorMessage) {
		// Any non-null error stops playback and is spoken aloud; only an exact match of the
		// coin-shortage text opens the coin dialog instead of a toast.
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

	public void onEvent(EventAutoPlayStatus event) {
		this.examResult = event.getExamResult();
		String errorMessage = event.getErrorMessage();
		// examResult has already been replaced when an error returns here, but no view is updated
		// for that event.
		if (errorMessage != null) {
			Trace.e("errorMessage = " + errorMessage);
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, errorMessage);
			return;
		}
		Line _roadMap = null;
		// An event without a route makes the page pick one: the line from the intent id if above
		// 0, else the line RoadMapDao returns for this user, then it asks the handler to switch to
		// it. This branch never fills roadmap_name; that happens only when an event carries a
		// route.
		if (event.getRoadMap() == null) {
			dismissLoadingDialog();
			if (this.roadmapId > 0) {
				_roadMap = RoadMapDao.get(appContext).findLineById(
						roadmapId, this.user_id);
			} else {
				_roadMap = RoadMapDao.get(appContext).getOffenLine(this.user_id);
			}
			if (_roadMap != null) {
				appContext.autoPlayHandler.changeRoadmap(_roadMap.get_id(), _roadMap.getUid());
				kemu3KoufenSlider.refreshCategoryData(kemu, _roadMap.getUid());
			} else {
				List<Line> lines = RoadMapDao.get(appContext).findAllLines();
				// With no lines stored at all there is nothing to play, so the route list page is
				// opened and this one closes.
				if (lines == null || lines.size() == 0) {
					this.startActivity(RoadListActivity.class);
					this.finish();
					return;
				}
				showLineSelect(lines);
			}
			return;
		}
		// A first route or a different _id counts as a switch. user_id must be set from the route
		// before initQuickButtons, because the command query reads that field.
		if (this.roadMap == null
				|| event.getRoadMap().get_id() != this.roadMap.get_id()) {
			dismissLoadingDialog();
			this.roadMap = event.getRoadMap();
			roadmap_name.setText(this.roadMap.getLineName());
			kemu3KoufenSlider.refreshCategoryData(kemu, this.roadMap.getUid());
			user_id = this.roadMap.getUid();
			initQuickButtons();
		}
		// Needs examResult to be non-null, since the orientation-sensor direction is read from it.
		initGpsInfo(event.getLoction(), event.isObdRunning(),
				examResult.getDirectionFromOriSensor());
		if (event.isRunning()) {
			dismissLoadingDialog();
		}
		/* 扣分项显示列表 */
		if (isAdapter) {
			listAdapter();
			isAdapter = false;
		} else {
			listAdapter.setKoufen(this.examResult);
		}

		initControlButtons(event.isRunning());
		// The handler's next position is one past the record being played, so nextPosition 5
		// highlights record index 4.
		setCurrentPosition(event.getNextPosition() - 1,
				(int) event.getExamResult().getNextDestinationDistance(),
				event.getExamResult().getDestination());
	}

	/**
	 * 初始化控制按钮的状态
	 * 
	 * @param isRunning
	 */
	private void initControlButtons(boolean isRunning) {
		// Stopped shows the start button. Running shows the stop button, and the highlight is
		// cleared with -1 only when the stop button was still hidden, i.e. on the switch from
		// stopped to running.
		if (isRunning == false) {
			btn_start_play.setVisibility(View.VISIBLE);
			btn_stop_play.setVisibility(View.GONE);
		} else {
			if (btn_stop_play.getVisibility() == View.GONE) {
				this.duolunGridListAdapter.setCurrentCmdId(-1);
			}

			btn_start_play.setVisibility(View.GONE);
			btn_stop_play.setVisibility(View.VISIBLE);
			long diff = System.currentTimeMillis() - examResult.getStartTime();
		
			// Elapsed time is split by integer division; diff 3725000 ms gives 1 hour, then
			// (3725000-3600000)/60000 = 2 minutes, then 5000/1000 = 5 seconds, shown as "1时2分5秒".
			long hours = diff / (60 * 60 * 1000);
			long minutes = (diff - hours * (60 * 60 * 1000)) / (60 * 1000);
			long seconds = (diff - hours * (60 * 60 * 1000) - minutes
					* (60 * 1000)) / 1000;
			start_time.setText(hours + "时" + minutes + "分" + seconds + "秒");
		}

	}

	/**
	 * OBD混合定位信息显示
	 * 
	 * @param loc
	 */
	private void initGpsInfo(BDLocation loc, boolean isObdRunning, float direction) {
		// A null location leaves every readout, including mileage, unchanged for this event.
		Log.d("autoplay", "isObdRunning is " + isObdRunning);
		if (loc == null) {
			return;
		}
		// 当前如果是只有网络定位信号
		if (loc.getLocType() == 161) {
			// hasLocation makes the loss toast fire once per loss; the 61 branch below sets it
			// back and toasts on recovery. Fix types other than 161 and 61 leave the colours and
			// hasLocation as they were.
			if (hasLocation) {
				hasLocation = false;
				UIHelper.ToastMessage(appContext, "GPS信号丢失.");
			}
			engine_rpm.setTextColor(Color.parseColor("#ff0000"));
			gears.setTextColor(Color.parseColor("#ff0000"));
			loc_direction.setTextColor(Color.parseColor("#ff0000"));
		}
		//当前GPS信号
		else if (loc.getLocType() == 61) {
			if (!hasLocation) {
				hasLocation = true;
				UIHelper.ToastMessage(appContext, "GPS定位成功.");
			}
			engine_rpm.setTextColor(Color.parseColor("#ffff00"));
			gears.setTextColor(Color.parseColor("#ffff00"));
			loc_direction.setTextColor(Color.parseColor("#ffff00"));
		}
		// Any fix type other than 61 shows the radius in red with the "(精度不够)" marker, e.g. a
		// radius of 35.7 becomes "35(精度不够)m".
		if (loc.getLocType() != 61) {
			loc_radius.setText(Html.fromHtml("<font color=red>"
					+ ((int) loc.getRadius()) + "(精度不够" + ")"
					+ "m</font>"));
		} else
			loc_radius.setText(String.valueOf((int) loc.getRadius() + "m"));
		// A negative sensor direction means none is available, so the location's own direction is
		// used instead; only the sensor case resets the colour to yellow.
		if (direction >= 0) {
			loc_direction.setText("" + (int)direction);
			loc_direction.setTextColor(Color.parseColor("#ffff00"));
		} else
			loc_direction.setText(String.valueOf(loc.getDirection()));

		// The text finally shown in loc_direction is the OBD wheel angle, written after the
		// direction branch; that branch only decides the colour.
		loc_direction.setText(String.valueOf(appContext.car.getCurObdData()
				.getWheelAngle()));
		if (isObdRunning) {
			engine_rpm.setVisibility(View.VISIBLE);
			gears.setVisibility(View.VISIBLE);
			// OBD reports -1 for a missing value: rpm then shows 0, speed falls back to the
			// location speed truncated to int, and gear 0 is shown as "N".
			engine_rpm.setText((appContext.car.curObdData.getEngineSpeed() == -1 ? 0
					: appContext.car.curObdData.getEngineSpeed())
					+ "rpm");
			car_speed
					.setText((appContext.car.curObdData.getSpeed() == -1 ? (int) loc
							.getSpeed() : appContext.car.curObdData.getSpeed())
							+ "km/h");
			gears.setText((appContext.car.getIntGear() == 0 ? "N" : appContext.car
					.getIntGear()) + "挡");
		} else {
			// Without OBD, only speed comes from the location; rpm and gear are fixed to "0rpm"
			// and "N挡" and shown in yellow.
			car_speed.setText((int) loc.getSpeed() + "km/h");
			engine_rpm.setText("0rpm");
			gears.setText("N挡");
			engine_rpm.setTextColor(Color.parseColor("#ffff00"));
			gears.setTextColor(Color.parseColor("#ffff00"));
		}
		result_mileage.setText((int) examResult.getDriveDistance() + "米");
		// preLocation is cleared when a non-GPS fix arrives, so this toast shows once per loss.
		if (preLocation == null && loc.getLocType() == 61) {
			preLocation = loc;
			UIHelper.ToastMessage(appContext, "GPS信号正常");
		} else if (preLocation != null && loc.getLocType() != 61) {
			preLocation = null;
			UIHelper.ToastMessage(appContext, "GPS信号丢失");
		} else if (preLocation != null && loc.getLocType() == 61) {
			preLocation = loc;
		}
	}

	/**
	 * Unregisters this page from both listener slots set in onCreate and drops the keep-screen-on
	 * flag.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Window win = getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (this.appContext.autoPlayHandler != null) {
			// 删除本页面作为自动播报结果和里程改变结果的监听者
			this.appContext.autoPlayHandler.setAutoPlayServiceStatusListener(null);
			this.appContext.autoPlayHandler
					.setAutoPlayServiceMileageListener(null);
		}
	}

	/**
	 * Reloads the hidden Kemu 3 commands for the current user_id and puts a new adapter on the
	 * grid. It is called from initView with the intent's user and again on each route switch. A
	 * tap plays that command at once and highlights it by _id.
	 */
	private void initQuickButtons() {
		roadmap_gridlist = (GridView) findViewById(R.id.roadmap_gridlist);
		HashMap<String, Object> conditionHashMap = new HashMap<String, Object>();
		conditionHashMap.put("is_hidden", 1);
		conditionHashMap.put("a_classify", Constants.KEMU_3);
		conditionHashMap.put("user_id", user_id);
		this.allCmdList = ComandDao.getInstance(appContext)
				.findCmdByCondition(conditionHashMap);

		this.duolunGridListAdapter = new Kemu3GridListAdapter(this,
				this.allCmdList, "anhui");
		roadmap_gridlist.setAdapter(duolunGridListAdapter);
		roadmap_gridlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				appContext.autoPlayHandler
						.playPonit(allCmdList.get(position));
				duolunGridListAdapter.setCurrentCmdId(allCmdList
						.get(position).get_id());
			}

		});
	}

	/**
	 * Binds the views and wires the buttons. koufen_drawer must be found before initKoufenSlider,
	 * which passes it in. listAdapter() here does nothing while examResult is still null.
	 */
	private void initView() {
		engine_rpm = (TextView) this.findViewById(R.id.engine_rpm);
		gears = (TextView) this.findViewById(R.id.gears);
		car_speed = (TextView) this.findViewById(R.id.car_speed);
		loc_radius = (TextView) this.findViewById(R.id.loc_radius);
		loc_direction = (TextView) this.findViewById(R.id.loc_direction);

		result_mileage = (TextView) findViewById(R.id.mileage);
		result_score = (TextView) this.findViewById(R.id.result_score);
		result_qualified = (TextView) findViewById(R.id.result_qualified);
		start_time = (TextView) this.findViewById(R.id.start_time);
		/* 抽屉控件 */
		koufen_drawer = (MultiDirectionSlidingDrawer) this
				.findViewById(R.id.koufen_drawer);
		TextView name = (TextView) this.findViewById(R.id.name);
		if (appContext.getLoginUser() != null) {
			name.setText(appContext.getLoginUser().getUsername());
		}
		koufen_list = (ListView) findViewById(R.id.koufen_list);
		listAdapter();
		initQuickButtons();
		initKoufenSlider();
		ToggleButton dl_isMNDG = (ToggleButton) findViewById(R.id.dl_isMNDG);
		// The pre-start light toggle is on unless the saved value is something other than "1";
		// each change is saved as "1" or "0".
		if (ConfigDao.get("kemu3_autoplay_play_light_before_start", "1")
				.equals("1"))
			dl_isMNDG.setChecked(true);
		else
			dl_isMNDG.setChecked(false);
		dl_isMNDG
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						ConfigDao.get(appContext).saveConfig(
								"kemu3_autoplay_play_light_before_start",
								isChecked ? "1" : "0");
					}

				});
		LinearLayout leftBtn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LinearLayout rightBtn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Kemu3AutoAnHuiActivity.this,
						Kemu3SettingActivity.class);
				startActivity(intent);
			}
		});
		this.btn_change_line = (LinearLayout) findViewById(R.id.btn_change_line);
		this.btn_change_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lines are queried again on every tap, so newly added routes appear without
				// reopening the page.
				List<Line> lines = RoadMapDao.get(appContext).findAllLines();
				showLineSelect(lines);
			}
		});

		roadmap_name = (TextView) this.findViewById(R.id.roadmap_name);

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
		// Opens the manual voice page with request code 1; the command chosen there comes back
		// through onActivityResult.
		LinearLayout btn_play_km3 = (LinearLayout) findViewById(R.id.btn_play_km3);
		btn_play_km3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Kemu3AutoAnHuiActivity.this,ManuallyVioceActivity.class);
				intent.putExtra("type", "kemu3auto");
				intent.putExtra("user_id", user_id);
				startActivityForResult(intent, 1);
			}
		});
	}

	DuolunListAdapter listAdapter;

	/**
	 * Builds a fresh adapter bound to the current examResult and to handle, which the adapter uses
	 * to request penalty deletion; does nothing while examResult is null.
	 */
	public void listAdapter() {
		if (examResult != null) {
			listAdapter = new DuolunListAdapter(this, examResult, handle);
			koufen_list.setAdapter(listAdapter);
		}
	}


	/**
	 * 请用户主动选择线路
	 * 
	 * @param lines
	 */
	private void showLineSelect(final List<Line> lines) {
		Trace.e("请用户主动选择路线");
		SingleSelecterDialog autoPlayDialog = new SingleSelecterDialog(this);
		autoPlayDialog.setTitle("请选择自动播报线路");
		autoPlayDialog.setLeftButton("预览路线");
		autoPlayDialog.setRightButton("选择路线");
		String[] lineNames = new String[lines.size()];
		int len = lines.size();
		for (int i = 0; i < len; i++) {
			lineNames[i] = lines.get(i).getLineName();
		}
		autoPlayDialog.setItems(lineNames, roadmap_name.getText().toString(),
				new SingleSelecterDialog.onSubmitClickListener() {
					@Override
					public void onSubmit(int button, int position,
							String checkedItem) {
						if (position < 0) {
							return;
						}
						int lineId = lines.get(position).get_id();
						user_id = lines.get(position).getUid();
						if (button == 1) {
							if (roadMap == null
									|| roadMap.get_id() != lineId) {
								Trace.e("切换路线" + lineId);
								showLoadingDialog("路线切换中...");
								appContext.autoPlayHandler
										.changeRoadmap(lineId, user_id);
							}
							return;
						} else {
							Intent intent = new Intent();
							intent.setClass(Kemu3AutoAnHuiActivity.this,
									BaiduMapDetailActivity.class);
							intent.putExtra("lineId", String.valueOf(lineId));
							intent.putExtra("user_id",
									String.valueOf(user_id));
							startActivity(intent);
							return;
						}
					}

					@Override
					public void onItemSelect(int position, String checkedItem) {

					}
				});

		autoPlayDialog.show();
	}

	/**
	 * With the GPS provider off, the GPS settings are opened and playback is not started. The
	 * local user_id hides the field, so without a route both ids passed are 0.
	 */
	private void startAutoPlay() {
		LocationManager myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!myManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			UIHelper.openGps(this);
			return;
		}
		int roadId = 0;
		int user_id=0;
		if (this.roadMap != null) {
			roadId = this.roadMap.get_id();
			user_id=this.roadMap.getUid();
			showLoadingDialog("正在启动\"" + this.roadMap.getLineName() + "\"路线");
		} else {
			showLoadingDialog("正在启动...");
		}
		this.appContext.autoPlayHandler.startAutoPlay(roadId,user_id);
	}

	private void stopAutoPlay() {
		Trace.e("点击了停止播报按钮");
		this.appContext.autoPlayHandler.stopAutoPlay();
	}

	/**
	 * 初始化成绩
	 */
	private void initScore() {
		int score = this.examResult.getScore();
		result_score.setText(score + "分");
		int hege = StringUtil.toInt(ConfigDao.get("hgfs", "90"));
		if (score >= hege) {
			result_qualified.setText("合格");
			result_qualified.setTextColor(Color.parseColor("#ffff00"));
		} else {
			result_qualified.setText("成绩不合格");
			result_qualified.setTextColor(Color.parseColor("#ff0000"));
		}
	}

	/**
	 * Highest record index the grid has scrolled to; -1 before any scroll.
	 */
	private int currentPosition = -1;

	/**
	 * The highlight changes only when the index differs from the last one and is not negative. The
	 * grid scrolls when playback restarts at 0 or moves past currentPosition, keeping three items
	 * above the current one: position 7 selects item 4, while positions 1 and 2 do not scroll. The
	 * score is refreshed on every call.
	 */
	private void setCurrentPosition(int position, int theNextDistance,
			LinkedHashMap<Integer, Long> destination) {
		if (this.roadMap != null) {
			loclist = this.roadMap.getRecords();
			if (frontPosition != position && position >= 0) {
				this.frontPosition = position;
				int CmdId = loclist.get(position).getCmdBean().get_id();
				this.duolunGridListAdapter.setCurrentCmdId(CmdId);
				LocRecord record = this.roadMap.getRecords().get(position);
			}
		}
		if (position == 0 || position > currentPosition) {
			if (position == 0 || position >= 3)
				roadmap_gridlist.setSelection(position - 3 < 0 ? 0 : position
						- 3);
			currentPosition = position;
		}
		initScore();
	}

	private float driveDistance2 = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Landscape is forced on each resume, not only at creation.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制为横屏
		}
	}

	/**
	 * 初始化扣分项选择滑屏面板
	 */
	private void initKoufenSlider() {
			kemu3KoufenSlider = new KoufenSliderInitializer(
					this.koufen_drawer, kemu, user_id);
			kemu3KoufenSlider  
			    .setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {
			           @Override  
			            public void onSpeekResultClick() {//小喇叭语音点击事件
			            	   int hgfs=Integer.parseInt(ConfigDao.get("hgfs", "90"));
			            	   XunfeiTts.get(appContext).play(examResult,hgfs);  
			            }  
			    	    public void onSelected(KoufenItemBean koufenItem) {//勾选扣分项时扣分
							appContext.autoPlayHandler.deductionScore(koufenItem);
						}
			      
			        });

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result 1 from the manual voice page is handled. The returned
		// "commandBean" int is matched as s_id with the same filters as the grid. cmd starts as a
		// new empty CommandBean and is replaced by the first match.
		if (requestCode == 1) {
			if (resultCode == 1) {
				CommandBean cmd = new CommandBean();
				int id = data.getExtras().getInt("commandBean");
				HashMap<String, Object> conditionHashMap = new HashMap<String, Object>();
				conditionHashMap.put("is_hidden", 1);
				conditionHashMap.put("a_classify", kemu);
				conditionHashMap.put("user_id", user_id);
				conditionHashMap.put("s_id", id);
				List<CommandBean> list = ComandDao.getInstance(appContext)
						.findCmdByCondition(conditionHashMap);
				if(list!=null && !list.isEmpty())
				    cmd =list.get(0);
				if (cmd != null) {
					appContext.autoPlayHandler.playPonit(cmd);
					this.duolunGridListAdapter.setCurrentCmdId(cmd.get_id());
				}
			}

		}
	}

	// 监听Handler handler 在DuolunListAdapter里有用到
	public Handler handle = new Handler() {
		// what 1 carries a map of penalty index to item from the list adapter. Only the first key
		// in the HashMap's iteration order is used, and its item goes to the delete confirmation.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				HashMap<Integer, KoufenItemBean> list = new HashMap<Integer, KoufenItemBean>();
				HashMap<Integer, KoufenItemBean> koufen = (HashMap<Integer, KoufenItemBean>) msg.obj;
				Set<Integer> set = koufen.keySet();
				List<Integer> keyList = new ArrayList<Integer>();
				for (Integer key : set) {
					keyList.add(key);
				}
				KoufenItemBean KoufenItemBean = koufen.get(keyList.get(0));

				delKoufen(keyList.get(0), KoufenItemBean);
				return;
			}
		}
	};
	/**
	 * Replaced with the route's records on each setCurrentPosition call while a route is set.
	 */
	List<LocRecord> loclist = new ArrayList<LocRecord>();

	/**
	 * The penalty is removed through the handler only when the first button is pressed; cancel and
	 * the second button leave it in place.
	 */
	public void delKoufen(final int position,
			final KoufenItemBean koufenItemBean) {

		ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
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
				appContext.autoPlayHandler.delKoufen(position,
						koufenItemBean);

			}
		});
		dia.show(this);
	};

	/**
	 * The dialog is shown before its window content is replaced with the custom layout, so the
	 * layout is in place when the buttons are looked up. Both buttons dismiss it, and the second
	 * also opens the coin-earning page.
	 */
	public void dialogCoin() {
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();

		Window window = myDialog.getWindow();
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_confirm, null);

		TextView title = (TextView) view
				.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		window.setContentView(view);

		title.setText("金币不足");
		info.setText("快去获取金币吧");
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						myDialog.dismiss();
					}

				});

		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						Intent intent = new Intent(
								Kemu3AutoAnHuiActivity.this,
								EarnCoinsActivity.class);
						startActivity(intent);
					}

				});

	}

	/**
	 * The handler passes the command reached by mileage; it is played and highlighted, and null is
	 * ignored.
	 */
	@Override
	public void onAutoPlayMileageChange(CommandBean command) {
		if (command != null) {
			this.appContext.autoPlayHandler.playPonit(command);
			this.duolunGridListAdapter.setCurrentCmdId(command.get_id());
		}
	}

	/**
	 * True until the first event builds the penalty adapter in onEvent.
	 */
	private boolean isAdapter = true;
	/**
	 * Last record index highlighted by setCurrentPosition; -1 so index 0 is highlighted on the
	 * first call.
	 */
	private int frontPosition = -1;
	Date curDate;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	private BDLocation preLocation = null;

	/**
	 * Starts false, so the first 61 fix toasts "GPS定位成功".
	 */
	private boolean hasLocation = false;
}
