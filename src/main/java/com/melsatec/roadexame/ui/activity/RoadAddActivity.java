/*
 * Lets the user create a new route by name, or open a shared route near their current position.
 * Confirming a typed name checks it against the locally stored lines, saves it on a background
 * task and finishes with RESULT_OK. The nearby list is driven by location: initLoc starts a
 * location client, the listener takes the first fix, Nearby requests one page for the stored city,
 * setHandle wraps the result in a Message, and the list handler merges it through handleLvData and
 * updates the footer state. Pull-to-refresh and scrolling onto the footer both restart this chain,
 * and the shared fields pageIndex and action tell it which page to fetch and how to merge it.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RoadShareAdapter;
import com.melsatec.roadexame.asynctask.http.GetRoadmapListNearbyAsyncTask;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.Roadmap;
import com.melsatec.roadexame.bean.RoadmapList;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RoadAddActivity extends BaseActivity {
    private EditText et_road_add;
    /**
     * Every stored line, read once in onCreate; the confirm button compares a new name against
     * these with a case-sensitive equals.
     */
    private List<Line> lines;
    private TextView tv_ok;
    RoadMapDao roadMapDao;
    /***
     * 上拉加载更多的listview的底部视图
     */
    private View lv_footer;
    /***
     * 上拉加载更多的listview的底部视图上的TextView
     */
    private TextView lv_foot_more;
    /***
     * 上拉加载更多的listview的底部视图上的ProgressBar
     */
    private ProgressBar lv_foot_progress;
    /***
     * 上拉下拉刷新的ListView
     */
    private PullToRefreshListView road_list;
    /**
     * Sent to the server as the page size, and used by the list handler: a page of exactly this
     * many rows means more may follow.
     */
    private final int PAGE_SIZE = 20;// 每页条数
    /**
     * Rows shown in the list. The adapter is built on this same list object, so handleLvData edits
     * it in place and initAdapter then refreshes the view.
     */
    private ArrayList<Roadmap> nearlines = new ArrayList<>();
    private boolean isMulChoice = false;// 是否多选

    private Handler lvHandler;
    public RoadShareAdapter rs;
    public LocationClient mLocationClient;
    private double latitude;
    private double longitude;
    /**
     * Cleared before each location request so that only the first fix after it starts a fetch; the
     * listener sets it back to true.
     */
    private boolean isLocation = false;
    BDLocation location;
    /***
     * 第几页
     */
    int pageIndex;
    String userId;
    MyLocationListener mBaiduListener;

    /***
     * ListView中的操作类型
     */
    int action;
    /**
     * 路线新建代码
     */
    public static final int ACTION_ROAD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_add);
        findViewById(R.id.setting_head_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoadAddActivity.this.finish();
            }
        });
        roadMapDao = RoadMapDao.get(appContext);
        lines = roadMapDao.findAllLines();
        ConfigDao.get();
        userId = ConfigDao.get("USER_ID", "0");
        init();
        initListView();
        initAdapter();
        // Built after init and initAdapter because it captures road_list, rs and the footer views
        // as they are now; built any earlier, it would hold nulls.
        this.lvHandler = this.getLvHandler(this.road_list, this.rs, this.lv_foot_more, this.lv_foot_progress,
                PAGE_SIZE);
        // The first load is treated as a refresh of page 1 (action 2), with isLocation false so
        // the first fix starts the fetch.
        isLocation = false;
        pageIndex = 1;
        action = 2;
        // 获取定位信息
        initLoc();
    }

    private void init() {
        et_road_add = (EditText) findViewById(R.id.et_road_add);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
        road_list = (PullToRefreshListView) findViewById(R.id.road_list);
        // 添加底部视图 必须在setAdapter前面
        road_list.addFooterView(lv_footer);
    }

    private void initListView() {
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String name = et_road_add.getText().toString();
                if (name == null || StringUtil.isEmpty(name)) {
                    Toast.makeText(RoadAddActivity.this, "请输入路线名", 1000).show();
                } else {
                    // Names are matched exactly against the lines loaded at startup; on a match
                    // nothing is saved.
                    for (Line line : lines) {

                        if (line.getLineName().equals(name)) {
                            Toast.makeText(RoadAddActivity.this, "线路名已经存在，请换一个名字", 1000).show();
                            return;
                        }
                    }

                    // The task saves the line off the main thread and then closes this screen.
                    new AddTask().execute(et_road_add.getText().toString());// 新建路线
                }
            }
        });
        road_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                // Row positions are one ahead of nearlines, so position 1 opens nearlines[0]; any
                // out-of-range position, such as 0 or the footer row, is ignored.
                int position = i - 1;
                if (position >= 0 && nearlines.size() > position) {
                    Intent intent = new Intent();
                    intent.putExtra("Type", "roadAdd");
                    intent.putExtra("TabId", "0");
                    intent.putExtra("roadmapId", nearlines.get(position).getId());
                    intent.putExtra("userId", nearlines.get(position).getUid());
                    intent.putExtra("lineName", nearlines.get(position).getLine_name());
                    intent.putExtra("introduction", nearlines.get(position).getRoadmap_introduction());
                    intent.putExtra("uname", nearlines.get(position).getUname());
                    intent.putExtra("nick", nearlines.get(position).getNick());
                    intent.putExtra("use_people", nearlines.get(position).getUse_people());
                    intent.putExtra("use_count", nearlines.get(position).getUse_count());
                    intent.setClass(RoadAddActivity.this, RoadShareDetailsActivity.class);
                    // Started with ACTION_ROAD so onActivityResult can also close this screen when
                    // the detail screen returns a non-cancel result.
                    startActivityForResult(intent, ACTION_ROAD);
                }
            }
        });
        // 设置滚动的监听器
        road_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Trace.e("响应事件setOnScrollListener");
                // Forwarded to the list itself so its own pull-to-refresh tracking keeps working
                // alongside this paging logic.
                road_list.onScrollStateChanged(view, scrollState);
                // With no rows yet there is nothing to page past, so loading more is skipped.
                if (nearlines.isEmpty()) {
                    return;
                }
                boolean scrollEnd = false;
                try {
                    Trace.e("------" + view.getPositionForView(lv_footer) + "+++++" + view.getLastVisiblePosition());
                    // The footer being the last visible row means the user has scrolled to the
                    // end; if the position lookup throws, it is treated as not at the end.
                    if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition()) {
                        scrollEnd = true;
                        Trace.e("已经滚动到了最后");
                    }
                } catch (Exception e) {
                    scrollEnd = false;
                }

                // Tag values are 1 more data, 2 loading, 3 all loaded and 4 empty. Only state 1
                // allows a new page request, so scrolling again while a page loads does nothing.
                int lvDataState = StringUtil.toInt(road_list.getTag());
                // 1: 还有更多数据可加载
                if (scrollEnd && lvDataState == 1) {
                    // 2: 正在加载
                    road_list.setTag(2);
                    lv_foot_more.setText(R.string.load_ing);
                    lv_foot_progress.setVisibility(View.VISIBLE);
                    // The next page comes from the rows held, with integer division before ceil:
                    // 20 rows gives 20/20=1, so page 2; 45 rows gives 45/20=2, so page 3.
                    pageIndex = (int) (Math.ceil(nearlines.size() / 20) + 1);
                    // 3: 上拉加载更多
                    action = 3;
                    isLocation = false;
                    // Paging goes through a fresh location fix instead of reusing latitude and
                    // longitude, so the next page is fetched for the current position.
                    initLoc();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                road_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // 设置顶部刷新监听
        road_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh restarts at page 1, and action 2 makes handleLvData replace the old
                // rows.
                pageIndex = 1;
                // 2: 下拉刷新
                action = 2;
                isLocation = false;
                initLoc();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0 is RESULT_CANCELED, so backing out of the detail screen leaves this screen open.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            //创建路线
            case ACTION_ROAD:
                // Any other result from the detail screen passes RESULT_OK on to this screen's
                // caller and closes this screen as well.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 保存新增路线
     */
    private boolean saveCommand(String name) {
        Line line = new Line();
        line.setStatus(Constants.DEFAUT_STATUS);
        line.setLineName(name);
        line.setCreate_id(ConfigDao.get("USER_ID", "0"));
        // The uid field takes an int, so USER_ID is parsed here; a non-numeric stored value would
        // throw on the task's thread.
        line.setUid(Integer.parseInt(ConfigDao.get("USER_ID", "0")));


        // Returns exactly what saveLine reports.
        if (roadMapDao.saveLine(line)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Runs saveCommand in doInBackground and closes the screen in onPostExecute; the other
     * overrides only call through to AsyncTask.
     */
    private class AddTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        public AddTask() {
            super();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Runs on the main thread after the save and finishes with RESULT_OK whatever saveLine
            // returned.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The boolean from saveCommand is dropped; 1 is returned in every case.
            saveCommand(params[0]);
            return 1;
        }
    }

    /***
     * 初始化定位
     */
    private void initLoc() {
        // An earlier client is stopped before a new one replaces it, so only the newest client
        // delivers fixes to the listener and its shared flags.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(this);// 定位初始化
        iniLocOption();// 初始化定位模式
        mBaiduListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mBaiduListener);// 注册监听函数
        location = new BDLocation();
        // Starting the client begins the requests; fixes arrive in
        // MyLocationListener.onReceiveLocation.
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    private void iniLocOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        // Coordinates come back in Baidu's own latitude/longitude system, and these are the values
        // Nearby sends to the server.
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
        option.setScanSpan(Constants.SCANSPEED);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(false);// 不需要包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
        // This later call replaces the false set a few lines above, so address information is
        // requested.
        option.setIsNeedAddress(true);// 设置地址

        option.setIsNeedLocationDescribe(true);// 设置位置语义化

        mLocationClient.setLocOption(option);
    }

    /***
     * 初始化适配器
     */
    public void initAdapter() {

        // Later calls hand the same nearlines list back to the adapter; only the first call
        // creates the adapter and attaches it to road_list.
        if (rs != null) {
            rs.updateListView(nearlines, "0");
        } else {
            rs = new RoadShareAdapter(this, nearlines, isMulChoice, "0", userId, handle);
            road_list.setAdapter(rs);
            // A cache colour hint of 0, which is transparent, keeps the list from drawing a solid
            // background while it scrolls.
            road_list.setCacheColorHint(0);
        }
    }

    public Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /***
     * 获取附近的路线
     */
    public void Nearby(final double latitude, final double longitude) {
        ConfigDao.get();
        String citycode = ConfigDao.get("_CITYCODE", "");
        // Without a stored city code no request is made; sending -1 still lets the list handler
        // end the refresh animation and reset a loading footer.
        if ("".equals(citycode)) {
            UIHelper.ToastMessage(appContext, "未选择所在城市！");
            lvHandler.sendEmptyMessage(-1);
            return;
        } else {
            GetRoadmapListNearbyAsyncTask task = new GetRoadmapListNearbyAsyncTask(appContext,
                    Integer.parseInt(citycode), latitude, longitude, pageIndex, PAGE_SIZE);
            task.setOnStatusChangeListener(new GetRoadmapListNearbyAsyncTask.onStatusChangeListener() {
                @Override
                public void onProgress(String hint) {

                }

                @Override
                public void onSuccessful(RoadmapList objList) {
                    // Uses the value action holds when the response arrives.
                    setHandle(objList.getList(), lvHandler, action);
                }

                @Override
                public void onError(String error) {
                    UIHelper.ToastMessage(appContext, error);
                    // Errors take the same -1 path as an empty page, which resets the footer.
                    lvHandler.sendEmptyMessage(-1);
                }
            });
            task.submit();
        }
    }

    /***
     * 在后台线程中把获取到的路线列表封装成消息发送给handler
     */
    private void setHandle(final ArrayList<Roadmap> datalist, final Handler handler, final int action) {
        // The Message is built on a worker thread; sendMessage posts it to lvHandler, whose
        // handleMessage runs on the thread that created it, the main thread in onCreate.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                ArrayList<Roadmap> list = datalist;
                if (list != null && list.size() != 0) {
                    // what carries the row count, which the handler compares with the page size;
                    // arg1 carries the merge action and arg2 is always 1 for data.
                    msg.what = list.size();
                    msg.obj = list;
                    msg.arg1 = action;// 调置了ListView的action类型如刷新或下拉等
                    msg.arg2 = 1;
                } else {
                    // An empty or null page is reported as -1, the same as an error, so it cannot
                    // reach the all-loaded branch.
                    msg.what = -1;
                    msg.obj = "未发现数据";
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Returns the handler that merges each fetched page and sets the footer state; the parameters
     * are captured for its whole life.
     */
    private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more,
                                 final ProgressBar progress, final int pageSize) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Trace.e("初始化识配器:msg.what = " + msg.what);
                // With pageSize 20, a count of 12 sets tag 3 (all loaded) and 20 sets tag 1; a
                // count above 20 matches neither branch, so tag, adapter and footer text stay as
                // they were.
                if (msg.what >= 0) {
                    handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
                    Trace.e("数据获取完成");
                    if (msg.what < pageSize) {
                        // 3: 数据已全部加载
                        lv.setTag(3);
                        initAdapter();
                        more.setText(R.string.load_full);
                    } else if (msg.what == pageSize) {
                        // 1: 还有更多数据
                        lv.setTag(1);
                        initAdapter();
                        more.setText(R.string.load_more);
                    }
                } else if (msg.what == -1) {
                    Trace.e("出错了吧:" + (String) msg.obj);
                    // On an error only the loading state 2 is rolled back to 1, so the user can
                    // scroll to the end again to retry; other states stay.
                    if (StringUtil.toInt(lv.getTag()) == 2) {
                        // 1: 还有更多数据
                        lv.setTag(1);
                        more.setText(R.string.load_more);
                    }
                }
                // Checked after every message, so an empty adapter ends in state 4 whichever
                // branch ran before.
                if (adapter.getCount() == 0) {
                    // 4: 没有数据
                    lv.setTag(4);
                    more.setText(R.string.load_empty);
                }
                Trace.e("发现了新数据........");

                // The refresh header ends and the footer spinner hides on every message, whether
                // data or error.
                lv.onRefreshComplete();

                progress.setVisibility(View.GONE);

                Trace.e("handler处理完毕.");
            }
        };
    }

    /**
     * Merges one page into nearlines according to the action: 2 replaces the rows, any other value
     * appends.
     */
    private void handleLvData(int what, Object obj, int objtype, int actiontype) {
        int newdata = 0;// 新数据的计算变量
        Trace.e("旧数据量为" + this.nearlines.size());
        ArrayList<Roadmap> roadmapList = (ArrayList<Roadmap>) obj;
        if (this.nearlines.size() > 0) {
            // 判断是否是下拉刷新
            if (actiontype == 2) {
                // 先清除老数据
                this.nearlines.clear();
            }
            // After a refresh the list was just cleared and rows are appended as received;
            // otherwise a held row with the same id is removed first, so a repeated id moves to
            // the end with the new page instead of appearing twice.
            for (int i = 0; i < roadmapList.size(); i++) {
                if (actiontype != 2) {
                    for (int j = 0; j < this.nearlines.size(); j++) {
                        if (roadmapList.get(i).getId() == this.nearlines.get(j).getId()) {
                            Trace.e("发现重复数据" + this.nearlines.get(j).getId());
                            this.nearlines.remove(this.nearlines.get(j));
                            break;
                        }
                    }
                }
                this.nearlines.add(roadmapList.get(i));
            }
        } else {
            // 说明是第一次加载数据
            newdata = what;
            // The first page is appended whole; newdata is only set here, so later logs report 0.
            this.nearlines.addAll(roadmapList);
        }
        Trace.e("新数据量为" + newdata);

        Trace.e("刷新后数据量为:" + this.nearlines.size());
    }

    /**
     * 位置监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.d("MyLocationListener");
            // A null fix is ignored and the client keeps waiting for the next one.
            if (location == null) {
                return;
            }

            // Only the first fix after isLocation was cleared is used: the client is stopped and
            // dropped so later scan intervals deliver nothing more, and the nearby request goes
            // out with these coordinates.
            if (!isLocation) {
                isLocation = true;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (mLocationClient != null) {
                    mLocationClient.stop();
                    mLocationClient = null;
                }
                Nearby(latitude, longitude);
            }
        }
    }


}
