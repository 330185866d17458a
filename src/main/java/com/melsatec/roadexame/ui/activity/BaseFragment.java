/*
 * Base fragment that, on creation, caches its host activity, the application context cast to
 * Kemu3AppContext and a LoadingDialog bound to that activity. It offers helpers to show the dialog
 * with a message and to dismiss it.
 */
package com.melsatec.roadexame.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.widget.LoadingDialog;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment{
	protected Kemu3AppContext appContext;
	protected Activity activity;
	protected LoadingDialog loadingDialog;
	protected String MI="MI";
	
	protected View view;
	
	
	@Override
	@SuppressLint("NewApi") public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 activity = getActivity();
		 appContext = (Kemu3AppContext) activity.getApplicationContext();
		 loadingDialog=new LoadingDialog(activity);
	}
	
	protected void showLoadingDialog(String msg) {
		loadingDialog.setTitle(msg);
		// Failures from show() are printed and swallowed so that a dialog problem does not end the
		// caller's flow.
		try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
