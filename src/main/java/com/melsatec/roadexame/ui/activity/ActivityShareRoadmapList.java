/*
 * Shows a paged, pull-to-refresh list of roadmaps for the app's current city code, fetched twenty
 * at a time with GetLocalRoadmapListAsyncTask. onResume starts the first load while the list is
 * empty, and loadListData runs every fetch and merges the results into lvData, which the adapter
 * renders. The list view's tag holds the paging state (MORE, LOADING, FULL). The scroll listener
 * reads it to decide whether to ask for the next page, and the task callbacks set it from each
 * result.
 */
package com.melsatec.roadexame.ui.activity;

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
import com.melsatec.roadexame.adapter.ListViewRoadmapAdapter;
import com.melsatec.roadexame.asynctask.http.GetLocalRoadmapListAsyncTask;
import com.melsatec.roadexame.bean.Roadmap;
import com.melsatec.roadexame.bean.RoadmapList;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityShareRoadmapList extends BaseActivity
{

	private static final String TAG = "RoadmapListActivity";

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
	

	private PullToRefreshListView lvRoadmap;

	private ListViewRoadmapAdapter lvRoadmapAdapter;

	private List<Roadmap> lvData = new ArrayList<Roadmap>();

	private View lvRoadmap_footer;

	private TextView lvRoadmap_foot_more;

	private ProgressBar lvRoadmap_foot_progress;

	private int lvSumData = 0;

	private Handler lvHandler;

	private int pageSize = 20;

	/**
	 * One-based number of the last page requested; the scroll listener pre-increments it and a
	 * failed scroll load rolls it back.
	 */
	private int pageIndex = 1;

	private int localNo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shareroadmap_list);

		// The city code is converted once and sent with every page request from this screen.
		localNo = StringUtil.toInt(appContext.getCityCode());
		String title = getIntent().getStringExtra("title");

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
		// Page one is loaded only while nothing is shown, so pages already loaded survive a return
		// to this screen.
		if (lvData == null || lvData.size() == 0)
		{
			loadListData(pageIndex, LISTVIEW_ACTION_INIT);
		}
	}

	private void initElement()
	{
		initRoadmapListView();
	}

	private void loadListData(int pageIndex, final int action)
	{
		// The pageIndex parameter shadows the field, and the callbacks below capture this
		// parameter value.
		GetLocalRoadmapListAsyncTask handler = new GetLocalRoadmapListAsyncTask(appContext, localNo, pageIndex, pageSize);
		// Only a pull-to-refresh request ends with setRefresh(true); initial and scroll loads end
		// with false.
		handler.setRefresh(true);
		if (action != LISTVIEW_ACTION_REFRESH)
		{
			handler.setRefresh(false);
		}
		handler.setOnStatusChangeListener(new GetLocalRoadmapListAsyncTask.onStatusChangeListener()
		{

			@Override
			public void onProgress(String message)
			{
			}

			@Override
			public void onError(String errorMessage)
			{
				UIHelper.ToastMessage(appContext, errorMessage);
				lvRoadmap.onRefreshComplete();
				lvRoadmap_foot_progress.setVisibility(View.GONE);
				if (action == LISTVIEW_ACTION_SCROLL)
				{
					// The captured value is the failed page, so the field returns to the last page
					// that loaded. For example, page 3 fails, the field goes back to 2, and the
					// tag MORE lets the next scroll retry page 3.
					ActivityShareRoadmapList.this.pageIndex = pageIndex - 1;
					lvRoadmap.setTag(LISTVIEW_DATA_MORE);
					lvRoadmap_foot_more.setText(R.string.load_more);
				}
			}

			@Override
			public void onSuccessful(RoadmapList objList)
			{
				Trace.e("获取到帮助信息数量:" + objList.getList().size());
				if (action == LISTVIEW_ACTION_REFRESH)
				{
					lvData.clear();
				}
				lvData.addAll(objList.getList());
				// With pageSize 20, a reply of 7 items marks the list FULL and stops further
				// scroll loads, while exactly 20 keeps it at MORE. A reply longer than pageSize
				// matches neither branch and leaves the tag and footer text unchanged.
				if (objList.getList().size() < pageSize)
				{
					lvRoadmap.setTag(LISTVIEW_DATA_FULL);
					lvRoadmapAdapter.notifyDataSetChanged();
					lvRoadmap_foot_more.setText(R.string.load_full);
				}
				else if (objList.getList().size() == pageSize)
				{
					lvRoadmap.setTag(LISTVIEW_DATA_MORE);
					lvRoadmapAdapter.notifyDataSetChanged();
					lvRoadmap_foot_more.setText(R.string.load_more);
				}

				Log.d(TAG, "发现了新数据........");
				Log.d(TAG, "隐藏了进度条");

				// Refresh and catalog change close the pull header and jump to the top. Other
				// actions started from the footer, so only its spinner is hidden.
				if (action == LISTVIEW_ACTION_REFRESH)
				{
					lvRoadmap.onRefreshComplete();
					lvRoadmap.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lvRoadmap.setSelection(0);
				}
				else if (action == LISTVIEW_ACTION_CHANGE_CATALOG)
				{
					lvRoadmap.onRefreshComplete();
					lvRoadmap.setSelection(0);
				}
				else
				{
					lvRoadmap_foot_progress.setVisibility(View.GONE);
				}

			}
		});

		handler.submit();
	}

	private void initAction()
	{

	}

	private void initRoadmapListView()
	{
		lvRoadmapAdapter = new ListViewRoadmapAdapter(this, lvData, R.layout.activity_shareroadmap_list_item);

		lvRoadmap_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvRoadmap_foot_more = (TextView) lvRoadmap_footer.findViewById(R.id.listview_foot_more);
		lvRoadmap_foot_progress = (ProgressBar) lvRoadmap_footer.findViewById(R.id.listview_foot_progress);

		lvRoadmap = (PullToRefreshListView) findViewById(R.id.roadmap_list);
		lvRoadmap.addFooterView(lvRoadmap_footer);
		lvRoadmap.setAdapter(lvRoadmapAdapter);
		lvRoadmap.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				Log.d(TAG, "响应事件setOnItemClickListener");
				// Clicks at position 0 and on the footer row are ignored.
				if (position == 0 || view == lvRoadmap_footer)
					return;

				Roadmap roadmap = (Roadmap) view.findViewById(R.id.roadmap_name).getTag();
				roadmap.getId();
			}
		});
		lvRoadmap.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				Log.d(TAG, "响应事件setOnScrollListener");
				lvRoadmap.onScrollStateChanged(view, scrollState);
				if (lvData.isEmpty())
					return;

				boolean scrollEnd = false;
				try
				{
					Log.d(TAG, "------" + view.getPositionForView(lvRoadmap_footer) + "+++++" + view.getLastVisiblePosition());
					// The end is reached when the footer is the last visible row; any exception
					// counts as not at the end.
					if (view.getPositionForView(lvRoadmap_footer) == view.getLastVisiblePosition())
					{
						scrollEnd = true;
						Log.d(TAG, "已经滚动到了最后");
					}
				}
				catch (Exception e)
				{
					scrollEnd = false;
				}

				int lvDataState = StringUtil.toInt(lvRoadmap.getTag());
				// Setting LOADING before the fetch stops repeated scroll events from requesting
				// the same page again until a callback changes the tag.
				if (scrollEnd && lvDataState == LISTVIEW_DATA_MORE)
				{
					lvRoadmap.setTag(LISTVIEW_DATA_LOADING);
					lvRoadmap_foot_more.setText(R.string.load_ing);
					lvRoadmap_foot_progress.setVisibility(View.VISIBLE);
					loadListData(++pageIndex, LISTVIEW_ACTION_SCROLL);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				lvRoadmap.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvRoadmap.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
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
