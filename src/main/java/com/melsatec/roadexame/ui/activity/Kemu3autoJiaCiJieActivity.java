/*
 * Runs the subject-three automatic announcement exam screen. The activity registers itself as the
 * status and mileage listener of the shared appContext.autoPlayHandler, and onEvent turns each
 * status event into the route name, GPS/OBD readouts, deduction list, elapsed time, highlighted
 * command and score. When an event has no route, it takes the route from the intent id or the
 * user's frequent line, or asks the user to pick one, and passes it back through changeRoadmap.
 * Most user actions (start, stop, quick commands, voice commands, slider deductions, deletion
 * confirmations) call the same handler, so the screen changes only when the handler reports back.
 * onDestroy detaches both listeners.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

//加减节
public class Kemu3autoJiaCiJieActivity extends BaseActivity implements AutoPlayServiceStatusListener, AutoPlayServiceMileageListener {
	private TextView                engine_rpm;//转速
	private TextView                gears;//挡位
	private TextView                car_speed;//车速
	private TextView                loc_radius;//GPS精度
	private TextView                loc_direction;//方向
	private TextView                result_mileage;//总里程
	private LinearLayout            btn_start_play;//开始播放
	private TextView                result_score;//分数
	private GridView                roadmap_gridlist;
	private Kemu3GridListAdapter     duolunGridListAdapter;
	KoufenSliderInitializer kemu3KoufenSlider;
	private MultiDirectionSlidingDrawer koufen_drawer;
	private TextView                result_qualified;//合格否
	private ListView                koufen_list;
	private Examination             examResult;
	DuolunListAdapter listAdapter;
	private TextView                start_time;
	private LinearLayout btn_change_line;
	private TextView roadmap_name;
	/**
	 * Highest command index reached since the last return to index 0; it starts at -1, so an index
	 * of -1 from an event never counts as progress.
	 */
	private int currentPosition = -1;
	private LinearLayout btn_stop_play;
	private float driveDistance2 = 0.0f;

	private BDLocation preLocation = null; //上一个定位点
	private int                   roadmapId;
	private Line                  roadMap;
	/**
	 * Overwritten with the current route's records each time setCurrentPosition runs.
	 */
	List<LocRecord>               loclist      = new ArrayList<LocRecord>();
	/**
	 * Backs the quick-command grid, so a grid click position is used directly as an index into
	 * this list.
	 */
	List<CommandBean>               allCmdList      = new ArrayList<CommandBean>();
	/**
	 * Stays true until the first onEvent builds the deduction list adapter; after that, each event
	 * only feeds the new exam result to the existing adapter.
	 */
	private boolean               isAdapter=true;
	private int                   kemu = Constants.KEMU_3;//科目三(加减节)
	private int user_id = 0;
	private AlertDialog                myDialog;
	/**
	 * Index whose command was last highlighted, so the grid highlight is set only when the index
	 * changes and not on every event.
	 */
	private int                   frontPosition = -1;
	SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");//科目三 加减节
	/**
	 * 得到消息执行消息方法
	 */
	
	public android.os.Handler handle = new android.os.Handler(){
		// A what of 1 carries a HashMap of position to deduction item, and only the first key its
		// key set yields is used; it and its item go to delKoufen, which asks for confirmation.
		// Any other what is ignored.
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				HashMap<Integer,KoufenItemBean> map = new HashMap<Integer, KoufenItemBean>();
				map = (HashMap<Integer, KoufenItemBean>) msg.obj;
				Set<Integer> set = map.keySet();
				List<Integer> item = new ArrayList<Integer>();
				for(Integer s : set){
					item.add(s);
				}
				KoufenItemBean bean = map.get(item.get(0));
				delKoufen(item.get(0),bean);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kemu3auto_jzj);
		// A missing extra gives roadmap id 0 and user_id -1; onEvent treats 0 as "no line
		// requested".
		roadmapId= getIntent().getIntExtra("roadmap", 0);
		user_id = getIntent().getIntExtra("user_id", -1);
		//初始化控件
		initView();
		if (appContext.autoPlayHandler != null) {
			appContext.autoPlayHandler.setAutoPlayServiceStatusListener(this);
			appContext.autoPlayHandler.setAutoPlayServiceMileageListener(this);
			appContext.autoPlayHandler.touch();
		} else {
			UIHelper.ToastMessage(appContext, "自动播报服务启动失败,请重新启动本软件.");
			// Without the handler there is nothing to listen to, so the screen closes right after
			// the toast.
			this.finish();
		}
		// The screen stays on while this activity lives; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	@Override
	public void onAutoPlayStatusChange(EventAutoPlayStatus s) {
		onEvent(s);
	}

	@Override
	public void onError(String errorMessage) {
		// A null message does nothing. Any other message stops playback, is shown either as the
		// coin dialog (for that one exact text) or as a toast, and is then spoken.
		if (errorMessage != null) {
			Trace.e("errorMessage = " + errorMessage);
			dismissLoadingDialog();
			stopAutoPlay();
			//金币不足，跳转到金币页面
			if ("您已经没有金币了,想办法获取点吧...".equals(errorMessage)) {
				dialogCoin();
			} else {
				UIHelper.ToastMessage(appContext, errorMessage);
			}
			XunfeiTts.get(appContext).play(errorMessage);
		}
	}

	/**
	 * Order matters: an error message returns early, a missing route starts route selection and
	 * returns, and only a full event goes on to update the display. examResult is assigned first
	 * because initGpsInfo, initControlButtons and initScore all read it.
	 */
	public void onEvent(EventAutoPlayStatus event) {
		examResult = event.getExamResult();
		String errorMessage=event.getErrorMessage();
		if(errorMessage!=null){
			Trace.e("errorMessage = "+errorMessage);
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, errorMessage);
			return;
		}
		if(event.getRoadMap() == null){
			dismissLoadingDialog();
			Line _roadMap;
			// An intent id above 0 names a specific line for this user; otherwise the user's
			// frequently used line is looked up.
			if (roadmapId > 0) {
				_roadMap = RoadMapDao.get(appContext).findLineById(roadmapId, user_id);
			} else {
				_roadMap = RoadMapDao.get(appContext).getOffenLine(user_id);
			}
			if(_roadMap != null){//存在路线切换tts
				// This only asks the handler to load the route; the route arrives in a later
				// event, which then gets past the null check above.
				appContext.autoPlayHandler.changeRoadmap(_roadMap.get_id(),_roadMap.getUid());
				//刷新扣分项
				kemu3KoufenSlider.refreshCategoryData(kemu, _roadMap.getUid());
			}else{ //没有路线显示路线选择
				List<Line> lines= RoadMapDao.get(appContext).findAllLines();
				// With no stored lines at all, nothing can be chosen, so the user is sent to the
				// route list and this screen closes.
				if(lines==null||lines.size()==0){
					startActivity(RoadListActivity.class);
					this.finish();
					return;
				}
				showLineSelect(lines);
			}
			return;
		}
		//roadMap==null或者roadMap有变化时候，初始化一次
		if(roadMap==null||event.getRoadMap().get_id()!=roadMap.get_id()){
			dismissLoadingDialog();
			roadMap=event.getRoadMap();
			roadmap_name.setText(roadMap.getLineName());
			//刷新扣分项
			kemu3KoufenSlider.refreshCategoryData(kemu,roadMap.getUid());
			// The user id is taken from the route owner, so initQuickButtons, which runs next,
			// queries commands for that user.
			user_id = roadMap.getUid();
			//模拟考试快捷指令
			initQuickButtons();
		}
		//各显示信息
		initGpsInfo(event.getLoction(), event.isObdRunning(),examResult.getDirectionFromOriSensor());
		if(event.isRunning()){
			//隐藏加载页
			dismissLoadingDialog();
		}
		//科目三(加减节)
		//刚开始用Adapter，再用setKoufen()
		if(isAdapter){
			// The adapter is built here and not in initView because listAdapter does nothing while
			// examResult is null, and examResult is first set at the top of this method.
			listAdapter();
			isAdapter=false;
		}else{
			listAdapter.setKoufen(examResult);
		}
		initControlButtons(event.isRunning());
		//科目三(加减节)
		setCurrentPosition(event.getNextPosition()-1,(int)event.getExamResult().getNextDestinationDistance(),event.getExamResult().getDestination());
	}
	/**科目三(加减节)
	 * 控制控件
	 */
	private void initControlButtons(boolean isRunning){
		//科目三(加减节)
		if (!isRunning) {
			btn_start_play.setVisibility(View.VISIBLE);
			btn_stop_play.setVisibility(View.GONE);
		} else {
			// A hidden stop button means this is the first running event after a stopped state, so
			// the highlight left from the last run is cleared with -1.
			if(btn_stop_play.getVisibility() == View.GONE){
				duolunGridListAdapter.setCurrentCmdId(-1);
			}
			btn_start_play.setVisibility(View.GONE);
			btn_stop_play.setVisibility(View.VISIBLE);
			long diff = System.currentTimeMillis() - examResult.getStartTime();
			// The difference is split into hours, minutes and seconds; for example, 3,725,000 ms
			// gives 1 hour, a 125,000 ms remainder gives 2 minutes, and the 5,000 ms left gives 5
			// seconds.
			long hours = diff / (1000 * 60 * 60);
			long mins = (diff - hours * (1000 * 60 * 60)) / (1000 * 60);
			long secs = (diff - hours * (1000 * 60 * 60) - mins * (1000 * 60)) / 1000;
			start_time.setText("考试用时：" + hours + "时" + mins + "分" + secs + "秒");
		}
	}
	/**
	 * True after a GPS fix and false after a network fix, so each toast fires only when the fix
	 * type changes; any other location type leaves it and the text colours as they are.
	 */
	private boolean hasLocation=false;
	/**
	 * 各显示信息
	 */
	private void initGpsInfo(BDLocation loc, boolean isObdRunning,float direction){
		Log.d("autoplay","isObdRunning is "+isObdRunning);
		// Without a location, none of the readouts, the mileage or the GPS tracking state are
		// updated for this event.
		if(loc==null){
			return;
		}
		if (loc.getLocType()==BDLocation.TypeNetWorkLocation) {//161
			if(hasLocation){
				hasLocation=false;
				UIHelper.ToastMessage(appContext,"GPS信号丢失.");
			}
			engine_rpm.setTextColor(Color.parseColor("#ff0000"));
			gears.setTextColor(Color.parseColor("#ff0000"));
			loc_direction.setTextColor(Color.parseColor("#ff0000"));
		}else if(loc.getLocType()==BDLocation.TypeGpsLocation){//61
			if(!hasLocation){
				hasLocation=true;
				UIHelper.ToastMessage(appContext,"GPS定位成功.");
			}
			engine_rpm.setTextColor(Color.parseColor("#000000"));
			gears.setTextColor(Color.parseColor("#000000"));
			loc_direction.setTextColor(Color.parseColor("#000000"));
		}
		// Every type except a GPS fix, network included, shows the radius in red with the accuracy
		// warning.
		if (loc.getLocType()!=BDLocation.TypeGpsLocation) {
			loc_radius.setText(Html.fromHtml("<font color=red>GPS精度："+(int)loc.getRadius()+"(精度不够)m</font>"));
		}else{
			loc_radius.setText(String.valueOf("GPS精度：" + (int) loc.getRadius() + "m"));
		}
		if(direction>=0){
			loc_direction.setText("方向：" + (int)direction);
			loc_direction.setTextColor(Color.parseColor("#000000"));
		}else{
			loc_direction.setText("方向：" + String.valueOf(loc.getDirection()));
		}
		loc_direction.setText("方向：" + String.valueOf(appContext.car.getCurObdData().getWheelAngle()));

		//obd为空也继续执行
		if(!isObdRunning){
			// Without OBD data, speed comes from the location and rpm and gear show fixed idle
			// values.
			car_speed.setText("车速：" + (int) loc.getSpeed() + "km/h");
			engine_rpm.setText("转速：0rpm");
			gears.setText("挡位：N挡");
			engine_rpm.setTextColor(Color.parseColor("#000000"));
			gears.setTextColor(Color.parseColor("#000000"));
		} else {
			engine_rpm.setVisibility(View.VISIBLE);
			gears.setVisibility(View.VISIBLE);
			// The OBD source reports -1 when it has no reading: rpm then shows 0, speed falls back
			// to the location speed, and gear 0 is shown as N.
			engine_rpm.setText("转速：" + ((appContext.car.curObdData.getEngineSpeed()!= -1) ? appContext.car.curObdData.getEngineSpeed() : 0) + "rpm");
			car_speed.setText("车速：" + ((appContext.car.curObdData.getSpeed() != -1) ? appContext.car.curObdData.getSpeed() : (int) loc.getSpeed()) + "km/h");
			gears.setText("挡位：" + ((appContext.car.getIntGear() == 0) ? "N" : appContext.car.getIntGear()) + "挡");
		}
		// The drive distance from the exam result is cut down to whole meters.
		result_mileage.setText("行驶距离："+(int)examResult.getDriveDistance()+"米");

		// preLocation advances on GPS fixes and is cleared by the first non-GPS fix, so the loss
		// toast shows once per loss.
		if(preLocation==null&&loc.getLocType()==61){//61-->TypeGpsLocation
			preLocation=loc;
			UIHelper.ToastMessage(appContext,"GPS信号正常");
		}else if(preLocation!=null&&loc.getLocType()!=61){
			preLocation=null;
			UIHelper.ToastMessage(appContext,"GPS信号丢失");
		}else if(preLocation!=null&&loc.getLocType()==61){
			preLocation=loc;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the listeners stops the long-lived handler from calling back into this
		// destroyed activity.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(appContext.autoPlayHandler != null){
			appContext.autoPlayHandler.setAutoPlayServiceStatusListener(null);
			appContext.autoPlayHandler.setAutoPlayServiceMileageListener(null);
		}
	}

	/**
	 * 快捷指令播放
	 */
	private void initQuickButtons(){
		roadmap_gridlist = (GridView) findViewById(R.id.roadmap_gridlist);
		HashMap<String, Object> conditionHashMap = new HashMap<String, Object>();
		conditionHashMap.put("is_hidden", 1);
		conditionHashMap.put("a_classify", Constants.KEMU_3);
		conditionHashMap.put("user_id", user_id);
		allCmdList = ComandDao.getInstance(appContext).findCmdByCondition(conditionHashMap);
		duolunGridListAdapter = new Kemu3GridListAdapter(this, allCmdList);
		roadmap_gridlist.setAdapter(duolunGridListAdapter);
		roadmap_gridlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A click plays the command right away and highlights it, without waiting for the
				// handler to report progress.
				appContext.autoPlayHandler.playPonit(allCmdList.get(arg2));
				duolunGridListAdapter.setCurrentCmdId(allCmdList.get(arg2).get_id());
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		engine_rpm = (TextView) findViewById(R.id.engine_rpm);
		gears = (TextView) findViewById(R.id.gears);
		car_speed = (TextView) findViewById(R.id.car_speed);
		loc_radius = (TextView) findViewById(R.id.loc_radius);
		loc_direction = (TextView) findViewById(R.id.loc_direction);
		result_mileage = (TextView) findViewById(R.id.mileage);
		result_score = (TextView) findViewById(R.id.result_score);//成绩右边
		result_qualified = (TextView) findViewById(R.id.result_qualified);//是否合格
		start_time=(TextView)findViewById(R.id.start_time);////科目三(加减节)已考用时

		koufen_drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.koufen_drawer);//科目三(加减节)

		//显示登录用户姓名
		TextView name=(TextView)findViewById(R.id.name);
		if(appContext.getLoginUser()!=null)
			name.setText("姓名："+appContext.getLoginUser().getUsername());
		//科目三(加减节)
		koufen_list = (ListView) findViewById(R.id.koufen_list);
		// examResult is still null during onCreate, so this call does not attach an adapter;
		// onEvent builds it later.
		listAdapter();
		//扣分项滑动条
		initKoufenSlider();

		ToggleButton isMNDG=(ToggleButton)findViewById(R.id.isMNDG);
		// The setting is stored as the strings "1" or "0", and an unset value defaults to "1",
		// meaning on.
		if(ConfigDao.get("kemu3_autoplay_play_light_before_start","1").equals("1")){//科目三(加减节)
			isMNDG.setChecked(true);
		}else{
			isMNDG.setChecked(false);
		}
		isMNDG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				ConfigDao.get(appContext).saveConfig("kemu3_autoplay_play_light_before_start",isChecked?"1":"0");
			}
		});
		ToggleButton istips=(ToggleButton)findViewById(R.id.istips);
		if(ConfigDao.get("kemu3_tips_operate","1").equals("1")){//科目三(加减节)
			istips.setChecked(true);
		}else{
			istips.setChecked(false);
		}
		istips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				ConfigDao.get(appContext).saveConfig("kemu3_tips_operate",arg1?"1":"0");
			}
		});

		btn_change_line=(LinearLayout)findViewById(R.id.btn_change_line);
		btn_change_line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This offers every stored line, unlike onEvent, which first tries the intent line
				// and the frequent line.
				List<Line> lines= RoadMapDao.get(appContext).findAllLines();
				showLineSelect(lines);
			}
		});
		LinearLayout setting_head_left_btn=(LinearLayout)findViewById(R.id.setting_head_left_btn);
		setting_head_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		roadmap_name=(TextView)findViewById(R.id.roadmap_name);
		btn_start_play = (LinearLayout) findViewById(R.id.btn_start_play);//开始考试按钮
		btn_start_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAutoPlay();
			}
		});

		btn_stop_play = (LinearLayout) findViewById(R.id.btn_stop_play);//结束考试按钮
		btn_stop_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopAutoPlay();
			}
		});

		LinearLayout btn_play_km3 = (LinearLayout) findViewById(R.id.btn_play_km3);//话筒图标
		btn_play_km3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Kemu3autoJiaCiJieActivity.this, ManuallyVioceActivity.class);
				intent.putExtra("type", "kemu3auto");
				intent.putExtra("user_id", user_id);
				// Request code 1 pairs with the check in onActivityResult, which plays the command
				// the voice screen returns.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**listAdapter
	 */
	public void listAdapter(){
		// This only builds an adapter once an exam result exists, and each call replaces the list
		// adapter with a new one.
		if(examResult!=null){
			listAdapter = new DuolunListAdapter(this , examResult,handle);
			koufen_list.setAdapter(listAdapter);
		}
	}
	/**
	 * 设置当前节点
	 */
	private void setCurrentPosition(int position, int theNextDistance,LinkedHashMap<Integer, Long> destination) {
		if (roadMap != null) {
			loclist = roadMap.getRecords();
			// The highlight changes only when the index differs from the last one and is not
			// negative, so repeated events for the same point leave it as it is.
			if (frontPosition != position) {
				if(position>=0){
					frontPosition = position;
					int cmdId = loclist.get(position).getCmdBean().get_id();
					duolunGridListAdapter.setCurrentCmdId(cmdId);
					LocRecord l = roadMap.getRecords().get(position);
				}
			}
		}
		if (position == 0 || position > currentPosition) {
			if (position == 0 || position >= 3) {
				// Starting the grid three items before the current command keeps the commands just
				// passed in view.
				roadmap_gridlist.setSelection(position - 3 < 0 ? 0 : position - 3);
			}
			currentPosition = position;
		}
		// The score is refreshed on every event, whether or not the position changed.
		initScore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation is forced to landscape on every resume, not just once at creation.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**扣分项滑动条
	 */
	private void initKoufenSlider() {
		 kemu3KoufenSlider = new KoufenSliderInitializer(koufen_drawer,kemu,user_id);
		 kemu3KoufenSlider.setOnStatusChangeListener(new KoufenSliderInitializer.onStatusChangeListener() {
			 @Override
			 public void onSelected(KoufenItemBean kouFenItem) {
				 //玩法改到扣分时播放语音
				 appContext.autoPlayHandler.deductionScore(kouFenItem);
			 }
			 @Override
			 public void onSpeekResultClick() {
				 //播放本次成绩
				 int hgfs=Integer.parseInt(ConfigDao.get("hgfs","90"));
				 XunfeiTts.get(appContext).play(examResult,hgfs);
			 }
		 });
	}

	/**
	 * 选择路线
	 */
	private void showLineSelect(final List<Line> lines) {
		Trace.e("请用户主动选择路线");
		final SingleSelecterDialog autoPlayDialog=new SingleSelecterDialog(this);
		autoPlayDialog.setTitle("请选择自动播报线路");
		autoPlayDialog.setLeftButton("预览路线");
		autoPlayDialog.setRightButton("选择路线");
		String[] lineNames = new String[lines.size()];
		for(int len=lines.size(),i=0;i<len;i++){
			lineNames[i]=lines.get(i).getLineName();
		}
		autoPlayDialog.setItems(lineNames,roadmap_name.getText().toString(), new SingleSelecterDialog.onSubmitClickListener() {
			@Override
			public void onSubmit(int button, int position, String checkedItem) {
				if (position >= 0) {
					final int lineId=lines.get(position).get_id();
					user_id = lines.get(position).getUid();
					// Button 1 switches routes only if the chosen line differs from the loaded
					// one, so picking the current line again does not reload it; the other button
					// opens a map preview, passing both ids as strings.
					if(button==1){
						if(roadMap==null||roadMap.get_id()!=lineId){
							Trace.e("切换路线"+lineId);
							showLoadingDialog("路线切换中...");
							appContext.autoPlayHandler.changeRoadmap(lineId, user_id);
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(Kemu3autoJiaCiJieActivity.this, BaiduMapDetailActivity.class);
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
	 * 开始自动播报
	 */
	private void startAutoPlay() {
		//GPS未开启时先打开GPS设置
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, the location settings open and nothing is started; the user
		// has to press start again.
		if (!manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			UIHelper.openGps(this);
			return;
		}
		int roadId = 0;
		// This local variable hides the field, so the user id sent comes from the route and is 0,
		// like roadId, when no route is loaded yet.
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
	 * 停止自动播报
	 */
	private void stopAutoPlay() {
		Trace.e("点击了停止播报按钮");
		appContext.autoPlayHandler.stopAutoPlay();
	}
	/**
	 * 开始考时展示的分数
	 */
	private void initScore() {
		int score=examResult.getScore();
		result_score.setText(score+"分");
		int hege = StringUtil.toInt(ConfigDao.get("hgfs", "90"));
		if (score>=hege) {
			result_qualified.setText("合格");
			result_qualified.setTextColor(Color.parseColor("#000000"));
		}else {
			result_qualified.setText("成绩不合格");
			result_qualified.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes of 1 both mean the voice screen returned a command id in the
		// "commandBean" extra.
		if (requestCode == 1 && resultCode == 1) {
			CommandBean c = new CommandBean();
			int cmdId = data.getExtras().getInt("commandBean");
			HashMap<String, Object> conditionHashMap = new HashMap<String, Object>();
			conditionHashMap.put("is_hidden", 1);
			conditionHashMap.put("a_classify", this.kemu);
			conditionHashMap.put("user_id", user_id);
			// The command is looked up by its id, using the same hidden, subject and user filters
			// as the quick grid.
			conditionHashMap.put("s_id", cmdId);
			List<CommandBean> cmdList = ComandDao.getInstance(appContext).findCmdByCondition(conditionHashMap);
			if(cmdList != null && !cmdList.isEmpty()){
				c = cmdList.get(0);
			}
			if (c != null) {
				appContext.autoPlayHandler.playPonit(c);
				duolunGridListAdapter.setCurrentCmdId(c.get_id());
			}
		}
	}

	/**
	 * Only button1 sends the deletion to the handler; cancel and button2 do nothing. The list
	 * changes only when the next event arrives.
	 */
	public void delKoufen(final int position ,final KoufenItemBean koufenItemBean){
		final ConfirmPopupWindow dia =new ConfirmPopupWindow(appContext);
		dia.setInfo("您是否确定删除"+"'"+koufenItemBean.getContent()+"'"+"扣分项?");

		dia.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {
			@Override
			public void onCancel() {}

			@Override
			public void onButton2Clicked(Button view) {}

			@Override
			public void onButton1Clicked(Button view) {
				appContext.autoPlayHandler.delKoufen(position,koufenItemBean);
			}
		});
		dia.show(Kemu3autoJiaCiJieActivity.this);
	}
	public void dialogCoin(){
		myDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog sets up
		// its default content when first shown and would cover a view set earlier.
		myDialog.show();
		//把我们的自定义的alertdialog的布局添加到Window上面
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(view);
		title.setText("金币不足");
		info.setText("快去获取金币吧");
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		// This button both closes the dialog and opens the coin-earning screen; the other button
		// only closes it.
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				Intent intent = new Intent(Kemu3autoJiaCiJieActivity.this, EarnCoinsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onAutoPlayMileageChange(CommandBean command) {
		// The handler reports the command tied to the mileage point just reached; a null command
		// is ignored, and any other is played and highlighted.
		if (command != null) {
			appContext.autoPlayHandler.playPonit(command);
			duolunGridListAdapter.setCurrentCmdId(command.get_id());
		}
	}
}
