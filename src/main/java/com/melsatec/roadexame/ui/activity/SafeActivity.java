/*
 * Shows the coach's insurance web page with JavaScript enabled, built from the stored USER_ID in
 * its query. The header share button starts a share task. The page is loaded once, in onCreate.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.SafeShareAsyncTask;
import com.melsatec.roadexame.dao.ConfigDao;

/**
 * The "不过包赔险" insurance offer: shows the coach's insurance page and shares it to students.
 */
public class SafeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_page);
		((TextView) findViewById(R.id.main_head_title)).setText("不过包赔险");
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View share = findViewById(R.id.btn_page_share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap submits a new task, so repeated taps start repeated shares.
				new SafeShareAsyncTask(appContext, "").submit();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://app.example/insurance.html?coach_id=" + ConfigDao.get("USER_ID", "0")
				+ "&limit_coupon_id=");
	}
}
