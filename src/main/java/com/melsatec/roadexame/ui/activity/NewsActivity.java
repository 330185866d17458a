/*
 * Shows a paged news list with two tabs, news type "1" and "2", supporting pull-to-refresh and a
 * footer that loads more when scrolled into view. getNews starts an async request, and its
 * callbacks hand the result to setHandle. setHandle posts a Message from a worker thread to
 * lvHandler, which merges rows through handleLvData and updates the footer. The list view's tag
 * records the loading state: 1 means more can load, 2 means loading, 3 means all loaded and 4
 * means empty. Switching tabs swaps newsList with cacheList, so each tab keeps its rows while
 * hidden.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import com.melsatec.roadexame.adapter.NewsAdapter;
import com.melsatec.roadexame.asynctask.http.NewsGetAsyncTask;
import com.melsatec.roadexame.bean.NewsBean;
import com.melsatec.roadexame.bean.NewsList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {
    private Context mContext;

    private PullToRefreshListView lv_news;
    private NewsAdapter newsAdapter;
    private Handler lvHandler;
    private View lv_footer;
    private TextView lv_foot_more;
    private ProgressBar lv_foot_progress;
    private TextView btn_news_1;
    private TextView btn_news_2;

    /**
     * Page number worked out before a request, starting at 1.
     */
    int pageIndex;
    /**
     * Request mode passed through to handleLvData: 2 replaces the rows (refresh) and 3 appends and
     * de-duplicates (load more).
     */
    int action;
    /**
     * A reply with exactly this many rows means another page may exist, and fewer means the list
     * is complete.
     */
    private final int PAGE_SIZE = 20;

    /**
     * Rows shown by the adapter for the visible tab.
     */
    private List<NewsBean> newsList = new ArrayList<>();

    private int         coach_id;
    /**
     * Rows of the hidden tab, swapped back in when the user returns to it.
     */
    private List<NewsBean> cacheList = new ArrayList<>();
    /**
     * False selects news type "1" and true selects type "2"; every fetch and result check follows
     * this flag.
     */
    private boolean     isDayNews=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        mContext = this;
        ConfigDao.get();
        // The stored user id is sent with every request and put in detail URLs; a non-numeric
        // stored value would make parseInt throw.
        coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));

        LinearLayout btnBack = (LinearLayout) findViewById(R.id.head_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();
        initList();
        getNews("1");
    }

    private void init() {
        btn_news_1=(TextView)findViewById(R.id.btn_news_1);
        btn_news_2=(TextView)findViewById(R.id.btn_news_2);
    }

    private void initList() {
        lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        lv_foot_progress =(ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
        lv_news = (PullToRefreshListView) findViewById(R.id.lv_news);
        lv_news.addFooterView(lv_footer);
        newsAdapter = new NewsAdapter(mContext, newsList);
        lv_news.setAdapter(newsAdapter);
        lvHandler = getLvHandler(lv_news, newsAdapter, lv_foot_more, lv_foot_progress, PAGE_SIZE);
        // Starts in refresh mode, so the first load replaces rather than merges.
        pageIndex = 1;
        action = 2;

        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // position 0 is the pull-to-refresh header
                if (position == 0 || parent == lv_footer) {
                    return;
                }
                // Clicking the footer gives a position of newsList.size() + 1, which fails this
                // bounds check and is ignored.
                if (position - 1 >= newsList.size()) {
                    return;
                }
                Intent intent=new Intent(mContext,WebViewActivity.class);
                // position - 1 offsets the header row, so position 1 opens newsList.get(0).
                intent.putExtra("url","http://student.app.example/headlines.html?coach_id="+coach_id+"&news_id="+newsList.get(position-1).getId());
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("newsBean",(Serializable) newsList.get(position-1));
                intent.putExtras(mBundle);
                intent.putExtra("type", "NEWS");
                startActivity(intent);
            }
        });

        lv_news.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Trace.e("响应事件setOnScrollListener");
                lv_news.onScrollStateChanged(view, scrollState);
                if (newsList.isEmpty()) {
                    return;
                }
                boolean loadmore;
                try {
                    Trace.e("------" + view.getPositionForView(lv_footer)+"+++++"+view.getLastVisiblePosition());
                    // Load-more fires only when the footer is the last visible row, and any
                    // exception here counts as not at the end.
                    loadmore = view.getPositionForView(lv_footer) == view.getLastVisiblePosition();
                    if(loadmore)  Trace.e("已经滚动到了最后");
                } catch (Exception e) {
                    loadmore = false;
                }
                // Only state 1 (more available) starts a load; setting it to 2 at once stops
                // repeated scroll events from sending duplicate requests until the handler resets
                // it.
                int lvDataState = StringUtil.toInt(lv_news.getTag());

                if (loadmore && lvDataState == 1) {
                    lv_news.setTag(2);
                    lv_foot_more.setText(R.string.load_ing);
                    lv_foot_progress.setVisibility(View.VISIBLE);
                    // With 40 rows loaded, 40 / 20 = 2, so pageIndex becomes 3.
                    pageIndex = (int)(Math.ceil((double)(newsList.size()/PAGE_SIZE))+1);
                    action = 3;
                    // Fetches the news type of the tab now shown.
                    if (!isDayNews)
                    getNews("1");
                    else
                    getNews("2");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                lv_news.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
            }
        });
        lv_news.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh resets to page 1 in replace mode for the current tab.
                pageIndex = 1;
                action = 2;
                if (!isDayNews)
                getNews("1");
                else
                getNews("2");
            }
        });

        btn_news_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the tab already selected do nothing, so the two lists are never
                // swapped twice.
                if (isDayNews) {
                    isDayNews=false;
                    btn_news_1.setTextColor(getResources().getColor(R.color.title_yellow));
                    btn_news_2.setBackgroundResource(R.color.title_background);
                    btn_news_2.setTextColor(getResources().getColor(R.color.title_text));
                    btn_news_1.setBackgroundResource(R.color.white);
                    // Copies the shown rows aside before clearing, then swaps, so the tab being
                    // left is kept in cacheList.
                    List<NewsBean> newList = new ArrayList<>();
                    newList.addAll(newsList);
                    newsList.clear();
                    newsList.addAll(cacheList);
                    newsAdapter.updateListView(newsList);
                    cacheList.clear();
                    cacheList.addAll(newList);
                }
            }
        });

        btn_news_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDayNews) {
                    isDayNews=true;
                    btn_news_2.setTextColor(getResources().getColor(R.color.title_yellow));
                    btn_news_1.setBackgroundResource(R.color.title_background);
                    btn_news_1.setTextColor(getResources().getColor(R.color.title_text));
                    btn_news_2.setBackgroundResource(R.color.white);
                    // An empty cache means tab "2" has not been loaded yet, so it is fetched
                    // instead of swapped.
                    if (cacheList.size()!=0) {
                        List<NewsBean> newList = new ArrayList<>();
                        newList.addAll(newsList);
                        newsList.clear();
                        newsList.addAll(cacheList);
                        newsAdapter.updateListView(newsList);
                        cacheList.clear();
                        cacheList.addAll(newList);
                    }else {
                        // Keeps tab "1" rows in the cache and empties the shown list, so
                        // handleLvData takes its empty-list branch and adds the fetched rows as
                        // they are.
                        cacheList.clear();
                        cacheList.addAll(newsList);
                        newsList.clear();
                        getNews("2");
                    }
                }
            }
        });
    }

    /**
     * Sends one request for the given news type; each callback path calls setHandle exactly once,
     * so the footer and refresh header are always reset.
     */
    public void getNews(final String news_type) {
        NewsGetAsyncTask newsTask = new NewsGetAsyncTask(appContext, coach_id, news_type);
        newsTask.setOnStatusChangeListener(new NewsGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String msg) {
            }

            @Override
            public void onError(final String errorMsg) {
                ToastHelper.ToastMessage(appContext, errorMsg);
                // Passing null still posts a message, which resets loading state after a failure.
                setHandle(null, lvHandler, action);
            }

            @Override
            public void onSuccessful(NewsList objList) {
                // Drops a reply whose type no longer matches the visible tab, since the user
                // switched tabs during the request, yet still posts an empty message to end the
                // spinner.
                if (!news_type.equals(isDayNews ? "2" : "1")) {
                    setHandle(null, lvHandler, action);
                    return;
                }
                if (objList.getList() == null || objList.getList().size() == 0) {
                    setHandle(null, lvHandler, action);
                } else {
                    setHandle(objList.getList(), lvHandler, action);
                }
            }
        });
        newsTask.submit();
    }

    /**
     * Posts the result to the handler from a new thread; the handler was created on the main
     * thread in onCreate, so handleMessage runs there.
     */
    private void setHandle(final ArrayList<NewsBean> mapList, final Handler handler, final int action) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                // A non-empty list sends its size in what, the rows in obj and the mode in arg1;
                // null or empty sends what = -1.
                if (mapList != null && mapList.size() != 0) {
                    msg.what = mapList.size();
                    msg.obj = mapList;
                    msg.arg1 = action;
                    msg.arg2 = 1;
                } else {
                    msg.what = -1;
                    msg.obj = "未发现数据";
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Builds the main-thread handler that applies results and sets the list tag and footer text
     * from the number of rows received.
     */
    private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more, final ProgressBar progress,  final int pageSize) {
        return new Handler() {
            public void handleMessage(Message msg) {
                Trace.e("初始化识配器:msg.what = " + msg.what);
                if (msg.what >= 0) {
                    handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
                    Trace.e("数据获取完成");
                    // For example, 12 rows with pageSize 20 marks the list as full (tag 3), while
                    // exactly 20 marks more available (tag 1); a count above pageSize leaves the
                    // tag unchanged.
                    if (msg.what < pageSize) {
                        lv.setTag(3);
                        newsAdapter.notifyDataSetChanged();
                        more.setText(R.string.load_full);
                    } else if (msg.what == pageSize) {
                        lv.setTag(1);
                        newsAdapter.notifyDataSetChanged();
                        more.setText(R.string.load_more);
                    }
                } else if (msg.what == -1) {
                    Trace.e("出错了吧:" + (String) msg.obj);
                    // A failed load-more returns to state 1, so the next scroll to the end can try
                    // again.
                    if (StringUtil.toInt(lv.getTag()) == 2) {
                        lv.setTag(1);
                        more.setText(R.string.load_more);
                    }
                    newsAdapter.notifyDataSetChanged();
                }
                // Checked after every message, so an empty adapter always ends in state 4,
                // whatever branch ran above.
                if (adapter.getCount() == 0) {
                    lv.setTag(4);
                    more.setText(R.string.load_empty);
                }
                Trace.e("发现了新数据........");
                // Closes the pull-to-refresh header and hides the footer spinner on each path,
                // success or error.
                lv.onRefreshComplete();
                progress.setVisibility(View.GONE);
                Trace.e("handler处理完毕.");
            }
        };
    }

    /**
     * Merges a received page into newsList; only the empty-list branch sets newdata, which is used
     * only for logging.
     */
    private void handleLvData(int what, Object obj, int objtype, int actiontype) {
        Trace.e("旧数据量为" + newsList.size());
        int newdata = 0;
        ArrayList<NewsBean> coachList = (ArrayList<NewsBean>) obj;
        if (newsList.size() > 0) {
            // Refresh mode drops all current rows and adds the page in the order received.
            if (actiontype == 2) {
                newsList.clear();
            }
            for (int i = 0; i < coachList.size(); i++) {
                // In append mode the first row with the same id is removed before adding, so an
                // updated item moves to the end: ids [1,2,3] merged with [3,4] become [1,2,3,4].
                if (actiontype != 2) {
                    for (int j = 0; j < newsList.size(); j++) {
                        if (coachList.get(i).getId() == newsList.get(j).getId()) {
                            Trace.e("发现重复数据" + newsList.get(j).getId());
                            newsList.remove(newsList.get(j));
                            break;
                        }
                    }
                }
                newsList.add(coachList.get(i));
            }
        } else {
            // An empty list takes the whole page as it is.
            newdata = what;
            newsList.addAll(coachList);
        }
        Trace.e("新数据量为" + newdata);
        Trace.e("刷新后数据量为:" + newsList.size());
    }
}
