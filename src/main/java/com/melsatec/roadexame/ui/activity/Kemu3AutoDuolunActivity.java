/*
 * Runs the subject-three automatic broadcast screen on top of the shared auto-play handler in
 * appContext, which it registers with as both status and mileage listener until onDestroy. Each
 * status event flows through onEvent. That method either picks a route when the handler has none,
 * or refreshes the route name, deduction slider and command grid when the route id changes, then
 * updates the GPS/OBD readouts, deduction list, start/stop buttons, highlighted command and score.
 * User actions such as start, stop, switching line, tapping a command, manual voice selection and
 * adding or deleting deductions are sent back to the handler, whose next event redraws the screen.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 科目三自动播报模式
 */
public class Kemu3AutoDuolunActivity extends BaseActivity implements AutoPlayServiceStatusListener,AutoPlayServiceMileageListener {
	/**
	 * Drawer that hosts the deduction picker; it is handed to KoufenSliderInitializer in
	 * initKoufenSlider.
	 */
	private MultiDirectionSlidingDrawer koufen_drawer;
	private TextView engine_rpm, gears,car_speed, loc_radius, loc_direction, result_mileage,result_score,result_qualified,start_time;
	private LinearLayout btn_start_play,btn_stop_play,btn_change_line;
	/**
	 * Route currently shown; stays null until an event carries a route, and onEvent compares its
	 * id with the event's route to detect a switch.
	 */
	private Line roadMap;
	/**
	 * Intent extra "roadmap", default 0; only a positive value makes onEvent load that line when
	 * the handler reports no route, otherwise getOffenLine is used.
	 */
	private int roadmapId;
	Date curDate;
	
	// GridList
	private GridView roadmap_gridlist;
	/**
	 * Created in initQuickButtons, which first runs when an event brings a route, so it is null
	 * before then.
	 */
	private Kemu3GridListAdapter duolunGridListAdapter;
	
	/**
	 * Highest waypoint index the command grid has scrolled to; scrolling only moves forward,
	 * except that index 0 always resets it.
	 */
	private int currentPosition = 0;
	private float driveDistance2 = 0;
	private BDLocation preLocation = null;
	List<LocRecord> loclist = new ArrayList<LocRecord>();
	List<CommandBean> allCmdList = new ArrayList<CommandBean>();
	/**
	 * True until the first event builds the list adapter; later events only push the new exam
	 * result through setKoufen.
	 */
	private boolean isAdapter = true;
	private int kemu = Constants.KEMU_3;
	/**
	 * Starts from the intent (default -1) and is replaced by the route's uid whenever the route
	 * changes or the user picks a line.
	 */
	private int user_id=0;
	/**
	 * Last waypoint index whose command was highlighted; -1 lets the first valid index, 0, trigger
	 * a highlight.
	 */
	private int frontPosition = -1;
	SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
	// listView
	private ListView koufen_list;
	DuolunListAdapter listAdapter;
	private Examination examResult;
	private TextView roadmap_name;

