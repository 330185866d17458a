/*
 * Settings screen for speech volume, pitch and speed, each set with a SeekBar. initView reads the
 * stored strings (defaults "100", "50", "50"), sets the bars and labels, and keeps a copy of each
 * as the _old value. While a bar is dragged only its label changes, and the value is saved when
 * the drag ends. Reset writes the copies back and moves the bars; both buttons call reload before
 * speaking a fixed phrase.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.StringUtil;

public class SettingPronunciationActivity extends BaseActivity {
	

	private SeekBar seekbar_volume, seekbar_pitch, seekbar_speed ;
	private TextView pitch_value, speed_value, volume_value, system_setting_speaker_man_value;
	private Button btn_speaker_test, btn_speaker_reset;

	private String voice_volume, voice_speed, voice_pitch;
	/**
	 * Values as they were when the screen opened; reset restores these, not the defaults.
	 */
	private String voice_volume_old, voice_speed_old, voice_pitch_old;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting_speaker);
		
		ImageView backImg = (ImageView) findViewById(R.id.head_back);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.main_head_title);
		title.setText("系统发音设置");

		initView();
		initEvent();
	}

	private void initView() {
		seekbar_volume = (SeekBar) findViewById(R.id.seekbar_volume);
		seekbar_pitch = (SeekBar) findViewById(R.id.seekbar_pitch);
		seekbar_speed = (SeekBar) findViewById(R.id.seekbar_speed);
		volume_value = (TextView) findViewById(R.id.volume_value);
		pitch_value = (TextView) findViewById(R.id.pitch_value);
		speed_value = (TextView) findViewById(R.id.speed_value);
		btn_speaker_test  = (Button) findViewById(R.id.btn_speaker_test);	
		btn_speaker_reset = (Button) findViewById(R.id.btn_speaker_reset);
		voice_volume = ConfigDao.get( "voice_volume", "100");
		voice_pitch = ConfigDao.get( "voice_pitch", "50");
		voice_speed = ConfigDao.get( "voice_speed", "50");

		// An empty string skips setProgress but the label still shows it; a non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		if(!StringUtil.isEmpty(voice_volume)){
			seekbar_volume.setProgress(Integer.valueOf(voice_volume));
		}
		if(!StringUtil.isEmpty(voice_speed)){
			seekbar_speed.setProgress(Integer.valueOf(voice_speed));
		}
		if(!StringUtil.isEmpty(voice_pitch)){
			seekbar_pitch.setProgress(Integer.valueOf(voice_pitch));
		}
		volume_value.setText(voice_volume);
		pitch_value.setText(voice_pitch);
		speed_value.setText(voice_speed);	
		
		// Copied after loading, so reset returns to the values found on entry.
		voice_speed_old = voice_speed;
		voice_pitch_old = voice_pitch;
		voice_volume_old = voice_volume;
	}

	private void initEvent() {
		seekbar_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//停止拖动
				int progress = seekBar.getProgress();
				// Saved only on release, so one drag from 50 to 80 stores "80" once.
				voice_speed = Integer.toString(progress);
				ConfigDao.get( appContext ).saveConfig("voice_speed", voice_speed);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//开始拖动
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
				// Also runs for programmatic setProgress calls, which is how reset refreshes this
				// label.
				speed_value.setText(Integer.toString(progress));
			}
		});
		seekbar_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				voice_pitch = Integer.toString(progress);
				ConfigDao.get( appContext ).saveConfig("voice_pitch", voice_pitch);
				//停止拖动
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//开始拖动
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
				pitch_value.setText(Integer.toString(progress));
			}
		});
		seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				voice_volume = Integer.toString(progress);
				ConfigDao.get( appContext ).saveConfig("voice_volume", voice_volume);
				//停止拖动
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//开始拖动
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
				volume_value.setText(Integer.toString(progress));
			}
		});
		btn_speaker_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload comes before play, the same order used after reset.
				XunfeiTts.get(appContext).reload();
				XunfeiTts.get(appContext).play("您好,主人,欢迎使用小柚驾考.");
			}
		});
		btn_speaker_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voice_speed = voice_speed_old;
				voice_pitch = voice_pitch_old;
				voice_volume = voice_volume_old;
				// Saved explicitly because setProgress below fires only onProgressChanged, not
				// onStopTrackingTouch, so the listeners would not store these values.
				ConfigDao.get( appContext ).saveConfig("voice_speed", voice_speed);
				ConfigDao.get( appContext ).saveConfig("voice_pitch", voice_pitch);
				ConfigDao.get( appContext ).saveConfig("voice_volume", voice_volume);
				if(!StringUtil.isEmpty(voice_volume)){
					seekbar_volume.setProgress(Integer.parseInt(voice_volume));
				}
				if(!StringUtil.isEmpty(voice_speed)){
					seekbar_speed.setProgress(Integer.parseInt(voice_speed));
				}
				if(!StringUtil.isEmpty(voice_pitch)){
					seekbar_pitch.setProgress(Integer.parseInt(voice_pitch));
				}
				XunfeiTts.get(appContext).reload();
				XunfeiTts.get(appContext).play("您好,主人,重置成功啦.");
			}
		});
	}
}
