/*
 * Builds the settings screen. It inflates the layout, copies every stored Config row into
 * map_config, then wires each settings row to one of two actions: launching another activity, or
 * opening a SingleSelectDialog whose choice is written back through ConfigDao. onCreateView must
 * create configDao and fill map_config before initView runs, because initView reads map_config to
 * label the screen-direction row and SaveConfigTask later writes through configDao. The interface
 * code (SELECT_UI) and voice name (xunfei_voicer) are saved synchronously via ConfigDao.get(),
 * while display_direction is saved on a background SaveConfigTask; the interface and direction
 * toasts say a restart is needed.
 */
package com.melsatec.roadexame.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.ui.activity.AboutActivity;
import com.melsatec.roadexame.ui.activity.AutojudgeActivity;
import com.melsatec.roadexame.ui.activity.BaseFragment;
import com.melsatec.roadexame.ui.activity.CarInfoColectorActivity;
import com.melsatec.roadexame.ui.activity.Kemu2SettingActivity;
import com.melsatec.roadexame.ui.activity.Kemu3SettingActivity;
import com.melsatec.roadexame.ui.activity.LightCommandSettingActivity;
import com.melsatec.roadexame.ui.activity.OfflineAuthorizeActivity;
import com.melsatec.roadexame.ui.activity.SettingBluetoothActivity;
import com.melsatec.roadexame.ui.activity.SettingPronunciationActivity;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi") public class FragmentFour extends BaseFragment {

	private ImageView back;
	private Button commit;

	private TextView title, appname;

	private TextView display_direction;
	private TextView display_voicer;
	private TextView select_text;

	/**
	 * Snapshot of config rows taken once in onCreateView; it is not reloaded when settings change
	 * on this screen.
	 */
	private List<Config> allCofig;
	private ConfigDao configDao;
	/**
	 * Key to value1 lookup built from allCofig; only display_direction is read from it, and only
	 * while initView labels the screen. Later saves update the on-screen label directly, not this
	 * map.
	 */
	private HashMap<String, Object> map_config = new HashMap<String, Object>();

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting, container, false);

		// Order matters: the DAO and the map must be ready before initView reads map_config.
		configDao = new ConfigDao(activity);
		allCofig = configDao.getAllConfig();
		initConfig();
		initView();
		return view;
	}

	@Override public void onResume() {
		super.onResume();
	}

	private void initView() {

		display_direction = (TextView) view.findViewById(R.id.display_direction);
		display_voicer = (TextView) view.findViewById(R.id.display_voicer);
		select_text = (TextView) view.findViewById(R.id.select_text);
		LinearLayout global_sub_setting = (LinearLayout) view.findViewById(R.id.global_sub_setting);
		global_sub_setting.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				Intent intent = new Intent(activity, AutojudgeActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout select_ui = (LinearLayout) view.findViewById(R.id.select_ui);
		select_ui.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				final SingleSelectDialog dialog = new SingleSelectDialog(activity);
				dialog.setTitle("界面选择");
				// The current label preselects the matching item; the labels are compared by text
				// in onClick below, so this array, those branches and the reverse mapping at the
				// end of initView must stay in step.
				dialog.setItems(new String[] { "科目三语音助手", "多伦", "三联", "精英智通", "安徽国华", "加滋杰", "博爱", "北科舟宇" }, select_text.getText().toString(),
						new SingleSelectDialog.onSubmitClickListener() {

							@Override public void onDismiss() {

							}

							@Override public void onClick(int position, String checkedItem) {
								// The first item stores SELECT_UI "1" and leaves the direction
								// alone; each other item stores its code 2 to 8 and also forces
								// landscape. For example, picking the third item saves SELECT_UI
								// "3", queues display_direction "2" and shows the landscape label.
								if (checkedItem.equals("科目三语音助手")) {
									ConfigDao.get().saveConfig("SELECT_UI", "1");
								} else {
									if (checkedItem.equals("多伦")) {
										ConfigDao.get().saveConfig("SELECT_UI", "2");
									} else if (checkedItem.equals("三联")) {
										ConfigDao.get().saveConfig("SELECT_UI", "3");
									} else if (checkedItem.equals("精英智通")) {
										ConfigDao.get().saveConfig("SELECT_UI", "4");
									} else if (checkedItem.equals("安徽国华")) {
										ConfigDao.get().saveConfig("SELECT_UI", "5");
									} else if (checkedItem.equals("加滋杰")) {
										ConfigDao.get().saveConfig("SELECT_UI", "6");
									} else if (checkedItem.equals("博爱")) {
										ConfigDao.get().saveConfig("SELECT_UI", "7");
									} else if (checkedItem.equals("北科舟宇")) {
										ConfigDao.get().saveConfig("SELECT_UI", "8");
									}
									// These interfaces only support landscape, so force it
									new SaveConfigTask().execute("display_direction", "2");
									display_direction.setText("横屏");
									UIHelper.ToastMessage(appContext, "设置成功,重启生效.");
								}
								// Runs for every choice, so the row label always shows the item
								// just picked.
								select_text.setText(checkedItem);

							}

							@Override public void onCancel() {

							}
						});
				dialog.show();
			}
		});

		LinearLayout btn_kemu2_setting = (LinearLayout) view.findViewById(R.id.btn_kemu2_setting);
		btn_kemu2_setting.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				UIHelper.startActivity(activity, Kemu2SettingActivity.class);
			}
		});
		LinearLayout btn_kemu3_setting = (LinearLayout) view.findViewById(R.id.btn_kemu3_setting);
		btn_kemu3_setting.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				UIHelper.startActivity(activity, Kemu3SettingActivity.class);
			}
		});
		LinearLayout btn_light_setting = (LinearLayout) view.findViewById(R.id.btn_light_setting);
		btn_light_setting.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				UIHelper.startActivity(activity, LightCommandSettingActivity.class);
			}
		});
		LinearLayout setting_pronounce = (LinearLayout) view.findViewById(R.id.setting_pronounce);
		setting_pronounce.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				Intent intent = new Intent(activity, SettingPronunciationActivity.class);
				activity.startActivity(intent);
			}
		});
		LinearLayout ll_car_speed = (LinearLayout) view.findViewById(R.id.ll_car_speed);
		ll_car_speed.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				Intent intent = new Intent(activity, CarInfoColectorActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout btn_vote = (LinearLayout) view.findViewById(R.id.btn_vote);
		// The vote row is made visible only for a logged-in user with at least 50 coin; otherwise
		// it keeps whatever visibility the layout gives it. The click listener is attached in both
		// cases.
		if (appContext.getLoginUser() != null && appContext.getLoginUser().getCoin() >= 50) {
			btn_vote.setVisibility(View.VISIBLE);
		}
		btn_vote.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The market: URI is opened by whatever app handles it; when none does,
				// startActivity throws ActivityNotFoundException and a toast is shown instead.
				Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
				Trace.e("market://details?id=" + appContext.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					UIHelper.ToastMessage(appContext, "未发现应用市场,您也可以手动到市场上给我们好评,感谢您!");
				}
			}
		});

		LinearLayout about = (LinearLayout) view.findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				Intent intent = new Intent(activity, AboutActivity.class);
				activity.startActivity(intent);
			}
		});
		LinearLayout setting_pronumciation = (LinearLayout) view.findViewById(R.id.setting_pronumciation);
		setting_pronumciation.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				SingleSelectDialog dialog = new SingleSelectDialog(activity);
				dialog.setTitle("请选择发音人");
				// Choices come from a string resource array, and the voice currently shown on the
				// row is preselected.
				String[] items = getResources().getStringArray(R.array.voicer_cloud_entries);
				dialog.setItems(items, display_voicer.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {
					
					@Override public void onDismiss() {
						
					}
					
					@Override public void onClick(int position, String checkedItem) {
						// Reselecting the current voice does nothing. A new voice is saved, the
						// TTS singleton is reloaded so it picks up the new name, and a sample
						// sentence is played straight away.
						if (!display_voicer.getText().toString().equals(checkedItem)) {
							display_voicer.setText(checkedItem);
							ConfigDao.get().saveConfig("xunfei_voicer", checkedItem);
							XunfeiTts.get(appContext).reload();
							UIHelper.ToastMessage(appContext, "更改发音人后,首次发音需要联网,系统会自动下载语音文件.");
							XunfeiTts.get(appContext).play("您好,现在由我来为您播报语音.");
							
						}
					}
					
					@Override public void onCancel() {
						
					}
				});
				dialog.show();
			}
		});
		LinearLayout setting_obd = (LinearLayout) view.findViewById(R.id.setting_obd);
		setting_obd.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(activity, SettingBluetoothActivity.class);
				activity.startActivity(intent);
			}
		});

		LinearLayout setting_rotation = (LinearLayout) view.findViewById(R.id.setting_rotation);
		setting_rotation.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {

				SingleSelectDialog dialog = SingleSelectDialog.getDialog(activity);
				dialog.setTitle("屏幕方式");
				dialog.setItems(new String[] { "自动", "竖屏", "横屏" }, display_direction.getText().toString(), new SingleSelectDialog.onSubmitClickListener() {

					@Override public void onDismiss() {

					}

					@Override public void onClick(int position, String checkedItem) {
						// Maps the label to the stored code: the three items give "0", "1" and "2"
						// in list order. Any text other than the last two falls back to "0".
						String d;
						if (checkedItem.equals("竖屏")) {
							d = "1";
						} else if (checkedItem.equals("横屏")) {
							d = "2";
						} else {
							d = "0";
						}
						// A direction change is accepted only when SELECT_UI is "1" (also the
						// default when unset) or when landscape ("2") is chosen. For example, with
						// SELECT_UI "4" and the first item picked, d is "0" and the change is
						// refused, keeping the landscape that the interface choice forced.
						if (ConfigDao.get("SELECT_UI", "1").equals("1") || d.equals("2")) {
							display_direction.setText(checkedItem);
							new SaveConfigTask().execute("display_direction", d);
							UIHelper.ToastMessage(appContext, "设置成功,重启生效.");
						} else {
							UIHelper.ToastMessage(appContext, "该界面只能为横屏！");
						}
					}

					@Override public void onCancel() {

					}
				});

				dialog.show();
			}
		});

		// Reads the snapshot loaded in onCreateView. A missing key or "0" shows the first label;
		// any value other than 0, 1 or 2 leaves the layout's own text.
		String mode = (String) map_config.get("display_direction");

		if (mode == null || mode.equalsIgnoreCase("0")) {
			display_direction.setText("自动");
		} else if (mode.equalsIgnoreCase("2")) {
			display_direction.setText("横屏");
		} else if (mode.equalsIgnoreCase("1")) {
			display_direction.setText("竖屏");
		}
		// Falls back to the default voice name when none has been saved.
		String voicer = ConfigDao.get("xunfei_voicer", "小研");

		display_voicer.setText(voicer);
		
		// Reverse of the mapping in the interface dialog: codes 1 to 8 back to their labels. An
		// unset key reads as "1", and an unknown code leaves the layout's text unchanged.
		String selsct = ConfigDao.get("SELECT_UI", "1");
		if (selsct.equals("1")) {
			select_text.setText("科目三语音助手");
		} else if (selsct.equals("2")) {
			select_text.setText("多伦");
		} else if (selsct.equals("3")) {
			select_text.setText("三联");
		} else if (selsct.equals("4")) {
			select_text.setText("精英智通");
		} else if (selsct.equals("5")) {
			select_text.setText("安徽国华");
		} else if (selsct.equals("6")) {
			select_text.setText("加滋杰");
		} else if (selsct.equals("7")) {
			select_text.setText("博爱");
		} else if (selsct.equals("8")) {
			select_text.setText("北科舟宇");
			
		} 

		LinearLayout setting_btn_offline = (LinearLayout) view.findViewById(R.id.setting_btn_offline);
		setting_btn_offline.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				Intent intent = new Intent(activity, OfflineAuthorizeActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * If two rows share a key, the later one in the list overwrites the earlier one in the map.
	 */
	private void initConfig() {
		for (Config cfg : allCofig) {

			map_config.put(cfg.getKey(), cfg.getValue1());
		}
	}

	/**
	 * Writes one key/value pair through the fragment's configDao off the main thread, then shows a
	 * confirmation toast. execute must be given the key first and the value second.
	 */
	private class SaveConfigTask extends AsyncTask<String, Void, Integer> {

		
		public SaveConfigTask() {
			
		}

		@Override protected Integer doInBackground(String... params) {
			// The Config carries only key and value1, so update relies on the key to find the row;
			// fewer than two params would throw on the array access.
			Config cfg = new Config();
			cfg.setKey(params[0]);
			cfg.setValue1(params[1]);
			configDao.update(cfg);
			// The result is a constant; onPostExecute toasts without checking it.
			return 1;
		}

		@Override protected void onCancelled() {
			super.onCancelled();
		}

		@Override protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the update, so each direction save shows this toast in
			// addition to the restart toast shown earlier by the caller.
			Toast.makeText(activity, "保存成功", Toast.LENGTH_LONG).show();
		}

		@Override protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

}
