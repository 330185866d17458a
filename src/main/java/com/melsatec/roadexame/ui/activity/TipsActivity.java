/*
 * Shows one bundled HTML help page chosen by the "content_type" intent extra, setting the header
 * title to match. Values "1" to "6" each map to one asset file and title string. Any other value,
 * or a missing extra, loads nothing and leaves the title as the layout defines it. The header back
 * image simply finishes the activity without returning a result.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;

public class TipsActivity extends BaseActivity {

	WebView webView;
	ImageView back;

	RelativeLayout rAdLayout;

	String content_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips);

		webView = (WebView)findViewById(R.id.webview);

		content_type = getIntent().getStringExtra("content_type");

		// The literal is compared against the extra, so a null content_type falls through every
		// branch safely.
		if ("1".equals(content_type)) {

			((TextView)findViewById(R.id.main_head_title)).setText(getString(R.string.kaoshijiqiao));

			webView.loadUrl("file:///android_asset/kaoshijiqiao.html");

		}else if ("2".equals(content_type)) {

			((TextView)findViewById(R.id.main_head_title)).setText(getString(R.string.koufenxiang));

			webView.loadUrl("file:///android_asset/koufenxiang.html");

		}else if ("3".equals(content_type)) {

			((TextView)findViewById(R.id.main_head_title)).setText(getString(R.string.user_guard));

			// Types 3, 5 and 6 load .htm files; the others load .html.
			webView.loadUrl("file:///android_asset/help.htm");

		}else if ("4".equals(content_type)) {

			((TextView)findViewById(R.id.main_head_title)).setText(getString(R.string.koufenxiang2));

			webView.loadUrl("file:///android_asset/koufenxiang2.html");
		}else if ("5".equals(content_type)) {

			((TextView)findViewById(R.id.main_head_title)).setText(getString(R.string.light_answer));

			webView.loadUrl("file:///android_asset/light_help.htm");
		}else if ("6".equals(content_type)) {

			((TextView)findViewById(R.id.main_head_title)).setText(getString(R.string.km4tk));

			webView.loadUrl("file:///android_asset/kemu4.htm");
		}

		back =(ImageView)findViewById(R.id.head_back);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});



	}

}
