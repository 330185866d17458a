/*
 * Shows the outcome of the coach's real-name check from the intent's "status" extra. "Y" shows
 * success, "N" shows pending, and "X" shows failure with a resubmit button and, when given, the
 * reason. Any other value changes nothing in the layout. Resubmit opens CoachAuthEditActivity and
 * closes this screen.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.util.StringUtil;

public class CoachAuthStatusActivity extends BaseActivity {
	private LinearLayout ll_resubmit;
	private TextView tv_auth_tips;
	private TextView tv_auth_reason;
	private ImageView img_auth_status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_auth_status);
		tv_auth_tips = (TextView) findViewById(R.id.tv_auth_tips);
		tv_auth_reason = (TextView) findViewById(R.id.tv_auth_reason);
		img_auth_status = (ImageView) findViewById(R.id.img_auth_status);
		
		ll_resubmit = (LinearLayout) findViewById(R.id.ll_resubmit);
		// Either extra may be missing; reason is only read in the "X" branch.
		String status = getIntent().getStringExtra("status");
		String reason = getIntent().getStringExtra("reason");
		// Calling equals on the literal keeps a null status from throwing; it just matches no
		// branch.
		if("Y".equals(status)){
			tv_auth_tips.setText("恭喜实名认证通过");
			img_auth_status.setImageResource(R.drawable.coach_auth_status_success);
		}else if("N".equals(status)){
			tv_auth_tips.setText("您已经成功提交实名信息，请等待审核通过");
			img_auth_status.setImageResource(R.drawable.coach_auth_status_ing);
		}else if("X".equals(status)){
			tv_auth_tips.setText("很遗憾，您的认证没有通过");
			img_auth_status.setImageResource(R.drawable.coach_auth_status_fail);
			// Only the rejected branch here makes the resubmit row visible.
			ll_resubmit.setVisibility(View.VISIBLE);
			// A null or empty reason leaves the reason view as the layout defines it.
			if(!StringUtil.isEmpty(reason)){
				tv_auth_reason.setVisibility(View.VISIBLE);
				tv_auth_reason.setText("原因："+reason);
			}
		}
		LinearLayout headBack = (LinearLayout) findViewById(R.id.head_back);
		headBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_resubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CoachAuthStatusActivity.this, CoachAuthEditActivity.class);
				startActivityForResult(intent, 1);
				// Finishing right away lets the edit screen take this one's place in the back
				// stack.
				finish();
			}
		});
	}
}
