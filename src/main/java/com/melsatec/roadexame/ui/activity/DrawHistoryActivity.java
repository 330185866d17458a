/*
 * Shows the user's wallet history as a paged pull-to-refresh list with PAGE_SIZE rows per request.
 * getDrawHistory loads a page and setHandle posts the result to lvHandler from a new thread, so
 * the list is changed on the UI thread. The handler merges rows into lvData with handleLvData,
 * then stores the list's load state in its tag: 1 more pages, 2 loading, 3 all loaded, 4 empty.
 * Action 2 loads the first page again and replaces the rows, while action 3 appends the next page
 * when the footer scrolls into view.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.DrawHistoryListAdapter;
import com.melsatec.roadexame.asynctask.http.DrawHistoryAsyncTask;
import com.melsatec.roadexame.bean.DrawHistoryBean;
import com.melsatec.roadexame.bean.DrawHistoryList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DrawHistoryActivity extends BaseActivity {
	private int userId;
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	/**
	 * A reply with exactly this many rows means another page may exist; fewer means the end was
	 * reached.
	 */
	private final int PAGE_SIZE = 15;

	private PullToRefreshListView lv;
	private Handler lvHandler;
	private DrawHistoryListAdapter lvAdapter;

	private View lv_footer;
	private TextView lv_foot_more;
	private ProgressBar lv_foot_progress;

	private List<DrawHistoryBean> lvData = new ArrayList<DrawHistoryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coin_history_listview);
		TextView main_head_title = (TextView) findViewById(R.id.main_head_title);
		main_head_title.setText("钱包明细");
		// 获取用户id号
		ConfigDao.get();
		// A missing USER_ID falls back to "0" and is sent as the user id.
		userId = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		LinearLayout head_back = (LinearLayout) findViewById(R.id.head_back);
		head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DrawHistoryActivity.this.finish();
			}

		});
		// 初始化listview
		initListView();
		// 初始化数据分页
		lvHandler = this.getLvHandler(lv, lvAdapter, lv_foot_more,
				lv_foot_progress, PAGE_SIZE);
		// 从服务器获取钱包明细
		getDrawHistory(1, 2);

	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		lvAdapter = new DrawHistoryListAdapter(this, lvData,
				R.layout.coin_history_item);
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer
				.findViewById(R.id.listview_foot_progress);
		lv = (PullToRefreshListView) findViewById(R.id.android_list);
		// lv_footer shows the "load more / loading / all loaded / empty" text and the progress bar
		// for paging.
		lv.addFooterView(lv_footer);// 添加底部视图必须在setAdapter前面
		lv.setAdapter(lvAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Trace.e("响应事件setOnItemClickListener");
				// 点击头部、底部栏无效
				if (position == 0 || view == lv_footer)
					return;
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Trace.e("响应事件setOnScrollListener");
				// The state change is passed on to the pull-to-refresh list before the paging
				// check below runs.
				lv.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					Trace.e("------"
							+ view.getPositionForView(lv_footer) + "+++++"
							+ view.getLastVisiblePosition());
					// The bottom is reached when the footer is the last visible item; if the
					// footer position can't be found the exception leaves scrollEnd false.
					if (view.getPositionForView(lv_footer) == view
							.getLastVisiblePosition()) {
						scrollEnd = true;
						Trace.e("已经滚动到了最后");
					}
				} catch (Exception e) {
					scrollEnd = false;
				}
				// The next page is requested only in state 1, so a request that is running (2), a
				// finished list (3) or an empty list (4) starts no duplicate load.
				int lvDataState = StringUtil.toInt(lv.getTag());
				if (scrollEnd && lvDataState == 1) {
					// Setting state 2 before the request stops later scroll events from starting a
					// second load.
					lv.setTag(2);
					lv_foot_more.setText(R.string.load_ing);
					lv_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = (int) (Math.ceil(lvData.size() / PAGE_SIZE) + 1);
					getDrawHistory(pageIndex, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lv.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh asks for page 1 again with action 2, which replaces the rows.
				getDrawHistory(1, 2);
			}
		});
	}

	/**
	 * Turns a result into a handler message: what is the row count or -1, arg1 the action and arg2
	 * a marker of 1; the handler then does the list work on the UI thread.
	 */
	private void setHandle(final ArrayList<DrawHistoryBean> mapList,
			final Handler handler, final int action) {

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				if (mapList != null && mapList.size() != 0) {
					msg.what = mapList.size();
					msg.obj = mapList;
					msg.arg1 = action;// 告知handler当前action
					msg.arg2 = 1;
				} else {
					// An empty or missing result becomes what = -1 with a text in obj, so a count
					// of 0 never reaches handleLvData.
					msg.what = -1;
					msg.obj = "未发现数据";
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/*
	 * 从服务器获取钱包明细
	 */
	private void getDrawHistory(int pageIndex, final int action) {

		DrawHistoryAsyncTask asyncTask = new DrawHistoryAsyncTask(appContext,
				userId, pageIndex, PAGE_SIZE);

		asyncTask
				.setOnStatusChangeListener(new DrawHistoryAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String message) {
					}

					@Override
					public void onError(String message) {
						ToastHelper.ToastMessage(appContext, message);
						// Errors are sent as an empty result, so the handler still resets the
						// footer and ends the refresh animation.
						setHandle(null, lvHandler, action);
					}

					@Override
					public void onSuccessful(DrawHistoryList objList) {
						if (objList.getList() == null
								|| objList.getList().size() == 0) {
							setHandle(null, lvHandler, action);
						} else {
							setHandle(objList.getList(), lvHandler, action);
						}
					}
				});

		asyncTask.submit();

	}

	/**
	 * The list, adapter, footer views and page size are captured here once; every later result
	 * message changes their state through this handler.
	 */
	@SuppressWarnings("deprecation")
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Trace.e("初始化识配器:msg.what = " + msg.what);
				if (msg.what >= 0) { // 业务数据
					// handleLvData receives what as the count, obj as the rows, arg2 as objtype
					// and arg1 as the action.
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// 返回数量是下一页数量标识
					Trace.e("数据获取完成");
					// A short page such as 7 of 15 marks the list fully loaded (3); a full page of
					// 15 allows another load (1).
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 数据为空或出错了
					Trace.e("出错了吧:" + (String) msg.obj);
					// A next-page load that failed or brought no rows allows another try.
					if (StringUtil.toInt(lv.getTag()) == 2) {
						lv.setTag(1);
						more.setText(R.string.load_more);
					}
				}

				// An adapter with no rows overrides any earlier state and shows the empty text,
				// whatever the message was.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}

				Trace.e("发现了新数据........");

				// 刷新重置
				lv.onRefreshComplete();

				progress.setVisibility(ProgressBar.GONE);
				Trace.e("handler处理完毕.");
			}
		};
	}

	/**
	 * Merges a page into lvData: the first load adds all rows, action 2 replaces the old rows, and
	 * other actions add rows and drop any old row with the same id first.
	 */
	@SuppressWarnings("unchecked")
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		int newdata = 0;// 首次加载的数据量
		Trace.e("旧数据量为" + lvData.size());
		ArrayList<DrawHistoryBean> plist = (ArrayList<DrawHistoryBean>) obj;
		if (lvData.size() > 0) {
			// Action 2 clears the list first, so a refresh shows only the new page.
			if (actiontype == 2) {
				lvData.clear();
			}
			for (DrawHistoryBean news : plist) {
				// 移除已有的重复项，再加入新的数据
				if (actiontype != 2) {
					// Each new row drops one old row with the same id before it is added, so a row
					// that is sent again moves to the end instead of being shown twice.
					for (DrawHistoryBean item : lvData) {
						if (news.getId() == item.getId()) {
							Trace.e("发现重复数据" + item.getId());
							lvData.remove(item);
							break;
						}
					}
				}
				lvData.add(news);
			}
		} else {
			// With no old rows, every row is added as it is and no duplicate check is needed.
			lvData.addAll(plist);
			newdata = what;// 第一次加载数据
		}
		Trace.e("新数据量为" + newdata);
		Trace.e("刷新后数据量为:" + lvData.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Trace.e("onResume被调用 ");
		super.onResume();

		// Page 1 is loaded again on resume only when rows are already shown, so the first resume
		// while onCreate's request is still running does not start a second one.
		if (!lvData.isEmpty()) {
			getDrawHistory(1, 2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
