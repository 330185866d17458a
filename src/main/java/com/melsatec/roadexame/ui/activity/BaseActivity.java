/*
 * Gives the app's activities their shared setup and helpers: it caches the application object on
 * create, and keeps one loading dialog per activity that is created on first use and reused. It
 * also wraps toasts and plain activity starts, and tells whether the installed version has run
 * before by comparing a stored version name with the package's.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {
	protected Kemu3AppContext appContext;
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the manifest's application class is Kemu3AppContext; any other class
		// throws ClassCastException here.
		appContext = (Kemu3AppContext) getApplication();
	}

	protected void showLoadingDialog(String msg) {
		// Created once and reused, so later calls only change the title and show the same dialog
		// again.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle(msg);
		// An exception from show is printed and swallowed, so callers carry on without a dialog.
		try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dismissLoadingDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 当前版本是否首次运行(引导页结束时HelpActivity记下cur_version)
	 */
	protected boolean isFirstRun() {
		// The empty default means true until "cur_version" is stored; if the package lookup fails,
		// versionName is null, equals returns false and the result is also true.
		return !getSharedPreferences("is_first", 0).getString("cur_version", "").equals(getAppVersionName(this).versionName);
	}

	/**
	 * Returns the same PackageInfo as getAppVersionName; callers read versionCode from it.
	 */
	protected PackageInfo getAppVersionCode(Context context) {
		return getPackageInfo(context);
	}

	protected PackageInfo getAppVersionName(Context context) {
		return getPackageInfo(context);
	}

	private PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// On a failed lookup it returns an empty PackageInfo whose fields are unset, not null.
			return new PackageInfo();
		}
	}

	/**
	 * Empty by default.
	 */
	public void onEvent(String s) {
	}
}