	/**
	 * Passed to DuolunListAdapter; a message with what == 1 carries a map from list position to
	 * deduction item, and that entry is offered for deletion.
	 */
	public Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				HashMap<Integer, KoufenItemBean> map = new HashMap<>();
				map = (HashMap<Integer, KoufenItemBean>) msg.obj;
				Set<Integer> set = map.keySet();
				List<Integer> list = new ArrayList<Integer>();
				for (Integer integer : set) {
					list.add(integer);
				}
				// Keys are copied in HashMap iteration order and only the first is used, so one
				// entry per message is what gives a predictable choice.
				KoufenItemBean koufen = map.get(list.get(0));
				delKoufen(list.get(0), koufen);
			}
		};
	};

	KoufenSliderInitializer kemu3KoufenSlider;
	/**
	 * True while the last fix was GPS, so the "GPS lost" and "GPS located" toasts fire once per
	 * change rather than on every event.
	 */
	private boolean hasLocation = false;
	/**
	 * Kept in a field so the coin dialog's button listeners can dismiss it.
	 */
	private AlertDialog myDialog=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kemu3auto_duolun);
		roadmapId = this.getIntent().getIntExtra("roadmap",0);
		user_id = this.getIntent().getIntExtra("user_id",-1);
		initView();
		// Both listeners are set before touch(), so anything touch() triggers reaches this screen.
		if(appContext.autoPlayHandler!=null){
			appContext.autoPlayHandler.setAutoPlayServiceStatusListener(this);
			appContext.autoPlayHandler.setAutoPlayServiceMileageListener(this);
			appContext.autoPlayHandler.touch();
		}else{
			// Without the handler nothing on this screen can work, so it closes after the toast.
			UIHelper.ToastMessage(appContext, "自动播报服务启动失败,请重新启动本软件.");
			this.finish();
		}

		// 检查是否点亮屏幕
		
		if (!ConfigDao.get("FLAG_KEEP_SCREEN", "YES").equals("NO")) {
			// The screen stays on unless config FLAG_KEEP_SCREEN is exactly "NO" (default "YES");
			// onDestroy clears the flag.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		};
	}

	@Override
	public void onAutoPlayStatusChange(EventAutoPlayStatus s) {
		onEvent(s);
	}

	@Override
	public void onError(String errorMessage) {
		if (errorMessage != null) {
			Trace.e("errorMessage = " + errorMessage);
			dismissLoadingDialog();
			// Only this exact message opens the coin dialog; any other error text is shown as a
			// toast.
			if("您已经没有金币了,想办法获取点吧...".equals(errorMessage)){
				dialogCoin();
			}else{
				UIHelper.ToastMessage(appContext, errorMessage);
			}            
		}		
	}
	public void onEvent(EventAutoPlayStatus event) {
		examResult = event.getExamResult();
		//更新仪表盘指针 以及各种仪表盘指示器
		String errorMessage = event.getErrorMessage();
		// An error event stops all further UI updates for that event.
		if (errorMessage != null) {
			Trace.e("errorMessage = " + errorMessage);
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, errorMessage);
			return;
		}

		// With no route in the event, a line is chosen here and sent to changeRoadmap; the screen
		// is redrawn by the next event, which carries that route.
		if (event.getRoadMap()==null){			
			dismissLoadingDialog();
			Line roadMap = null;
			if(roadmapId>0){
				roadMap = RoadMapDao.get(appContext).findLineById(roadmapId,user_id);
			}else {
				roadMap = RoadMapDao.get(appContext).getOffenLine(user_id);
			}
			 if(roadMap!=null){
			 appContext.autoPlayHandler.changeRoadmap(roadMap.get_id(),roadMap.getUid());
			 kemu3KoufenSlider.refreshCategoryData(kemu,roadMap.getUid());
			 }else{
				 List<Line> lines = RoadMapDao.get(appContext).findAllLines();
			      //没有任何路线
			  if(lines==null || lines.size()==0){
				this.startActivity(RoadListActivity.class);
				this.finish();
				return;
			      }
				 showLineSelect(lines);
			 }
		 return;
		}
		// A route change is detected by id; the name, slider, user_id and command grid are rebuilt
		// for the new route's user.
		if(roadMap==null||event.getRoadMap().get_id()!=roadMap.get_id()){

			dismissLoadingDialog();
			// 初始完成修改按钮
			roadMap = event.getRoadMap();
			roadmap_name.setText(roadMap.getLineName());
			kemu3KoufenSlider.refreshCategoryData(kemu,roadMap.getUid());
			// Set before initQuickButtons because its command query filters on user_id.
			this.user_id = roadMap.getUid();
			initQuickButtons();
		}

		// A direction of zero or more from the orientation sensor takes precedence; a negative
		// value makes initGpsInfo show the location's own direction.
		initGpsInfo(event.getLoction(),event.isObdRunning(),examResult.getDirectionFromOriSensor());

		if (event.isRunning() == true) {
			dismissLoadingDialog();
		}
		
		// The first event builds the adapter, because examResult was still null when initView
		// called listAdapter().
		if(isAdapter){
			listAdapter();
			isAdapter=false;
		}else{
			listAdapter.setKoufen(examResult);
		}

		// Shows the start button when stopped, and when running shows the stop button plus the
		// elapsed time since examResult's start time.
		initControlButtons(event.isRunning());

		//更新高亮显示的指令
		setCurrentPosition(event.getNextPosition()-1,(int)event.getExamResult().getNextDestinationDistance(),event.getExamResult().getDestination());
	}

	private void initControlButtons(boolean isRunning){
		if(isRunning==false){
			btn_start_play.setVisibility(View.VISIBLE);
			btn_stop_play.setVisibility(View.GONE);
		}else{
			// A stop button that is still hidden means the exam has just started, so the previous
			// highlight is cleared with -1.
			if(btn_stop_play.getVisibility()==View.GONE) duolunGridListAdapter.setCurrentCmdId(-1);
			btn_start_play.setVisibility(View.GONE);
			btn_stop_play.setVisibility(View.VISIBLE);
			// Elapsed time is split into whole units: 3,725,000 ms gives 1 hour, then 125,000 ms
			// left gives 2 minutes, then 5,000 ms gives 5 seconds, so the text reads 1时2分5秒.
			long diff = System.currentTimeMillis() - examResult.getStartTime();
			long hours = diff / (1000 * 60 * 60);
			long minutes = (diff-hours*(1000 * 60 * 60))/(1000* 60);
			long sconds = (diff-hours*(1000 * 60 * 60)-minutes*(1000* 60))/1000;
			start_time.setText("考试用时："+hours+"时"+minutes+"分"+sconds+"秒");
		}
	}
	/**
	 * 更新车辆状态
	 */
	private void initGpsInfo(final BDLocation loc,boolean isObdRunning,float _direction) {
		Log.d("autoplay", "isObdRunning is " + isObdRunning);
		if (loc==null) return;

		// A network-based fix colours rpm, gear and direction red, and toasts once when switching
		// from GPS.
		if(loc.getLocType()==BDLocation.TypeNetWorkLocation){
			if(hasLocation==true){
				hasLocation =false;
				UIHelper.ToastMessage(appContext, "GPS信号丢失.");
			}
			engine_rpm.setTextColor(Color.parseColor("#ff0000"));
			gears.setTextColor(Color.parseColor("#ff0000"));
			loc_direction.setTextColor(Color.parseColor("#ff0000"));
		}else if(loc.getLocType()==BDLocation.TypeGpsLocation){
			if(hasLocation==false){
				hasLocation =true;
				UIHelper.ToastMessage(appContext, "GPS定位成功.");
			}
			engine_rpm.setTextColor(Color.parseColor("#ffffff"));
			gears.setTextColor(Color.parseColor("#ffffff"));
			loc_direction.setTextColor(Color.parseColor("#ffffff"));
		}

		// Every fix type other than GPS shows the accuracy in red with a not-precise-enough note.
		if(loc.getLocType()!=BDLocation.TypeGpsLocation)
		{
			loc_radius.setText(Html.fromHtml("<font color=red>精度："+ (int)loc.getRadius()+"(精度不够)m</font>"));
		}else{
			loc_radius.setText(String.valueOf("精度：" + (int)loc.getRadius() + "m"));
		}

		if(_direction>=0){
			loc_direction.setText("方向：" + (int)_direction);
			loc_direction.setTextColor(Color.parseColor("#ffffff"));
		}
		else loc_direction.setText("方向：" + String.valueOf(loc.getDirection()));

		if(isObdRunning==true){
			engine_rpm.setVisibility(View.VISIBLE);
			gears.setVisibility(View.VISIBLE);
			// An OBD value of -1 means unavailable: rpm then shows 0, speed falls back to the
			// location speed, and gear 0 is shown as N.
			engine_rpm.setText("转速："+ ((appContext.car.getM_EngineRpm()!=-1)?(int)appContext.car.getM_EngineRpm():0) + "rpm");
			car_speed.setText("车速："+ ((appContext.car.getM_VehicleSpeed()==-1)?(int) loc.getSpeed():(int)appContext.car.getM_VehicleSpeed()) + "km/h");
			gears.setText("挡位：" +((appContext.car.getIntGear()==0)?"N":appContext.car.getIntGear()) + "挡");
		}else{
			// Without OBD, speed comes from the location and rpm and gear are fixed at 0 and N.
			car_speed.setText("车速："+(int) loc.getSpeed() + "km/h");
			engine_rpm.setText("转速：0rpm");
			gears.setText("挡位：N挡");
			engine_rpm.setTextColor(Color.parseColor("#ffffff"));
			gears.setTextColor(Color.parseColor("#ffffff"));
		}

		// 行驶距离
		result_mileage.setText("行驶距离：" + (int)examResult.getDriveDistance() + "米");

		// preLocation holds the last GPS fix. The "normal" toast appears only for the first GPS
		// fix after a loss. The "lost" toast shows once, as it clears preLocation.
		if(preLocation==null&&loc.getLocType()==BDLocation.TypeGpsLocation){
			preLocation = loc;
			UIHelper.ToastMessage(appContext, "GPS信号正常");
		}else if(preLocation!=null&&loc.getLocType()!=BDLocation.TypeGpsLocation){
			preLocation = null;
			UIHelper.ToastMessage(appContext, "GPS信号丢失");
		}else if(preLocation!=null&&loc.getLocType()==BDLocation.TypeGpsLocation){
			preLocation = loc;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listeners stops the handler from calling into this destroyed activity.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(appContext.autoPlayHandler!=null){
			appContext.autoPlayHandler.setAutoPlayServiceStatusListener(null);
			appContext.autoPlayHandler.setAutoPlayServiceMileageListener(null);
		}
	}
	/**
	 * 初始化短句
	 */
	private void initQuickButtons(){
		// Loads commands with is_hidden 1, classify KEMU_3 and the current user_id; a fresh
		// adapter is built on every route change.
		roadmap_gridlist = (GridView)findViewById(R.id.roadmap_gridlist);

		//文字模式更新按钮
		HashMap<String,Object> conditionHashMap = new HashMap<String,Object>();
		conditionHashMap.put("is_hidden", 1);
		conditionHashMap.put("a_classify", Constants.KEMU_3);
		conditionHashMap.put("user_id", user_id);
		allCmdList = ComandDao.getInstance(appContext).findCmdByCondition(conditionHashMap);

		duolunGridListAdapter = new Kemu3GridListAdapter(this, allCmdList);
		roadmap_gridlist.setAdapter(duolunGridListAdapter);

		roadmap_gridlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// Tapping a cell plays that command at once and highlights it by its id.
				appContext.autoPlayHandler.playPonit(allCmdList.get(position));
				duolunGridListAdapter.setCurrentCmdId(allCmdList.get(position).get_id());
			}
		});
	}

	private void initView() {
		// 初始化盘
		engine_rpm = (TextView) findViewById(R.id.engine_rpm);
		gears = (TextView) findViewById(R.id.gears);
		car_speed = (TextView) findViewById(R.id.car_speed);
		loc_radius = (TextView) findViewById(R.id.loc_radius);
		loc_direction = (TextView) findViewById(R.id.loc_direction);
		result_mileage = (TextView) findViewById(R.id.mileage);
		result_score = (TextView) findViewById(R.id.result_score);
		result_qualified = (TextView) findViewById(R.id.result_qualified);
		TextView dl_name = (TextView)findViewById(R.id.dl_name);
		if(appContext.getLoginUser()!=null){
			dl_name.setText("姓名："+appContext.getLoginUser().getUsername());
		}
		start_time = (TextView)findViewById(R.id.start_time);		

		// listView
		koufen_drawer = (MultiDirectionSlidingDrawer) this
				.findViewById(R.id.koufen_drawer);
		koufen_list = (ListView) findViewById(R.id.koufen_list);
		// examResult is still null here, so no adapter is set yet; onEvent builds it later.
		listAdapter();		
		// Built with the intent's user_id; onEvent refreshes its categories once the route's uid
		// is known.
		initKoufenSlider();
		// 起步前灯光播报开关
		final ToggleButton dl_isMNDG = (ToggleButton)findViewById(R.id.dl_isMNDG);
		// A missing key counts as "1" (on); each toggle change is saved right away.
		if(ConfigDao.get("kemu3_autoplay_play_light_before_start","1").equals("1")){
			dl_isMNDG.setChecked(true);
		}else{
			dl_isMNDG.setChecked(false);
		}
		dl_isMNDG.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ConfigDao.get(appContext).saveConfig("kemu3_autoplay_play_light_before_start",isChecked?"1":"0");
			}
		});

		// 操作时播放语音提示
		final ToggleButton dl_istips = (ToggleButton)findViewById(R.id.dl_istips);
		// Same on-by-default rule and immediate save as the light toggle above.
		if(ConfigDao.get("kemu3_tips_operate","1").equals("1")){
			dl_istips.setChecked(true);
		}else{
			dl_istips.setChecked(false);
		}
		dl_istips.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ConfigDao.get(appContext).saveConfig("kemu3_tips_operate",isChecked?"1":"0");
			}
		});

		// 切换播报路线按钮
		btn_change_line = (LinearLayout)findViewById(R.id.btn_change_line);
		btn_change_line.setOnClickListener(new OnClickListener() {	

			@Override
			public void onClick(View v) {
				// Lists every stored line, not only those of the current user.
				List<Line> lines = RoadMapDao.get(appContext).findAllLines();
				showLineSelect(lines);
			}
		});

		roadmap_name = (TextView)findViewById(R.id.roadmap_name);

		// 开始自动播报按钮
		btn_start_play = (LinearLayout)findViewById(R.id.btn_start_play);
		btn_start_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startAutoPlay();
				curDate = null;
			}
		});
		
		// 停止播放语音按钮
		btn_stop_play = (LinearLayout)findViewById(R.id.btn_stop_play);
		btn_stop_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAutoPlay();
			}
		});
		
		LinearLayout btn_play_km3 = (LinearLayout)findViewById(R.id.btn_play_km3);
		btn_play_km3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started with request code 1; the chosen command comes back through
				// onActivityResult.
				Intent intent = new Intent(Kemu3AutoDuolunActivity.this, ManuallyVioceActivity.class);
				intent.putExtra("type", "kemu3auto");
				intent.putExtra("user_id", user_id);
				startActivityForResult(intent, 1);
			}
		});
		
	}

	//listView
	public void listAdapter(){
		// Needs a non-null exam result; handle is passed so the list can ask for deletions.
		if(examResult!=null){
			listAdapter = new DuolunListAdapter(this,examResult,handle);
			koufen_list.setAdapter(listAdapter); 
		}

	}


	/**
	 * @param position 路点下标 0开始
	 */
	private void setCurrentPosition(int position,int theNextDistance,LinkedHashMap<Integer, Long> destination){


		// position is the event's next position minus one, i.e. the waypoint just reached; its
		// record's command is highlighted once per change of index.
		if(roadMap!=null){
			loclist = roadMap.getRecords();
			// The index must be non-negative and inside the record list, otherwise nothing is
			// highlighted.
			if (frontPosition!=position &&position>=0&& loclist!=null && loclist.size() > position) {					
				frontPosition = position;
				int cmdId = loclist.get(position).getCmdBean().get_id();
				duolunGridListAdapter.setCurrentCmdId(cmdId);

				LocRecord record = roadMap.getRecords().get(position);
			}
		}

		// 路点前进时滚动短句列表
		if(position==0||position>currentPosition){

			// Keeps the highlighted row about three rows below the top: position 5 scrolls to 2,
			// positions 1 and 2 do not scroll, and 0 scrolls to the top.
			if(position==0||position >= 3){
				roadmap_gridlist.setSelection(position-3<0?0:position-3);
			}

			currentPosition = position;
		}

		//初始化成绩
		initScore();

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Locks the screen to landscape or reverse landscape to match the current rotation; at 90
		// or 270 nothing is requested.
		if(getDisplayRotation(Kemu3AutoDuolunActivity.this)==0){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(getDisplayRotation(Kemu3AutoDuolunActivity.this)==180){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	/**
	 * Converts the Surface rotation constant to degrees; a null activity or an unknown value gives
	 * 0.
	 */
	public static int getDisplayRotation(Activity activity) {
		if (activity == null)
			return 0;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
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

	/**
	 * A selected deduction goes straight to the handler; speaking the result reads the pass mark
	 * from "hgfs" (default 90) and plays examResult.
	 */
	private void initKoufenSlider() {
		kemu3KoufenSlider = new KoufenSliderInitializer(this.koufen_drawer,kemu,user_id);
		kemu3KoufenSlider
		.setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {
			public void onSelected(KoufenItemBean kouFenItem) {
				appContext.autoPlayHandler.deductionScore(kouFenItem);
			}
			public void onSpeekResultClick() {
				int hgfs = Integer.parseInt(ConfigDao.get("hgfs", "90"));
				XunfeiTts.get(appContext).play(examResult,hgfs);
			}
		});

	}

	/** 按路线显示 **/
	private void showLineSelect(List<Line> lines){

		// Line names fill the dialog, and the current route name is passed as the preselected
		// entry.
		Trace.e("请用户主动选择路线");
		SingleSelecterDialog autoPlayDialog = new SingleSelecterDialog(Kemu3AutoDuolunActivity.this);
		autoPlayDialog.setTitle("请选择自动播报线路");
		autoPlayDialog.setLeftButton("预览路线");
		autoPlayDialog.setRightButton("选择路线");
		String[] lineNames = new String[lines.size()];
		int len = lines.size();
		for(int i=0;i<len;i++){
			lineNames[i] = lines.get(i).getLineName();
		}

		autoPlayDialog.setItems(lineNames,roadmap_name.getText().toString(),new onSubmitClickListener() {			
			@Override
			public void onSubmit(int button,int position, String checkedItem) {
				// A negative position means nothing was chosen and is ignored; user_id is updated
				// for either button.
				if(position>=0){
					int lineId = lines.get(position).get_id();
					Kemu3AutoDuolunActivity.this.user_id = lines.get(position).getUid();
					// Button 1 switches only when the line differs from the current one, and its
					// loading dialog is dismissed by a later event; the other button opens a map
					// preview with both ids passed as strings.
					if(button==1){
						if(roadMap==null||roadMap.get_id()!=lineId){
							Trace.e("切换路线"+lineId);
							showLoadingDialog("路线切换中...");
							appContext.autoPlayHandler.changeRoadmap(lineId,user_id);
						}
					}else{
						Intent intent= new Intent();
						intent.setClass(Kemu3AutoDuolunActivity.this,BaiduMapDetailActivity.class);
						intent.putExtra("lineId", String.valueOf(lineId));	
						intent.putExtra("user_id", String.valueOf(user_id));							
						startActivity(intent);
					}
				}
			}
			@Override
			public void onItemSelect(int position, String checkedItem) {}
		});
		autoPlayDialog.show();
	}
	/**
	 * Requires the GPS provider; if it is off, UIHelper.openGps is called and nothing starts. With
	 * no route, ids 0 and 0 are sent.
	 */
	private void startAutoPlay() {

		//判断系统是否打开了GPS
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!gps) {
			UIHelper.openGps(Kemu3AutoDuolunActivity.this);
			return;
		}

		int roadId = 0;
		int tr_id = 0;
		if (roadMap!=null){
			roadId = roadMap.get_id();
			tr_id = roadMap.getUid();
			showLoadingDialog("正在启动\""+roadMap.getLineName()+"\"路线");
		}else{
			showLoadingDialog("正在启动...");
		}		
		// The loading dialog stays until an event reports running or an error.
		appContext.autoPlayHandler.startAutoPlay(roadId,tr_id);
	}
	private void stopAutoPlay() {
		Trace.e("点击了停止播报按钮");
		appContext.autoPlayHandler.stopAutoPlay();
	}


	/**
	 * 初始化成绩
	 */
	private void initScore(){
		// Pass mark comes from "hgfs" (default 90): with the default, 90 shows pass and 89 shows
		// fail in red.
		int score = examResult.getScore();
		result_score.setText("目前得分："+score+"分");
		int hege = StringUtil.toInt(ConfigDao.get("hgfs", "90"));
		if(score>=hege){
			result_qualified.setText("是否合格：合格");
			result_qualified.setTextColor(Color.parseColor("#ffffff"));
		}else{
			result_qualified.setText("是否合格：成绩不合格");
			result_qualified.setTextColor(Color.parseColor("#ff0000"));
		}
	}

	/**
	 * 语音选择返回显示
	 */ 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 1 counts; the returned id is looked up as s_id under the
		// same filters as the grid, and the first match is played and highlighted.
		if (requestCode == 1 && resultCode == 1) {
			CommandBean commandBean = new CommandBean();
			int cmdId = data.getExtras().getInt("commandBean");
			HashMap<String,Object> conditionHashMap = new HashMap<String,Object>();
			conditionHashMap.put("is_hidden", 1);
			conditionHashMap.put("a_classify", kemu);
			conditionHashMap.put("user_id", user_id);
			conditionHashMap.put("s_id", cmdId);
			List<CommandBean> cmdList = ComandDao.getInstance(appContext).findCmdByCondition(conditionHashMap);
			if(cmdList!=null) commandBean = cmdList.get(0);
			if(commandBean!=null){
				appContext.autoPlayHandler.playPonit(commandBean);
				duolunGridListAdapter.setCurrentCmdId(commandBean.get_id());
			}
		}
	}

	// 删除扣分项
	public void delKoufen(final int position, final KoufenItemBean koufenItemBean){
		// Only button 1 deletes, passing the list position and item to the handler; cancel and
		// button 2 do nothing.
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

				appContext.autoPlayHandler.delKoufen(position,koufenItemBean);
			}
		});
		dia.show(this);
	}

	/**
	 * 金币不足
	 */
	public void dialogCoin() {
		// show() runs before setContentView on the dialog window, since an AlertDialog's window
		// content is replaced only after it is shown.
		myDialog =new AlertDialog.Builder(this).create();
		myDialog.show();
		View view = LayoutInflater.from(this)
				.inflate(R.layout.dialog_confirm, null);
		TextView title = (TextView) view
				.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(view);
		title.setText("金币不足");
		info.setText("快去获取金币吧");
		// 设置按钮为取消
		myDialog.getWindow()
		.findViewById(R.id.dialog_generic_btn_button1)
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		// 设置按钮为去获取金币
		myDialog.getWindow()
		.findViewById(R.id.dialog_generic_btn_button2)
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				Intent intent = new Intent(Kemu3AutoDuolunActivity.this, EarnCoinsActivity.class);
				startActivity(intent );
			}
		});

	}


	/**
	 * 开始播放指令
	 */
	@Override
	public void onAutoPlayMileageChange(CommandBean command) {
		// The handler supplies the command reached by mileage; it is played and highlighted, and a
		// null command is ignored.
		if(command!=null){
			appContext.autoPlayHandler.playPonit(command);
			duolunGridListAdapter.setCurrentCmdId(command.get_id());
		}	
	}
}
