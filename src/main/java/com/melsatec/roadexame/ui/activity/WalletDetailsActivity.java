/*
 * Shows the logged-in user's withdrawable balance and total income in yuan, read once when the
 * screen is created.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatec.roadexame.R;

/** Wallet details of the logged-in coach: balance, total earned, and the withdrawal rule. */
public class WalletDetailsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_details);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no logged-in user both text views keep their layout text. Values are not refreshed
		// while the screen stays open.
		if (appContext.getLoginUser() != null) {
			((TextView) findViewById(R.id.tv_balance)).setText("可提现余额：" + appContext.getLoginUser().getBalance() + "元");
			((TextView) findViewById(R.id.tv_total_balance)).setText("累计收入：" + appContext.getLoginUser().getTotal_balance() + "元");
		}
	}
}
