/*
 * Shows the signed-in coach's own ranking card above a paged pull-to-refresh list that switches
 * between a city ranking and a same-school ranking. Each async task reports back through a
 * listener. List results go through setHandle, which posts a Message from a worker thread to the
 * Handler built in getLvHandler; that Handler merges rows via handleLvData and sets the list's tag
 * state. The list tag serves as a shared load state: 1 means more pages are available, 2 loading,
 * 3 last page reached, 4 nothing to show. pageIndex and action are set before each request and
 * read when it is built and when its reply is merged. The two tabs swap their rows between
 * rangingList and cacheList.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RankingAdapter;
import com.melsatec.roadexame.asynctask.http.CoachAuthGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.RankingAreaGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.RankingMyAreaGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.RankingSchoolGetAsyncTask;
import com.melsatec.roadexame.bean.CoachAuthBean;
import com.melsatec.roadexame.bean.CoachAuthList;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：积分排行界面
 */
public class RankingListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView lv_ranking;
    private RankingAdapter rankingAdapter;
    private TextView btn_ranking_1, btn_ranking_2;
    private ImageView ranking_avatar;
    private TextView ranking_user_name, ranking_user_type, ranking_score, ranking_score_2;
    private LinearLayout ranking_attestation;
    BitmapManager bmpManager;

    private Context mContext;
    private int coach_id;

    private int city_code;
    private String city_name;

    /**
     * Rows requested per page; a reply of exactly this many rows marks more pages as available.
     */
    private final int PAGE_SIZE = 20;// 分页大小
    /**
     * Rows the adapter shows; the adapter receives this list in initList, and every load and tab
     * switch changes it in place.
     */
    private List<CoachCardBean> rangingList = new ArrayList<CoachCardBean>();
    /**
     * Rows of the tab not on screen, swapped back in when the user returns to that tab, so a
     * switch needs no new request once both tabs have loaded.
     */
    private List<CoachCardBean> cacheList = new ArrayList<CoachCardBean>();
    private TextView lv_foot_more;
    private ProgressBar lv_foot_progress;
    private View lv_footer;
    private Handler lvHandler;
    private boolean isSchool = false;// 是否切换显示到同校排行榜
    /**
     * 1-based page to request next; reset to 1 on refresh and on the first school load.
     */
    int pageIndex;
    /**
     * Merge mode read when a reply arrives: 2 replaces the held rows (refresh), 3 appends to them
     * (load more).
     */
    int action;
    private ImageView ranking_img_status;

    /**
     * 当Activity被创建的时候触发的方法
     * @param savedInstanceState 这里存放着Activity被回收之前保存的状态。可以是空，当空时，我们就重新创建；如果不是空，就可以根据Bundle中存放的状态来恢复。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        mContext = this;
        bmpManager = new BitmapManager (
                BitmapFactory.decodeResource(this.getResources(),R.drawable.user_center_default_avatar));

        ConfigDao.get();
        // The user id comes from stored config with default "0"; Integer.parseInt throws if the
        // stored value is not numeric.
        coach_id=Integer.parseInt(ConfigDao.get("USER_ID","0"));
        LinearLayout headBack = (LinearLayout) findViewById(R.id.head_back);
        headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 地址信息
        city_code = getIntent().getIntExtra("city_code", 0);
        // city_code defaults to 0 when the extra is absent, which the check below treats as no
        // city.
        city_name = getIntent().getStringExtra("city_name");
        // init must run before initList, because initList attaches listeners to the tab buttons
        // that init looks up.
        init();
        initList();
        // Both requests need a nonzero city code and a non-empty city name; without them the
        // header card and list stay unfilled, and city-mode refreshes send nothing.
        if(city_code != 0 && !StringUtil.isEmpty(city_name)){
            btn_ranking_1.setText(city_name+"排名");
            getRankingMy(city_code, city_name);
            getRankingArea(city_code, city_name);
        }
    }

    /**
     * 控件初始化
     */
    private void init(){
        ranking_avatar = (ImageView)findViewById(R.id.ranking_avatar);
        btn_ranking_1 = (TextView)findViewById(R.id.btn_ranking_1);
        btn_ranking_2 = (TextView)findViewById(R.id.btn_ranking_2);
        ranking_user_name = (TextView)findViewById(R.id.ranking_user_name);
        ranking_user_type = (TextView)findViewById(R.id.ranking_user_type);
        ranking_score = (TextView)findViewById(R.id.ranking_score);
        ranking_score_2 = (TextView)findViewById(R.id.ranking_score_2);
        ranking_attestation = (LinearLayout)findViewById(R.id.ranking_attestation);
        ranking_img_status = (ImageView)findViewById(R.id.ranking_img_status);

        //判断认证状态
        if(appContext.getLoginUser() != null && !StringUtil.isEmpty(appContext.getLoginUser().getAuth_status())&&"Y".equals(appContext.getLoginUser().getAuth_status())){
            // The selected badge shows only when a login user exists and its auth status is
            // exactly "Y"; a null user or any other status shows the plain badge.
            ranking_img_status.setImageResource(R.drawable.user_vip_sel);
        }else{
            ranking_img_status.setImageResource(R.drawable.user_vip_nor);
        }
    }

    /**
     * 初始化列表
     */
    private void initList() {
        lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);

        lv_ranking = (PullToRefreshListView) findViewById(R.id.lv_ranking);
        lv_ranking.addFooterView(lv_footer);// 添加底部视图 必须在setAdapter前
        rankingAdapter = new RankingAdapter(mContext, rangingList,"RankingActivity");
        lv_ranking.setAdapter(rankingAdapter);
        // The Handler is built here on the UI thread, so messages sent to it from worker threads
        // are handled on the UI thread.
        lvHandler = this.getLvHandler(lv_ranking, rankingAdapter, lv_foot_more, lv_foot_progress, PAGE_SIZE);
        // Initial state is the first page in replace mode, matching the requests onCreate makes
        // next.
        pageIndex = 1;
        action = 2;
        // 滚动事件
        lv_ranking.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Trace.e("响应事件setOnScrollListener");
                // Forwarded so the pull-to-refresh widget still tracks scrolling.
                lv_ranking.onScrollStateChanged(view, scrollState);
                // With no rows held there is no next page to ask for.
                if(rangingList.isEmpty()){
                    return;
                }

                boolean scrollEnd = false;
                try {
                    Trace.e("------" + view.getPositionForView(lv_footer) + "+++++" + view.getLastVisiblePosition());
                    // The footer being the last visible row means the user reached the end; an
                    // exception from the lookup counts as not at the end.
                    if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition()) {
                        scrollEnd = true;
                        Trace.e("已经滚动到了最后");
                    }
                } catch (Exception ex) {
                    scrollEnd = false;
                }

                // Loads more only in state 1; setting state 2 at once stops repeated scroll events
                // from starting a second request before the reply arrives.
                int lvDataState = StringUtil.toInt(lv_ranking.getTag());
                if (scrollEnd && lvDataState == 1) {
                    lv_ranking.setTag(Integer.valueOf(2));
                    lv_foot_more.setText(R.string.load_ing);
                    lv_foot_progress.setVisibility(View.VISIBLE);
                    // 当前pageIndex
                    pageIndex = (int) Math.ceil(rangingList.size() / PAGE_SIZE) + 1;
                    action = 3;
                    if(isSchool){
                        getRankingSchool();
                    }else{
                        if(city_code != 0 && !StringUtil.isEmpty(city_name)){
                            getRankingArea(city_code, city_name);
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lv_ranking.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // Pull-down reloads page 1 of the current tab in replace mode.
        lv_ranking.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 当前pageIndex
                pageIndex = 1;
                action = 2;
                if(isSchool){
                    getRankingSchool();
                }else{
                    if(city_code != 0 && !StringUtil.isEmpty(city_name)){
                        getRankingArea(city_code, city_name);
                    }
                }
            }
        });

        // Returning to the city tab swaps the visible rows with the cached city rows and keeps the
        // school rows in cacheList; a click while already on this tab does nothing.
        btn_ranking_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSchool){
                	isSchool = false;
                	btn_ranking_1.setTextColor(getResources().getColor(R.color.title_yellow));
                	btn_ranking_2.setBackgroundResource(R.color.title_background);
                	btn_ranking_2.setTextColor(getResources().getColor(R.color.title_text));
                	btn_ranking_1.setBackgroundResource(R.color.white);
                	
                	// A temporary copy is needed because both lists are overwritten during the
                	// swap.
                	List<CoachCardBean> cacheList2 = new ArrayList<CoachCardBean>();
                	cacheList2.addAll(rangingList);
                	rangingList.clear();
                	rangingList.addAll(cacheList);
                	
                	rankingAdapter.updateListView(rangingList);
                	
                	cacheList.clear();
                	cacheList.addAll(cacheList2);

                }
            }
        });
        // On the first visit to the school tab the cache is empty, so the city rows are parked in
        // cacheList and school page 1 is fetched; later visits just swap the two lists.
        btn_ranking_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isSchool){
        	       isSchool = true;
                	
                	btn_ranking_2.setTextColor(getResources().getColor(R.color.title_yellow));
                	btn_ranking_1.setBackgroundResource(R.color.title_background);
                	btn_ranking_1.setTextColor(getResources().getColor(R.color.title_text));
                	btn_ranking_2.setBackgroundResource(R.color.white);
                	
                	if(cacheList.size() != 0){
                		List<CoachCardBean> cacheList2 = new ArrayList<CoachCardBean>();
                    	cacheList2.addAll(rangingList);
                    	rangingList.clear();
                    	rangingList.addAll(cacheList);
                    	
                    	rankingAdapter.updateListView(rangingList);
                    	
                    	cacheList.clear();
                    	cacheList.addAll(cacheList2);
                	}else{
                    	cacheList.clear();
                    	cacheList.addAll(rangingList);
                    	rangingList.clear();
                    	// action keeps its last value here, but because rangingList is now empty,
                    	// handleLvData adds the reply whole either way.
                    	pageIndex = 1;
                		getRankingSchool();
                	}
                }
            }
        });

    }

    /**
     * 触控事件处理
     */
    @Override
    public void onClick(View v) {
        // Handles the promotion button and the status badge; the badge runs the certification
        // check.
        int id = v.getId();
        switch (id) {
            case R.id.setting_head_right_btn:
                UIHelper.startActivity(this, RankingPromotionActivity.class);
                break;
            case R.id.ranking_img_status:
                //判断是否需要强制验证
                coachAuth();
                break;
        }
    }

    /**
     * 获取教练排行
     * @param city_code
     * @param city_name
     */
    public void getRankingMy(int city_code,String city_name) {
        // Fetches only the user's own card; a failure or a null card shows the invitation to open
        // a card instead.
        RankingMyAreaGetAsyncTask token = new RankingMyAreaGetAsyncTask(appContext,coach_id,city_code,city_name);
        token.setOnStatusChangeListener(new RankingMyAreaGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String progressMessage) {

            }
            @Override
            public void onError(String errorMessage) {
                setCoachCard();
            }
            @Override
            public void onSuccessful(CoachCardBean coachCardBean) {
                if(coachCardBean != null){
                	setMyRank(coachCardBean);
                }else{
                	setCoachCard();
                }
            }
        });
        token.submit();
    }
    /**
     * 获取教练排行
     * @param city_code
     * @param city_name
     */
    public void getRankingArea(int city_code, String city_name) {
        // pageIndex is read when the task is built and action when the reply arrives, so callers
        // set both fields before calling.
        RankingAreaGetAsyncTask token = new RankingAreaGetAsyncTask(appContext, coach_id,city_code, city_name,pageIndex,PAGE_SIZE);
        token.setOnStatusChangeListener(new RankingAreaGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String progressMessage) {

            }
            @Override
            public void onError(String errorMessage) {
                // Errors still go through setHandle with null, so the handler ends the refresh
                // animation and resets the footer.
                ToastHelper.ToastMessage(appContext,errorMessage);
                setHandle(null, lvHandler, action);
            }
            @Override
            public void onSuccessful(CoachCardInfoList coachCardInfoList) {
                // An empty or null list is handled like an error: the handler receives what = -1.
                if(coachCardInfoList.getList() != null && coachCardInfoList.getList().size() !=0){
                    setHandle(coachCardInfoList.getList(), lvHandler, action);
                }else{
                    setHandle(null, lvHandler, action);
                }
            }
        });
        token.submit();
    }

    /**
     * 排行榜
     * @param coachCardBean
     */
    public void setMyRank(CoachCardBean coachCardBean){
        // A missing score falls back to "0" and a missing name to an empty string.
        ranking_score.setText(coachCardBean.getScore() != null ? coachCardBean.getScore() : "0");
        ranking_user_name.setText(coachCardBean.getName() != null ? coachCardBean.getName() : "");
        // The type label is set only when the name does not already contain that same word.
        if(coachCardBean.getName() != null && coachCardBean.getName().indexOf("教练") == -1){
            ranking_user_type.setText("教练");
        }else{
            ranking_user_type.setText("");
        }
        
        String avatar = coachCardBean.getAvatar();
        // Avatar values starting with "http" (any case) load as given, and other non-empty values
        // are appended to a fixed host prefix; an empty avatar keeps the current image.
        if (avatar != null && avatar.length() > 0) {
			if (avatar.toLowerCase().startsWith("http")) {
				bmpManager.loadBitmap(avatar, ranking_avatar);
			} else {
				bmpManager.loadBitmap("http://avatar-host.example"
						+ avatar, ranking_avatar);
			}
		}
        
        // rownum is the rank and left_score the gap to the row above; both parse as 0 when null,
        // and a non-numeric string throws. Rank 1 gets a praise line, and any other rank shows the
        // gap: rank 5 with 12 reads as rank 5, 12 points behind the next one up.
        int sscore = Integer.parseInt(coachCardBean.getRownum() == null ? "0" : coachCardBean.getRownum());
        int left = Integer.parseInt(coachCardBean.getLeft_score() == null ? "0" : coachCardBean.getLeft_score());
        if (sscore != 1) {
            ranking_score_2.setText(city_name +"排名"+sscore+"，比上一名少"+left+"分");
        } else {
            ranking_score_2.setText(city_name +"排名"+sscore+",真厉害！");
        }
    }

    /**
     * Shown when the user has no rank: the score line becomes a link to the card screen.
     */
    public void setCoachCard(){
        ranking_score_2.setText("开启名片，参与排行");
        ranking_score_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(RankingListActivity.this, CoachCardActivity.class);
            }
        });
    }

    /**
     * 获取教练同校排行
     */
    public void getRankingSchool() {
        // The school request asks for page pageIndex with PAGE_SIZE rows.
        RankingSchoolGetAsyncTask token = new RankingSchoolGetAsyncTask(appContext, coach_id, pageIndex,PAGE_SIZE);
        // Replies are handled the same way as for the area list, so both tabs share one handler
        // and one merge path.
        token.setOnStatusChangeListener(new RankingSchoolGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String progressMessage) {
            }
            @Override
            public void onError(String errorMessage) {
                ToastHelper.ToastMessage(appContext,errorMessage);
                setHandle(null, lvHandler, action);
            }
            @Override
            public void onSuccessful(CoachCardInfoList coachCardInfoList) {
                if(coachCardInfoList.getList() != null && coachCardInfoList.getList().size() !=0){
                    setHandle(coachCardInfoList.getList(), lvHandler, action);
                }else{
                    setHandle(null, lvHandler, action);
                }
            }
        });
        token.submit();
    }

    /**
     * 线程处理
     * @param mapList
     * @param handler
     * @param action
     */
    private void setHandle(final ArrayList<CoachCardBean> mapList,final Handler handler,final int action){
        // Posts from a new thread; the Handler runs handleMessage on the thread that created it,
        // so list changes happen on the UI thread.
        new Thread(){
            public void run() {
                Message msg = new Message();
                // On success the row count goes in what, the rows in obj and the mode in arg1.
                // Null or empty input becomes what = -1 with a text in obj and arg1 left at 0.
                if(mapList !=null && mapList.size()!=0){
                    msg.what = mapList.size();
                    msg.obj = mapList;
                    msg.arg1 = action;// 通知handler当前的操作类型
                    msg.arg2 = 1;

                }else{
                    msg.what = -1;
                    msg.obj = "未发现数据";
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * listView加载handler
     * @param lv
     * @param adapter
     * @param lv_foot_more
     * @param lv_foot_progress
     * @param pageSize
     * @return
     */
    private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,
                                 final TextView lv_foot_more,final ProgressBar lv_foot_progress,final int pageSize){
        return new Handler() {

            public void handleMessage(Message msg) {
                Trace.e("初始化识配器:msg.what = " + msg.what);
                int action = msg.arg1;
                if (msg.what >= 0) {//msg.what=list.size()
                    handleLvData(msg.what, msg.obj, msg.arg2, action);
                    Trace.e("数据获取完成");
                    // A short page (e.g. 7 of 20) means the end, state 3. A page of exactly
                    // pageSize means more may follow, state 1. A larger page leaves the tag as it
                    // was.
                    if (msg.what < pageSize) {
                        lv.setTag(Integer.valueOf(3));
                        rankingAdapter.notifyDataSetChanged();
                        lv_foot_more.setText(R.string.load_full);
                    } else if (msg.what == pageSize) {
                        lv.setTag(Integer.valueOf(1));
                        rankingAdapter.notifyDataSetChanged();
                        lv_foot_more.setText(R.string.load_more);
                    }
                } else if (msg.what == -1) {
                    Trace.e("出错了吧:" + msg.obj);
                    //空数据 "未发现数据";
                    rankingAdapter.notifyDataSetChanged();
                    // After an error or empty reply, an interrupted load-more (state 2) goes back
                    // to state 1 so scrolling can retry; other states stay as they were.
                    if (StringUtil.toInt(lv.getTag()) == 2) {
                        lv.setTag(Integer.valueOf(1));
                        lv_foot_more.setText(R.string.load_more);
                    }
                }
                // Checked last, so an empty adapter always ends in state 4 whatever was set above.
                if (adapter.getCount() == 0) {
                    lv.setTag(Integer.valueOf(4));
                    lv_foot_more.setText(R.string.load_empty);
                }
                Trace.e("发现了新数据........");
                // Both loading indicators, the pull header and the footer spinner, are cleared on
                // every message.
                lv.onRefreshComplete();
                lv_foot_progress.setVisibility(View.GONE);
                Trace.e("handler处理完毕.");
            }
        };
    }
    /**
     * 处理列表数据
     * @param what 编号
     * @param obj  集合
     * @param objtype 数据类型
     * @param actiontype ACTION操作类型 2：下拉刷新 3:加载更多
     */
    @SuppressWarnings("unchecked")
    private void handleLvData(int what, Object obj, int objtype, int actiontype) {
        // newdata only feeds the log line below.
        int newdata = 0;
        Trace.e("旧数据量为" + rangingList.size());

        ArrayList<CoachCardBean> coachList = (ArrayList<CoachCardBean>) obj;
        // With no rows held, the reply is added whole whatever the mode. With rows held, mode 2
        // clears them first and then appends the reply. Mode 3 appends each new row, first
        // dropping a held row with the same card id so it moves to the end instead of appearing
        // twice.
        if (rangingList.size() > 0) {
            if (actiontype == 2) {
                rangingList.clear();
            }//下拉刷新清空
            // 遍历所有新获取的数据
            for (int i = 0; i < coachList.size(); i++) {
                // 将Obj添加到集合后面
                if(actiontype != 2){
                    // 后台数据集合有数据 这里是为了去掉重复数据
                    for (int j = 0; j < rangingList.size(); j++) {
                        // Only the first match is removed: with A,B,C held and a reply of B,D, the
                        // list becomes A,C,B,D.
                        if ((coachList.get(i)).getCard_id() == rangingList.get(j).getCard_id()) {
                            Trace.e("发现重复数据" + rangingList.get(j).getCard_id());
                            rangingList.remove(rangingList.get(j));//如果加入数据前已存在则去掉已存在的数据
                            break;
                        }
                    }
                }
                rangingList.add(coachList.get(i));
            }
        } else {// 当内存中不存在时
            newdata = what;
            rangingList.addAll(coachList);
        }
        Trace.e("新数据量为" + newdata);
        Trace.e("刷新后数据量为:" + rangingList.size());
    }

    /**
     * 教练认证前的强制验证
     */
    private void coachAuth(){
        Kemu3AppContext appContext = this.appContext;
        ConfigDao.get();
        // Reads the user id afresh from config rather than using coach_id.
        int userId=Integer.parseInt(ConfigDao.get("USER_ID","0"));
        CoachAuthGetAsyncTask action =new CoachAuthGetAsyncTask(appContext,userId);
        action.setOnStatusChangeListener(new CoachAuthGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String progressMessage) {
            }
            @Override
            public void onError(String errorMessage) {
                // The "暂无数据" error text sends the user to the edit screen; any other error text is
                // shown as a toast.
                if("暂无数据".equals(errorMessage)){
                    Intent intent = new Intent();
                    intent.setClass(RankingListActivity.this,CoachAuthEditActivity.class);
                    startActivityForResult(intent, 1);
                }else{
                    UIHelper.ToastMessage(appContext,errorMessage);
                }
            }
            @Override
            public void onSuccessful(CoachAuthList coachAuthList) {
                // Uses only the first record. If any of the coach, driving or id card values is
                // empty, the user goes to the edit screen; otherwise the user goes to the status
                // screen with the record's status. All three paths use request code 1.
                CoachAuthBean coachAuthBean = coachAuthList.getList().get(0);
                String  status = coachAuthBean.getStatus();
                if (StringUtil.isEmpty(coachAuthBean.getCoach_card())
                        || StringUtil.isEmpty(coachAuthBean.getDriving_card()) || StringUtil.isEmpty(coachAuthBean.getId_card())) {
                    Intent intent = new Intent();
                    intent.setClass(RankingListActivity.this,CoachAuthEditActivity.class);
                    startActivityForResult(intent, 1);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(RankingListActivity.this,CoachAuthStatusActivity.class);
                    intent.putExtra("status", status);
                    startActivityForResult(intent, 1);
                }
            }
        });
        action.submit();
    }
}
