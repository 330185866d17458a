/*
 * Lets the user configure the light-command voice prompts for subject three. initView shows the
 * stored gap time with a 秒 suffix, and initAction shows the light-button setting and wires three
 * rows. The light-button row toggles kemu3_light_halt_exam through a SingleSelectDialog. The
 * management row opens LightListActivity with the stored USER_ID. The timer row edits
 * kemu3_light_halt_time through an InputDialog that checks the input is a number within range.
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

/**
 * 点灯语音设置列表
 * 
 */
public class LightCommandSettingActivity extends BaseActivity {
	private LinearLayout light_timer;
	private TextView light_timer_value;
	private LinearLayout light_setting;
	private TextView light_light_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_light_command);
		
		((LinearLayout) findViewById(R.id.setting_head_left_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}); //返回
		initView();
		initAction();
	}

	private void initView(){
		light_timer = (LinearLayout) findViewById(R.id.light_timer);//语音间隙时间
		light_setting = (LinearLayout) findViewById(R.id.light_command_setting);//点灯管理
		light_timer_value = (TextView) findViewById(R.id.light_timer_value);//语音间隙时间value
		light_light_value = (TextView) findViewById(R.id.light_light_value);//点灯按钮value
		// The default gap is 5 seconds. The label stores the number plus 秒, and the timer dialog
		// strips the suffix again.
		String inteval_time = ConfigDao.get("kemu3_light_halt_time", "5");
		light_timer_value.setText(inteval_time + "秒");//显示上一次设的value

	}
	
	private void initAction(){
		LinearLayout light_light = (LinearLayout) findViewById(R.id.light_light);//点灯按钮
		
		ConfigDao config = ConfigDao.get();
		// Unlike the 1/0 flags elsewhere, this key stores the chosen word itself, 是 or 否,
		// defaulting to 否. The label and the stored value are therefore the same text.
		String light_exam = config.get("kemu3_light_halt_exam", "否");
		light_light_value.setText(light_exam);
		
		light_light.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				 SingleSelectDialog dialog = SingleSelectDialog.getDialog(LightCommandSettingActivity.this);
				 dialog.setTitle("手动页面是否出现灯光按钮");//手动页面是否出现灯光按钮
				 dialog.setItems(new String[] {"是","否"}, 
						 light_light_value.getText().toString(), 
						 new onSubmitClickListener() {
					@Override
					public void onDismiss(){}
						 
					@Override
					public void onClick(int position, String data) {
						light_light_value.setText(data);	
						// The success toast is shown without checking saveConfig's result.
						ConfigDao.get().saveConfig("kemu3_light_halt_exam", data);
						UIHelper.ToastMessage(appContext, "设置成功");
					}
						 
					@Override
					public void onCancel(){}
				});
				 dialog.show();	
			}			
		});
		
		
		
		
		light_setting.setOnClickListener(new OnClickListener() { 
			public void onClick(View v){
				Intent intent = new Intent();//链接点灯页面
				intent.setClass(LightCommandSettingActivity.this, LightListActivity.class);
				// A missing USER_ID becomes user 0.
				int user_id = Integer.parseInt(ConfigDao.get().get("USER_ID", "0"));
				intent.putExtra("user_id", user_id);
				startActivity(intent);		
			}
		});
		
		light_timer.setOnClickListener(new OnClickListener() {//点击间隙时间			
			@Override
			public void onClick(View view) {
				InputDialog dialog = new InputDialog(LightCommandSettingActivity.this);
				dialog.setTitle("设置灯光指令间隔时间");//灯语间隙时间
				dialog.setHelpInfo("设置灯光指令间隔时间,以秒为单位");//点击时间+点击确认传回了val
				// Removing 秒 turns a label such as 5秒 into 5 for the input field.
				dialog.setDefaultValue(light_timer_value.getText().toString().replace("秒", ""));//原来是5秒；把秒去掉只要数字
				//点击时弹出的窗												
				dialog.setOnSubmitListener(new onSubmitListener() {
					@Override
					public void onSubmit(final String val) {         //获取val传回到onSubmit
						// Null or empty input closes the dialog silently, with nothing saved.
						if(val == null || StringUtil.isEmpty(val)){
							return;
						}else{
						if(!StringUtil.isInt(val)){
							showShortToast("请输入数字");
							return;
						}
						Integer i = Integer.parseInt(val);
						// Values outside the range are rejected before the label or config
						// changes. For example, 25 shows a toast and keeps the old value.
						if(i < 0 || i > 20){
							showShortToast("请输入1-20内的数字");
							return;
						}
						// The label keeps the raw input plus 秒, while the config stores the same
						// digits without the suffix.
						light_timer_value.setText(val+"秒");
						//用saveConfig保存到数据库
						int tmp = ConfigDao.get(appContext).saveConfig("kemu3_light_halt_time",val);
						if(tmp > 0){
							UIHelper.ToastMessage(appContext, "设置成功");
						}
					}
				}
					@Override
					public void onDismiss(){}
					
					@Override
					public void onCancel() {}
				});
				dialog.show();
			}
		});
			
	}		
		

	
}
