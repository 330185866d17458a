/*
 * A settings screen that shows the current screen orientation, speaking voices and interface
 * choice, and opens other settings screens when their rows are tapped. onCreate loads every stored
 * Config row, copies each key and its first value into map_config, and then calls initView, which
 * wires the click listeners and fills in the labels. Choices made in the dialogs are written
 * through ConfigDao, either directly or on a worker thread through SaveConfigTask. The orientation
 * and interface choices are linked: choosing any interface other than the first forces landscape,
 * and on those interfaces only landscape can be chosen.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.SingleSelectDialog;
import com.melsatec.roadexame.view.SingleSelectDialog.onSubmitClickListener;

import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity {
	/**
	 * Snapshot of the stored settings, filled once in onCreate by initConfig; initView reads only
	 * "display_direction" from it, and later saves do not update it.
	 */
	HashMap<String,Object> map_config = new HashMap<String,Object>();
	ConfigDao configDao;
	List<Config> allCofig;
	private TextView display_voicer;
	private TextView select_text;
	private TextView display_tips_voicer;
	private TextView display_direction;
	ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// The DAO is kept in a field because SaveConfigTask uses it on its worker thread; the list
		// is read once, before initConfig needs it.
		configDao = new ConfigDao(this);
		allCofig = configDao.getAllConfig();

		findViewById(R.id.head_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

//		先获取所有系统配置信息放入map
		initConfig();
//		初始化界面
		initView();
	}

	/**
	 * Must run after initConfig, because the orientation label at the end is taken from
	 * map_config; if the order were swapped the label would always show automatic.
	 */
	private void initView() {
		display_direction = (TextView) findViewById(R.id.display_direction);
		display_voicer = (TextView) findViewById(R.id.display_voicer);
		display_tips_voicer = (TextView) findViewById(R.id.display_tips_voicer);
		select_text = (TextView) findViewById(R.id.select_text);
		LinearLayout global_sub_setting = (LinearLayout) findViewById(R.id.global_sub_setting);
		global_sub_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,AutojudgeActivity.class);
				// Passes the stored USER_ID to the next screen, or "0" when none is stored.
				intent.putExtra("user_id",ConfigDao.get().get("USER_ID", "0"));
				startActivity(intent);
			}
		});
		// 选择界面
		LinearLayout select_ui = (LinearLayout) findViewById(R.id.select_ui);
		select_ui.setOnClickListener(new OnClickListener() {
        
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = new SingleSelectDialog(SettingActivity.this);
				dialog.setTitle("界面选择");
				// The current label text is passed as the checked item, so the dialog opens with
				// the current choice selected.
				dialog.setItems(new String[]{"科目三语音助手", "多伦", "三联","精英智通","安徽国华","加滋杰","博爱","北科舟宇"}, select_text.getText().toString(), new onSubmitClickListener() {

					@Override
					public void onDismiss() {

					}

					@Override
					public void onClick(int position, String checkedItem) {
						// The first option stores "1" and leaves orientation alone; the other
						// seven store "2" to "8" in list order and also force landscape.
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
							// Writes orientation "2" (landscape) on a worker thread and updates
							// the label at once, so the label and the stored value agree without
							// waiting for the task.
							new SaveConfigTask().execute("display_direction","2");//横竖屏强制横屏
							display_direction.setText("横屏");//界面改为横屏
							UIHelper.ToastMessage(appContext, "设置成功,重启生效.");//提醒重启生效
						}
						// The label is updated in both branches, and it is what the dialog
						// preselects next time.
						select_text.setText(checkedItem);
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});
		// ➢	科目二参数设置
		LinearLayout btn_kemu2_setting = (LinearLayout) findViewById(R.id.btn_kemu2_setting);
		btn_kemu2_setting.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				UIHelper.startActivity(SettingActivity.this, Kemu2SettingActivity.class);
			}
		});
		
		//➢	科目三参数设置
		LinearLayout btn_kemu3_setting = (LinearLayout) findViewById(R.id.btn_kemu3_setting);
		btn_kemu3_setting.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				UIHelper.startActivity(SettingActivity.this, Kemu3SettingActivity.class);
			}
		});
		

		LinearLayout btn_light_setting = (LinearLayout) findViewById(R.id.btn_light_setting);
		btn_light_setting.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				UIHelper.startActivity(SettingActivity.this, LightCommandSettingActivity.class);
			}
		});

		//➢	发音人设置
		LinearLayout setting_pronounce = (LinearLayout) findViewById(R.id.setting_pronounce);
		setting_pronounce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, SettingPronunciationActivity.class);
				startActivity(intent);
			}
		});

		//➢	车辆信息采集
		LinearLayout ll_car_speed = (LinearLayout) findViewById(R.id.ll_car_speed);
		ll_car_speed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, CarInfoColectorActivity.class);
				startActivity(intent);
			}
		});
		
		//➢	关于
		LinearLayout about = (LinearLayout) findViewById(R.id.about);
		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		
