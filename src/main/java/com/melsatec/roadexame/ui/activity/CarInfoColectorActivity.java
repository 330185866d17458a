/*
 * Guides a driver through learning each gear's ratio range from live OBD readings and stores the
 * results as per-gear config entries. OBD callbacks keep the latest speed, rpm, load and throttle
 * position in fields. A timer posts a message every second, and the main-thread handler turns each
 * qualifying reading into a Car sample filed under the gear chosen with a button. A run starts in
 * learStart, which sets cnt and cur_shift, and ends in finishLearn, which calls caculate to filter
 * the samples, pick min and max ratios and save them through ConfigDao. initRatio copies saved
 * values into the edit fields, and save and setZysxContent read those fields back to store manual
 * edits and warn when gear ranges overlap.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.judgment.Car;
import com.melsatec.roadexame.judgment.VehicleData;
import com.melsatec.roadexame.obd.ObdConnection;
import com.melsatec.roadexame.obd.ObdService;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarInfoColectorActivity extends BaseActivity {

	/**
	 * Upper and lower quotient limits used by isNear; which one applies depends on the order of
	 * its arguments.
	 */
	private static float RANGE1 = 1.2f;
	private static float RANGE2 = 0.8f;
	private LinearLayout btn_header_left, btn_header_right, btn_pause;
	private LinearLayout ll_car_zysx;
	/**
	 * Length of a gear run in counted samples. Neutral stops at a third of it (10) and fifth gear
	 * at two thirds (20), and the remaining-count display wraps modulo this value.
	 */
	private int DURE_SECOND = 30;
	private VehicleData car;
	private LinearLayout btn_shift0, btn_shift1, btn_shift2, btn_shift3,
			btn_shift4, btn_shift5;
	private TextView tv_shift0, tv_shift1, tv_shift2, tv_shift3, tv_shift4,
			tv_shift5;
	private TextView[] tv_shiftArr;
	private LinearLayout[] btn_shiftArr;
	private RelativeLayout layout_notice;
	private TextView tv_speed, tv_rpm, tv_shift, tv_position, tv_ratio,
			tv_remains, tv_curitem,tv_zysx;
	/**
	 * Gear number treated as neutral; since it is 0, neutral samples go to carInfo0 and are stored
	 * under key shift0.
	 */
	private int N_SHIFT = 0;
	private AlertDialog myDialog = null;
	private EditText gears_n_1, gears_one_1, gears_one_2, gears_two_1,
			gears_two_2, gears_three_1, gears_three_2, gears_four_1,
			gears_four_2, gears_five_1, gears_five_2;
	private Button save_button;
	private TextView text_notice, tx_pause;
	private ImageView image_notice;
	/**
	 * Timer period in milliseconds between sample ticks.
	 */
	private int TIME = 1000;
	/**
	 * Sample lists indexed by gear number; only the handler adds to them and caculate reads them.
	 */
	List<Car> carInfo0 = new ArrayList<Car>();
	List<Car> carInfo1 = new ArrayList<Car>();
	List<Car> carInfo2 = new ArrayList<Car>();
	List<Car> carInfo3 = new ArrayList<Car>();
	List<Car> carInfo4 = new ArrayList<Car>();
	List<Car> carInfo5 = new ArrayList<Car>();
	/**
	 * Gear whose run is in progress, or -1 when none; the handler samples only while this is 0 or
	 * more.
	 */
	private int cur_shift = -1;
	/**
	 * Latest OBD readings, overwritten by obdListener and copied into a new Car on each qualifying
	 * tick.
	 */
	private float curRpm = 0;
	private float curSpeed = 0;
	private float curLoad = 0;
	private float curPosition = 0;
	private float LAZY_RPM = 700;
	/**
	 * Samples counted in the current run; learStart resets it to 0 and the handler advances it
	 * only on ticks that produce a sample.
	 */
	private int cnt = 0;
	/**
	 * While true the handler ignores ticks entirely, so cnt and the readouts freeze until
	 * continueLearn or switchButton clears it.
	 */
	private boolean pause = false;
	private float[] ratio = new float[5];
	float ratio1, ratio2, ratio3, ratio4, ratio5;
	/**
	 * Prompt put in tv_curitem when a gear run (not neutral) takes its first sample.
	 */
	private String[] steps = { "请保持车速，行驶60秒" };
	ConfigDao configDao;

	private ObdService obdService;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so ticks
	 * are handled on that thread and the views can be touched directly here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (cur_shift >= 0 && !pause) {
					tv_rpm.setText(String.valueOf(curRpm));
					tv_position.setText(String.valueOf(String.format("%.2f",
							(curPosition))));
					tv_speed.setText(String.valueOf(curSpeed));
					// With DURE_SECOND 30: cnt 0 shows 30, cnt 12 shows 18, and cnt 30 wraps back
					// to 30.
					tv_remains.setText(String.valueOf(DURE_SECOND - cnt
							% DURE_SECOND));
					// Only readings while moving faster than 5 with the engine above 600 rpm
					// become samples and count toward cnt; other ticks just refresh the readouts.
					if (curSpeed > 5&&curRpm>600) {
						Car car = new Car(curSpeed, curRpm, curLoad, cur_shift,
								curPosition);
						if (cur_shift == N_SHIFT) {
							tv_shift.setText("N");
							Trace.logCarState("***空挡***", car);
						} else {
							tv_shift.setText(String.valueOf(cur_shift));
						}
						car.caculate();
						if (cur_shift == 1) {
							carInfo1.add(car);
						} else if (cur_shift == 2) {
							carInfo2.add(car);
						} else if (cur_shift == 3) {
							carInfo3.add(car);
						} else if (cur_shift == 4) {
							carInfo4.add(car);
						} else if (cur_shift == 5) {
							carInfo5.add(car);
						} else if (cur_shift == 0) {
							carInfo0.add(car);
						}
						// The first sample of a run triggers the spoken instruction: neutral asks
						// to hold for 10 seconds, other gears get getSpeed's target rpm.
						if (cnt == 0) {
							Trace.logCarInfo("**********" + cur_shift
									+ "挡 学习过程开始*********");
							if (cur_shift == 0) {
								XunfeiTts.get(appContext).play("请保持空挡10秒");
							} else {
								XunfeiTts.get(appContext)
										.play(getSpeed(cur_shift));
								tv_curitem.setText(steps[0]);
							}
						}
						// Neutral ends at cnt 10 and fifth gear at cnt 20. finishLearn sets
						// cur_shift to -1, so the cnt++ below still runs once but later ticks skip
						// sampling.
						if (cnt == DURE_SECOND / 3 && cur_shift == 0) {
							finishLearn(0);
						}
						if (cnt == DURE_SECOND * 2 / 3 && cur_shift == 5) {
							finishLearn(cur_shift);
						}
						// cnt is checked before it is incremented, so a full run holds 31 samples
						// (cnt 0 to 30); neutral holds 11 and fifth gear 21.
						if (cnt == DURE_SECOND) {
							finishLearn(cur_shift);
						} else {
							cnt++;
						}
						Trace.logCarInfo(car);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Timer timer = new Timer();
	/**
	 * TimerTask runs on the Timer's own thread, so it only posts a message and leaves all view
	 * work to the handler.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			sendMsg1();
		}
	};


	private void sendMsg1() {
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_info_colector);
		configDao = ConfigDao.get(appContext);
		car = new VehicleData();
		// The OBD service is started before the views are found; its speed and rpm callbacks write
		// to tv_speed and tv_rpm.
		obdService = new ObdService(appContext);
		obdService.setOnObdStatusChangeListener(obdListener);
		obdService.start();
		// First tick after 1000 ms, then every TIME ms. Ticks reach handleMessage on this thread,
		// so none can run before onCreate returns and initView has assigned the views.
		timer.schedule(task, 1000, TIME);
		initView();
		initAction();
		setZysxContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sample ticks and the OBD feed when the screen is destroyed.
		timer.cancel();
		task.cancel();
		obdService.stop();
	}

	private void initView() {
		btn_shift0 = (LinearLayout) findViewById(R.id.btn_shift);
		btn_shift1 = (LinearLayout) findViewById(R.id.btn_shift1);
		btn_shift2 = (LinearLayout) findViewById(R.id.btn_shift2);
		btn_shift3 = (LinearLayout) findViewById(R.id.btn_shift3);
		btn_shift4 = (LinearLayout) findViewById(R.id.btn_shift4);
		btn_shift5 = (LinearLayout) findViewById(R.id.btn_shift5);
		// Button and label arrays keep each gear at the index equal to its number, which
		// switchButton and butColor rely on.
		btn_shiftArr = new LinearLayout[] { btn_shift0, btn_shift1, btn_shift2,
				btn_shift3, btn_shift4, btn_shift5 };
		tv_shift0 = (TextView) findViewById(R.id.tv_shift0);
		tv_shift1 = (TextView) findViewById(R.id.tv_shift1);
		tv_shift2 = (TextView) findViewById(R.id.tv_shift2);
		tv_shift3 = (TextView) findViewById(R.id.tv_shift3);
		tv_shift4 = (TextView) findViewById(R.id.tv_shift4);
		tv_shift5 = (TextView) findViewById(R.id.tv_shift5);
		tv_shiftArr = new TextView[] { tv_shift0, tv_shift1, tv_shift2,
				tv_shift3, tv_shift4, tv_shift5 };
		layout_notice = (RelativeLayout) findViewById(R.id.layout_notice);
		text_notice = (TextView) findViewById(R.id.text_notice);
		image_notice = (ImageView) findViewById(R.id.image_notice);
		gears_n_1 = (EditText) findViewById(R.id.gears_n_1);
		gears_one_1 = (EditText) findViewById(R.id.gears_one_1);
		gears_one_2 = (EditText) findViewById(R.id.gears_one_2);
		gears_two_1 = (EditText) findViewById(R.id.gears_two_1);
		gears_two_2 = (EditText) findViewById(R.id.gears_two_2);
		gears_three_1 = (EditText) findViewById(R.id.gears_three_1);
		gears_three_2 = (EditText) findViewById(R.id.gears_three_2);
		gears_four_1 = (EditText) findViewById(R.id.gears_four_1);
		gears_four_2 = (EditText) findViewById(R.id.gears_four_2);
		gears_five_1 = (EditText) findViewById(R.id.gears_five_1);
		gears_five_2 = (EditText) findViewById(R.id.gears_five_2);

		btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);
		btn_header_right = (LinearLayout) findViewById(R.id.btn_header_right);
		btn_pause = (LinearLayout) findViewById(R.id.btn_pause);
		ll_car_zysx = (LinearLayout) findViewById(R.id.ll_car_zysx);
		tx_pause = (TextView) findViewById(R.id.tx_pause);
		tv_speed = (TextView) findViewById(R.id.tv_speed);
		tv_rpm = (TextView) findViewById(R.id.tv_rpm);
		tv_rpm.setText(String.valueOf(curRpm));
		tv_shift = (TextView) findViewById(R.id.tv_shift);
		tv_ratio = (TextView) findViewById(R.id.tv_ratio);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_remains = (TextView) findViewById(R.id.tv_remains);
		tv_curitem = (TextView) findViewById(R.id.tv_curitem);
		tv_zysx=(TextView) findViewById(R.id.tv_zysx);
		// Shows the ratios held on the app-wide car object as one dash-separated string.
		tv_ratio.setText(appContext.car.getRatio1() + "-"
				+ appContext.car.getRatio2() + "-" + appContext.car.getRatio3()
				+ "-" + appContext.car.getRatio4() + "-"
				+ appContext.car.getRatio5());
		// Must run after the edit fields are found, and before setZysxContent in onCreate, which
		// reads those fields.
		initRatio();
	}

	private void initRatio() {
		// The pattern prints at most two decimals and no leading zero: 3.14159 becomes "3.14" and
		// 0.5 becomes ".5", which Double.parseDouble still reads back in setZysxContent.
		DecimalFormat df = new DecimalFormat(".##");
		// A gear is filled only when its key exists: value1 goes to the lower field and value2 to
		// the upper one. Neutral shows only value1, the averaged rpm from caculate or the number
		// typed into save. A stored value that is not a number makes parseDouble throw.
		if (ConfigDao.getConfig("shift0") != null) {
			String shift0 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift0").getValue1()));
			gears_n_1.setText(shift0);
		}
		if (ConfigDao.getConfig("shift1") != null) {
			String shift1 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift1").getValue1()));
			gears_one_1.setText(shift1);
			String shift12 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift1").getValue2()));
			gears_one_2.setText(shift12);
		}
		if (ConfigDao.getConfig("shift2") != null) {
			String shift2 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift2").getValue1()));
			gears_two_1.setText(shift2);
			String shift22 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift2").getValue2()));
			gears_two_2.setText(shift22);
		}
		if (ConfigDao.getConfig("shift3") != null) {
			String shift3 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift3").getValue1()));
			gears_three_1.setText(shift3);
			String shift32 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift3").getValue2()));
			gears_three_2.setText(shift32);
		}
		if (ConfigDao.getConfig("shift4") != null) {
			String shift4 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift4").getValue1()));
			gears_four_1.setText(shift4);
			String shift42 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift4").getValue2()));
			gears_four_2.setText(shift42);
		}
		if (ConfigDao.getConfig("shift5") != null) {
			String shift5 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift5").getValue1()));
			gears_five_1.setText(shift5);
			String shift52 = df.format(Double.parseDouble(ConfigDao.getConfig(
					"shift5").getValue2()));
			gears_five_2.setText(shift52);
		}
	}

	private void initAction() {
		btn_header_left.setOnClickListener(listener);
		btn_pause.setOnClickListener(listener);
		btn_shift0.setOnClickListener(listener);
		btn_shift1.setOnClickListener(listener);
		btn_shift2.setOnClickListener(listener);
		btn_shift3.setOnClickListener(listener);
		btn_shift4.setOnClickListener(listener);
		btn_shift5.setOnClickListener(listener);
		layout_notice.setOnClickListener(listener);
		btn_header_right.setOnClickListener(listener);
		ll_car_zysx.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_left:
				finish();
				break;
			case R.id.btn_header_right:
				save();
				break;
			// Neutral and gears 2 to 5 highlight their button before learStart and keep it even
			// when learStart refuses; gear 1 highlights only when learStart returns true.
			case R.id.btn_shift:
				switchButton(0);
				learStart(N_SHIFT);
				break;
			case R.id.btn_shift1:
				if (learStart(1))
					switchButton(1);
				break;
			case R.id.btn_shift2:
				switchButton(2);
				learStart(2);
				break;
			case R.id.btn_shift3:
				switchButton(3);
				learStart(3);
				break;
			case R.id.btn_shift4:
				switchButton(4);
				learStart(4);
				break;
			case R.id.btn_shift5:
				switchButton(5);
				learStart(5);
				break;
			case R.id.btn_pause:
				continueLearn();
				break;
			case R.id.layout_notice:
				if (text_notice.getVisibility() == View.VISIBLE) {
					text_notice.setVisibility(View.GONE);
					image_notice.setImageResource(R.drawable.icon_downclose);
				} else {
					text_notice.setVisibility(View.VISIBLE);
					image_notice.setImageResource(R.drawable.icon_upopen);
				}
				break;
			// No action here; saving goes through btn_header_right.
			case R.id.save_button:
				break;
			case R.id.ll_car_zysx:
				dialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Callbacks store readings for the next tick, and speed and rpm also update their labels at
	 * once. The error, exception, connection and warning callbacks do nothing.
	 */
	private ObdConnection.OnReciveObdInfo obdListener = new ObdConnection.OnReciveObdInfo() {

		@Override
		public void onError(String message) {
		}

		@Override
		public void onException(Exception E) {
		}

		@Override
		public void onReceiveSpeed(int speed) {
			curSpeed = speed;
			tv_speed.setText(String.valueOf(speed));

		}

		@Override
		public void onReceiveEngineRpm(int rpm) {
			curRpm = rpm;
			tv_rpm.setText(String.valueOf(rpm));
		}

		@Override
		public void onReceiveEngineLoad(float load) {
			curLoad = load;
		}

		@Override
		public void onReceiveThrottlePosition(float position) {
			curPosition = position;

		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onWarning(String warningMessage) {
		}
	};


	/**
	 * Resets every gear button to the normal look and highlights the one at index; index must be 0
	 * to 5 to match the arrays.
	 */
	private void butColor(int index) {
		for (int j = 0; j < btn_shiftArr.length; j++) {
			btn_shiftArr[j].setBackgroundResource(R.drawable.xyzt_eid_button_nor);
			tv_shiftArr[j].setTextColor(getResources().getColor(
					R.color.tab_pitch_on));
		}
		btn_shiftArr[index].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
		tv_shiftArr[index].setTextColor(getResources()
				.getColor(R.color.white));
	}

	/**
	 * Checks that OBD data looks live, then arms a run by setting cnt to 0 and cur_shift. It
	 * speaks a prompt and returns false, leaving cur_shift unchanged, when rpm is 100 or less, or,
	 * for a gear other than neutral, when speed is 1 or less.
	 */
	private boolean learStart(int shift) {
		// Only gear lists 1 to 5 are emptied, even when the checks below fail. carInfo0 keeps its
		// samples, so the neutral average covers every neutral run since the activity started.
		carInfo1.clear();
		carInfo2.clear();
		carInfo3.clear();
		carInfo4.clear();
		carInfo5.clear();
		if (curRpm <= 100) {
			XunfeiTts.get(appContext).play(
					"OBD尚未获取到正确数据，请确认自动播报界面是否停止考试");
			return false;
		}

		if (shift == N_SHIFT) {
			XunfeiTts.get(appContext).play("空挡滑行");
			tv_curitem.setText("请空挡滑行10秒");
			tv_remains.setText("");
		} else {
			if (curSpeed <= 1) {
				XunfeiTts.get(appContext).play("OBD尚未获取到正确数据，请稍后");
				return false;
			}
			XunfeiTts.get(appContext).play(shift + "挡");
		}
		cnt = 0;
		cur_shift = shift;
		Trace.logCarInfo(shift + "*************" + shift
				+ "挡位学习过程开始*************");
		return true;
	}

	private void pause() {
		pause = true;
	}

	/**
	 * Toggles pause; the button label names the next action, showing the pause text while running
	 * and the continue text while paused.
	 */
	private void continueLearn() {
		if (pause) {
			tx_pause.setText("暂停");
			pause = false;
		} else {
			tx_pause.setText("继续");
			pause = true;
		}

	}

	/**
	 * Also clears pause, so choosing a gear always starts unpaused, and highlights the button at
	 * seq.
	 */
	private void switchButton(int seq) {
		tx_pause.setText("暂停");
		pause = false;
		for (int j = 0; j < btn_shiftArr.length; j++) {
			btn_shiftArr[j].setBackgroundResource(R.drawable.xyzt_eid_button_nor);
			tv_shiftArr[j].setTextColor(getResources().getColor(
					R.color.tab_pitch_on));
		}
		btn_shiftArr[seq].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
		tv_shiftArr[seq].setTextColor(getResources()
				.getColor(R.color.white));
	}

	/**
	 * Neutral averages rpm and load into shift0. Each gear filters its samples with washData,
	 * orders them, trims end outliers with selectNumNew and saves the first and last as min and
	 * max. Because washData returns an empty list below five samples, every gear needs at least
	 * five, and the size checks reject shorter runs with a spoken retry prompt and nothing saved.
	 */
	private void caculate(int shift) {

		List<Car> carInfoTemp = new ArrayList<Car>();
		float lazy_rpm = 0;
		float lazy_load = 0;
		switch (shift) {
		case 0:
			// carInfo0 is not empty here, because finishLearn(0) is called only on a tick that has
			// just added a neutral sample.
			lazy_rpm = avageRpm(carInfo0);
			lazy_load = avageLoad(carInfo0);
			Config config = new Config();
			config.setKey("shift0");
			config.setValue1(String.valueOf(lazy_rpm));
			config.setValue2(String.valueOf(lazy_load));
			ConfigDao.get().saveConfig(config);
			initRatio();
			break;
		case 1:
			carInfoTemp = washData(carInfo1);
			if (carInfoTemp.size() < 5) {
				XunfeiTts.get(appContext).play(shift + "挡学习数据不完整，请重试!");
				return;
			}
			// Uses Car's natural ordering; after trimming, the first element is taken as min and
			// the last as max.
			Collections.sort(carInfoTemp);
			carInfoTemp = selectNumNew(carInfoTemp);
			Car min = carInfoTemp.get(0);
			Car max = carInfoTemp.get(carInfoTemp.size() - 1);
			Trace.logCarInfo("1挡最低系数 " + min.getRatio());
			Trace.logCarInfo("1挡最高系数 " + max.getRatio());
			saveRatioAndLoad("shift1", max, min);
			break;
		case 2:
			carInfoTemp = washData(carInfo2);
			if (carInfoTemp.size() < 1) {
				XunfeiTts.get(appContext).play(shift + "挡学习数据不完整，请重试!");
				return;
			}
			Collections.sort(carInfoTemp);
			carInfoTemp = selectNumNew(carInfoTemp);
			min = carInfoTemp.get(0);
			max = carInfoTemp.get(carInfoTemp.size() - 1);
			Trace.logCarInfo("2挡最低系数 " + min.getRatio());
			Trace.logCarInfo("2挡最高系数 " + max.getRatio());
			saveRatioAndLoad("shift2", max, min);
			break;
		case 3:
			carInfoTemp = washData(carInfo3);
			if (carInfoTemp.size() < 1) {
				XunfeiTts.get(appContext).play(shift + "挡学习数据不完整，请重试!");
				return;
			}
			Collections.sort(carInfoTemp);
			carInfoTemp = selectNumNew(carInfoTemp);
			min = carInfoTemp.get(0);
			max = carInfoTemp.get(carInfoTemp.size() - 1);
			Trace.logCarInfo("3挡最低系数 " + min.getRatio());
			Trace.logCarInfo("3挡最高系数 " + max.getRatio());
			saveRatioAndLoad("shift3", max, min);
			break;
		case 4:
			carInfoTemp = washData(carInfo4);
			if (carInfoTemp.size() < 1) {
				XunfeiTts.get(appContext).play(shift + "挡学习数据不完整，请重试!");
				return;
			}
			Collections.sort(carInfoTemp);
			carInfoTemp = selectNumNew(carInfoTemp);
			min = carInfoTemp.get(0);
			max = carInfoTemp.get(carInfoTemp.size() - 1);
			Trace.logCarInfo("4挡最低系数 " + min.getRatio());
			Trace.logCarInfo("4挡最高系数 " + max.getRatio());
			saveRatioAndLoad("shift4", max, min);
			break;
		case 5:
			carInfoTemp = washData(carInfo5);
			if (carInfoTemp.size() < 1) {
				XunfeiTts.get(appContext).play(shift + "挡学习数据不完整，请重试!");
				return;
			}
			Collections.sort(carInfoTemp);
			carInfoTemp = selectNumNew(carInfoTemp);
			min = carInfoTemp.get(0);
			max = carInfoTemp.get(carInfoTemp.size() - 1);
			Trace.logCarInfo("5挡最低系数 " + min.getRatio());
			Trace.logCarInfo("5挡最高系数 " + max.getRatio());
			saveRatioAndLoad("shift5", max, min);
			break;
		default:
			break;
		}
	}

	/**
	 * Speaks completion, runs caculate, then ends the run by setting cur_shift to -1 and restoring
	 * all buttons, even when caculate saved nothing. The spoken gear number reads the field
	 * cur_shift, which still equals curShift because the reset comes after.
	 */
	void finishLearn(int curShift) {
		if (curShift == 0) {
			XunfeiTts.get(appContext).play("空挡学习过程已经完成");
		} else {
			XunfeiTts.get(appContext).play(cur_shift + "挡学习过程已经完成");
		}
		caculate(curShift);
		cur_shift = -1;
		tv_curitem.setText("");
		tv_remains.setText("");
		btn_shift0.setBackgroundDrawable(appContext.getResources()
				.getDrawable(R.drawable.xyzt_eid_button_nor));
		btn_shift1.setBackgroundDrawable(appContext.getResources()
				.getDrawable(R.drawable.xyzt_eid_button_nor));
		btn_shift2.setBackgroundDrawable(appContext.getResources()
				.getDrawable(R.drawable.xyzt_eid_button_nor));
		btn_shift3.setBackgroundDrawable(appContext.getResources()
				.getDrawable(R.drawable.xyzt_eid_button_nor));
		btn_shift4.setBackgroundDrawable(appContext.getResources()
				.getDrawable(R.drawable.xyzt_eid_button_nor));
		btn_shift5.setBackgroundDrawable(appContext.getResources()
				.getDrawable(R.drawable.xyzt_eid_button_nor));

		tv_shift0
				.setTextColor(getResources().getColor(R.color.tab_pitch_on));
		tv_shift1
				.setTextColor(getResources().getColor(R.color.tab_pitch_on));
		tv_shift2
				.setTextColor(getResources().getColor(R.color.tab_pitch_on));
		tv_shift3
				.setTextColor(getResources().getColor(R.color.tab_pitch_on));
		tv_shift4
				.setTextColor(getResources().getColor(R.color.tab_pitch_on));
		tv_shift5
				.setTextColor(getResources().getColor(R.color.tab_pitch_on));
	}

	/**
	 * Returns a new list without samples whose speed is below 1; a null list or fewer than five
	 * samples gives an empty list. The handler only stores samples above speed 5, so its lists
	 * pass through whole once they hold five.
	 */
	private List<Car> washData(List<Car> data) {
		List<Car> dataNew = new LinkedList<Car>();

		if (data == null || data.size() < 5) {
			return dataNew;
		}
		for (int i = 0; i < data.size(); i++) {

			Car car = data.get(i);
			if (car.getSpeed() < 1) {
				continue;
			}
			dataNew.add(data.get(i));
		}
		return dataNew;
	}

	/**
	 * Uses the middle element as reference and collects the elements near it, scanning forward
	 * from index+1 and backward down to position 1, starting with index at a third of the size.
	 * count is not reset between passes while similar is, so the loop stops once total matches
	 * exceed half the size, or when index, raised by 2 each pass, reaches size-3. With 9 samples
	 * the first pass compares cars[4] against positions 4 to 8, then 2 and 1. Empty input returns
	 * null.
	 */
	private static List<Car> selectNum(List<Car> cars) {
		if (cars == null || cars.size() < 1) {
			return null;
		}
		int index = cars.size() / 3;
		Car hafl_value = cars.get(cars.size() / 2);
		List<Car> similar = new ArrayList<Car>();
		int count = 0;
		do {
			similar.clear();

			for (int j = index + 1; j < cars.size(); j++) {
				if (count > cars.size() / 2) {
					break;
				}
				if (isNear(hafl_value, cars.get(j))) {
					count++;
					similar.add(cars.get(j));
				}
			}
			for (int k = index - 1; k > 0; k--) {
				if (count > cars.size() / 2) {
					break;
				}
				if (isNear(hafl_value, cars.get(k))) {
					count++;
					similar.add(cars.get(k));
				}
			}
			if (count > cars.size() / 2) {
				break;
			}
			index = index + 2;
			if (index >= cars.size() - 3) {
				break;
			}

		} while (true);
		return similar;
	}

	/**
	 * Copies the list, drops the head if it is not near the second element, then drops the tail if
	 * it is not near the one before it, so at most one element is cut from each end. Needs at
	 * least two elements because of cars.get(1); five samples leave three to five.
	 */
	private static List<Car> selectNumNew(List<Car> cars) {
		if (cars == null || cars.size() < 1) {
			return null;
		}
		int last_index = cars.size() - 1;
		List<Car> similar = new ArrayList<Car>();
		similar.addAll(cars);
		if (!isNear(cars.get(0), cars.get(1))) {
			similar.remove(0);
			// Recomputed after removing the head so it still points at the last element of the
			// shorter list.
			last_index=similar.size()-1;
		}
		if(!isNear(similar.get(last_index), similar.get(last_index-1))){
			similar.remove(last_index);
		}
		return similar;
	}

	/**
	 * Compares the quotient first/second: it must be below 1.2 when first is larger or equal, and
	 * above 0.8 when first is smaller. Argument order matters: ratios 1.0 and 1.22 give 0.82 as
	 * isNear(1.0, 1.22), near, but 1.22 as isNear(1.22, 1.0), not near. Null gives false.
	 */
	private static boolean isNear(Car fst, Car sec) {
		if (fst == null || sec == null) {
			return false;
		} else if (fst.getRatio() >= sec.getRatio()) {
			return fst.getRatio() / sec.getRatio() < RANGE1;
		} else {
			return fst.getRatio() / sec.getRatio() > RANGE2;
		}
	}

	/**
	 * Averages ratio and load over the list and writes both into the last Car, which it returns,
	 * so that element of the input is changed; the list must not be empty.
	 */
	private Car avage(List<Car> lstCars) {
		float ratio = 0;
		float load = 0;
		Car car = null;
		for (int i = 0, len = lstCars.size(); i < len; i++) {
			car = lstCars.get(i);
			ratio += car.getRatio();
			load += car.getLoad();
		}
		ratio = ratio / lstCars.size();
		load = load / lstCars.size();
		car.setRatio(ratio);
		car.setLoad(load);
		return car;
	}

	/**
	 * Mean rpm; with an empty list the float division gives NaN.
	 */
	private float avageRpm(List<Car> lstCars) {
		float rpm = 0;
		for (int i = 0, len = lstCars.size(); i < len; i++) {
			rpm += lstCars.get(i).getRpm();
		}
		return rpm / lstCars.size();
	}

	/**
	 * Mean load, summed the same way as avageRpm; an empty list gives NaN.
	 */
	private float avageLoad(List<Car> lstCars) {
		float rpm = 0;
		for (int i = 0, len = lstCars.size(); i < len; i++) {
			rpm += lstCars.get(i).getLoad();
		}
		return rpm / lstCars.size();
	}

	/**
	 * Builds the spoken instruction for a gear, with a target of 2500 rpm for gears 1 and 2, 2000
	 * for 3 and 4 and 1800 for 5; any other value returns only the opening phrase.
	 */
	private String getSpeed(int shift) {
		String range = "请在30秒内逐渐将发动机转速加到";
		switch (shift) {
		case 1:
			range += "2500转，然后逐渐松开油门，带挡滑行";
			break;
		case 2:
			range += "2500转，然后逐渐松开油门，带挡滑行";
			break;
		case 3:
			range += "2000转，然后逐渐松开油门，带挡滑行";
			break;
		case 4:
			range += "2000转，然后逐渐松开油门，带挡滑行";
			break;
		case 5:
			range += "1800转，然后逐渐松开油门，带挡滑行";
			break;
		default:
			break;
		}
		return range;
	}

	/**
	 * Stores value1 as the min ratio, value2 as the max ratio and value3 as the min sample's load,
	 * then reloads the fields through initRatio. The completion toast checks shift0 to shift4
	 * only, so it can appear before fifth gear is learned.
	 */
	private void saveRatioAndLoad(String key, Car max, Car min) {
		Config config = new Config();
		config.setKey(key);
		config.setValue1(String.valueOf(min.getRatio()));
		config.setValue2(String.valueOf(max.getRatio()));
		config.setValue3(String.valueOf(min.getLoad()));
		ConfigDao.get().saveConfig(config);
		Trace.logCarInfo(key + "最大系数" + max.getRatio() + "最小" + min.getRatio());
		if (ConfigDao.getConfig("shift1") != null
				&& ConfigDao.getConfig("shift2") != null
				&& ConfigDao.getConfig("shift3") != null
				&& ConfigDao.getConfig("shift4") != null
				&& ConfigDao.getConfig("shift0") != null) {
			UIHelper.ToastMessage(appContext,
					"恭喜您，挡位学习过程完成,请重启软件后生效,请及时到我的数据中备份数据！",true);
		}
		
		initRatio();
	}

	/**
	 * Neutral stores the typed value as value1 and "0" as value2. A gear is saved only when both
	 * of its fields are filled, with the lower field as value1 and the upper as value2, and
	 * saveRatio sets no value3. The warning text is then recomputed from the same fields.
	 */
	private void save() {
		String shift = gears_n_1.getText().toString().trim();
		String max1 = gears_one_2.getText().toString().trim();
		String max2 = gears_two_2.getText().toString().trim();
		String max3 = gears_three_2.getText().toString().trim();
		String max4 = gears_four_2.getText().toString().trim();
		String max5 = gears_five_2.getText().toString().trim();
		String min1 = gears_one_1.getText().toString().trim();
		String min2 = gears_two_1.getText().toString().trim();
		String min3 = gears_three_1.getText().toString().trim();
		String min4 = gears_four_1.getText().toString().trim();
		String min5 = gears_five_1.getText().toString().trim();
		if (!StringUtil.isEmpty(shift))
			saveRatio("shift0", "0", shift);
		if (!StringUtil.isEmpty(max1) && !StringUtil.isEmpty(min1))
			saveRatio("shift1", max1, min1);
		if (!StringUtil.isEmpty(max2) && !StringUtil.isEmpty(min2))
			saveRatio("shift2", max2, min2);
		if (!StringUtil.isEmpty(max3) && !StringUtil.isEmpty(min3))
			saveRatio("shift3", max3, min3);
		if (!StringUtil.isEmpty(max4) && !StringUtil.isEmpty(min4))
			saveRatio("shift4", max4, min4);
		if (!StringUtil.isEmpty(max5) && !StringUtil.isEmpty(min5))
			saveRatio("shift5", max5, min5);
		if (ConfigDao.getConfig("shift1") != null
				&& ConfigDao.getConfig("shift2") != null
				&& ConfigDao.getConfig("shift3") != null
				&& ConfigDao.getConfig("shift4") != null
				&& ConfigDao.getConfig("shift0") != null) {
			UIHelper.ToastMessage(appContext,
					"恭喜您，挡位学习过程完成,请重启软件后生效,请及时到我的数据中备份数据！",true);
		} else {
			UIHelper.ToastMessage(appContext, "保存成功！");
		}
		setZysxContent();
	}

	/**
	 * Takes max before min but stores min in value1 and max in value2, the same layout
	 * saveRatioAndLoad uses.
	 */
	public void saveRatio(String key, String max, String min) {
		Config config = new Config();
		config.setKey(key);
		config.setValue1(min);
		config.setValue2(max);
		ConfigDao.get().saveConfig(config);
	}

	public void dialog() {
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zsmp,
				null);
		LinearLayout dialog_car_info_collector = (LinearLayout) view
				.findViewById(R.id.dialog_car_info_collector);
		LinearLayout dialog_stu_compile_sub = (LinearLayout) view
				.findViewById(R.id.dialog_stu_compile_sub);
		dialog_stu_compile_sub.setVisibility(View.GONE);
		dialog_car_info_collector.setVisibility(View.VISIBLE);
		// The view is set on the window after show(), so it replaces the dialog's own layout
		// rather than being replaced by it.
		myDialog.getWindow().setContentView(view);
	}

	/**
	 * Reports the first of gears 1 to 4 whose lower or upper field is empty; a missing fifth gear
	 * shows the plain heading with no gear hint. With all ten fields filled it parses them and
	 * flags overlapping ranges; text that is not a number makes parseDouble throw.
	 */
	private void setZysxContent() {
		// Row i holds gear i+1 as {min, max}.
		double[][] gearRangArr = new double[5][2];
		String max1 = gears_one_2.getText().toString().trim();
		String max2 = gears_two_2.getText().toString().trim();
		String max3 = gears_three_2.getText().toString().trim();
		String max4 = gears_four_2.getText().toString().trim();
		String max5 = gears_five_2.getText().toString().trim();
		String min1 = gears_one_1.getText().toString().trim();
		String min2 = gears_two_1.getText().toString().trim();
		String min3 = gears_three_1.getText().toString().trim();
		String min4 = gears_four_1.getText().toString().trim();
		String min5 = gears_five_1.getText().toString().trim();
		if (StringUtil.isEmpty(max1) || StringUtil.isEmpty(min1)) {
			tv_zysx.setText("注意事项:请采集一挡参数");
			return;
		}
		if (StringUtil.isEmpty(max2) || StringUtil.isEmpty(min2)) {
			tv_zysx.setText("注意事项:请采集二挡参数");
			return;
		}
		if (StringUtil.isEmpty(max3) || StringUtil.isEmpty(min3)) {
			tv_zysx.setText("注意事项:请采集三挡参数");
			return;
		}
		if (StringUtil.isEmpty(max4) || StringUtil.isEmpty(min4)) {
			tv_zysx.setText("注意事项:请采集四挡参数");
			return;
		}
		if (StringUtil.isEmpty(max5) || StringUtil.isEmpty(min5)) {
			tv_zysx.setText("注意事项");
			return;
		}
		double	max1Num = Double.parseDouble(max1);
		double	max2Num = Double.parseDouble(max2);
		double	max3Num = Double.parseDouble(max3);
		double	max4Num = Double.parseDouble(max4);
		double	max5Num = Double.parseDouble(max5);
		double	min1Num = Double.parseDouble(min1);
		double	min2Num = Double.parseDouble(min2);
		double	min3Num = Double.parseDouble(min3);
		double	min4Num = Double.parseDouble(min4);
		double	min5Num = Double.parseDouble(min5);
		gearRangArr[0][0] = min1Num;
		gearRangArr[0][1] = max1Num;
		gearRangArr[1][0] = min2Num;
		gearRangArr[1][1] = max2Num;
		gearRangArr[2][0] = min3Num;
		gearRangArr[2][1] = max3Num;
		gearRangArr[3][0] = min4Num;
		gearRangArr[3][1] = max4Num;
		gearRangArr[4][0] = min5Num;
		gearRangArr[4][1] = max5Num;
		boolean isOverlapped = isOverlapped(gearRangArr);
		if (isOverlapped) {
			tv_zysx.setText("注意事项:挡位参数范围存在交叉，请重新学习");
			return;
		}
		tv_zysx.setText("注意事项");
	}

	/**
	 * Two ranges overlap when each starts below the other's end, and touching ends don't count.
	 * Gear 1 at 3.0 to 4.0 against gear 2 at 3.8 to 5.0 gives 3.0 < 5.0 and 4.0 > 3.8, true; with
	 * gear 2 at 4.0 to 5.0, 4.0 > 4.0 fails. Every ordered pair is checked, and the first overlap
	 * returns at once.
	 */
	private boolean isOverlapped(double[][] gearRangeArr) {
		for (int i = 0; i < gearRangeArr.length; i++) {
			double[] gearRange = gearRangeArr[i];
			for (int j = 0; j < gearRangeArr.length; j++) {
				if(j==i){
					continue;
				}
				if (gearRange[0] < gearRangeArr[j][1]
						&& gearRange[1] > gearRangeArr[j][0]) {
					return true;
				}

			}

		}
		return false;
	}

}
