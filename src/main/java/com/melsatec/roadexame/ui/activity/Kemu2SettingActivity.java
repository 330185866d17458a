/*
 * Settings screen for the second exam subject. It shows the stored pass mark and opens the
 * deduction list and the voice command list with type KEMU_2. Tapping the pass-mark row opens an
 * input dialog that checks the entry is a whole number from 1 to 100, saves it under "km2hgfs" and
 * refreshes the label.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.view.InputDialog;

public class Kemu2SettingActivity extends BaseActivity {

	private LinearLayout	speak_koufen_voice ;
	private LinearLayout 	l_km2_koufen		;
	private LinearLayout 	l_km2_cmd			;
	private LinearLayout	l_km2_hgfs      ;
	private TextView       standard_score_text;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_kemu2);

		LinearLayout setting_head_left_btn = (LinearLayout)findViewById(R.id.setting_head_left_btn);
		setting_head_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Kemu2SettingActivity.this.finish();
			}
		});

		initView();
		initAction();
	}
	private void initView() {
		l_km2_koufen		=	(LinearLayout) findViewById(R.id.l_km2_koufen) ;
		l_km2_cmd			=	(LinearLayout) findViewById(R.id.l_km2_cmd);
		l_km2_hgfs		=	(LinearLayout) findViewById(R.id.l_km2_hgfs);
		standard_score_text=(TextView) findViewById(R.id.standard_score_text);
		// Falls back to 80 when no pass mark is stored, and shows the value with a 分 suffix.
		standard_score_text.setText(ConfigDao.get("km2hgfs","80")+"分");
	}

	private void initAction() {
		l_km2_koufen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent= new Intent(getApplication(), ActivityDeductionList.class);
				intent.putExtra("type",Constants.KEMU_2);
				ConfigDao.get();
				// The user id comes from config key USER_ID with a default of "0"; parseInt throws
				// if the stored value is not an integer.
				intent.putExtra("user_id",Integer.parseInt(ConfigDao.get("USER_ID","0")));
				startActivity(intent);
			}
		});
		l_km2_cmd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplication(), Kemu3CommandSettingActivity.class);
				intent.putExtra("type",Constants.KEMU_2);
				Kemu2SettingActivity.this.startActivity(intent);
			}
		});
		l_km2_hgfs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputDialog dialog = new InputDialog(Kemu2SettingActivity.this);
				dialog.setTitle("设置合格分数");
				dialog.setHelpInfo("请输入您考试所在地科目二的合格分数线.");
				// Strips the 分 suffix so the dialog starts with the bare number, e.g. "80分"
				// becomes "80".
				dialog.setDefaultValue(standard_score_text.getText().toString().replace("分",""));
				dialog.setOnSubmitListener(new InputDialog.onSubmitListener() {//校验并保存输入的合格分数
					@Override
					public void onSubmit(String val) {
						// Empty input closes silently and saves nothing.
						if (StringUtil.isEmpty(val)){
							return;
						}
						String jgfsString = String.valueOf(val);
						// Non-numeric text is rejected with a toast before parseInt can throw on
						// it.
						if (!StringUtil.isInt(jgfsString)) {
							showShortToast("请输入数字");
							return ;
						}
						Integer integer = Integer.parseInt(jgfsString);
						// Only values from 1 to 100 inclusive pass this check.
						if (integer < 1||integer > 100) {
							showShortToast("请输入1-100内的数字");
							return;
						}
						// The success toast appears only when saveConfig returns a positive count.
						if (ConfigDao.get(appContext).saveConfig("km2hgfs",val)>0){
							showShortToast("设置成功");
						}
						standard_score_text.setText(val+"分");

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
	}

}
