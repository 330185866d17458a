/*
 * Shows the wallet balance and routes the detail, cash and rule views to their screens. onResume
 * shows the balance cached on the logged-in user, while aotuLogin, run once from onCreate, logs in
 * again with the stored id and password and writes the server's balance into the same view. Each
 * route first needs a logged-in user with a non-empty weixin_pay_openid; without one, the user is
 * sent to WXBindingActivity instead.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.UpdateUserAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;

/**
 * 微信提现钱包界面
 * 
*/
public class WalletActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_balance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
		init();
		// Runs after init because its success callback writes to tv_balance.
		aotuLogin();
	}
	
	private void init(){
		tv_balance = (TextView) findViewById(R.id.tv_balance);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		if(id == R.id.btn_detail){
			if(appContext.getLoginUser()!=null&&!StringUtil.isEmpty(appContext.getLoginUser().getWeixin_pay_openid())){
				intent.setClass(this, DrawHistoryActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(WalletActivity.this, WXBindingActivity.class);
				startActivity(intent);
			}			
		}else if(id == R.id.ll_cash){
			if(appContext.getLoginUser()!=null&&!StringUtil.isEmpty(appContext.getLoginUser().getWeixin_pay_openid())){
				intent.setClass(this, DrawMoneyActivity.class);
				startActivityForResult(intent, 1);
			}else{
				intent.setClass(WalletActivity.this, WXBindingActivity.class);
				startActivity(intent);
			}			
		}else if(R.id.rl_rule == id){	
			if(appContext.getLoginUser()!=null&&!StringUtil.isEmpty(appContext.getLoginUser().getWeixin_pay_openid())){
				intent.setClass(WalletActivity.this, WalletDetailsActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(WalletActivity.this, WXBindingActivity.class);
				startActivity(intent);
			}	
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(appContext.getLoginUser()!=null){
			tv_balance.setText(""+appContext.getLoginUser().getBalance());
		}
	}
	
	private void aotuLogin(){
		  // The stored id defaults to "0", and 0 is taken as no saved login, which triggers the
		  // second lookup through getConfigByKey.
		  int user_id = StringUtil.toInt(ConfigDao.get("USER_ID", "0"));
		  String password = ConfigDao.get("PWD");
		  if(user_id==0){
			  user_id = StringUtil.toInt(ConfigDao.get().getConfigByKey("USER_ID").getValue1());
			  password = ConfigDao.get().getConfigByKey("PWD").getValue1();
		  }
		  // The request is sent only when both an id and a password were found; otherwise the
		  // cached balance stays on screen.
		  if(user_id!=0&&!StringUtil.isEmpty(password)){	 
				//异步登陆
				  UpdateUserAsyncTask  login = new UpdateUserAsyncTask(appContext,user_id,password);					
					login.setOnStatusChangeListener(new UpdateUserAsyncTask.onStatusChangeListener() {				
						@Override
						public void onProgress(String message) {
							showLoadingDialog("正在加载,请稍后");								
						}
						
						@Override
						public void onError(String errorMessage) {
							dismissLoadingDialog();
							ToastHelper.ToastMessage(appContext, errorMessage);
						}
						
						@Override
						public void onSuccessful(UserInfo userinfo) {  
							// The fresh user info is saved to the app context before the balance
							// text is updated, so later onResume calls show the same value.
							appContext.saveUserInfo(userinfo,false);	
							tv_balance.setText(""+userinfo.getBalance());
							dismissLoadingDialog(); 
						}
						
						
					});
					login.submit();
				  }
	  }
}
