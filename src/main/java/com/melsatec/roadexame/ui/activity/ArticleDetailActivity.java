/*
 * Loads one article by the id in the "article_id" extra and shows its title in both the header and
 * the body, with its HTML info in a WebView. GetArticleAsyncTask reports through a listener:
 * progress shows a loading dialog, success fills the views, and an error closes the screen. The
 * right header button repeats the load with refresh on.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.GetArticleAsyncTask;
import com.melsatec.roadexame.bean.Article;
import com.melsatec.roadexame.util.UIHelper;

public class ArticleDetailActivity extends BaseActivity {

	private TextView text_header_title;
	private RelativeLayout bannerContainer;
	private TextView Article_title;
	private WebView Article_content;
	private WebView content;
	private int articleId;

	RelativeLayout rAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);
		// A missing extra gives id 0, and that value is still sent to the task.
		articleId = this.getIntent().getIntExtra("article_id", 0);
		LinearLayout back_activity_button = (LinearLayout) this
				.findViewById(R.id.btn_header_left);
		back_activity_button.setVisibility(View.VISIBLE);
		back_activity_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
		// The first load passes false to setRefresh; only the header button passes true.
		loadData(false);
		LinearLayout btn_header_right = (LinearLayout) findViewById(R.id.btn_header_right);
		btn_header_right.setVisibility(View.VISIBLE);
		btn_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(true);
			}
		});
	}

	private void initView() {
		Article_title = (TextView) findViewById(R.id.article_title);

		Article_content = (WebView) this.findViewById(R.id.article_content);
		text_header_title = (TextView) findViewById(R.id.text_header_title);
	}

	private void loadData(boolean refresh) {
		GetArticleAsyncTask handler = new GetArticleAsyncTask(appContext,
				articleId);
		handler.setRefresh(refresh);
		handler.setOnStatusChangeListener(new GetArticleAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(ArticleDetailActivity.this, errorMessage);
				// Any failure, including a failed reload from the header button, closes the
				// activity after the toast.
				finish();
			}

			@Override
			public void onSuccessful(Article article) {
				dismissLoadingDialog();
				Article_title.setVisibility(View.VISIBLE);
				Article_content.setVisibility(View.VISIBLE);
				Article_title.setText(article.getTitle());
				text_header_title.setText(article.getTitle());
				// The article HTML is wrapped in a padded div whose word-break lets long unbroken
				// text wrap within the view width.
				Article_content
						.loadDataWithBaseURL(
								null,
								"<div style=\"word-break:break-all;padding:8px\">"
										+ article.getInfo() + "</div>",
								"text/html", "utf-8", null);

				// These settings are applied after the content is loaded, again on each successful
				// load.
				WebSettings settings = Article_content.getSettings();
				settings.setDefaultTextEncodingName("UTF-8");
				settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				settings.setBuiltInZoomControls(false);
				settings.setSupportZoom(false);
			}
		});

		handler.submit();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}
	
	@Override
	protected void onPause() {

		super.onPause();

	}

}
