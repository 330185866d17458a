/*
 * Shows and edits the advanced settings for the kemu3 auto-play and OBD features, each kept as a
 * string under a key in ConfigDao. onCreate sets the layout and then calls initView, which reads
 * every key once with a default and writes it into a label with a unit suffix or a yes/no word.
 * initAction then attaches a handler to each row. Each handler opens an InputDialog or a
 * SingleSelectDialog seeded from the label's current text, validates the choice, saves it through
 * ConfigDao.get(appContext).saveConfig and rewrites the label. The labels are the screen's only
 * in-memory copy of the settings.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.InputDialog;
import com.melsatec.roadexame.view.InputDialog.onSubmitListener;
import com.melsatec.roadexame.view.SingleSelectDialog;
import com.melsatec.roadexame.view.SingleSelectDialog.onSubmitClickListener;

public class AutoPlayAdvanceSettingActivity extends BaseActivity {

	/**
	 * Clickable setting rows. Each one except the two car-info rows has a matching value label
	 * below, and its handler is attached in initAction.
	 */
	private LinearLayout btn_auto_play_judge_distance;
	private LinearLayout btn_auto_play_judge_angle;
	private LinearLayout btn_auto_play_distance_change;
	private LinearLayout btn_auto_play_speed_limit;
	private LinearLayout btn_auto_play_gps_log;
	private LinearLayout btn_auto_play_jiashuju;
	private LinearLayout btn_obd_read_delay;
	private LinearLayout btn_obd_time_interval;
	private LinearLayout btn_vechicle_min_rpm;
	private LinearLayout btn_auto_play_obd_log;
	private LinearLayout btn_auto_play_ignore_obd_error;
	private LinearLayout ll_car_info;
	private LinearLayout ll_car_info_collector;
	private LinearLayout btn_app_start_tips;

	/**
	 * Value labels showing the stored setting plus a unit. Handlers read this text back as the
	 * current value, so its format must stay in step with the strip and append calls in
	 * initAction.
	 */
	private TextView auto_play_judge_distance_value;
	private TextView auto_play_judge_angle_value;
	private TextView auto_play_distance_change_value;
	private TextView auto_play_speed_limit_value;
	private TextView auto_play_gps_log_value;
	private TextView obd_read_delay_value;
	private TextView obd_time_interval_value;
	private TextView vechicle_min_rpm_vlaue;
	private TextView auto_play_obd_log_value;
	private TextView auto_play_ignore_obd_error_value;
	private TextView app_start_tips_value;
	private TextView auto_play_jiashuju_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_autoplay_advance);

		// The header's left button only closes this screen; no setting is saved here, because each
		// handler saves on its own submit.
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// initAction must run after initView: its handlers are attached to fields that initView
		// assigns, and with the order swapped those fields would still be null.
		initView();
		initAction();

	}

	/**
	 * Binds every row and label, then loads each setting with ConfigDao.get(key, default) and
	 * formats it for display. It makes no writes.
	 */
	private void initView() {

		btn_auto_play_judge_distance = (LinearLayout) findViewById(R.id.btn_auto_play_judge_distance);
		btn_auto_play_judge_angle = (LinearLayout) findViewById(R.id.btn_auto_play_judge_angle);
		btn_auto_play_distance_change = (LinearLayout) findViewById(R.id.btn_auto_play_distance_change);
		btn_auto_play_speed_limit = (LinearLayout) findViewById(R.id.btn_auto_play_speed_limit);
		btn_auto_play_gps_log = (LinearLayout) findViewById(R.id.btn_auto_play_gps_log);
		btn_auto_play_jiashuju = (LinearLayout) findViewById(R.id.btn_auto_play_jiashuju);
		btn_obd_read_delay = (LinearLayout) findViewById(R.id.btn_obd_read_delay);
		btn_obd_time_interval = (LinearLayout) findViewById(R.id.btn_obd_time_interval);
		btn_vechicle_min_rpm = (LinearLayout) findViewById(R.id.btn_vechicle_min_rpm);
		btn_auto_play_obd_log = (LinearLayout) findViewById(R.id.btn_auto_play_obd_log);
		btn_auto_play_ignore_obd_error = (LinearLayout) findViewById(R.id.btn_auto_play_ignore_obd_error);
		btn_app_start_tips = (LinearLayout) findViewById(R.id.btn_app_start_tips);
		ll_car_info = (LinearLayout) findViewById(R.id.ll_car_info);
		ll_car_info_collector = (LinearLayout) findViewById(R.id.ll_car_info_collector);

		auto_play_judge_distance_value = (TextView) findViewById(R.id.auto_play_judge_distance_value);
		auto_play_judge_angle_value = (TextView) findViewById(R.id.auto_play_judge_angle_value);
		auto_play_distance_change_value = (TextView) findViewById(R.id.auto_play_distance_change_value);
		auto_play_speed_limit_value = (TextView) findViewById(R.id.auto_play_speed_limit_value);
		auto_play_gps_log_value = (TextView) findViewById(R.id.auto_play_gps_log_value);
		obd_read_delay_value = (TextView) findViewById(R.id.obd_read_delay_value);
		obd_time_interval_value = (TextView) findViewById(R.id.obd_time_interval_value);
		vechicle_min_rpm_vlaue = (TextView) findViewById(R.id.vechicle_min_rpm_vlaue);
		auto_play_obd_log_value = (TextView) findViewById(R.id.auto_play_obd_log_value);
		auto_play_ignore_obd_error_value = (TextView) findViewById(R.id.auto_play_ignore_obd_error_value);
		app_start_tips_value = (TextView) findViewById(R.id.app_start_tips_value);
		auto_play_jiashuju_value = (TextView) findViewById(R.id.auto_play_jiashuju_value);

		// Numeric settings are shown as value plus unit. With nothing stored, "25" becomes "25米",
		// and the judge-distance handler strips "米" again to prefill its dialog with "25".
		String judgeDistance = ConfigDao.get("kemu3_autoplay_judge_distance", "25");
		auto_play_judge_distance_value.setText(judgeDistance + "米");

		String judgeAngle = ConfigDao.get("kemu3_autoplay_judge_angle", "70");
		auto_play_judge_angle_value.setText(judgeAngle + "度");

		String distanceChange = ConfigDao.get("kemu3_autoplay_distance_change", "-2");
		auto_play_distance_change_value.setText(distanceChange + "米");

		String speedLimit = ConfigDao.get("kemu3_autoplay_speed_limit", "0");
		auto_play_speed_limit_value.setText(speedLimit + "公里/小时");

		String gpsLog = ConfigDao.get("kemu3_autoplay_gps_log", "0");
		// On/off flags are stored as "1" or "0". Only an exact "1" shows 记录; any other stored
		// value, including the default "0", shows 不记录.
		auto_play_gps_log_value.setText(gpsLog.equals("1") ? "记录" : "不记录");

		String obdLog = ConfigDao.get("kemu3_autoplay_obd_log", "0");
		auto_play_obd_log_value.setText(obdLog.equals("1") ? "记录" : "不记录");

		{
			// The "ms" suffix recreates item texts such as "100ms" from the select list in
			// initAction, so the label text can be handed to that dialog as its current value.
			String delay = ConfigDao.get("kemu3_obd_delay", "100");
			obd_read_delay_value.setText(delay + "ms");
		}

		{
			String interval = ConfigDao.get("kemu3_obd_interval", "100");
			obd_time_interval_value.setText(interval + "ms");
		}

		{
			String rpm = ConfigDao.get("kemu3_obd_min_rpm", "300");
			vechicle_min_rpm_vlaue.setText(rpm + "rpm");
		}

		{
			// The same "1" rule applies here: "1" shows 忽略 and anything else shows 不忽略.
			String ignoreObdError = ConfigDao.get("ignore_obd_error", "0");
			auto_play_ignore_obd_error_value.setText(ignoreObdError.equals("1") ? "忽略" : "不忽略");
		}

		{
			// The welcome text is shown as-is with no unit. Its handler compares against and saves
			// this raw text.
			String startTips = ConfigDao.get("app_start_welcome_voice", "欢迎使用小柚驾考科目三语音助手");
			app_start_tips_value.setText(startTips);
		}

		{
			// "1" shows 是 and anything else shows 否, matching the items offered by its select
			// dialog.
			String jiashuju = ConfigDao.get("kemu3_autoplay_jiashuju", "0");
			auto_play_jiashuju_value.setText(jiashuju.equals("1") ? "是" : "否");
		}
	}

	/**
	 * Attaches one click handler per row. Every editing handler follows the same shape: open a
	 * dialog seeded from the label, check the input, save, then update the label.
	 */
	private void initAction() {
		// These two rows are looked up locally because they only open other screens and hold no
		// value on this one.
		LinearLayout btn_auto_play_road_share = (LinearLayout) findViewById(R.id.btn_auto_play_road_share);
		btn_auto_play_road_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AutoPlayAdvanceSettingActivity.this, RoadShareActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout btn_auto_play_city_select = (LinearLayout) findViewById(R.id.btn_auto_play_city_select);
		btn_auto_play_city_select.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AutoPlayAdvanceSettingActivity.this, CitySelectActivity.class);
				// Opens the city picker with the extra DICT set to "user".
				intent.putExtra("DICT", "user");

				startActivity(intent);
			}
		});

		// Free-text editor for the startup voice text. Apart from the unchanged case, the text is
		// not checked, so any string the dialog returns is saved.
		btn_app_start_tips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				InputDialog dialog = new InputDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("请输入您想播报的内容");
				dialog.setDefaultValue(app_start_tips_value.getText().toString());
				dialog.setOnSubmitListener(new onSubmitListener() {

					@Override
					public void onSubmit(String val) {
						// Submitting the same text as the current label returns early, with no
						// write and no toast.
						if (app_start_tips_value.getText().toString().equals(val)) {
							return;
						}

						app_start_tips_value.setText(val);
						// The count returned by saveConfig is not checked here, unlike the other
						// handlers, so the success toast shows after every write.
						ConfigDao.get(appContext).saveConfig("app_start_welcome_voice", val);
						UIHelper.ToastMessage(appContext, "设置成功");
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {
					}

				});
				dialog.show();
			}
		});

		// Two-choice select. The label text is passed in as the current value, so it has to equal
		// one of the two items.
		btn_auto_play_ignore_obd_error.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleSelectDialog dialog = new SingleSelectDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("是否忽略OBD错误?");
				String[] arr2 = new String[] { "忽略", "不忽略" };

				dialog.setItems(arr2, auto_play_ignore_obd_error_value.getText().toString(), new onSubmitClickListener() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onClick(int option, String stringValue) {
						// The label changes before the save is attempted, so it shows the new
						// choice even when saveConfig returns 0. The toast only appears when the
						// returned count is positive.
						auto_play_ignore_obd_error_value.setText(stringValue);
						// 忽略 is stored as "1" and 不忽略 as "0", matching the "1" test in initView.
						int count = ConfigDao.get(appContext).saveConfig("ignore_obd_error", stringValue.equals("忽略") ? "1" : "0");
						if (count > 0) {
							showShortToast("设置成功");
						}
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Numeric editor for kemu3_obd_min_rpm. Its dialog is prefilled by stripping the "rpm"
		// suffix from the label, for example "300rpm" becomes "300".
		btn_vechicle_min_rpm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog dialog = new InputDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("车辆熄火判定最低转速");
				dialog.setHelpInfo("此值默认500,如果熄火判断不准确,请将此值调整成小于您车辆怠速转速的合适值.");
				dialog.setDefaultValue(vechicle_min_rpm_vlaue.getText().toString().replace("rpm", ""));
				dialog.setOnSubmitListener(new onSubmitListener() {

					@Override
					public void onSubmit(String val) {
						// Returns silently when the label, not the input, is null or empty.
						if (vechicle_min_rpm_vlaue.getText() == null || StringUtil.isEmpty(vechicle_min_rpm_vlaue.getText().toString())) {
							return;
						}

						String jgfsString = String.valueOf(val);
						// Non-numeric input such as "abc" is rejected with a toast and nothing is
						// written. The dialog's own behaviour after submit is up to InputDialog.
						if (!StringUtil.isNumeric(jgfsString)) {
							showShortToast("请输入数字");
							return;
						}

						float integer = Float.parseFloat(jgfsString);
						// Only a lower bound applies. Any value of 0 or more is accepted, with no
						// upper limit.
						if (integer < 0) {
							showShortToast("请输入不小于0的值");
							return;
						}

						// The typed string is saved, not the parsed float, so "650" is stored as
						// "650" and shown as "650rpm".
						int count = ConfigDao.get(appContext).saveConfig("kemu3_obd_min_rpm", val);
						if (count > 0) {
							showShortToast("设置成功");
						}
						// The label is updated whether or not saveConfig reported a written row.
						vechicle_min_rpm_vlaue.setText(val + "rpm");
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Select with six fixed steps from 0 to 500 ms. The label text, such as "100ms", is passed
		// as the current value.
		btn_obd_time_interval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = SingleSelectDialog.getDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("读取延时(毫秒)");
				String[] arr2 = new String[] { "0ms", "100ms", "200ms", "300ms", "400ms", "500ms" };

				dialog.setItems(arr2, obd_time_interval_value.getText().toString(), new onSubmitClickListener() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onClick(int option, String stringValue) {
						obd_time_interval_value.setText(stringValue);
						// The unit is stripped before saving, so "300ms" is stored as "300".
						// initView appends "ms" again on the next load.
						int count = ConfigDao.get(appContext).saveConfig("kemu3_obd_interval", stringValue.replace("ms", ""));
						if (count > 0) {
							showShortToast("设置成功");
						}
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Same pattern as the interval row, with its own item list, but it writes to the
		// kemu3_obd_delay key.
		btn_obd_read_delay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = SingleSelectDialog.getDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("读取延时(毫秒)");
				String[] arr2 = new String[] { "0ms", "100ms", "200ms", "300ms", "400ms", "500ms" };

				dialog.setItems(arr2, obd_read_delay_value.getText().toString(), new onSubmitClickListener() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onClick(int option, String stringValue) {
						obd_read_delay_value.setText(stringValue);
						int count = ConfigDao.get(appContext).saveConfig("kemu3_obd_delay", stringValue.replace("ms", ""));
						if (count > 0) {
							showShortToast("设置成功");
						}
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Toggle for kemu3_autoplay_gps_log. 记录 is saved as "1", and any other choice is saved as
		// "0".
		btn_auto_play_gps_log.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleSelectDialog dialog = new SingleSelectDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("是否记录GPS轨迹?");
				String[] arr2 = new String[] { "记录", "不记录" };

				dialog.setItems(arr2, auto_play_gps_log_value.getText().toString(), new onSubmitClickListener() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onClick(int option, String stringValue) {
						auto_play_gps_log_value.setText(stringValue);
						int count = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_gps_log", stringValue.equals("记录") ? "1" : "0");
						if (count > 0) {
							showShortToast("设置成功");
						}
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Toggle for kemu3_autoplay_jiashuju. 是 is saved as "1" and 否 as "0", matching the
		// initView mapping.
		btn_auto_play_jiashuju.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleSelectDialog dialog = new SingleSelectDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("是否使用OBD假数据测试?");
				String[] arr2 = new String[] { "是", "否" };

				dialog.setItems(arr2, auto_play_jiashuju_value.getText().toString(), new onSubmitClickListener() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onClick(int option, String stringValue) {
						auto_play_jiashuju_value.setText(stringValue);
						int count = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_jiashuju", stringValue.equals("是") ? "1" : "0");
						if (count > 0) {
							showShortToast("设置成功");
						}
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Toggle for kemu3_autoplay_obd_log, with the same "1"/"0" mapping as the GPS log row.
		btn_auto_play_obd_log.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleSelectDialog dialog = new SingleSelectDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("是否记录obd日志?");
				String[] arr2 = new String[] { "记录", "不记录" };

				dialog.setItems(arr2, auto_play_obd_log_value.getText().toString(), new onSubmitClickListener() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onClick(int option, String stringValue) {
						auto_play_obd_log_value.setText(stringValue);
						int count = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_obd_log", stringValue.equals("记录") ? "1" : "0");
						if (count > 0) {
							showShortToast("设置成功");
						}
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Numeric editor for kemu3_autoplay_judge_distance. It shares the guard, numeric check,
		// save and label update steps of the rpm editor and differs only in range and unit.
		btn_auto_play_judge_distance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog dialog = new InputDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("最大GPS距离误差");
				dialog.setHelpInfo("此值建议不要超过50米,请谨慎操作.");
				dialog.setDefaultValue(auto_play_judge_distance_value.getText().toString().replace("米", ""));
				dialog.setOnSubmitListener(new onSubmitListener() {

					@Override
					public void onSubmit(String val) {
						if (auto_play_judge_distance_value.getText() == null || StringUtil.isEmpty(auto_play_judge_distance_value.getText().toString())) {
							return;
						}

						String jgfsString = String.valueOf(val);
						if (!StringUtil.isNumeric(jgfsString)) {
							showShortToast("请输入数字");
							return;
						}

						float integer = Float.parseFloat(jgfsString);
						// Both bounds are inclusive: "0" and "3000" are saved, while "3001" or
						// "-1" are rejected. The help text's advice to stay under 50 is not
						// enforced.
						if (integer < 0 || integer > 3000) {
							showShortToast("请输入1-3000内的数字");
							return;
						}

						int count = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_judge_distance", val);
						if (count > 0) {
							showShortToast("设置成功");
						}
						auto_play_judge_distance_value.setText(val + "米");
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Numeric editor for kemu3_autoplay_judge_angle, shown with the 度 unit.
		btn_auto_play_judge_angle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog dialog = new InputDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("最大GPS角度误差");
				dialog.setHelpInfo("此值在0-90度之间,当出现严重的串报现象时,可适当调低此值以允许定位更高的定位误差,如果漏报严重,可以适当调高此值.谨慎操作!默认70度.");
				dialog.setDefaultValue(auto_play_judge_angle_value.getText().toString().replace("度", ""));
				dialog.setOnSubmitListener(new onSubmitListener() {

					@Override
					public void onSubmit(String val) {
						if (auto_play_judge_angle_value.getText() == null || StringUtil.isEmpty(auto_play_judge_angle_value.getText().toString())) {
							return;
						}

						String jgfsString = String.valueOf(val);
						if (!StringUtil.isNumeric(jgfsString)) {
							showShortToast("请输入数字");
							return;
						}

						float integer = Float.parseFloat(jgfsString);
						// Accepted range is 0 to 90 inclusive. For example, "95" gets the range
						// toast and the stored angle stays unchanged.
						if (integer < 0 || integer > 90) {
							showShortToast("请输入0-90内的数字");
							return;
						}

						int count = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_judge_angle", val);
						if (count > 0) {
							showShortToast("设置成功");
						}
						auto_play_judge_angle_value.setText(val + "度");
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Numeric editor for kemu3_autoplay_distance_change. Unlike the others it allows a
		// negative lower bound.
		btn_auto_play_distance_change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog dialog = new InputDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("播报修正值");
				dialog.setHelpInfo("负数表示离起里程近X米再播报,正数表示离起点里程远X米再播报.建议在-10到10米之间.默认值-1米.");
				dialog.setDefaultValue(auto_play_distance_change_value.getText().toString().replace("米", ""));
				dialog.setOnSubmitListener(new onSubmitListener() {

					@Override
					public void onSubmit(String val) {
						if (auto_play_distance_change_value.getText() == null || StringUtil.isEmpty(auto_play_distance_change_value.getText().toString())) {
							return;
						}

						String jgfsString = String.valueOf(val);
						if (!StringUtil.isNumeric(jgfsString)) {
							showShortToast("请输入数字");
							return;
						}

						float integer = Float.parseFloat(jgfsString);
						// The enforced range is -100 to 100, wider than the -10 to 10 given as
						// advice. For example, "150" is rejected and "50" is saved and shown as
						// "50米".
						if (integer < -100 || integer > 100) {
							showShortToast("数字太大了,肯定不行.建议在-10到10米之间.");
							return;
						}

						int count = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_distance_change", val);
						if (count > 0) {
							showShortToast("设置成功");
						}
						auto_play_distance_change_value.setText(val + "米");
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Numeric editor for kemu3_autoplay_speed_limit. The "公里/小时" suffix is stripped for the
		// prefill and appended again after saving.
		btn_auto_play_speed_limit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog dialog = new InputDialog(AutoPlayAdvanceSettingActivity.this);
				dialog.setTitle("语音播报最低车速");
				dialog.setHelpInfo("当车速大于此值时,自动语音播报系统才会工作,否则不会工作.");
				dialog.setDefaultValue(auto_play_speed_limit_value.getText().toString().replace("公里/小时", ""));
				dialog.setOnSubmitListener(new onSubmitListener() {

					@Override
					public void onSubmit(String val) {
						if (auto_play_speed_limit_value.getText() == null || StringUtil.isEmpty(auto_play_speed_limit_value.getText().toString())) {
							return;
						}

						String jgfsString = String.valueOf(val);
						if (!StringUtil.isNumeric(jgfsString)) {
							showShortToast("请输入数字");
							return;
						}

						float integer = Float.parseFloat(jgfsString);
						// Inclusive range 0 to 200. For example, "60" is saved as "60" and shown
						// as "60公里/小时".
						if (integer < 0 || integer > 200) {
							showShortToast("数字超过范围,肯定不行.建议在0到200之间.");
							return;
						}

						// 要保存的内容

						int count = ConfigDao.get(appContext).saveConfig("kemu3_autoplay_speed_limit", val);
						if (count > 0) {
							showShortToast("设置成功");
						}
						auto_play_speed_limit_value.setText(val + "公里/小时");
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});

		// Navigation-only row. It opens CarInfoActivity and keeps no value on this screen.
		ll_car_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(appContext, CarInfoActivity.class);
				startActivity(intent);
			}
		});

		// Navigation-only row that opens CarInfoColectorActivity.
		ll_car_info_collector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(appContext, CarInfoColectorActivity.class);
				startActivity(intent);
			}
		});
	}
}
