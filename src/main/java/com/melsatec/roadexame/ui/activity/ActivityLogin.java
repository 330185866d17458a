/*
 * Hosts FragmentLogin and reports back to the calling screen with LOGIN_RESULT_CODE. onCreate adds
 * the fragment to the login container and registers this activity as its listener. A success
 * callback closes the screen, while a failure only toasts the message. onResume closes it at once
 * when appContext already holds a logged-in user.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.ui.fragment.FragmentLogin;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

public class ActivityLogin extends BaseActivity implements FragmentLogin.LoginFragmentListener {
	/**
	 * Set on success, on failure and when a user is already logged in, so the code alone does not
	 * tell the caller whether login succeeded.
	 */
	public static final int LOGIN_RESULT_CODE = 10010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		FragmentLogin fragment = new FragmentLogin();
		// The listener is registered before commit so the fragment's callbacks reach this
		// activity.
		fragment.setLoginFragmentListener(this);
		fragmentTransaction.add(R.id.login, fragment);
		fragmentTransaction.commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		Trace.e("LoginFragment onResume");
		if (appContext.getLoginUser() != null) {
			setResult(LOGIN_RESULT_CODE);
			finish();
		}
	}

	@Override
	public void onLoginSuccess(UserInfo userinfo) {
		setResult(LOGIN_RESULT_CODE);
		finish();
	}

	@Override
	public void onLoginFailed(String errorMessage) {
		// The result is set, but the screen stays open so the user can try again.
		setResult(LOGIN_RESULT_CODE);
		UIHelper.ToastMessage(appContext, errorMessage);
	}
}
