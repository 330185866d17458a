/*
 * Sets up a screen without a title bar from the activity_addclasssize layout, requesting the
 * window feature before setContentView as Android requires, and keeps itself as mContext; init has
 * an empty body.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.melsatec.roadexame.R;

public class AddClassSizeActivity extends BaseActivity {
	private Button btn_card_compile;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext=this;
		setContentView(R.layout.activity_addclasssize);
		init();
	}
	private void init()
	{
		
	}
}
