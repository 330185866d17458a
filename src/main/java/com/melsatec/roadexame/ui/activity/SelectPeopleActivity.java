/*
 * Shows the select_people layout and adds nothing beyond setting it as the content view.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;

import com.melsatec.roadexame.R;

public class SelectPeopleActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_people);
	}
}
