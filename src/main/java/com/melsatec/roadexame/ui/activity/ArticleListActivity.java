/*
 * Shows a paged, pull-to-refresh list of articles in the category given by the "cate_id" extra,
 * fetched twenty at a time with GetArticleListAsyncTask. onResume starts the first load, and
 * loadListData runs every fetch and merges the results into lvData, which the adapter renders. The
 * list view's tag holds the paging state (MORE, LOADING, FULL), which the scroll listener,
 * onResume and the task callbacks all read or set. A tapped row opens ArticleDetailActivity for
 * that article.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.ListViewArticleAdapter;
import com.melsatec.roadexame.asynctask.http.GetArticleListAsyncTask;
import com.melsatec.roadexame.bean.Article;
import com.melsatec.roadexame.bean.ArticleList;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleListActivity extends BaseActivity
{

	private static final String TAG = "ArticleListActivity";

	/**
	 * Action codes tell the callbacks in loadListData how to merge results and which widgets to
	 * reset.
	 */
	public static final int LISTVIEW_ACTION_INIT = 0x01;

	public static final int LISTVIEW_ACTION_REFRESH = 0x02;

	public static final int LISTVIEW_ACTION_SCROLL = 0x03;

	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0x04;

	public static final int LISTVIEW_DATA_MORE = 0x01;

	public static final int LISTVIEW_DATA_LOADING = 0x02;

	public static final int LISTVIEW_DATA_FULL = 0x03;

	public static final int LISTVIEW_DATA_EMPTY = 0x04;

	private PullToRefreshListView lvArticle;

	private ListViewArticleAdapter lvArticleAdapter;

	private List<Article> lvData = new ArrayList<Article>();

	private View lvArticle_footer;

	private TextView lvArticle_foot_more;

	private ProgressBar lvArticle_foot_progress;

	private int lvSumData = 0;

	private Handler lvHandler;

	private int pageSize = 20;

	/**
	 * One-based number of the last page requested; the scroll listener pre-increments it and a
	 * failed scroll load rolls it back.
	 */
	private int pageIndex = 1;

	/**
	 * The category id from the "cate_id" extra is 0 when the extra is absent and is sent with
	 * every page request.
	 */
	private int categroyId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_list);

		categroyId = this.getIntent().getIntExtra("cate_id", 0);
		String title = this.getIntent().getStringExtra("title");

		initElement();
		initAction();

		LinearLayout btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);
		btn_header_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		if (!StringUtil.isEmpty(title))
		{
			TextView text_header_title = (TextView) findViewById(R.id.text_header_title);
			text_header_title.setText(title);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Page one loads only while the list is empty and no load is marked in flight. The tag is
		// set to LOADING first so that a second onResume before the callback does not start a
		// duplicate request.
		if ((lvData == null || lvData.size() == 0) && StringUtil.toInt(lvArticle.getTag()) != LISTVIEW_DATA_LOADING)
		{
			lvArticle.setTag(LISTVIEW_DATA_LOADING);
			loadListData(pageIndex, LISTVIEW_ACTION_INIT);
		}
	}

	private void initElement()
	{
		initArticleListView();
	}

	private void loadListData(int pageIndex, final int action)
	{
		GetArticleListAsyncTask handler = new GetArticleListAsyncTask(appContext, categroyId, pageIndex, pageSize);

		// Non-refresh loads pass false to setRefresh; a refresh load leaves the task's setting
		// untouched.
		if (action != LISTVIEW_ACTION_REFRESH)
		{
			handler.setRefresh(false);
		}
		handler.setOnStatusChangeListener(new GetArticleListAsyncTask.onStatusChangeListener()
		{

			@Override
			public void onProgress(String message)
			{
			}

			@Override
			public void onError(String errorMessage)
			{
				UIHelper.ToastMessage(appContext, errorMessage);
				lvArticle.onRefreshComplete();
				lvArticle_foot_progress.setVisibility(View.GONE);
				if (action == LISTVIEW_ACTION_SCROLL)
				{
					// A failed scroll load steps the field back one page. For example, after page
					// 3 fails the field returns to 2, so the next scroll requests page 3 again.
					ArticleListActivity.this.pageIndex--;
				}
				// A failed initial load also changes the tag from LOADING, set in onResume, to
				// MORE, so the next onResume sees an empty list and retries.
				if (action == LISTVIEW_ACTION_SCROLL || action == LISTVIEW_ACTION_INIT)
				{
					lvArticle.setTag(LISTVIEW_DATA_MORE);
					lvArticle_foot_more.setText(R.string.load_more);
				}
			}

			@Override
			public void onSuccessful(ArticleList objList)
			{
				Trace.e("获取到帮助信息数量:" + objList.getList().size());
				if (action == LISTVIEW_ACTION_REFRESH)
				{
					lvData.clear();
				}
				lvData.addAll(objList.getList());
				// With pageSize 20, a reply of 7 items marks the list FULL and stops further
				// scroll loads, while exactly 20 keeps it at MORE. A reply longer than pageSize
				// matches neither branch, so the tag stays as it was, including LOADING.
				if (objList.getList().size() < pageSize)
				{
					lvArticle.setTag(LISTVIEW_DATA_FULL);
					lvArticleAdapter.notifyDataSetChanged();
					lvArticle_foot_more.setText(R.string.load_full);
				}
				else if (objList.getList().size() == pageSize)
				{
					lvArticle.setTag(LISTVIEW_DATA_MORE);
					lvArticleAdapter.notifyDataSetChanged();
					lvArticle_foot_more.setText(R.string.load_more);
				}

				Log.d(TAG, "发现了新数据........");
				Log.d(TAG, "隐藏了进度条");

				// Refresh and catalog change close the pull header and jump to the top. Other
				// actions started from the footer, so only its spinner is hidden.
				if (action == LISTVIEW_ACTION_REFRESH)
				{
					lvArticle.onRefreshComplete();
					lvArticle.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lvArticle.setSelection(0);
				}
				else if (action == LISTVIEW_ACTION_CHANGE_CATALOG)
				{
					lvArticle.onRefreshComplete();
					lvArticle.setSelection(0);
				}
				else
				{
					lvArticle_foot_progress.setVisibility(View.GONE);
				}

			}
		});

		handler.submit();
	}

	private void initAction()
	{

	}

	private void initArticleListView()
	{
		lvArticleAdapter = new ListViewArticleAdapter(this, lvData, R.layout.article_list_item);

		lvArticle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvArticle_foot_more = (TextView) lvArticle_footer.findViewById(R.id.listview_foot_more);
		lvArticle_foot_progress = (ProgressBar) lvArticle_footer.findViewById(R.id.listview_foot_progress);

		lvArticle = (PullToRefreshListView) findViewById(R.id.article_list);
		lvArticle.addFooterView(lvArticle_footer);
		lvArticle.setAdapter(lvArticleAdapter);
		lvArticle.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				Log.d(TAG, "响应事件setOnItemClickListener");
				// Clicks at position 0 and on the footer row are ignored.
				if (position == 0 || view == lvArticle_footer)
					return;

				// The Article is read from the tag on the row's title view, and its id travels
				// under "article_id", the key ArticleDetailActivity reads.
				Article article = (Article) view.findViewById(R.id.article_title).getTag();
				int _id = article.getId();
				Intent intent = new Intent(ArticleListActivity.this, ArticleDetailActivity.class);
				intent.putExtra("article_id", _id);
				startActivity(intent);
			}
		});
		lvArticle.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				Log.d(TAG, "响应事件setOnScrollListener");
				// Forwarded so the pull-to-refresh view still tracks scroll state while this
				// listener is installed.
				lvArticle.onScrollStateChanged(view, scrollState);
				if (lvData.isEmpty())
					return;

				boolean scrollEnd = false;
				try
				{
					Log.d(TAG, "------" + view.getPositionForView(lvArticle_footer) + "+++++" + view.getLastVisiblePosition());
					// The end is reached when the footer is the last visible row; any exception
					// counts as not at the end.
					if (view.getPositionForView(lvArticle_footer) == view.getLastVisiblePosition())
					{
						scrollEnd = true;
						Log.d(TAG, "已经滚动到了最后");
					}
				}
				catch (Exception e)
				{
					scrollEnd = false;
				}

				int lvDataState = StringUtil.toInt(lvArticle.getTag());
				if (scrollEnd && lvDataState == LISTVIEW_DATA_MORE)
				{
					// Setting LOADING before the fetch stops repeated scroll events from
					// requesting the same page again until a callback changes the tag.
					lvArticle.setTag(LISTVIEW_DATA_LOADING);
					lvArticle_foot_more.setText(R.string.load_ing);
					lvArticle_foot_progress.setVisibility(View.VISIBLE);
					loadListData(++pageIndex, LISTVIEW_ACTION_SCROLL);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				lvArticle.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvArticle.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A refresh restarts at page one, and its success clears lvData before adding the
				// new page.
				pageIndex = 1;
				loadListData(pageIndex, LISTVIEW_ACTION_REFRESH);
			}
		});
	}

}
