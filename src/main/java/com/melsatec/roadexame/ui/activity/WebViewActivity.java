/*
 * Loads the page from the url extra in a WebView with JavaScript and DOM storage enabled. For the
 * NEWS type, a share button is wired to the news item. The Back key steps through the WebView's
 * history and closes the screen only when no earlier page remains.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.NewsShareAsyncTask;
import com.melsatec.roadexame.bean.NewsBean;

/**
 * Shows the page of the "url" extra under the "title" extra. With "type" "NEWS" the Serializable
 * "newsBean" gives the title and the header offers sharing the headline.
 */
public class WebViewActivity extends BaseActivity {
	/**
	 * Kept as a field so onKeyDown can check history. It is set in onCreate, which runs before any
	 * key event reaches the activity.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_page);
		TextView title = (TextView) findViewById(R.id.main_head_title);
		title.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any other or missing type skips the news setup and leaves the share button as the layout
		// defines it.
		if ("NEWS".equals(getIntent().getStringExtra("type"))) {
			// For NEWS the newsBean extra is required; a missing one throws at getTitle.
			final NewsBean news = (NewsBean) getIntent().getSerializableExtra("newsBean");
			title.setText(news.getTitle());
			View share = findViewById(R.id.btn_page_share);
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new NewsShareAsyncTask(appContext, news).submit();
				}
			});
		}
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Keeps link navigation inside this WebView, which also builds the history that onKeyDown
		// walks back through.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the page history first.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
