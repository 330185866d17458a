/*
 * Shows the logged-in user's special code and copies it to the clipboard when the view with id
 * ll_special_code is clicked; with no logged-in user the code is neither shown nor copied.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.util.UIHelper;

/**
 * 微信绑定界面
 * 
*/
public class WXBindingActivity extends BaseActivity implements View.OnClickListener{
	private TextView special_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxbinding);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		init();
	}

	private void init(){
		special_code = (TextView) findViewById(R.id.special_code);
		if(appContext.getLoginUser()!=null){
			special_code.setText(appContext.getLoginUser().getSpecial_code());
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The user is looked up again on each click, so the copy is skipped if no user is logged
		// in at that moment.
		if(id == R.id.ll_special_code && appContext.getLoginUser()!=null){
			UIHelper.copyToClipboard(appContext, appContext.getLoginUser().getSpecial_code());
		}
		
	}
}
