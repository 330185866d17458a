/*
 * Settings screen for the prompt tone played with spoken commands. It covers an overall on/off
 * switch, a delay in seconds, which sound file is used, and separate switches for light and brake
 * prompts. initView fills the labels from stored values read through ConfigDao and ComandDao.
 * initAction attaches click handlers that open a dialog, show the choice, store it, then call
 * XunfeiTts reload. onCreate must create configDao before initView reads through it; the test
 * button plays a random command from the list that onCreate loads.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.FileUtils;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.view.InputDialog;
import com.melsatec.roadexame.view.SingleSelectDialog;

import java.io.File;
import java.util.List;
import java.util.Random;

public class SettingDingvoiceActivity extends BaseActivity {
	private LinearLayout btn_switch, btn_time_lapse, btn_voice_type, btn_light, btn_brake;
	private Button btn_test;
	private TextView text_switch, text_time_lapse, text_voice_type, text_brake, text_light;
	/**
	 * File names offered by the tone dialog; the chosen name is appended to the SD path,
	 * VOICE_PATH and a "ding" folder to build the full path that is stored.
	 */
	private final String[] voiceList = { "ding.wav",  "ding1.mp3", "ding2.mp3",
			"ding3.mp3", "ding4.mp3",
			"ding5.mp3", "ding6.mp3",
			"ding7.mp3", "ding8.mp3",
			"ding9.mp3", "ding10.mp3",
			"ding11.mp3", "ding12.mp3",
			"ding13.mp3" };	
	private String[] voiceType;
	int delay;
	/**
	 * Holds only the file name part of the tone path, either stripped from the stored path or
	 * taken from the dialog.
	 */
	private String curDing;
	private String[] vioceTypeFileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dingvoice);
		// Created before initView, which reads every setting through this field.
		configDao = new ConfigDao( this );
		initView();
		initAction();
		cmdDao = new ComandDao(this);
		// USER_ID falls back to "0" when unset; a stored value that is not a number makes parseInt
		// throw NumberFormatException.
		lstComands = cmdDao.findAllCmd(Constants.KEMU_3, Integer.parseInt(ConfigDao.get().get( "USER_ID","0")));
		LinearLayout btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		btn_test = (Button) findViewById(R.id.btn_test);
		btn_switch = (LinearLayout) findViewById(R.id.btn_switch);
		btn_time_lapse = (LinearLayout) findViewById(R.id.btn_time_lapse);
		btn_voice_type = (LinearLayout) findViewById(R.id.btn_voice_type);
		btn_brake = (LinearLayout) findViewById(R.id.btn_brake);
		btn_light = (LinearLayout) findViewById(R.id.btn_light);
		text_switch = (TextView) findViewById(R.id.text_switch);
		text_time_lapse = (TextView) findViewById(R.id.text_time_lapse);
		text_voice_type = (TextView) findViewById(R.id.text_voice_type);
		text_brake = (TextView) findViewById(R.id.text_brake);
		text_light = (TextView) findViewById(R.id.text_light);

		// A missing "haveding" entry shows "否"; a stored "1" shows "是", and any other value shows
		// "否".
		Config cfg = configDao.getConfigByKey( "haveding");
		if (cfg.hasValue()){		
			text_switch.setText("1".equals(cfg.getValue1())?"是":"否");
		}else{
			text_switch.setText("否");
		}	

		// The stored delay is shown with a "秒" suffix, or "0秒" when nothing is stored.
		cfg = configDao.getConfigByKey("dingdelay");
		if (cfg.hasValue()){		
			text_time_lapse.setText(cfg.getValue1()+"秒" );
		}else{
			text_time_lapse.setText("0秒");
		}	
		 // A null command leaves the label with whatever text the layout gives it.
		 CommandBean bean = ComandDao.getDingCommand(Integer.parseInt(ConfigDao.get().get( "USER_ID","0")));
		if(bean != null){
			this.curDing = bean.getFilePath();
			// Keeps the text after the last separator, so "a/b/ding3.mp3" shows as "ding3.mp3"; a
			// path with no separator leaves the label unchanged and is only logged.
			if( !StringUtil.isEmpty( curDing) && curDing.contains(File.separator)){
				curDing = curDing.substring(curDing.lastIndexOf(File.separator) + 1);
				text_voice_type.setText(curDing);
			}
			else{
				Trace.d("not found " + File.separator);
			}
		}
		// Unlike the other switches, an unset brake entry shows "是".
		cfg = configDao.getConfigByKey( "brake_haveding");
		if (cfg.hasValue()){
			text_brake.setText("1".equals(cfg.getValue1())?"是":"否");
		}else{
			text_brake.setText("是");
		}
		cfg = configDao.getConfigByKey( "light_haveding");
		if (cfg.hasValue()){
			text_light.setText("1".equals(cfg.getValue1())?"是":"否");
		}else{
			text_light.setText("否");
		}
	}

	/**
	 * The three switch handlers work alike: the current label text preselects the item, "是" is
	 * stored as "1" and anything else as "0", and every change ends with a reload.
	 */
	private void initAction() {
		btn_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = SingleSelectDialog.getDialog( SettingDingvoiceActivity.this );
				dialog.setTitle("所有指令后面都有提示音");
				dialog.setItems(new String[] { "是", "否"},text_switch.getText().toString() , new SingleSelectDialog.onSubmitClickListener(){
					@Override
					public void onDismiss() {
					}
					@Override
					public void onClick(int position, String checkedItem) {
						text_switch.setText(checkedItem);
						saveConfig( "haveding",  ("是".equals(checkedItem) ? "1" : "0") );
						XunfeiTts.get( appContext ).reload();
					}
					@Override
					public void onCancel() {
					}
				 });
                dialog.show(); 
			}
		});
		
		btn_light.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = SingleSelectDialog.getDialog( SettingDingvoiceActivity.this );
				dialog.setTitle("灯光提示音开关");
				dialog.setItems(new String[] { "是","否"},text_light.getText().toString() , new SingleSelectDialog.onSubmitClickListener(){
					@Override
					public void onDismiss() {
					}
					@Override
					public void onClick(int position, String checkedItem) {
						text_light.setText(checkedItem);
						saveConfig( "light_haveding",  ("是".equals(checkedItem) ? "1" : "0") );
						XunfeiTts.get( appContext ).reload();
					}
					@Override
					public void onCancel() {
					}
				 });
                dialog.show(); 
			}
		});

		btn_brake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = SingleSelectDialog.getDialog( SettingDingvoiceActivity.this );
				dialog.setTitle("踩刹车提示音开关");
				dialog.setItems(new String[] { "是","否"},text_brake.getText().toString() , new SingleSelectDialog.onSubmitClickListener(){
					@Override
					public void onDismiss() {
					}
					@Override
					public void onClick(int position, String checkedItem) {
						text_brake.setText(checkedItem);
						saveConfig( "brake_haveding",  ("是".equals(checkedItem) ? "1" : "0") );
						XunfeiTts.get( appContext ).reload();
					}
					@Override
					public void onCancel() {
					}
				 });
                dialog.show(); 
			}
		});
		
		btn_time_lapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputDialog dialog = new InputDialog(SettingDingvoiceActivity.this);
				dialog.setTitle("时间间隔设置");
				dialog.setHelpInfo("请输入时间间隔,单位:秒");
				// Strips the suffix so the dialog starts with a bare number, e.g. "3秒" becomes
				// "3".
				dialog.setDefaultValue(text_time_lapse.getText().toString().replace("秒", ""));
				dialog.setOnSubmitListener(new InputDialog.onSubmitListener() {
					@Override
					public void onSubmit(String val) {
						String jgfsString = String.valueOf(val);
						// Non-numeric input is rejected before parseInt can throw; then only 0
						// through 99 inclusive pass, and nothing is saved on rejection.
						if (!StringUtil.isInt(jgfsString)) {
							showShortToast("请输入数字");
							return;
						}
						Integer integer = Integer.parseInt(jgfsString);
						if (integer < 0 || integer > 99) {
							showShortToast( "请输入0-100内的数字");
							return;
						}
						text_time_lapse.setText(val+"秒");
						delay = Integer.parseInt(val);
						saveConfig( "dingdelay", val );
						XunfeiTts.get( appContext ).reload();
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
		
		btn_voice_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SingleSelectDialog dialog = SingleSelectDialog.getDialog( SettingDingvoiceActivity.this );
				dialog.setTitle("请设置提示音");
				dialog.setItems( voiceList, text_voice_type.getText().toString() , new SingleSelectDialog.onSubmitClickListener(){
					@Override
					public void onDismiss() {
					}
					@Override
					public void onClick(int position, String checkedItem) {
						text_voice_type.setText(checkedItem);	
						curDing = checkedItem;
						// The path is built from the chosen name, e.g. SD path + VOICE_PATH +
						// "ding" + separator + "ding3.mp3".
						String path = FileUtils.getSDPath() + Constants.VOICE_PATH +  "ding" + File.separator + checkedItem;
						// The full path is wrapped in braces and played once as a preview.
						XunfeiTts.get( appContext ).play( "{" + path + "}");
						// Stores the full path for this user; initView later strips it back to the
						// file name.
						ComandDao.updateDingVoice( path, Integer.parseInt(ConfigDao.get().get( "USER_ID","0")) );
						XunfeiTts.get(appContext).reload();
					}
					@Override
					public void onCancel() {
					}
				 });
                dialog.show(); 
			}
		});
		btn_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testPlay();
			}
		});
	}
	/**
	 * Plays a random command for this user. With an empty list nothing is played.
	 * The allCmdDing flag picks between playing only the voice text and
	 * playing the command in "hand" mode.
	 */
	private void testPlay() {	
		if( lstComands.isEmpty() ){
			return;
		}
		// nextInt(size) yields an index from 0 to size-1, so the empty-list return above is
		// required; nextInt(0) would throw.
		int num = new Random().nextInt( lstComands.size() );
		if( appContext.allCmdDing ){
			XunfeiTts.get( appContext ).play( lstComands.get(num).getVoice() );
		}
		else{
			XunfeiTts.get( appContext ).play(lstComands.get(num), "hand");
		}
	}
	/**
	 * Writes through ConfigDao.get(appContext) rather than the configDao field.
	 */
	private void saveConfig(String cfgKey, String cfgValue) {
		ConfigDao.get( appContext ).saveConfig(cfgKey, cfgValue);
	}

	ComandDao cmdDao;
	ConfigDao configDao;

	/**
	 * Commands for KEMU_3 and the current user, loaded once in onCreate and read only by testPlay.
	 */
	List<CommandBean> lstComands;
}
