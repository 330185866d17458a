/*
 * Edits one user's global judging settings for an exam: speed limits per gear, gear-change rules,
 * other abnormal items and straight-driving speed, most with a Y/N status flag and a linked
 * deduction item. onCreate resolves the user and binds GlobalDao and SubDao. init then loads every
 * setting into the allJudgs map, keyed by setting name, before four builders wire each section's
 * fields to that map. Focus loss, checkbox taps and deduction picks write the changed bean through
 * updateValue, which persists it and reloads the whole map. A few switches bypass the map and go
 * straight to ConfigDao, and the header save button re-commits whichever field endposition says
 * was touched last.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.GlobalBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.ui.dialog.DeductPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalJudgActivity extends BaseActivity {
	public int SET_JUBG_GEARS = 0;
	public int SET_OTHER_GEARS = 0;
	/**
	 * Values stored in and compared with GlobalBean status. A checked box maps to Y and an
	 * unchecked one to N, and a box starts checked only when the stored status equals Y.
	 */
	private String STUTES_Y = "Y";//状态设置为Y********************************************************************
	private String STUTES_N = "N";//状态设置为N********************************************************************
	int speedkeyId;
	private ImageView image_jubg,image_other,image_gears,image_straight;
	/**
	 * Owner id for the rows read and written here, handed to GlobalDao, SubDao and
	 * DeductPopupWindow; set once in onCreate.
	 */
	private int user_id;	
	//车速和扣分****************************************************************************************************
	private EditText[] edt_speedArr1;
	private EditText edt_chao_sec,edt_koufen,edt_koufen_speed,edt_koufen_not,
					 edt_max_1,edt_min_5,edt_max_2,edt_min_2,edt_max_3,edt_min_3,edt_max_4,edt_min_4,edt_koufen_straight1,edt_speed_straight;
	private CheckBox speed_check,not_speed_check,speed_straight_check;
	
	//挂档、加档、减档等判断****************************************************************************************
	private EditText[] edt_jubgArr2;//所有评判选项输入框
	/**
	 * Indexed like jubgKey, not like edt_jubgArr2. Its 14 slots have null at 1 to 5 (the auto gear
	 * items, which have no checkbox), and slot 13, not_gears_check, belongs to
	 * straight_gears_koufen, which has no text field.
	 */
	private CheckBox[] check_jubgArr2;//所有评判选项评判不合格
	private EditText edt_immobilization,edt_gears_1,edt_gears_2,edt_gears_3,edt_gears_4,edt_gears_5,edt_completion_time,edt_distance,edt_shift_time,
					 edt_shift_next,edt_jubg_speed,edt_reduce,edt_add,edt_hint1,edt_hint2;//编辑选项框
	private CheckBox immobilization_check,completion_time_check,completed_distance_check,shift_time_check,shift_next_check,
			   		 not_gears_check,add_check,reduce_check;//选项确认
	/**
	 * These switches are not backed by allJudgs; gearsJudg reads and saves their state through
	 * ConfigDao keys.
	 */
	private CheckBox global_isOpen,voice_hint,com_after_check,completed_before_check,completed_after_check,self_motion_gears;//其他选项
	
	//其它异常项*****************************************************************************************************
	private EditText[] edt_otherArr3,edt_otherKoufenArr3;//所有文本输入框与扣分选项输入操作框
	/**
	 * edt_otherArr3, edt_otherKoufenArr3 and this array line up index by index with otherKey (11
	 * entries). The number-2 widgets are left out because they serve exam_speed, which gearsOther
	 * wires separately.
	 */
	private CheckBox[] check_otherArr3;//所有选项评判不合格
	GlobalBean globalBean;
	/**
	 * edt_other_21 to edt_other_24 show up to four '#'-separated parts of the exam_speed value;
	 * edt_koufen_2 and other_check_2 belong to the same item.
	 */
	private EditText edt_other_1,edt_other_3,edt_other_4,edt_other_5,edt_other_6,edt_other_7,edt_other_8,edt_other_9,edt_other_10,edt_other_11,edt_other_12,edt_other_21,edt_other_22,edt_other_23,edt_other_24,
					 edt_koufen_1,edt_koufen_2,edt_koufen_3,edt_koufen_4,edt_koufen_5,edt_koufen_6,edt_koufen_7,edt_koufen_8,edt_koufen_9,edt_koufen_10,edt_koufen_11,edt_koufen_12;//编辑选项框	
	private CheckBox other_check_1,other_check_2,other_check_3,other_check_4,other_check_5,other_check_6,other_check_7,other_check_8,
			   		 other_check_9,other_check_10,other_check_11,other_check_12;//选项确认
	
	//直线行驶*******************************************************************************************************
	private EditText[] edt_straightArr4,edt_straightKoufenArr4;
	private CheckBox[] check_straightArr4;
	List<GlobalBean> globalList = new ArrayList<GlobalBean>();
	
	/**
	 * Last field touched, as pgroup#index#key, e.g. "1#3#min_2_speed". The focus listeners write
	 * it on focus gain and loss, and save parses it to re-commit that field. It stays empty until
	 * a field gets focus.
	 */
	private String endposition = "";
	private GlobalDao globalDao;
	private SubDao subDao;
	/**
	 * Setting name to bean, as loaded by GlobalDao.getGlobalMap. updateValue replaces the whole
	 * map after each successful write, so listeners look beans up through this field at event time
	 * instead of keeping references from setup.
	 */
	Map<String, GlobalBean> allJudgs = new HashMap<String, GlobalBean>();//所有评判数据*********************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_judg_global);
		Intent intent = getIntent();
		ConfigDao.get();
		// The intent extra wins. Without it the stored USER_ID is used, or "0" when that is
		// missing. The fallback string is parsed before getIntExtra is called, whether or not the
		// extra exists.
		user_id = intent.getIntExtra("user_id", Integer.parseInt(ConfigDao.get("USER_ID", "0")));
		// Both DAOs are bound before init because the section builders read allJudgs and deduction
		// texts through them.
		globalDao = GlobalDao.getInstance(this,user_id);
		subDao = SubDao.get(appContext);
		init();
	}
	/**
	 * Wires the back button to finish and the save button to save, then loads allJudgs. The load
	 * must come before the section builders, which fill fields and attach most listeners only for
	 * keys found in the map.
	 */
	public void init(){
		LinearLayout ll_head_left_btn = (LinearLayout) findViewById(R.id.ll_head_left_btn);
		ll_head_left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LinearLayout setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		setting_head_right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				save();
			}
		});
		allJudgs = globalDao.getGlobalMap(user_id);
		gearsLayout();
		gearsSpeed();
		gearsJudg();
		gearsOther();
		gearsStraight();
		
	}
	/*
	 * 评判标准折叠
	 */
	public void gearsLayout(){
		// Each of the four section headers toggles its body between GONE and VISIBLE and swaps the
		// arrow icon, showing the up arrow while expanded. A body in the INVISIBLE state matches
		// neither branch, so a tap leaves it unchanged.
		image_jubg = (ImageView) findViewById(R.id.image_jubg);
		image_other = (ImageView) findViewById(R.id.image_other);
		image_gears = (ImageView) findViewById(R.id.image_gears);
		image_straight = (ImageView) findViewById(R.id.image_straight);
		final LinearLayout ll_jubg = (LinearLayout) findViewById(R.id.ll_jubg);
		RelativeLayout jubg = (RelativeLayout) findViewById(R.id.rl_jubg);
		
		jubg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_jubg.getVisibility() == View.GONE) {
					ll_jubg.setVisibility(View.VISIBLE);
					image_jubg.setImageResource(R.drawable.jt_tfn_button_top_def);
				} else if (ll_jubg.getVisibility() == View.VISIBLE) {
					ll_jubg.setVisibility(View.GONE);
					image_jubg.setImageResource(R.drawable.jt_tfn_button_def);
				}
			}
		});
		final LinearLayout ll_gears = (LinearLayout) findViewById(R.id.ll_gears);
		RelativeLayout gears = (RelativeLayout) findViewById(R.id.rl_gears);
		gears.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_gears.getVisibility() == View.GONE) {
					ll_gears.setVisibility(View.VISIBLE);
					image_gears.setImageResource(R.drawable.jt_tfn_button_top_def);
				} else if (ll_gears.getVisibility() == View.VISIBLE) {
					ll_gears.setVisibility(View.GONE);
					image_gears.setImageResource(R.drawable.jt_tfn_button_def);
				}
			}
		});
		RelativeLayout other = (RelativeLayout) findViewById(R.id.rl_other);
		final LinearLayout ll_other = (LinearLayout) findViewById(R.id.ll_other);
		other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_other.getVisibility() == View.GONE) {
					ll_other.setVisibility(View.VISIBLE);
					image_other.setImageResource(R.drawable.jt_tfn_button_top_def);
				} else if (ll_other.getVisibility() == View.VISIBLE) {
					ll_other.setVisibility(View.GONE);
					image_other.setImageResource(R.drawable.jt_tfn_button_def);
				}
			}
		});
		RelativeLayout straight = (RelativeLayout) findViewById(R.id.rl_straight);
		final LinearLayout ll_straight = (LinearLayout) findViewById(R.id.ll_straight);
		straight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_straight.getVisibility() == View.GONE) {
					ll_straight.setVisibility(View.VISIBLE);
					image_straight.setImageResource(R.drawable.jt_tfn_button_top_def);
				} else if (ll_straight.getVisibility() == View.VISIBLE) {
					ll_straight.setVisibility(View.GONE);
					image_straight.setImageResource(R.drawable.jt_tfn_button_def);
				}
			}
		});
	}
	
	/**
	 * Speed section: nine numeric fields (overtime seconds plus upper and lower speeds per gear),
	 * one status checkbox and one deduction field. The overtime entry carries both the section's
	 * status and its deduction.
	 */
	public void gearsSpeed(){//速度扣分
	   edt_chao_sec= (EditText) findViewById(R.id.edt_chao_sec);
	   edt_koufen= (EditText) findViewById(R.id.edt_koufen);
	   edt_max_1  = (EditText) findViewById(R.id.edt_max_1);
	   edt_min_5  = (EditText) findViewById(R.id.edt_min_5);
	   edt_max_2  = (EditText) findViewById(R.id.edt_max_2);
	   edt_min_2  = (EditText) findViewById(R.id.edt_min_2);
	   edt_max_3  = (EditText) findViewById(R.id.edt_max_3);
	   edt_min_3  = (EditText) findViewById(R.id.edt_min_3);	   
	   edt_max_4  = (EditText) findViewById(R.id.edt_max_4);
	   edt_min_4  = (EditText) findViewById(R.id.edt_min_4);
	   speed_check = (CheckBox) findViewById(R.id.speed_check);
	   
	   // gearsStr and edt_speedArr1 are parallel, so gearsStr[3] "min_2_speed" pairs with
	   // edt_min_2. save relies on the same order when it reads edt_speedArr1[position].
	   final String[] gearsStr = {"overtime","max_1_speed","min_5_speed","min_2_speed","max_2_speed","min_3_speed",
			   "max_3_speed","min_4_speed","max_4_speed"};//速度所有编辑框key
	   edt_speedArr1 = new EditText[]{edt_chao_sec,edt_max_1,edt_min_5,edt_min_2,edt_max_2,edt_min_3,
			   edt_max_3,edt_min_4,edt_max_4};//速度所有编辑框
	   for (int i =0; i<edt_speedArr1.length;i++) {//给每个速度框写内容
		   // A key missing from the map leaves its field blank and without a focus listener, so
		   // the field cannot be saved.
		   if(allJudgs.get(gearsStr[i]) != null){
		   	  edt_speedArr1[i].setText(allJudgs.get(gearsStr[i]).getValue()+"");
		   	  
			  final int position = i;
		   	  edt_speedArr1[i].setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 失去焦点
					if(!hasFocus){
						if(!StringUtil.isEmpty(edt_speedArr1[position].getText().toString())){
								String value = edt_speedArr1[position].getText().toString();
								// Only a numeric value that differs from the stored one is
								// persisted. Non-numeric input is dropped without a message, and
								// the field keeps showing it.
								if(StringUtil.isNumeric(value) && !value.equals(allJudgs.get(gearsStr[position]).getValue())){
									allJudgs.get(gearsStr[position]).setValue(value);
									updateValue(gearsStr[position]);
								}
						}else{
							UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
						}
					}
					// Runs on focus gain as well as loss, so endposition names the field the user
					// is in or has just left.
					endposition = allJudgs.get(gearsStr[position]).getPgroup() + "#" + position + "#" + gearsStr[position];
				}
			});
		   }
	   }
	   //选项确认
	   speed_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Ignores changes not caused by a touch, such as setChecked during setup or the revert
			// to false below, so those changes do not write to the database.
			if(!buttonView.isPressed()) //由事件触发产生，而非编程控制
				return ;
			if(isChecked){//选择选项框警告，不能为空！
				// Checking is refused while any of the nine speed fields is empty:
				// getcheckNonEmpty shows the warning and the box is reverted. Unchecking is not
				// blocked.
				if(!getcheckNonEmpty()){
					speed_check.setChecked(false);
					return;
				}
			}
			String check = null;
			if(isChecked){
				check = STUTES_Y;
			}else
				check = STUTES_N;
			// Writes only when the status actually changes. For example, checking the box while
			// overtime is already Y causes no update.
			if(!check.equals(allJudgs.get("overtime").getStatus())){
				allJudgs.get("overtime").setStatus(check);
				updateValue("overtime");
			}
		}
	   });
	   
	   // The initial check is set before any touch, so the isPressed guard keeps it from
	   // triggering a write.
	   if(allJudgs.get("overtime") != null){//如果存在，给文本框赋值
		  if(allJudgs.get("overtime").getStatus().equals(STUTES_Y)){
			  speed_check.setChecked(true);
		  }
		  // Shows the text of the linked deduction item. Tapping opens the picker, which stores
		  // the chosen id under overtime.
		  edt_koufen.setText(getkoufencontent(allJudgs.get("overtime").getKoufenId()));
		  edt_koufen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				koufen(v,"overtime");
			}
		  });
	   }
	}
	
	/**
	 * Gear section: thirteen text items, the after-completion hint pair, status checkboxes, two
	 * deduction fields, and five switches whose state lives in ConfigDao rather than in allJudgs.
	 */
	public void gearsJudg(){//加档减档扣分

		edt_immobilization = (EditText) findViewById(R.id.immobilization_gears);
		edt_gears_1  = (EditText) findViewById(R.id.edt_gears_1);
		edt_gears_2  = (EditText) findViewById(R.id.edt_gears_2);
		edt_gears_3  = (EditText) findViewById(R.id.edt_gears_3);
		edt_gears_4  = (EditText) findViewById(R.id.edt_gears_4);
		edt_gears_5  = (EditText) findViewById(R.id.edt_gears_5);
		
		edt_completion_time  = (EditText) findViewById(R.id.edt_completion_time);
		edt_distance  = (EditText) findViewById(R.id.edt_completed_distance);
		edt_shift_time  = (EditText) findViewById(R.id.edt_shift_time);
		edt_shift_next  = (EditText) findViewById(R.id.edt_shift_next);
		edt_jubg_speed  = (EditText) findViewById(R.id.edt_jubg_speed);
		edt_add = (EditText) findViewById(R.id.edt_add_gears);
		edt_reduce = (EditText) findViewById(R.id.edt_reduce_gears);
		edt_hint1 = (EditText) findViewById(R.id.edt_after_hint1);
		edt_hint2 = (EditText) findViewById(R.id.edt_after_hint2);
		
		//未完成扣分情况
		edt_koufen_speed = (EditText) findViewById(R.id.edt_koufen_speed);
		edt_koufen_not = (EditText) findViewById(R.id.edt_koufen_not);

		immobilization_check  = (CheckBox) findViewById(R.id.immobilization_check);
		completion_time_check  = (CheckBox) findViewById(R.id.completion_time_check);
		completed_distance_check  = (CheckBox) findViewById(R.id.completed_distance_check);
		shift_time_check  = (CheckBox) findViewById(R.id.shift_time_check);
		shift_next_check  = (CheckBox) findViewById(R.id.shift_next_check);
		not_speed_check = (CheckBox) findViewById(R.id.not_speed_check);	
		add_check = (CheckBox) findViewById(R.id.add_check);
		reduce_check = (CheckBox) findViewById(R.id.reduce_check);
		com_after_check = (CheckBox) findViewById(R.id.com_after_check);
		not_gears_check = (CheckBox) findViewById(R.id.not_gears_check);

		global_isOpen = (CheckBox) findViewById(R.id.global_isOpen); 
		voice_hint = (CheckBox) findViewById(R.id.voice_hint);
		completed_before_check = (CheckBox) findViewById(R.id.completed_before_check);
		completed_after_check = (CheckBox) findViewById(R.id.completed_after_check);
		self_motion_gears = (CheckBox) findViewById(R.id.self_motion_gears);

		// There are 14 keys but 13 text fields, so the loop over edt_jubgArr2 stops before
		// straight_gears_koufen, which is reached only through check_jubgArr2 and edt_koufen_not.
		// Indices 0 to 5 are immobilization_gears and the five auto gear items.
		final String[] jubgKey = {"immobilization_gears","auto_1_gears","auto_2_gears","auto_3_gears","auto_4_gears","auto_5_gears",
				  "completion_time","completed_distance","shift_time",
				  "shift_next","speed_mismatching","add_gears","reduce_gears","straight_gears_koufen"};//加档减档所有编辑框key
		
		edt_jubgArr2 = new EditText[]{edt_immobilization,edt_gears_1,edt_gears_2,edt_gears_3,edt_gears_4,edt_gears_5,edt_completion_time,
									edt_distance,edt_shift_time,edt_shift_next,edt_jubg_speed,edt_add,edt_reduce	};
		
		check_jubgArr2 = new CheckBox[]{immobilization_check,null,null,null,null,null,completion_time_check,
										completed_distance_check,shift_time_check,shift_next_check,not_speed_check,add_check,reduce_check,not_gears_check};
		// Unlike the speed fields, these values are shown as stored and committed without a
		// numeric check.
		for (int i =0; i<edt_jubgArr2.length;i++) {
		   if(allJudgs.get(jubgKey[i]) != null){
			   String value = allJudgs.get(jubgKey[i]).getValue();
			   if(value != null){
				   edt_jubgArr2[i].setText(value);
			   }
			   
			  final int position = i;
			  edt_jubgArr2[position].setOnFocusChangeListener(new OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							String value = edt_jubgArr2[position].getText().toString();
							if(!StringUtil.isEmpty(value)){
								// The first six items (indices 0 to 5) need at least two
								// characters, so "3" is rejected with a toast while "34" is saved.
								// The rejection returns before endposition is updated.
								if(position < 6 && value.length() < 2){
									UIHelper.ToastMessage(GlobalJudgActivity.this,"格式不正确，请重新输入！");
									return;
								}
								// There is no equality check here, so each focus loss with valid
								// text writes to the database even if nothing changed.
								allJudgs.get(jubgKey[position]).setValue(value);
								updateValue(jubgKey[position]);
							}else{
								UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
							}
						}
						endposition = allJudgs.get(jubgKey[position]).getPgroup() + "#" + position + "#" + jubgKey[position];
					}
				});
		   }
		}
		
		// completed_after_hint holds the two hint texts joined by '#'. For example, "a#b" puts a
		// in edt_hint1 and b in edt_hint2.
		String value = allJudgs.get("completed_after_hint").getValue();
		if(value != null){
		    String[] splitValues = value.split("#");
		    edt_hint1.setText(splitValues[0]);
		    edt_hint2.setText(splitValues[1]);
		}
		
		// Both hint fields share this logic: leaving either one saves the pair only when both are
		// non-empty, rebuilt as hint1#hint2. endposition records index 0, and save recognizes this
		// item by its key instead.
		edt_hint1.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点
				if(!hasFocus){
				   String edt_hint1_val = edt_hint1.getText().toString();
				   String edt_hint2_val = edt_hint2.getText().toString();
				   if(!StringUtil.isEmpty(edt_hint1_val) && !StringUtil.isEmpty(edt_hint2_val))
				   {
					String value = edt_hint1_val + "#" + edt_hint2_val;
					allJudgs.get("completed_after_hint").setValue(value);
		   		    updateValue("completed_after_hint");
				   }else{
					 UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！"); 
				   }
				}
				endposition =  allJudgs.get("completed_after_hint").getPgroup() + "#0#" + "completed_after_hint";
			}
		  });
		  
		  edt_hint2.setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 失去焦点
					if(!hasFocus){
					   String edt_hint1_val = edt_hint1.getText().toString();
					   String edt_hint2_val = edt_hint2.getText().toString();
					   if(!StringUtil.isEmpty(edt_hint1_val) && !StringUtil.isEmpty(edt_hint2_val))
					   {
						String value = edt_hint1_val + "#" + edt_hint2_val;
						allJudgs.get("completed_after_hint").setValue(value);
			   		    updateValue("completed_after_hint");
					   }else{
						 UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！"); 
					   }
					}
					endposition =  allJudgs.get("completed_after_hint").getPgroup() + "#0#" + "completed_after_hint";
				}
			  });
		  // com_after_check is the status box for completed_after_hint. Its initial state comes
		  // from the stored status, and its listener writes only on a real change.
		  if(allJudgs.get("completed_after_hint").getStatus().equals(STUTES_Y)){
			   com_after_check.setChecked(true);
		   }
		  com_after_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(!buttonView.isPressed()) //由事件触发产生，而非编程控制
						return ;
					
					String check = null;
					if(isChecked){
						check = STUTES_Y;
					}else
						check = STUTES_N;
					if(!check.equals(allJudgs.get("completed_after_hint").getStatus())){
						allJudgs.get("completed_after_hint").setStatus(check);
			   		    updateValue("completed_after_hint");
					}
				}
			});
		  
		// Loops over all 14 jubgKey slots so that straight_gears_koufen gets not_gears_check. Null
		// slots pass the status lookup but get no initial state or listener.
		for (int i =0; i<check_jubgArr2.length;i++) {
			final int position = i;
			if(allJudgs.get(jubgKey[position]) != null){
				if(allJudgs.get(jubgKey[position]).getStatus().equals(STUTES_Y)){
					if(check_jubgArr2[i] != null)
				      check_jubgArr2[i].setChecked(true);
				}
				if(check_jubgArr2[i] != null){
				check_jubgArr2[i].setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						if(!buttonView.isPressed()) //由事件触发产生，
							return ;
						
						String check = null;
						if(isChecked){
							check = STUTES_Y;
						}else
							check = STUTES_N;
						if(!check.equals(allJudgs.get(jubgKey[position]).getStatus())){
							allJudgs.get(jubgKey[position]).setStatus(check);
				   		    updateValue(jubgKey[position]);
						}
					}
			   });
				}
			}
		}
		// This section has two deduction fields: edt_koufen_speed for speed_mismatching and
		// edt_koufen_not for straight_gears_koufen. Each opens the picker for its own key.
		if(allJudgs.get("speed_mismatching") != null){//如果存在，给文本框赋值
			  edt_koufen_speed.setText(getkoufencontent(allJudgs.get("speed_mismatching").getKoufenId()));
			  edt_koufen_speed.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					koufen(v,"speed_mismatching");
				}
			  });
		   }
		
		if(allJudgs.get("straight_gears_koufen") != null){//如果存在，给文本框赋值
			edt_koufen_not.setText(getkoufencontent(allJudgs.get("straight_gears_koufen").getKoufenId()));
			edt_koufen_not.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					koufen(v,"straight_gears_koufen");
				}
			});
		   }
		// The five switches below use ConfigDao directly, with these defaults when unset:
		// VOICE_HINT Y, COMPLETED_BEFORE Y, COMPLETED_AFTER N, GLOBAL_ISGEARS Y, GLOBAL_ISOPEN N.
		// Each saves Y or N on a user toggle.
		if(ConfigDao.get("VOICE_HINT","Y").equals("Y")){
			voice_hint.setChecked(true);
		}
		
		voice_hint.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!buttonView.isPressed()) //由事件触发产生，
					return ;
				
				if(isChecked){
					ConfigDao.get(appContext).saveConfig("VOICE_HINT", "Y");
				}else
					ConfigDao.get(appContext).saveConfig("VOICE_HINT", "N");
			}
		});
		
		if(ConfigDao.get("COMPLETED_BEFORE","Y").equals("Y")){
			completed_before_check.setChecked(true);
		}
		completed_before_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!buttonView.isPressed()) //由事件触发产生，
					return ;
				
				if(isChecked){
					// Turning on the before-completion prompt requires voice_hint to be on.
					// Otherwise the box is reverted (the isPressed guard ignores the revert) and a
					// toast asks for the voice switch. Turning voice_hint off later leaves this
					// setting as it is.
					if(voice_hint.isChecked())
						ConfigDao.get(appContext).saveConfig("COMPLETED_BEFORE", "Y");
					else{
						completed_before_check.setChecked(false);
						UIHelper.ToastMessage(GlobalJudgActivity.this,"请打开加减挡语音提示开关！");
					}
				}else
					ConfigDao.get(appContext).saveConfig("COMPLETED_BEFORE", "N");
			}
		});
		
		if(ConfigDao.get("COMPLETED_AFTER","N").equals("Y")){
			completed_after_check.setChecked(true);
		}
		completed_after_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!buttonView.isPressed()) //由事件触发产生，
					return ;
				
				if(isChecked){
					// Same dependency on voice_hint as completed_before_check above.
					if(voice_hint.isChecked())
						ConfigDao.get(appContext).saveConfig("COMPLETED_AFTER", "Y");
					else{
						completed_after_check.setChecked(false);
						UIHelper.ToastMessage(GlobalJudgActivity.this,"请打开加减挡语音提示开关！");
					}
				}else
					ConfigDao.get(appContext).saveConfig("COMPLETED_AFTER", "N");
			}
		});
		
		if(ConfigDao.get("GLOBAL_ISGEARS","Y").equals("Y")){
			self_motion_gears.setChecked(true);
		}
		self_motion_gears.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!buttonView.isPressed()) //由事件触发产生，
					return ;
				
				if(isChecked){
					ConfigDao.get(appContext).saveConfig("GLOBAL_ISGEARS", "Y");
				}else
					ConfigDao.get(appContext).saveConfig("GLOBAL_ISGEARS", "N");
			}
		});
		
		if(ConfigDao.get("GLOBAL_ISOPEN","N").equals("Y")){
			global_isOpen.setChecked(true);
		}
		global_isOpen.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!buttonView.isPressed()) //由事件触发产生，
					return ;
				
				if(isChecked){
					ConfigDao.get(appContext).saveConfig("GLOBAL_ISOPEN", "Y");
				}else
					ConfigDao.get(appContext).saveConfig("GLOBAL_ISOPEN", "N");
			}
		});
	}
	
	/**
	 * Other-items section: eleven single-value items handled through parallel arrays, plus
	 * exam_speed, whose value is split across four fields and has its own checkbox and deduction
	 * field.
	 */
	public void gearsOther(){
		//3.其他异常项扣分******************************************************************************************************	
		edt_other_1  = (EditText) findViewById(R.id.edt_other_1);
		edt_other_21  = (EditText) findViewById(R.id.edt_other_21);
		edt_other_22  = (EditText) findViewById(R.id.edt_other_22);
		edt_other_23  = (EditText) findViewById(R.id.edt_other_23);
		edt_other_24  = (EditText) findViewById(R.id.edt_other_24);
		
		edt_other_3  = (EditText) findViewById(R.id.edt_other_3);
		edt_other_4  = (EditText) findViewById(R.id.edt_other_4);
		edt_other_22  = (EditText) findViewById(R.id.edt_other_22);
		edt_other_5  = (EditText) findViewById(R.id.edt_other_5);
		edt_other_6  = (EditText) findViewById(R.id.edt_other_6);
		edt_other_7  = (EditText) findViewById(R.id.edt_other_7);
		edt_other_8  = (EditText) findViewById(R.id.edt_other_8);
		edt_other_9  = (EditText) findViewById(R.id.edt_other_9);
		edt_other_10  = (EditText) findViewById(R.id.edt_other_10);
		edt_other_11  = (EditText) findViewById(R.id.edt_other_11);
		edt_other_12  = (EditText) findViewById(R.id.edt_other_12);
		edt_koufen_1  = (EditText) findViewById(R.id.edt_koufen_1);		//其他异常扣分框
		edt_koufen_2  = (EditText) findViewById(R.id.edt_koufen_2);
		edt_koufen_3  = (EditText) findViewById(R.id.edt_koufen_3);
		edt_koufen_4  = (EditText) findViewById(R.id.edt_koufen_4);
		edt_koufen_5  = (EditText) findViewById(R.id.edt_koufen_5);
		edt_koufen_6  = (EditText) findViewById(R.id.edt_koufen_6);
		edt_koufen_7  = (EditText) findViewById(R.id.edt_koufen_7);
		edt_koufen_8  = (EditText) findViewById(R.id.edt_koufen_8);
		edt_koufen_9  = (EditText) findViewById(R.id.edt_koufen_9);
		edt_koufen_10  = (EditText) findViewById(R.id.edt_koufen_10);
		edt_koufen_11  = (EditText) findViewById(R.id.edt_koufen_11);
		edt_koufen_12  = (EditText) findViewById(R.id.edt_koufen_12);
		other_check_1  = (CheckBox) findViewById(R.id.other_check_1);//其他异常复选框
		other_check_2  = (CheckBox) findViewById(R.id.other_check_2);		
		other_check_3  = (CheckBox) findViewById(R.id.other_check_3);
		other_check_4  = (CheckBox) findViewById(R.id.other_check_4);
		other_check_5  = (CheckBox) findViewById(R.id.other_check_5);
		other_check_6  = (CheckBox) findViewById(R.id.other_check_6);
		other_check_7  = (CheckBox) findViewById(R.id.other_check_7);
		other_check_8  = (CheckBox) findViewById(R.id.other_check_8);
		other_check_9  = (CheckBox) findViewById(R.id.other_check_9);
		other_check_10  = (CheckBox) findViewById(R.id.other_check_10);
		other_check_11  = (CheckBox) findViewById(R.id.other_check_11);
		other_check_12  = (CheckBox) findViewById(R.id.other_check_12);
		
		// otherKey[i] pairs with index i of edt_otherArr3, edt_otherKoufenArr3 and
		// check_otherArr3. For example, otherKey[1] "top_speed" uses edt_other_3, edt_koufen_3 and
		// other_check_3, because the number-2 widgets are skipped.
		final String[] otherKey = {"neutral_gear_time","top_speed","distance_1",
								   "distance_2","average_speed","rev_max","car_misfire","car_meter_stoped","road_meter_changed",
								   "jumpGear","starting_shake"};
		edt_otherArr3 = new EditText[]{edt_other_1,edt_other_3,edt_other_4,edt_other_5,edt_other_6,
				  edt_other_7,edt_other_8,edt_other_9,edt_other_10,edt_other_11,edt_other_12
				 };
		edt_otherKoufenArr3 = new EditText[]{edt_koufen_1,edt_koufen_3,edt_koufen_4,edt_koufen_5,edt_koufen_6,
				  edt_koufen_7,edt_koufen_8,edt_koufen_9,edt_koufen_10,edt_koufen_11,edt_koufen_12
				};
		check_otherArr3  = new CheckBox[]{other_check_1,other_check_3,other_check_4,other_check_5,
				other_check_6,other_check_7,other_check_8,other_check_9,other_check_10,
				other_check_11,other_check_12};
		
		// Text is filled only for present keys with a non-null value, while the focus listener is
		// attached for each index.
		for (int i =0; i<edt_otherArr3.length;i++) {
			if(allJudgs.get(otherKey[i]) != null){
				   String value = allJudgs.get(otherKey[i]).getValue();
				   if(value != null){
					   edt_otherArr3[i].setText(value);
				   }
			   }
			final int position = i;
			edt_otherArr3[position].setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
							// Any non-empty text is saved on focus loss, with no numeric or change
							// check.
							String value = edt_otherArr3[position].getText().toString();
							if(!StringUtil.isEmpty(value)){
								allJudgs.get(otherKey[position]).setValue(value);
								updateValue(otherKey[position]);
							}else{
								UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
							}
					}
					endposition = allJudgs.get(otherKey[position]).getPgroup() + "#" + position + "#" + otherKey[position];
				}
			});
		}
		
		// Deduction text, initial status and the checkbox listener are set up only for keys
		// present in the map.
		for (int i =0; i<edt_otherKoufenArr3.length;i++) {
			if(allJudgs.get(otherKey[i]) != null){
				edt_otherKoufenArr3[i].setText(getkoufencontent(allJudgs.get(otherKey[i]).getKoufenId()));
				final int position = i;
				edt_otherKoufenArr3[position].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						koufen(v,otherKey[position]);
					}
				});
				
				if(allJudgs.get(otherKey[i]).getStatus().equals(STUTES_Y)){
					check_otherArr3[i].setChecked(true);
				}
				check_otherArr3[i].setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(!buttonView.isPressed()) //由事件触发产生，
							return ;
						
						String check = null;
						if(isChecked){
							check = STUTES_Y;
						}else
							check = STUTES_N;
						
						if(!check.equals(allJudgs.get(otherKey[position]).getStatus())){
							allJudgs.get(otherKey[position]).setStatus(check);
							updateValue(otherKey[position]);
						}
					}
				});
			}
		}
		
		// exam_speed is stored as '#'-separated parts. Four or more parts fill the four fields in
		// order, ignoring extras. Three parts fill the first three and set the fourth to "0". Two
		// parts go to fields 22 and 23 with 21 and 24 set to "0", so "20#30" shows 0, 20, 30, 0.
		// One part leaves all four untouched.
		String value = allJudgs.get("exam_speed").getValue();
		if(value != null){
		    String[] splitValues = value.split("#");
		    if(splitValues.length > 3){
		    	edt_other_21.setText(splitValues[0]);
		        edt_other_22.setText(splitValues[1]);
		        edt_other_23.setText(splitValues[2]);
		        edt_other_24.setText(splitValues[3]);
		    }else if(splitValues.length == 3)
		    {
		    	edt_other_21.setText(splitValues[0]);
		        edt_other_22.setText(splitValues[1]);
		        edt_other_23.setText(splitValues[2]);
		        edt_other_24.setText("0");
		    }
		    else if(splitValues.length == 2)
		    {
		    	edt_other_21.setText("0");
			    edt_other_22.setText(splitValues[0]);
			    edt_other_23.setText(splitValues[1]);
			    edt_other_24.setText("0");
		    }
		}
		
		// All four exam_speed fields share this logic: leaving any of them saves only when all
		// four are non-empty, rewritten as four parts. A stored "20#30" thus becomes "0#20#30#0"
		// after the first edit.
		edt_other_21.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点
				if(!hasFocus){
				   String edt_other_2_val = edt_other_21.getText().toString();
				   String edt_other_22_val = edt_other_22.getText().toString();
				   String edt_other_23_val = edt_other_23.getText().toString();
				   String edt_other_24_val = edt_other_24.getText().toString();
				   if(!StringUtil.isEmpty(edt_other_2_val) && !StringUtil.isEmpty(edt_other_22_val)
						   && !StringUtil.isEmpty(edt_other_23_val) && !StringUtil.isEmpty(edt_other_24_val))
				   {
					String value = edt_other_2_val + "#" + edt_other_22_val + "#" + edt_other_23_val + "#" +edt_other_24_val;
					allJudgs.get("exam_speed").setValue(value);
					updateValue("exam_speed");
				   }else{
					 UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！"); 
				   }
				}
				endposition = allJudgs.get("exam_speed").getPgroup() + "#0#" + "exam_speed";
			}
		  });
		  
		  edt_other_22.setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 失去焦点
					if(!hasFocus){
					   String edt_other_2_val = edt_other_21.getText().toString();
					   String edt_other_22_val = edt_other_22.getText().toString();
					   String edt_other_23_val = edt_other_23.getText().toString();
					   String edt_other_24_val = edt_other_24.getText().toString();
					   if(!StringUtil.isEmpty(edt_other_2_val) && !StringUtil.isEmpty(edt_other_22_val)
							   && !StringUtil.isEmpty(edt_other_23_val) && !StringUtil.isEmpty(edt_other_24_val))
					   {
						String value = edt_other_2_val + "#" + edt_other_22_val + "#" + edt_other_23_val + "#" +edt_other_24_val;
						allJudgs.get("exam_speed").setValue(value);
						updateValue("exam_speed");
					   }else{
						 UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！"); 
					   }
					}
					endposition = allJudgs.get("exam_speed").getPgroup() + "#0#" + "exam_speed";
				}
			  });
		  
		  edt_other_23.setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 失去焦点
					if(!hasFocus){
					   String edt_other_2_val = edt_other_21.getText().toString();
					   String edt_other_22_val = edt_other_22.getText().toString();
					   String edt_other_23_val = edt_other_23.getText().toString();
					   String edt_other_24_val = edt_other_24.getText().toString();
					   if(!StringUtil.isEmpty(edt_other_2_val) && !StringUtil.isEmpty(edt_other_22_val)
							   && !StringUtil.isEmpty(edt_other_23_val) && !StringUtil.isEmpty(edt_other_24_val))
					   {
						String value = edt_other_2_val + "#" + edt_other_22_val + "#" + edt_other_23_val + "#" +edt_other_24_val;
						allJudgs.get("exam_speed").setValue(value);
						updateValue("exam_speed");
					   }else{
						 UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！"); 
					   }
					}
					endposition = allJudgs.get("exam_speed").getPgroup() + "#0#" + "exam_speed";
				}
			  });
		  
		  edt_other_24.setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 失去焦点
					if(!hasFocus){
					   String edt_other_2_val = edt_other_21.getText().toString();
					   String edt_other_22_val = edt_other_22.getText().toString();
					   String edt_other_23_val = edt_other_23.getText().toString();
					   String edt_other_24_val = edt_other_24.getText().toString();
					   if(!StringUtil.isEmpty(edt_other_2_val) && !StringUtil.isEmpty(edt_other_22_val)
							   && !StringUtil.isEmpty(edt_other_23_val) && !StringUtil.isEmpty(edt_other_24_val))
					   {
						String value = edt_other_2_val + "#" + edt_other_22_val + "#" + edt_other_23_val + "#" +edt_other_24_val;
						allJudgs.get("exam_speed").setValue(value);
						updateValue("exam_speed");
					   }else{
						 UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！"); 
					   }
					}
					endposition = allJudgs.get("exam_speed").getPgroup() + "#0#" + "exam_speed";
				}
			  });
		  // other_check_2 is the status box for exam_speed and is set up apart from
		  // check_otherArr3.
		  if(allJudgs.get("exam_speed").getStatus().equals(STUTES_Y)){
			    other_check_2.setChecked(true);
		   }
		  other_check_2.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(!buttonView.isPressed()) //由事件触发产生，
						return ;
					
					String check = null;
					if(isChecked){
						check = STUTES_Y;
					}else
						check = STUTES_N;
					if(!check.equals(allJudgs.get("exam_speed").getStatus())){
						allJudgs.get("exam_speed").setStatus(check);
						updateValue("exam_speed");
					}
				}
			});
		  
		  // edt_koufen_2 shows and changes the deduction item for exam_speed.
		  edt_koufen_2.setText(getkoufencontent(allJudgs.get("exam_speed").getKoufenId()));
		  edt_koufen_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				koufen(v,"exam_speed");
			}
		});
	}
	
	/**
	 * Straight-driving section: a single numeric speed item, kept in one-element arrays so it
	 * follows the same index pattern as the other sections and save.
	 */
	public void gearsStraight(){
		//直线行驶评判项扣分
		edt_speed_straight = (EditText) findViewById(R.id.edt_speed_straight);
		edt_koufen_straight1 = (EditText) findViewById(R.id.edt_koufen_straight1);
		speed_straight_check = (CheckBox) findViewById(R.id.speed_straight_check);	
		final String[] straightKey = {"straight_speed"};
		edt_straightArr4 = new EditText[]{edt_speed_straight};
		edt_straightKoufenArr4 = new EditText[]{edt_koufen_straight1};
		check_straightArr4  = new CheckBox[]{speed_straight_check};
		for (int i =0; i<edt_straightArr4.length;i++) {
			if(allJudgs.get(straightKey[i]) != null){
				edt_straightArr4[i].setText(allJudgs.get(straightKey[i]).getValue());
				final int position = i;
				edt_straightArr4[i].setOnFocusChangeListener(new OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// 失去焦点
						if(!hasFocus){
							// Reads edt_speed_straight directly, which is edt_straightArr4[0], the
							// only entry. As in the speed section, only a changed numeric value is
							// saved.
							if(!StringUtil.isEmpty(edt_speed_straight.getText().toString())){
									String value = edt_speed_straight.getText().toString();
									if(StringUtil.isNumeric(value) && !value.equals(allJudgs.get(straightKey[position]).getValue())){
										allJudgs.get(straightKey[position]).setValue(value);
										updateValue(straightKey[position]);
									}
							}else{
								UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
							}
						}
						endposition = allJudgs.get(straightKey[position]).getPgroup() + "#" + position + "#" + straightKey[position];
					}
				});
			}
		}
		
		for (int i =0; i<edt_straightKoufenArr4.length;i++) {
			if(allJudgs.get(straightKey[i]) != null){
				final int position = i;
				edt_straightKoufenArr4[i].setText(getkoufencontent(allJudgs.get(straightKey[i]).getKoufenId()));
				edt_straightKoufenArr4[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						koufen(v,straightKey[position]);
					}
				});
				if(allJudgs.get(straightKey[i]).getStatus().equals(STUTES_Y)){
					check_straightArr4[i].setChecked(true);
				}
				check_straightArr4[i].setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(!buttonView.isPressed()) //由事件触发产生，
							return ;
						
						String check = null;
						if(isChecked){
							check = STUTES_Y;
						}else
							check = STUTES_N;
						if(!check.equals(allJudgs.get(straightKey[position]).getStatus())){
							allJudgs.get(straightKey[position]).setStatus(check);
							updateValue(straightKey[position]);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Persists one setting by copying the map entry for the given key into a new GlobalBean tagged
	 * with user_id and passing it to globalDao.update. The parameter is the setting key, not a
	 * value, and the entry must exist in allJudgs.
	 */
	public void updateValue(String value){
		//*******************************将修改的评判数据保存到数据库*************************************
		GlobalBean jubg = allJudgs.get(value);
		GlobalBean globalBean = new GlobalBean();
		globalBean.setName(jubg.getName());
		globalBean.setSign(jubg.getSign());
		globalBean.setStatus(jubg.getStatus());
		globalBean.setValue(jubg.getValue());
		globalBean.setPgroup(jubg.getPgroup());
		globalBean.setKoufenId(jubg.getKoufenId());
		globalBean.setUid(user_id);
		// After a successful update the map is reloaded from the database, replacing every bean.
		// When update returns false, the in-memory edit stays in the old map without being stored.
		if(globalDao.update(globalBean)){
			allJudgs = globalDao.getGlobalMap(user_id);
		}
	}
	/**
	 * Opens the deduction picker anchored at the given field. On selection, the item id is stored
	 * on the key's bean, its text is written into the tapped view (which must be an EditText), and
	 * the bean is persisted.
	 */
	public void koufen(final View view, final String key){
	 	DeductPopupWindow ductuctionPopWindow = new DeductPopupWindow(appContext,view,user_id);
	 	ductuctionPopWindow.setOnStatusChangeListener(new DeductPopupWindow.onStatusChangeListener() {
				@Override
				public void onSelected(KoufenItemBean kouFenItem,View inputView) { 
				// The bean is fetched when the selection arrives, so it comes from the map as it
				// stands then, even if an earlier update reloaded it.
				allJudgs.get(key).setKoufenId(kouFenItem.getId());
				((EditText) view).setText(kouFenItem.getContent());
				updateValue(key);
				UIHelper.ToastMessage(GlobalJudgActivity.this, "扣分项选择成功!");
			}
		});
	       //设置以参考某个View的顶端居中显示
	  ductuctionPopWindow.showViewTopCenter(GlobalJudgActivity.this);
	}
	/**
	 * Header save: commits the field named by endposition in case it still holds focus and its
	 * focus-loss listener has not run, then shows a success toast. Other fields are committed by
	 * their own focus-loss listeners.
	 */
	public void save(){
		String value;
        // "2#6#completion_time" gives group 2, position 6 and key completion_time, so
        // edt_jubgArr2[6], the completion-time field, is read. An empty endposition leaves group
        // at -1 and falls through to default.
        String[] endStr = endposition.split("#");
        int group = -1,position = -1;
        String key = "";
        if(endposition != null && !endposition.trim().equals("")){
        	group = Integer.parseInt(endStr[0]);
            position = Integer.parseInt(endStr[1]);
            key = endStr[2];
        }
		// The group comes from the bean's pgroup and selects the array that position indexes: 1
		// speed, 2 gears, 3 other items, 4 straight driving. Each section's beans are therefore
		// expected to carry that pgroup.
		switch (group) {
			case 1:
				value = edt_speedArr1[position].getText().toString();
				if(!StringUtil.isEmpty(value)){
					if(StringUtil.isNumeric(value) && !value.equals(allJudgs.get(key).getValue())){
						allJudgs.get(key).setValue(value);
						updateValue(key);
					}
				}else{
					UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
				}
				break;
			case 2:
				// The hint pair and exam_speed are recorded with index 0, so they are recognized
				// by key before position is used.
				if(key.equals("completed_after_hint")){		
					String edt_hint1_val = edt_hint1.getText().toString();
					String edt_hint2_val = edt_hint2.getText().toString();
					if(!StringUtil.isEmpty(edt_hint1_val) && !StringUtil.isEmpty(edt_hint2_val))
					{
						value = edt_hint1_val + "#" + edt_hint2_val;
						allJudgs.get("completed_after_hint").setValue(value);
						updateValue("completed_after_hint");
					}else{
						UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！"); 
					}
				}else
				{
					// Saves only when the non-empty text differs from the stored value.
					value = edt_jubgArr2[position].getText().toString();
					if(!StringUtil.isEmpty(value)){
						if(!value.equals(allJudgs.get(key).getValue())){
							allJudgs.get(key).setValue(value);
							updateValue(key);
						}
					}else{
						UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
					}
				}
				break;
			case 3:
				if(key.equals("exam_speed")){
					String edt_other_2_val = edt_other_21.getText().toString();
					String edt_other_22_val = edt_other_22.getText().toString();
					String edt_other_23_val = edt_other_23.getText().toString();
					String edt_other_24_val = edt_other_24.getText().toString();
					if(!StringUtil.isEmpty(edt_other_2_val) && !StringUtil.isEmpty(edt_other_22_val)
							   && !StringUtil.isEmpty(edt_other_23_val) && !StringUtil.isEmpty(edt_other_24_val))
					{
							value = edt_other_2_val + "#" + edt_other_22_val + "#" + edt_other_23_val + "#" +edt_other_24_val;
							allJudgs.get("exam_speed").setValue(value);
							updateValue("exam_speed");
					}else{
						 UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
					}
				}else{
					// Saves only when the non-empty text differs from the stored value, matching
					// the other-items focus listener apart from the change check.
					value = edt_otherArr3[position].getText().toString();
					if(!StringUtil.isEmpty(value)){
						if(!value.equals(allJudgs.get(key).getValue())){
							allJudgs.get(key).setValue(value);
							updateValue(key);
						}
					}else{
						UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
					}
				}
				break;
			case 4:
				// Same numeric and change checks as the straight-driving focus listener.
				value = edt_straightArr4[position].getText().toString();
				if(!StringUtil.isEmpty(value)){
					if(StringUtil.isNumeric(value) && !value.equals(allJudgs.get(key).getValue())){
						allJudgs.get(key).setValue(value);
						updateValue(key);
					}
				}
				else{
					UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空！");
				}
				break;
			default:
				break;
		}
		// Shown after the switch in each case, including when endposition was empty.
		Toast.makeText(GlobalJudgActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Returns the display text of a deduction item: "" when the id is null or SubDao finds no item
	 * for this user.
	 */
	public String getkoufencontent(String id){
		if(id == null){
			return "";
		}
	    KoufenItemBean koufenItemBean = subDao.findById(id,user_id);
	    String content = "";
		if(koufenItemBean != null){
			content = koufenItemBean.getContent();
		}
		return content;
	}
	
	/**
	 * Checks the nine speed fields in gearsStr order after trimming, so "  " counts as empty. It
	 * warns and stops at the first empty field.
	 */
	public boolean getcheckNonEmpty(){
		for (int i=0; i<edt_speedArr1.length; i++) {
			String value = edt_speedArr1[i].getText().toString().trim();
			if(value == null || value.equals("")){
			   UIHelper.ToastMessage(GlobalJudgActivity.this,"选择项中不能为空，请输入数值！");
			   return false;
			}
		}
		return true;
	}
	/**
	 * Validates a gear sequence written as digits: neighbouring digits must differ by exactly 1,
	 * each digit must be 1 to 5, and with type 2 the first digit must equal gears. With gears "1"
	 * and type 2, "123" returns true, "135" fails the step check without a toast, and "56" fails
	 * the range check with one. An empty string warns and fails; a single digit passes without
	 * checks.
	 */
	public boolean number(String value,String gears,int type){
		if (value.equals("")) {
			UIHelper.ToastMessage(GlobalJudgActivity.this,"该选项不能为空!");
			return false;
		}
		if (value.length() > 1) {
			if(type == 2 && !gears.equals(String.valueOf(value.charAt(0)))){
				UIHelper.ToastMessage(GlobalJudgActivity.this,"格式不正确!");
				return false;
			}
			for (int i=0; i<value.length()-1; i++) {
				// Each character is parsed as one decimal digit, so the value must contain digits
				// only.
				int a = Integer.parseInt(String.valueOf(value.charAt(i+1)));
				int b = Integer.parseInt(String.valueOf(value.charAt(i)));
				if(Math.abs(a-b) != 1){
					return false;
				}
				if((a > 5 || b > 5 )|| (a <= 0 || b <= 0)){
					UIHelper.ToastMessage(GlobalJudgActivity.this,"格式不正确!");
					return false;
				}
			}
		}
		return true;
	}
}
