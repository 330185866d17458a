/*
 * Shows a paged list of coin history records that are fetched on a background thread in pages of
 * PAGE_SIZE and passed to the UI thread through a Handler. loadLvData posts the page number and
 * size, parses the JSON reply into CoinHistory items, and sends a Message whose what is the item
 * count, or -1 with error text. The Handler merges the items into lvData through handleLvData,
 * then stores a load state in the list view's tag: 1 more pages, 2 loading, 3 all loaded, 4 empty.
 * Pull-to-refresh and resume reload page 1 and replace the data, and reaching the footer while the
 * state is 1 appends the next page.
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

import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.CoinHistoryListAdapter;
import com.melsatec.roadexame.bean.CoinHistory;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinHistoryListActivity extends BaseActivity {
	private int userId;
	/**
	 * Records per page; the Handler compares each reply's count with this value to decide whether
	 * more pages may follow.
	 */
	private final int PAGE_SIZE = 15;

	/**
	 * Backing list shared with lvAdapter; only handleLvData changes it, and that runs from the
	 * Handler on the UI thread.
	 */
	private List<CoinHistory> lvData = new ArrayList<CoinHistory>();
	private CoinHistoryListAdapter lvAdapter;

	private PullToRefreshListView lv;
	private View lv_footer;
	private TextView lv_foot_more;
	private ProgressBar lv_foot_progress;
	private Handler lvHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_history_listview);
		TextView mTextView = (TextView) this.findViewById(R.id.main_head_title);
		mTextView.setText("金币历史记录");
		// A missing user_id extra leaves userId at 0, and a non-numeric one makes parseInt throw.
		this.userId = null != getIntent().getStringExtra("user_id") ? Integer
				.parseInt(getIntent().getStringExtra("user_id")) : 0;

		LinearLayout ll = (LinearLayout) this.findViewById(R.id.head_back);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 初始化控件
		initListView();

		// 初始化数据
		lvHandler = this.getLvHandler(this.lv, this.lvAdapter, this.lv_foot_more, this.lv_foot_progress, PAGE_SIZE);
		// Action 2 is a refresh, so handleLvData clears any old items before it adds the reply.
		loadLvData(1, lvHandler, 2); // 页号1，刷新全部数据
	}

	/**
	 * 初始化金币历史列表
	 */
	@SuppressWarnings("all")
	private void initListView() {
		lvAdapter = new CoinHistoryListAdapter(this, lvData,
				R.layout.coin_history_item);
		lv_footer = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer
				.findViewById(R.id.listview_foot_progress);
		lv = (PullToRefreshListView) findViewById(R.id.android_list);
		lv.addFooterView(lv_footer);// 添加底部视图必须在setAdapter前
		lv.setAdapter(lvAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Trace.e("响应事件setOnItemClickListener");
				if (position != 0 && view != lv_footer) {
					return;
				}
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Trace.e("响应事件setOnScrollListener");
				// Forward the state change to the list itself before any early return, so it sees
				// every event.
				lv.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					Trace.e("------" + view.getPositionForView(lv_footer)
							+ "+++++" + view.getLastVisiblePosition());
					// Any exception while locating the footer is treated as not having reached the
					// end.
					if (view.getPositionForView(lv_footer) == view
							.getLastVisiblePosition()) {
						scrollEnd = true;
						Trace.e("已经滚动到了最后");
					}
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtil.toInt(lv.getTag());
				// Only state 1 starts a load, and setting tag 2 first blocks further loads until
				// the Handler replies and resets it.
				if (scrollEnd && lvDataState == 1) {
					lv.setTag(2);
					lv_foot_more.setText(R.string.load_ing);
					lv_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = (int) ((Math.ceil(lvData.size()
							/ PAGE_SIZE) + 1.0));
					loadLvData(pageIndex, lvHandler, 3);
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
				// Pulling down reloads page 1 as a refresh (action 2).
				loadLvData(1, lvHandler, 2);
			}
		});
	}


	
	
	/**
	 * Builds the Handler that applies each load result on the thread that created it, here the UI
	 * thread from onCreate.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				Trace.e("初始化识配器:msg.what = " + msg.what);
				// what holds the item count of a successful reply, and -1 marks a failure with the
				// message text in obj.
				if (msg.what >= 0) { // 列表数据
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					Trace.e("数据获取完成");
					// A short page is the last page: 7 items against 15 set state 3, while a full
					// page of 15 sets state 1 so that scrolling can load more.
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {// 有异常--记录错误消息
					Trace.e("出错了吧:" + (String) msg.obj);
					// A failed next-page load drops state 2 back to 1, so scrolling to the footer
					// again retries it.
					if (StringUtil.toInt(lv.getTag()) == 2) {
						lv.setTag(1);
						more.setText(R.string.load_more);
					}
				}

				// Runs after both success and failure; this adapter does not include the footer,
				// so having no records at all gives state 4.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}

				Trace.e("发现了新数据........");
				// Ends the pull-to-refresh animation and hides the footer spinner whatever the
				// outcome.
				lv.onRefreshComplete();
				progress.setVisibility(View.GONE);
				Trace.e("handler处理完毕.");
			}
		};
	}

	/**
	 * Merges a reply into lvData. Actiontype 2 replaces the list, and any other value appends,
	 * first removing a held record with the same id so that it moves to the end instead of being
	 * duplicated. objtype is not read.
	 */
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		Trace.e("旧数据量为" + lvData.size());
		int newdata = 0;// 新加载数据量
		ArrayList<CoinHistory> plist = (ArrayList<CoinHistory>) obj;
		// An empty list simply takes the whole reply, so the first load skips the duplicate scan.
		if (lvData.size() > 0) {
			if (actiontype == 2) {
				lvData.clear();
			}
			for (CoinHistory post1 : plist) {
				if (actiontype != 2) {
					for (CoinHistory post2 : lvData) {
						if (post1.getId() == post2.getId()) {
							Trace.e("发现重复数据" + post2.getId());
							// Removing inside the loop is allowed only because break leaves the
							// iteration at once.
							lvData.remove(post2);
							break;
						}
					}
				}
				lvData.add(post1);
			}
		} else {
			newdata = what;
			lvData.addAll(plist);
		}

		Trace.e("新数据量为" + newdata);
		Trace.e("刷新后数据量为:" + lvData.size());

	}

	/**
	 * 初始化工作
	 * 
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvData(final int pageIndex, final Handler handler,
			final int action) {
		Trace.e("准备初始化工作数据");
		// 线程获取数据
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				Message msg = new Message();
				String result = null;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pageno", String.valueOf(pageIndex));
				map.put("pagesize", String.valueOf(PAGE_SIZE));
				try {
					// AppHttp is initialised with the application context before every request.
					AppHttp.init(appContext);
					result = StringUtil.inputStream2String(AppHttp.get().post(
							"http://app.example/index.php?g=android&m=user&a=getcoinhistory", map));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// result stays null when the request throws, and that is reported to the Handler
				// as a failure.
				if (result == null) {
					msg.what = -1;
					msg.obj = "远程数据获取失败";
					handler.sendMessage(msg);
					return;
				}
				// 先进行合法性判断和异常验证
				ArrayList<CoinHistory> ch = null;
				try {
					Trace.e(" result is " + result);

					// The reply must be an object with an "error" object holding "error_message"
					// and a "content" string; a missing key throws JSONException and is reported
					// as an error.
					JSONObject object = new JSONObject(result);
					/*** 错误信息 ***/
					JSONObject error = (JSONObject) object.get("error");
					String errMsg = error.getString("error_message");
					String content = object.getString("content");

					// A non-empty error_message wins over any content.
					if (errMsg.length() > 0) {
						msg.what = -1;
						msg.obj = errMsg;
						handler.sendMessage(msg);
						return;
					} else {

						ch = CoinHistory.parse(content);
						if (null == ch) {
							msg.what = -1;
							msg.obj = "未发现数据";
							handler.sendMessage(msg);
							return;
						}

						// This count is what the Handler compares with the page size.
						msg.what = ch.size();
						msg.obj = ch;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = "路线解析错误";
					handler.sendMessage(msg);
					return;
				}
				// Only the success path reaches this point; arg1 tells handleLvData whether to
				// replace or append, and arg2 is always 1.
				msg.arg1 = action;// 返回动作
				msg.arg2 = 1;// 加载数据类型
				Trace.e("开始设置返回");
				handler.sendMessage(msg);
				Trace.e("开始设置返回OK");
			}
		}.start();
		Trace.e("开始设置返回OK2");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Trace.e("onResume被调用 ");

		super.onResume();

		// 已有数据时重新获取
		if (!lvData.isEmpty()) {
			loadLvData(1, lvHandler, 2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected static final int CONTEXTMENU_DELETEITEM = 0;
}
