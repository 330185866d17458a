package com.melsatec.roadexame.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;

/**
 * A fragment host that locks portrait orientation, removes the title bar and caches the
 * application as Kemu3AppContext before showing its layout.
 */
public class UComsActivity extends FragmentActivity {
	
	protected Kemu3AppContext appContext;
	String topicId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation and the no-title feature are requested before super.onCreate and
		// setContentView, since the window feature must be set before content is added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (Kemu3AppContext) getApplication();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ucoms);
		
	}

}
