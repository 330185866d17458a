/*
 * Shows the entry menu for the eight automatic-judgment categories of one user. The user id comes
 * from the intent or, failing that, from the USER_ID value stored in ConfigDao. One shared click
 * listener maps each row's view id to a target screen: the global row opens GlobalJudgActivity,
 * and each other row opens AutoJudgListActivity with a judgment type constant, a reason text and
 * the user id. The reason text is passed on to the detail screen as it is.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;

public class AutojudgeActivity extends BaseActivity {
	private int user_id;
	// 自动评判页面八个LinearLayout
	private LinearLayout ll_auto_speed, ll_max_speed, ll_sub_speed, ll_min_speed, ll_min_rpm, ll_max_rpm, ll_oratation,
			ll_change_oratation;// ll_auto_speed:全局最大，最小速度等;ll_max_speed：最大速度;ll_min_speed
								// 最小速度;ll_sub_speed减速;ll_min_rpm:发动机熄火;ll_max_rpm：发动机转速过高;ll_oratation
								// 方向偏移;ll_change_oratation:变更车道/掉头
	Intent intent;// 意图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_judg);

		findViewById(R.id.setting_head_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent data = getIntent();
		ConfigDao del = ConfigDao.get();
		// The stored default is read and parsed even when the intent carries "user_id"; a
		// non-numeric stored value makes Integer.parseInt throw and stops onCreate.
		user_id = data.getIntExtra("user_id", Integer.parseInt(del.get("USER_ID", "0"))) ;
		// initView has to run before initAction, because initAction sets listeners on the fields
		// that initView fills; the other order would throw a NullPointerException.
		initView();
		initAction();
	}

	private void initView() {
		ll_auto_speed = (LinearLayout) findViewById(R.id.ll_auto_speed);
		ll_max_speed = (LinearLayout) findViewById(R.id.ll_max_speed);
		ll_min_speed = (LinearLayout) findViewById(R.id.ll_min_speed);
		ll_sub_speed = (LinearLayout) findViewById(R.id.ll_sub_speed);
		ll_max_rpm = (LinearLayout) findViewById(R.id.ll_max_rpm);
		ll_oratation = (LinearLayout) findViewById(R.id.ll_oratation);
		ll_min_rpm = (LinearLayout) findViewById(R.id.ll_min_rpm);
		ll_change_oratation = (LinearLayout) findViewById(R.id.ll_change_oratation);
	}

	private void initAction() {

		ll_auto_speed.setOnClickListener(listener);
		ll_max_speed.setOnClickListener(listener);
		ll_min_speed.setOnClickListener(listener);
		ll_sub_speed.setOnClickListener(listener);
		ll_oratation.setOnClickListener(listener);
		ll_max_rpm.setOnClickListener(listener);
		ll_min_rpm.setOnClickListener(listener);
		ll_change_oratation.setOnClickListener(listener);
	}

	// 八个LinearLayout的监听
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener field is set when the object is built, before onCreate, so it is
			// non-null when initAction assigns it; a view id with no case does nothing.
			switch (v.getId()) {
				case R.id.ll_auto_speed:
					// The global screen gets only the user id, with no type or reason extra.
					intent = new Intent(AutojudgeActivity.this, GlobalJudgActivity.class);
					intent.putExtra("user_id", user_id);
					startActivity(intent);
					break;

				case R.id.ll_min_speed:
					// Each list case differs only in the type constant and the reason text;
					// AutoJudgListActivity uses the type to pick its title and to query rules.
					intent = new Intent(AutojudgeActivity.this, AutoJudgListActivity.class);
					intent.putExtra("type", Constants.DEDU_MIN_SPPED);
					intent.putExtra("reason", "最低速度小于");
					intent.putExtra("user_id", user_id);
					startActivity(intent);
					break;

				case R.id.ll_max_speed:
					intent = new Intent(AutojudgeActivity.this, AutoJudgListActivity.class);
					intent.putExtra("type", Constants.DEDU_MAX_SPPED);
					intent.putExtra("reason", "最大速度大于");
					intent.putExtra("user_id", user_id);
					startActivity(intent);
					break;

				case R.id.ll_sub_speed:
					intent = new Intent(AutojudgeActivity.this, AutoJudgListActivity.class);
					intent.putExtra("type", Constants.DEDU_SUB_SPPED);
					intent.putExtra("reason", "减速");
					intent.putExtra("user_id", user_id);
					startActivity(intent);
					break;

				case R.id.ll_max_rpm:
					intent = new Intent(AutojudgeActivity.this, AutoJudgListActivity.class);
					intent.putExtra("type", Constants.DEDU_MAX_RPM);
					intent.putExtra("reason", "发动机转速高于");
					intent.putExtra("user_id", user_id);
					startActivity(intent);
					break;

				case R.id.ll_min_rpm:
					intent = new Intent(AutojudgeActivity.this, AutoJudgListActivity.class);
					intent.putExtra("type", Constants.DEDU_MIN_RPM);
					intent.putExtra("reason", "发动机转速低于");
					intent.putExtra("user_id", user_id);
					startActivity(intent);
					break;

				case R.id.ll_oratation:
					intent = new Intent(AutojudgeActivity.this, AutoJudgListActivity.class);
					intent.putExtra("type", Constants.KEEP_ORATATION);
					intent.putExtra("reason", "方向偏移大于");
					intent.putExtra("user_id", user_id);
					startActivity(intent);
					break;

				case R.id.ll_change_oratation:
					intent = new Intent(AutojudgeActivity.this, AutoJudgListActivity.class);
					intent.putExtra("type", Constants.CHANGCE_ORATATION);
					intent.putExtra("reason", "方向偏移小于");
					intent.putExtra("user_id", user_id);
					startActivity(intent);
					break;
			}
		}
	};
}
