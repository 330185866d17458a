package com.melsatec.roadexame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatec.roadexame.Kemu3AppContext;

/**
 * Receives WeChat's reply to the sign-in request. A successful reply to a sign-in started by
 * FragmentLogin (isWXLogin) is broadcast as WX_LOGIN_ACTION with the auth code in "wxcode".
 */
public class WXEntryActivity extends Activity {
	public static final String WX_LOGIN_ACTION = "com.melsatec.roadexame.WX_LOGIN_ACTION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handle(intent);
	}

	private void handle(Intent reply) {
		Kemu3AppContext app = (Kemu3AppContext) getApplication();
		String code = reply.getStringExtra("_wxapi_sendauth_resp_code");
		boolean login = app.isWXLogin;
		app.isWXLogin = false;
		// errcode 0 is WeChat's ERR_OK; anything else is a cancel or a refusal.
		if (login && reply.getIntExtra("_wxapi_baseresp_errcode", -1) == 0 && code != null) {
			Intent result = new Intent(WX_LOGIN_ACTION);
			result.setPackage(getPackageName());
			result.putExtra("wxcode", code);
			sendBroadcast(result);
		}
		finish();
	}
}