//		发音人设置
		LinearLayout setting_pronumciation = (LinearLayout) findViewById(R.id.setting_pronumciation);
		setting_pronumciation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = new SingleSelectDialog(SettingActivity.this);
				dialog.setTitle("请选择发音人");
				// The chosen entry's display text is stored as the voicer value, and the saved
				// text is shown again as the label on the next visit.
				String[] items = getResources().getStringArray(R.array.voicer_cloud_entries);
				dialog.setItems(items, display_voicer.getText().toString(), new onSubmitClickListener() {
					public void onDismiss() {
					}

					public void onClick(int position, String checkedItem) {
						// Nothing happens when the same voicer is picked again; otherwise the
						// value is saved before reload so the engine picks up the new voicer, and
						// the sample phrase is then played with it.
						if(!display_voicer.getText().toString().equals(checkedItem)){
							display_voicer.setText(checkedItem);
							ConfigDao.get().saveConfig("xunfei_voicer", checkedItem);
							XunfeiTts.get(appContext).reload();
							UIHelper.ToastMessage(appContext,"更改发音人后,首次发音需要联网,系统会自动下载语音文件.");
							XunfeiTts.get(appContext).play("您好,现在由我来为您播报语音.");
						}
					}

					public void onCancel() {
					}
				});
				dialog.show();
			}
		});
		
//		提示音发音人设置
		LinearLayout setting_tips_pronumciation = (LinearLayout) findViewById(R.id.setting_tips_pronumciation);
		setting_tips_pronumciation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = new SingleSelectDialog(SettingActivity.this);
				dialog.setTitle("请选择发音人");
				String[] items = getResources().getStringArray(R.array.voicer_cloud_entries);
				dialog.setItems(items, display_tips_voicer.getText().toString(), new onSubmitClickListener() {
					public void onDismiss() {
					}

					public void onClick(int position, String checkedItem) {
						// Same flow as the main voicer, but stored under "xunfei_tips_voicer"; the
						// same shared XunfeiTts instance is reloaded.
						if(!display_tips_voicer.getText().toString().equals(checkedItem)){
							display_tips_voicer.setText(checkedItem);
							ConfigDao.get().saveConfig("xunfei_tips_voicer", checkedItem);
							XunfeiTts.get(appContext).reload();
							UIHelper.ToastMessage(appContext,"更改发音人后,首次发音需要联网,系统会自动下载语音文件.");
							XunfeiTts.get(appContext).play("您好,现在由我来为您播报语音.");
						}
					}

					public void onCancel() {
					}
				});
				dialog.show();
			}
		});
		
		//蓝牙OBD设置
		LinearLayout setting_obd = (LinearLayout) findViewById(R.id.setting_obd);
		setting_obd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, SettingBluetoothActivity.class);
				startActivity(intent);
			}
		});
		
		//➢	屏幕方式
		LinearLayout setting_rotation = (LinearLayout) findViewById(R.id.setting_rotation);
		setting_rotation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = SingleSelectDialog.getDialog(SettingActivity.this);
				dialog.setTitle("屏幕方式");
				dialog.setItems(new String[] { "自动", "竖屏", "横屏" }, display_direction.getText().toString(), new onSubmitClickListener() {
					public void onDismiss() {
					}
					public void onClick(int position, String checkedItem) {
						// Maps the label to the stored code: automatic "0", portrait "1",
						// landscape "2"; an unmatched label stays "0".
						String d = "0";
						if (checkedItem.equals("竖屏")) {
							d = "1";
						} else if (checkedItem.equals("横屏")) {
							d = "2";
						} 
						// A change is accepted when the interface is the first one ("1") or the
						// choice is landscape. For example, with SELECT_UI "3", choosing portrait
						// gives d = "1" and is refused with a toast, while choosing landscape
						// gives "2" and is saved.
						if((ConfigDao.get("SELECT_UI", "1").equals("1"))||d.equals("2")){//科目三
							display_direction.setText(checkedItem);
							new SaveConfigTask().execute("display_direction",d);
							UIHelper.ToastMessage(appContext, "设置成功,重启生效.");
						}
						else{
							UIHelper.ToastMessage(appContext, "该界面只能为横屏！");
						}
					}
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});
	
