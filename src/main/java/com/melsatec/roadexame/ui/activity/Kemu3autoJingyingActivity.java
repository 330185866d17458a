/*
 * Shows the live state of a subject-3 automatic announcement session and lets the user control it
 * through the shared appContext.autoPlayHandler. onCreate registers the activity as the handler's
 * status and mileage listener, and onDestroy clears both. Each status event goes through onEvent.
 * When no route is loaded yet, onEvent picks one. Otherwise it refreshes the route name, the
 * quick-command grid, GPS/OBD readouts, the deduction list, the start/stop buttons, the
 * highlighted checkpoint and the score. User actions are forwarded to the handler, which is
 * expected to answer with further events. initView must run before any event, because onEvent
 * writes into the views and kemu3KoufenSlider that it creates.
 */
package com.melsatec.roadexame.ui.activity;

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
import com.melsatec.roadexame.view.SingleSelecterDialog.onSubmitClickListener;
import com.melsatec.roadexame.widget.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements both service listener interfaces so the autoplay handler can push status events and
 * mileage-triggered commands straight into this screen.
 */
public class Kemu3autoJingyingActivity extends BaseActivity implements AutoPlayServiceStatusListener,AutoPlayServiceMileageListener{

	private MultiDirectionSlidingDrawer koufen_drawer;
	private TextView engine_rpm,gears,car_speed,loc_radius,loc_direction,kumu3_jyzt_xxts;			//状态栏
	private TextView result_mileage,result_score,result_qualified;
	private LinearLayout btn_change_line, btn_start_play, btn_stop_play;
	/**
	 * currentPosition is the highest checkpoint index the grid has been scrolled to. roadmapId
	 * comes from the "roadmap" extra, with 0 meaning no route was requested. user_id is -1 when
	 * its extra is absent and is later overwritten with the loaded route's uid.
	 */
	private int currentPosition=0,user_id=0,roadmapId;
	private float driveDistance2 = 0;
	/**
	 * Replaced on every status event; the mileage, score, deduction list and spoken result all
	 * read from it.
	 */
	private Examination examResult;				
	private Line roadMap;
	/**
	 * Index of the checkpoint last highlighted in the grid; it starts at -1 so that the first
	 * valid position always triggers a highlight.
	 */
	private int frontPosition = -1 ;
	private boolean hasLocation = false;			//	是否有  定位信息
	private BDLocation preLocation = null;
	/**
	 * Stays 0 until onEvent has built the deduction list adapter once; after that the existing
	 * adapter is updated in place instead of being rebuilt.
	 */
	private int count=0;
	private TextView roadmap_name; 
	private ListView koufen_list;
	private GridView roadmap_gridlist;
	private Kemu3GridListAdapter duolunGridListAdapter;
	KoufenSliderInitializer kemu3KoufenSlider;
	private int kemu=Constants.KEMU_3;
	List<LocRecord> loclist = new ArrayList<LocRecord>();
	List<CommandBean> allCmdList = new ArrayList<CommandBean>();
	DuolunListAdapter listAdapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kemu3auto_jyzt);
		
		// 0 is the default when no route id was passed, and onEvent then falls back to the user's
		// frequently used line.
		roadmapId = getIntent().getIntExtra("roadmap", 0);
		user_id=getIntent().getIntExtra("user_id", -1);
		
		initView();
		// The handler is required: without it the screen shows a toast and closes instead of
		// waiting for events that would never come.
		if(appContext.autoPlayHandler!= null ){
			appContext.autoPlayHandler.setAutoPlayServiceStatusListener(this);
			appContext.autoPlayHandler.setAutoPlayServiceMileageListener(this);
			appContext.autoPlayHandler.touch();	//刷新当前状态
		}else{
			UIHelper.ToastMessage(appContext, "自动播报服务启动失败,请重新启动本软件." );
			finish();
		}
		// Keeps the screen awake while announcing; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
	@Override
	public void onAutoPlayStatusChange(EventAutoPlayStatus s) {
		this.onEvent(s);
	}
	@Override
	public void onError(String errorMessage) {
		if(errorMessage != null){
			Trace.e("errorMessage = " + errorMessage);
			dismissLoadingDialog();
			if("您已经没有金币了,想办法获取点吧...".equals(errorMessage)){
				dialogCoin();
			}else{
				UIHelper.ToastMessage(appContext, errorMessage);
			}
		}
	}
	/**
	 * Order matters here: examResult is stored first because the GPS, list, button and score
	 * updates below all read it.
	 */
	public void onEvent(EventAutoPlayStatus event) {
		examResult = event.getExamResult();
		String errorMessage = event.getErrorMessage();
		if(errorMessage != null){
			Trace.e("errorMessage = " + errorMessage);
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, errorMessage);
			return;
		}
		// With no route in the event, the requested route is looked up by id, or else the frequent
		// one. The handler is then asked to switch to it, and the route arrives in a later event.
		// If no line exists at all, the user is sent to RoadListActivity. The early return skips
		// all readouts until a route is present.
		if(event.getRoadMap() == null){
			this.dismissLoadingDialog();
			Line roadMap = null;
			if(this.roadmapId>0){
			    roadMap = RoadMapDao.get(appContext).findLineById(roadmapId,user_id);
			}else{
				roadMap = RoadMapDao.get(appContext).getOffenLine(user_id);
			}
			if(roadMap != null){
				appContext.autoPlayHandler.changeRoadmap(roadMap.get_id(), roadMap.getUid());
				kemu3KoufenSlider.refreshCategoryData(kemu, roadMap.getUid());
			}else{
				List<Line> lineList = RoadMapDao.get(appContext).findAllLines();
				if(lineList == null || lineList.size() == 0){
					startActivity(RoadListActivity.class);
					finish();
				}else{
					showLineSelect(lineList);
				}
			}
			return;
		}else{
			/* 路线的改变*/
			if(this.roadMap == null || event.getRoadMap().get_id() != this.roadMap.get_id()){
			    dismissLoadingDialog();
				this.roadMap = event.getRoadMap();
				this.roadmap_name.setText(this.roadMap.getLineName());
				kemu3KoufenSlider.refreshCategoryData(kemu, this.roadMap.getUid());
				// user_id follows the route owner, so later command queries in initQuickButtons
				// and onActivityResult filter by that uid.
				user_id = this.roadMap.getUid();
				/* 更新监听列表*/
				this.initQuickButtons();
			}

		}
		this.initGpsInfo(event.getLoction(), event.isObdRunning(),examResult.getDirectionFromOriSensor());
		if(event.isRunning()){
			dismissLoadingDialog();
		}
		// The first event builds the adapter, because examResult was still null when initView
		// called listAdapter().
		if(count==0){
			 listAdapter();
			 count=1;
		}else{
			listAdapter.setKoufen(examResult);
		}
		initControlButtons(event.isRunning());
		// The checkpoint index is next position minus one; a next position of 0 yields -1, which
		// setCurrentPosition neither highlights nor scrolls to.
		setCurrentPosition(event.getNextPosition() - 1, (int) event.getExamResult().getNextDestinationDistance(), event.getExamResult().getDestination());
	}
	/**
	 * When the session flips from stopped to running (the stop button was still GONE), the grid
	 * highlight is cleared with -1 so the previous session's command stays unmarked.
	 */
	private void initControlButtons(boolean isRunning){
		if(!isRunning){
			btn_start_play.setVisibility(View.VISIBLE);
			btn_stop_play.setVisibility(View.GONE);
			this.result_mileage.setText((int)(this.examResult.getDriveDistance()) + "米");
		}else{
			if(this.btn_stop_play.getVisibility() == View.GONE){
				duolunGridListAdapter.setCurrentCmdId(-1);
			}
			btn_start_play.setVisibility(View.GONE);
			btn_stop_play.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A null location returns before anything, including the mileage text. Type 161 paints rpm,
	 * gear and direction red, and type 61 paints them black; a toast is shown only on a transition
	 * of hasLocation. Any other type leaves the colours unchanged.
	 */
	private void initGpsInfo(BDLocation loc,boolean isObdRunning,float direction){
		Log.d("autoplay", "isObdRunning is "+isObdRunning);
		if(loc == null)
			return;
		if(loc.getLocType() == 161){
			if(hasLocation){
				hasLocation = false;
				UIHelper.ToastMessage(appContext, "GPS信号丢失.");
			}
			this.engine_rpm.setTextColor(Color.parseColor("#ff0000"));
			this.gears.setTextColor(Color.parseColor("#ff0000"));
			this.loc_direction.setTextColor(Color.parseColor("#ff0000"));
		}else if(loc.getLocType() == 61){
			if(!this.hasLocation){
				hasLocation = true;
				UIHelper.ToastMessage(appContext, "GPS定位成功.");
			}
			this.engine_rpm.setTextColor(Color.parseColor("#000000"));
			this.gears.setTextColor(Color.parseColor("#000000"));
			this.loc_direction.setTextColor(Color.parseColor("#000000"));
		}
		if(loc.getLocType() != 61){
			this.loc_radius.setText(Html.fromHtml("<font color=red>" + (int)loc.getRadius() + "m</font>(精度不够)"));
		}else{
			this.loc_radius.setText(String.valueOf((int)loc.getRadius() + "m"));
		}
		// A non-negative sensor direction wins over the location's own direction; a negative
		// sensor value falls back to loc.getDirection().
		if(direction >= 0.0f){
			this.loc_direction.setText(""+(int)direction);
			this.loc_direction.setTextColor(Color.parseColor("#000000"));
		}else{
			this.loc_direction.setText(String.valueOf(loc.getDirection()));
		}
		/* 判断obd是否处于实时接收的状态.*/
		if(isObdRunning){
			this.engine_rpm.setVisibility(View.VISIBLE);
			this.gears.setVisibility(View.VISIBLE);
			this.engine_rpm.setText((appContext.car.getM_EngineRpm() != -1.0 ? (int)appContext.car.getM_EngineRpm() : 0) + "rpm");
			this.car_speed.setText((appContext.car.getM_VehicleSpeed() ==-1.0? (int)loc.getSpeed() : (int)appContext.car.getM_VehicleSpeed()) + "km/h");
			this.gears.setText((appContext.car.getIntGear() == 0 ? "N" : appContext.car.getIntGear()) + "挡");
		}else{
			this.car_speed.setText((int)loc.getSpeed() + "km/h");
			this.engine_rpm.setText( "0rpm");
			this.gears.setText( "1挡");
		}
		this.result_mileage.setText((int)(this.examResult.getDriveDistance()) + "米");
		// preLocation keeps the last type-61 fix. Once one exists, the first later non-61 update
		// shows a loss toast and clears it.
		if(this.preLocation == null && loc.getLocType() == 61){
			this.preLocation = loc;
			UIHelper.ToastMessage(appContext, "GPS信号正常");
		}else if(this.preLocation != null && loc.getLocType() != 61){
			this.preLocation = null;
			UIHelper.ToastMessage(appContext, "GPS信号丢失");
		}else if(this.preLocation != null && loc.getLocType() == 61){
			this.preLocation = loc;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are cleared so the handler no longer calls into a destroyed activity.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(appContext.autoPlayHandler != null){
			appContext.autoPlayHandler.setAutoPlayServiceStatusListener(null);
			appContext.autoPlayHandler.setAutoPlayServiceMileageListener(null);
		}
	}
	/**
	 * Rebuilt on each route change. Grid positions map one-to-one onto allCmdList, which holds
	 * kemu-3 commands with is_hidden 1 for the current user_id.
	 */
	private void initQuickButtons(){
		
		roadmap_gridlist=(GridView)findViewById(R.id.roadmap_gridlist);
		HashMap<String,Object> conditionHashMap = new HashMap<String,Object>();
		conditionHashMap.put("is_hidden", 1);
		conditionHashMap.put("a_classify", Constants.KEMU_3);
		conditionHashMap.put("user_id", user_id);
		this.allCmdList = ComandDao.getInstance(appContext).findCmdByCondition(conditionHashMap);
		duolunGridListAdapter = new Kemu3GridListAdapter(this,allCmdList);
		roadmap_gridlist.setAdapter(duolunGridListAdapter);
		roadmap_gridlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping plays the command at once and marks it, outside the route's own
				// checkpoint order.
				appContext.autoPlayHandler.playPonit(allCmdList.get(arg2));
				duolunGridListAdapter.setCurrentCmdId(allCmdList.get(arg2).get_id());
			}
		});
	}
	/**
	 * Binds every view and wires the buttons. It must finish before the first status event
	 * arrives.
	 */
	private void initView() {
		engine_rpm = (TextView) findViewById(R.id.engine_rpm);
		gears = (TextView) findViewById(R.id.gears);
		car_speed = (TextView) findViewById(R.id.car_speed);
		loc_radius = (TextView) findViewById(R.id.loc_radius);
		loc_direction = (TextView) findViewById(R.id.loc_direction);
		kumu3_jyzt_xxts = (TextView) findViewById(R.id.kumu3_jyzt_xxts);
		result_mileage=(TextView) findViewById(R.id.mileage);
		result_score=(TextView) findViewById(R.id.result_score);
		result_qualified=(TextView) findViewById(R.id.result_qualified);
		
		TextView sl_name=(TextView) findViewById(R.id.sl_name);
		if(this.appContext.getLoginUser()!=null){
			sl_name.setText(appContext.getLoginUser().getUsername());
		}
		koufen_drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.koufen_drawer);
		koufen_list = (ListView) findViewById(R.id.koufen_list);
		listAdapter();
		
		initKoufenSlider();
		ToggleButton sl_isMNDG = (ToggleButton) findViewById(R.id.sl_isMNDG);
		// With no saved value the default "1" applies, so the toggle starts checked.
		if (ConfigDao.get("kemu3_autoplay_play_light_before_start", "1").equals("1")) {
			sl_isMNDG.setChecked(true);
		} else {
			sl_isMNDG.setChecked(false);
		}

		sl_isMNDG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Each toggle is saved immediately as "1" or "0".
				ConfigDao.get(appContext).saveConfig("kemu3_autoplay_play_light_before_start", (arg1 ? "1" : "0"));
			}
		});
		LinearLayout setting_head_back_btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		setting_head_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		setting_head_right_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(Kemu3autoJingyingActivity.this,Kemu3SettingActivity.class);
				startActivity(intent);
			}
		});

		btn_change_line = (LinearLayout) findViewById(R.id.btn_change_line);
		btn_change_line.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offers every stored line, not only the current user's, and the chosen line's uid
				// then becomes user_id.
				List<Line> lines = RoadMapDao.get(appContext).findAllLines();
				showLineSelect(lines);
			}
		});
		this.roadmap_name = (TextView) findViewById(R.id.roadmap_name);
		btn_start_play = (LinearLayout) findViewById(R.id.btn_start_play);
		btn_start_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startAutoPlay();
			}
		});
		btn_stop_play = (LinearLayout) findViewById(R.id.btn_stop_play);
		btn_stop_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAutoPlay();
			}
		});

		// Opens the manual voice screen with request code 1; the command picked there is played in
		// onActivityResult.
		LinearLayout btn_play_km3 = (LinearLayout) findViewById(R.id.btn_play_km3);
		btn_play_km3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent=new Intent(Kemu3autoJingyingActivity.this,ManuallyVioceActivity.class);
				intent.putExtra("type", "kemu3auto");
				intent.putExtra("user_id", user_id);
				Kemu3autoJingyingActivity.this.startActivityForResult(intent,1);
			}
		});
	}
	// 处理主界面消息机制
	public  Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 ){
				HashMap<Integer, KoufenItemBean> cmd = new HashMap<Integer, KoufenItemBean>();
				cmd = (HashMap<Integer, KoufenItemBean>) msg.obj ;
				/* 得到键集合*/
                Set<Integer> set = cmd.keySet();
				/* 将键放入到 另一个集合中过，顺序就相同了*/
				List<Integer> list = new ArrayList<Integer>();
                for(Integer key : set){
                    list.add(key);
                }
                KoufenItemBean koufenItemBean; 
                koufenItemBean = cmd.get(list.get(0));
                delKoufen(list.get(0), koufenItemBean);
			} 
		}
	};
	/**
	 * Passes mode 2 and handle, so delete requests from the list rows come back through handle.
	 */
	public void listAdapter(){
		if (examResult != null) {
			this.listAdapter = new DuolunListAdapter(this, examResult,2,handle);
			koufen_list.setAdapter(listAdapter);
		}
	}
	/**
	 * 检测点要进行的操作 (被检在路径栏 循环的 条目， 根据Position 来 计算) ，传过来的 示 被检的 条目
	 **/

	private void setCurrentPosition(int position, int theNextDistance, LinkedHashMap<Integer, Long> destination) {
		if (roadMap != null) {
			this.loclist = roadMap.getRecords();
			if (frontPosition != position && position >= 0) {
				if (loclist!=null&& loclist.size() > position) {
					frontPosition = position;
					int cmdId = loclist.get(position).getCmdBean().get_id();
					this.duolunGridListAdapter.setCurrentCmdId(cmdId);
					LocRecord record = roadMap.getRecords().get(position);
				}
			}
		}
		if ((position == 0 || position > currentPosition)) {
			if (position == 0 || position >= 3) {
				int scroll = position - 3;
				roadmap_gridlist.setSelection(scroll < 0 ? 0 : scroll);
			}
			currentPosition = position;
		}
		// The score is refreshed on every event, whether or not the checkpoint changed.
		initScore();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(getDisplayRotation(this) == 0) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(getDisplayRotation(this)== 180) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}
	/**
	 * Maps the Surface rotation constants to degrees; a null activity or an unknown value gives 0.
	 */
	public static int getDisplayRotation(Activity activity) {
	    if(activity == null)
	        return  0;
	    Display display = activity.getWindowManager().getDefaultDisplay();
	    int rotation = display.getRotation();
	    switch (rotation) {
	        case Surface.ROTATION_0:
	            return 0;
	        case Surface.ROTATION_90:
	            return 90;
	        case Surface.ROTATION_180:
	            return 180;
	        case Surface.ROTATION_270:
	            return 270;
	    }
	    return 0;
	}
	
	private void initKoufenSlider() {
		/* 初始化扣分项列表 */
		kemu3KoufenSlider = new KoufenSliderInitializer(koufen_drawer, kemu, user_id);
		kemu3KoufenSlider.setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {
			@Override
			public void onSelected(KoufenItemBean kouFenItem) {
				appContext.autoPlayHandler.deductionScore(kouFenItem);
			}
			@Override
			public void onSpeekResultClick() {
				// Speaks the current result against the passing score stored as "hgfs", which
				// defaults to 90.
				int hgfs = Integer.parseInt(ConfigDao.get("hgfs", "90"));
				XunfeiTts.get(appContext).play(examResult,hgfs);
			}
		});
	}

	/**
	 * Names are filled in list order, so the dialog position indexes straight back into lines, and
	 * the current route name is preselected by text.
	 */
	private void showLineSelect(final List<Line> lines) {
		Trace.e("请用户主动选择路线");
		SingleSelecterDialog autoPlayDialog = new SingleSelecterDialog(this);
		autoPlayDialog.setTitle("请选择自动播报线路");
		autoPlayDialog.setLeftButton("预览路线");
		autoPlayDialog.setRightButton("选择路线");
		String[] lineNames = new String[lines.size()];
		int i = 0;
		for (int len = lines.size(); i < len; i++) {
			lineNames[i] = lines.get(i).getLineName();
		}
		autoPlayDialog.setItems(lineNames, roadmap_name.getText().toString(),new onSubmitClickListener() {
			@Override
			public void onSubmit(int mathchesButton,int position, String checkedItem) {
				if (position >= 0) {
					Line line = lines.get(position);

					int lineId = line.get_id();
					// user_id is updated on both buttons, including preview.
					user_id = line.getUid();

					// Button value 1 switches route, only when it differs from the loaded one. The
					// loading dialog it shows is dismissed when onEvent sees the new route id. Any
					// other button opens the map preview.
					if (mathchesButton == 1) {
						if(roadMap == null || roadMap.get_id() != lineId){
							Trace.e("切换路线" + lineId);
							showLoadingDialog("路线切换中...");
							appContext.autoPlayHandler.changeRoadmap(lineId, user_id);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(Kemu3autoJingyingActivity.this, BaiduMapDetailActivity.class);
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
	 * Requires the GPS provider. If it is off, the GPS settings are opened and nothing starts.
	 * Without a route, ids 0 are sent, and the handler receives the route's uid rather than the
	 * field.
	 */
	private void startAutoPlay() {
		LocationManager alm = (LocationManager) this.getSystemService( Context.LOCATION_SERVICE ) ; 
	    if(!alm.isProviderEnabled("gps")){  
	    	UIHelper.openGps(this);
	    	return;
	    }
	    int roadId = 0;
	    int user_id=0;
	    if(roadMap != null){
	    	roadId = roadMap.get_id();
	    	user_id=roadMap.getUid();
	    	showLoadingDialog("正在启动\"" + roadMap.getLineName() +"\"路线");
	    }else{
	    	showLoadingDialog("正在启动...");
	    }
	    appContext.autoPlayHandler.startAutoPlay(roadId,user_id);
	}
	private void stopAutoPlay() {
		Trace.e("点击了停止播报按钮");
		appContext.autoPlayHandler.stopAutoPlay();
	}
	/**
	 * Uses the "hgfs" threshold, default 90, with an inclusive comparison: a score of 90 shows 合格
	 * in black, and 89 shows 成绩不合格 in red.
	 */
	private void initScore() {
		int score = examResult.getScore();
		this.result_score.setText(score + "分");
		int hege=StringUtil.toInt(ConfigDao.get("hgfs", "90"));
		if(score>=hege){
			this.result_qualified.setText("合格");
			this.result_qualified.setTextColor(Color.parseColor("#000000"));
		}else{
			this.result_qualified.setText("成绩不合格");
			this.result_qualified.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the manual voice screen counts. Its command id is looked up
		// under the same kemu and user filter, and the first match is played and highlighted.
		if (requestCode == 1 && resultCode ==1) {
			CommandBean commandBean = new CommandBean();
			int cmdId = data.getExtras().getInt("commandBean");
			HashMap<String,Object> condition = new HashMap<String,Object>();
			condition.put("is_hidden", 1);
			condition.put("a_classify", this.kemu);
			condition.put("user_id", this.user_id);
			condition.put("s_id", cmdId);
			List<CommandBean> selectCmdBeans = ComandDao.getInstance(appContext).findCmdByCondition(condition);
			if(selectCmdBeans != null){
				commandBean = selectCmdBeans.get(0);
			}
			if(commandBean != null){
				appContext.autoPlayHandler.playPonit(commandBean);
				this.duolunGridListAdapter.setCurrentCmdId(commandBean.get_id());
			}
		}
	}
	/** 删除扣分项 */
	public void delKoufen(final int position, final KoufenItemBean koufenItemBean) {
		ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
		dia.setInfo("您是否确定删除'"+koufenItemBean.getContent()+"'扣分项?");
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
	
	 AlertDialog myDialog =null;
	 /**
	  * show() is called before setContentView, so the dialog window exists and the custom layout
	  * replaces its default content. Button 1 only closes the dialog; button 2 closes it and opens
	  * EarnCoinsActivity.
	  */
	 public void dialogCoin(){
		 View view = null;
			
		 myDialog = new AlertDialog.Builder(this).create();			
		 myDialog.show();
		 view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		 final  TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
		 final  TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info); 
		 myDialog.getWindow().setContentView(view);

		 title.setText("金币不足");
		 info.setText("快去获取金币吧");

		 myDialog.getWindow().findViewById(com.melsatec.roadexame.R.id.dialog_generic_btn_button1).setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			myDialog.dismiss();
		}
		});

		myDialog.getWindow().findViewById(com.melsatec.roadexame.R.id.dialog_generic_btn_button2).setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
					myDialog.dismiss();
					Intent intent = new Intent(Kemu3autoJingyingActivity.this,EarnCoinsActivity.class);
					startActivity(intent);
				}
			});
	 }
	@Override
	public void onAutoPlayMileageChange(CommandBean command) {
		if(command != null){
			appContext.autoPlayHandler.playPonit(command);
			this.duolunGridListAdapter.setCurrentCmdId(command.get_id());
		}
	}
}
