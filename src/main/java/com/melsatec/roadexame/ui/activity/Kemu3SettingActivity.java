/*
 * Builds the subject-three automatic broadcast settings screen. onCreate inflates the layout,
 * initView binds the rows and fills three labels from stored config, and initAction wires each
 * row. Navigation rows open the speed, judge, road, command, composed-command and deduction
 * screens; the last three pass the stored USER_ID. Three toggle rows open a SingleSelectDialog
 * given the label's current text, then on a choice write the label and save a 1/0 flag through
 * ConfigDao. Rapid taps on the title open an advanced debug screen. initView must run before
 * initAction, because the listeners are attached to the fields it assigns.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.SingleSelectDialog;
import com.melsatec.roadexame.view.SingleSelectDialog.onSubmitClickListener;

/**
 * 科目三自动设置页面
 * 
 */
public class Kemu3SettingActivity extends BaseActivity {

	private LinearLayout compose_cmd;    
	private LinearLayout edit_score;
	private LinearLayout cmd_setting;
	private LinearLayout road_setting;
	private LinearLayout speed_setting;
	private LinearLayout judge_setting;
	private LinearLayout kemu3_auto_stop_over;
	private LinearLayout kemu3_auto_cycle;
	private TextView kemu3_auto_cycle_value;
	private LinearLayout kemu3_auto_display_manual_btn;
	private TextView kemu3_auto_display_manual_value;
	private TextView text_pull_over;
	/**
	 * Time of the previous title tap in milliseconds. Starting at 0 makes the first tap count as
	 * slow, so that tap only resets the countdown.
	 */
	private long lastClickTime = 0;
	/**
	 * Taps still needed to open the advanced screen. It is reset to 7 after a slow tap or after
	 * the screen opens.
	 */
	private int clickCount = 7;
   
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_kemu3auto);
		
		((LinearLayout) findViewById(R.id.setting_head_left_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}); //返回
		
		initView();
		initAction();
	}

	private void initView() {
		this.judge_setting = (LinearLayout) this.findViewById(R.id.judge_setting);
		this.speed_setting = (LinearLayout) this.findViewById(R.id.speed_setting);
		this.road_setting = (LinearLayout) this.findViewById(R.id.road_setting);
		this.cmd_setting = (LinearLayout) this.findViewById(R.id.cmd_setting);
		this.compose_cmd = (LinearLayout) this.findViewById(R.id.compose_cmd);
		this.edit_score = (LinearLayout) this.findViewById(R.id.edit_score);
		this.kemu3_auto_stop_over = (LinearLayout) this.findViewById(R.id.kemu3_auto_car_stop);
		this.kemu3_auto_cycle = (LinearLayout) this.findViewById(R.id.kemu3_auto_cycle);
		this.kemu3_auto_cycle_value = (TextView) this.findViewById(R.id.kemu3_auto_cycle_value);
		this.kemu3_auto_display_manual_btn = (LinearLayout) this.findViewById(R.id.kemu3_auto_display_manual_btn);
		this.kemu3_auto_display_manual_value = (TextView) this.findViewById(R.id.kemu3_auto_display_manual_value);
		text_pull_over = (TextView) this.findViewById(R.id.text_car_stop);
		
		ConfigDao config = null;
		// Each flag is shown as a word. "1" maps to 自动, 是 or 显示, and any other value maps to 手动, 否
		// or 隐藏. A missing key defaults to "1".
		String auto_cycle = config.get("kemu3_auto_cycle","1");
		this.kemu3_auto_cycle_value.setText(auto_cycle.equals("1")?"自动":"手动");
		String pull_over = config.get("PULL_OVER_BACK","1");
		this.text_pull_over.setText(pull_over.equals("1")?"是":"否");
		String manually_btn = config.get("display_manually_btn_in_auto_page","1");
		this.kemu3_auto_display_manual_value.setText(manually_btn.equals("1")? "显示":"隐藏");
		
		//默认值
		String night_start_time = config.get("NIGHT_START_TIME","19");
		
	}

	private void initAction() {
		speed_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(Kemu3SpeedSettingActivity.class);
			}
		});
		
	  
		judge_setting.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				startActivity(kemu3JudgeSettingActivity.class);				
			}
		});   
		
		/**
		 * 一秒内连续点击标题进入高级调试菜单
		 */
		findViewById(R.id.setting_head_title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Only a tap within 1000 ms of the previous tap counts down; a slower tap
					// resets the count to 7. Trace: tap 1 resets to 7, taps 2 to 7 bring it to 6
					// down to 1 with a hint toast each time, and tap 8 reaches 0 and opens the
					// screen. So eight taps, each within a second of the last, are needed.
					if( System.currentTimeMillis() - lastClickTime < 1000){
						clickCount--;
						if( clickCount <=0 ){
							startActivity(AutoPlayAdvanceSettingActivity.class);
							// Resets the count for the next attempt. Returning here skips the
							// lastClickTime update, so the next tap is timed against the tap
							// before the opening one.
							clickCount = 7;
							return;
						}else{
							UIHelper.ToastMessage(appContext, "再点击"+clickCount+"次将进入高级调试菜单.");
						}
					}else{
						clickCount = 7;		
					}
					lastClickTime = System.currentTimeMillis();
			}
		});
		
		road_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(RoadListActivity.class);				
			}
		});
		
		cmd_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), Kemu3CommandSettingActivity.class);
				intent.putExtra("type" , Constants.KEMU_3);
				// USER_ID is kept as a string in config, and a missing value becomes user 0.
				int user_id = Integer.parseInt(ConfigDao.get().get("USER_ID", "0"));
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});
		
		
		
		compose_cmd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), ComposeCmdActivity.class);
				int user_id = Integer.parseInt(ConfigDao.get().get("USER_ID", "0"));
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});
		
		edit_score.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), ActivityDeductionList.class);
				intent.putExtra("type", Constants.KEMU_3);
				int user_id = Integer.parseInt(ConfigDao.get().get("USER_ID", "0"));
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});
		
	this.kemu3_auto_stop_over.setOnClickListener(new OnClickListener() {//靠边停车
		@Override
		public void onClick(View view){
			SingleSelectDialog dialog = new SingleSelectDialog(Kemu3SettingActivity.this);
			dialog.setTitle("靠边停车后，车辆停稳后，是否结束本次播报？");
			// The label's current text is passed along with the items, so it must hold exactly 是
			// or 否, as initView writes it.
			dialog.setItems(new String[]{"是","否"} ,text_pull_over.getText().toString(), new onSubmitClickListener() {
				
				@Override
				public void onDismiss() {}
				
				@Override
				public void onClick(int position, String data) {
					// The label is updated before saving. It changes even when saveConfig returns
					// 0 and no success toast appears.
					text_pull_over.setText(data);//设置data给text
					ConfigDao config = ConfigDao.get(appContext);
					// 是 is stored as "1" and 否 as "0". saveConfig's result must be positive for
					// the success toast to show.
					int i = config.saveConfig("PULL_OVER_BACK", data.equals("是")?"1":"0");
					if (i > 0) {
						showShortToast("设置成功");
					}
				}
				
				@Override
				public void onCancel() {}
			});
			dialog.show();
		}
	});
		
		
	this.kemu3_auto_cycle.setOnClickListener(new OnClickListener() {//科目三自动循环
		@Override
		public void onClick(View v){
			SingleSelectDialog dialog = new SingleSelectDialog(Kemu3SettingActivity.this);
			dialog.setTitle("是否自动循环科目三语音?");
			dialog.setItems(new String[] {"自动","手动"},
					(Kemu3SettingActivity.this).kemu3_auto_cycle_value.getText().toString(), new onSubmitClickListener() {
					
				public void onDismiss() {}
				@Override
				public void onClick(int position, String data) {
					(Kemu3SettingActivity.this).kemu3_auto_cycle_value.setText(data);//data给text
					ConfigDao config = ConfigDao.get(appContext);
					// 自动 saves "1" and 手动 saves "0". initView reads the same key back with default
					// "1".
					int i = config.saveConfig("kemu3_auto_cycle", data.equals("自动")?"1":"0");
					if (i > 0) {
						showShortToast("设置成功");
					}
				}
				
				public void onCancel() {}
			});
			dialog.show();				
		}
	});
	
	this.kemu3_auto_display_manual_btn.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v){
			SingleSelectDialog dialog = new SingleSelectDialog(Kemu3SettingActivity.this);
			dialog.setTitle("自动播报界面显示手动按钮?");
			dialog.setItems(new String[] {"显示","隐藏"},
					(Kemu3SettingActivity.this).kemu3_auto_display_manual_value.getText().toString(), new onSubmitClickListener() {
				@Override
				public void onDismiss() {}
				
				@Override
				public void onClick(int position, String data) {
					(Kemu3SettingActivity.this).kemu3_auto_display_manual_value.setText(data);
					ConfigDao config = ConfigDao.get(appContext);
					// 显示 saves "1" and 隐藏 saves "0", under the key initView reads.
					int i = config.saveConfig("display_manually_btn_in_auto_page", data.equals("显示")?"1":"0");
					if(i > 0){
						showShortToast("设置成功");
					}									
				}
				
				@Override
				public void onCancel(){}
			});
			dialog.show();				
		}
	});
	
	
		
		
		
	}
	
	
	
}
