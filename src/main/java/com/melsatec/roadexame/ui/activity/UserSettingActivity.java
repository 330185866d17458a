/*
 * Handles taps on the settings screen by view id: back closes the screen, and the other rows open
 * the about screen, contact support with a toast hint, or open the forgotten-password screen. Ids
 * not listed are ignored.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.util.UIHelper;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        
    }

    /**
     * No listener is registered in onCreate, so this runs only for views whose click handling
     * routes to this activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back: {
                finish();
                break;

            }
            case R.id.rl_center_about: {
                Intent intent1 = new Intent(this, AboutActivity.class);
                startActivity(intent1);
                break;
            }
            // Opens a chat to the fixed support number through UIHelper, then shows a toast
            // pointing to another place in the app to reach support.
            case R.id.rl_center_cor: {//联系客服
            	UIHelper.startQqMessage(this, "123456789");
            	UIHelper.ToastMessage(appContext, "在【我的】页面点黄色问号也可以联系到客服哦");
            }
                break;
            case R.id.rl_center_password:{
                Intent pintent = new Intent(this, ForgetPwdActivity.class);
                startActivity(pintent);
            }
                break;
        }
    }
}