//		给默认设置赋值
		// 横竖屏显示数据赋值
		String mode = (String) map_config.get("display_direction");
		// Null or "0" shows automatic; "1" and "2" show portrait and landscape; any other value
		// leaves the label as the layout set it.
		if(mode!=null && !mode.equalsIgnoreCase("0")){
			if(mode.equalsIgnoreCase("2")){
				display_direction.setText("横屏");
			}
			else if(mode.equalsIgnoreCase("1")){
				display_direction.setText("竖屏");
			}
		}
		else{//自动判断
			display_direction.setText("自动");
		}
		
		// The voicer labels are read through ConfigDao with default names, not from map_config, so
		// a missing key still shows a voice.
		String voicer = ConfigDao.get("xunfei_voicer","小研");
		display_voicer.setText(voicer);
		
		String tips_voicer = ConfigDao.get("xunfei_tips_voicer","老孙");
		display_tips_voicer.setText(tips_voicer);
		// Reverses the mapping saved by the interface dialog; a value outside "1" to "8" leaves
		// the label unchanged.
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
		
		LinearLayout setting_btn_offline = (LinearLayout) findViewById(R.id.setting_btn_offline);
		setting_btn_offline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, OfflineAuthorizeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Keeps only each row's first value; if two rows share a key, the later row in the list wins.
	 */
	private void initConfig(){
		for(Config cfg: allCofig){
			map_config.put(cfg.getKey(), cfg.getValue1());
		}
	}

	/**
	 * Saves one setting off the main thread: params[0] is the key and params[1] the value, so at
	 * least two parameters must be passed.
	 */
	private class SaveConfigTask  extends AsyncTask<String, Void, Integer> {  
		  
	    public SaveConfigTask() {  }  
	  
	    protected Integer doInBackground(String... params) {
	    	Config cfg = new Config();
			cfg.setKey(params[0]);
			cfg.setValue1(params[1]);
			// Only the key and first value are set on the new Config before update is called.
			configDao.update(cfg);  
	        // The result is always 1 and onPostExecute does not use it.
	        return 1;  
	    }


	    @Override  
	    protected void onCancelled() {  
	        super.onCancelled();  
	    }  

	    /**
	     * Runs on the main thread once doInBackground returns, so the toast comes after the update
	     * call has finished.
	     */
	    protected void onPostExecute(Integer result) {  
	        super.onPostExecute(result);  
	        Toast.makeText(SettingActivity.this, "保存成功", Toast.LENGTH_LONG).show();
	    }  
	  
	    @Override  
	    protected void onPreExecute() {  
	        super.onPreExecute();  
	    }  

	    @Override  
	    protected void onProgressUpdate(Void... values) {  
	        super.onProgressUpdate(values);  
	    }  

	}
}
