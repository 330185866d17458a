/*
 * Shows two steps for following an account and sending the user's special code, plus a button that
 * launches another app by its package name, copies the code and repeats it in a toast.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.util.PackageUtils;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

/**
 * 关注公众号领取金币
 * 
*/
public class WechatSubscribeActivity extends BaseActivity {
	private Button open_wechat; 
	private TextView step_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_subscribe);
		// The screen closes before initView when no user is logged in, since every text built
		// there reads the user's special code.
		if(appContext.getLoginUser()==null){
			finish();
			return;
		}
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Trace.e("支付已经退出了吧...");
	}

	private void initView(){
		step_text = (TextView) findViewById(R.id.step_text);
		open_wechat = (Button) findViewById(R.id.open_wechat);
		// The special code is inserted into HTML and rendered with Html.fromHtml, so the green and
		// bold markup shows as styled text.
		String source = "<b>" +
                "第一步</b>:打开微信搜索“" +
                "<font color=green><b>小柚驾考</b></font>" +
                "”，关注我们.<br><b>第二步</b>:回复“" +
                "<font color=green>"+appContext.getLoginUser().getSpecial_code()+"</font>" +
                "”,获得丰厚金币.";
		step_text.setText(Html.fromHtml(source));
		open_wechat.setText(Html.fromHtml("复制" +
                "<font color=red><b>"+appContext.getLoginUser().getSpecial_code()+"</b></font>" +
                "并打开微信"));
		open_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				PackageUtils.runApp(WechatSubscribeActivity.this, "com.tencent.mm");   
				UIHelper.copyToClipboard(appContext, appContext.getLoginUser().getSpecial_code());
				UIHelper.ToastMessage(appContext, "微信搜索 \"小柚驾考\"关注我们(已帮您复制"+appContext.getLoginUser().getSpecial_code()+")"); 
			}
		});
		
	}
}
