/*
 * Shows one tab of shared road maps, chosen by the "TabId" entry of the map given to newInstance:
 * "0" nearby, "1" the user's own, "2" official. getLine picks the request for the tab, and the
 * nearby tab first waits for a Baidu location fix. Each async task hands its page to setHandle,
 * which posts it from a worker thread to lvHandler; that handler merges it into lines through
 * handleLvData and sets the list tag that gates paging. A long press enters multi-choice mode,
 * where the adapter reports checked row indexes through handle; the download button requires one
 * common uid, confirms, fetches a backup and restores it into the local DAOs.
 */
package com.melsatec.roadexame.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RoadShareAdapter;
import com.melsatec.roadexame.asynctask.http.GetRoadmapListMyselfAsyncTask;
import com.melsatec.roadexame.asynctask.http.GetRoadmapListNearbyAsyncTask;
import com.melsatec.roadexame.asynctask.http.GetRoadmapListOfficialAsyncTask;
import com.melsatec.roadexame.asynctask.http.RecoverAllDataAsyncTask;
import com.melsatec.roadexame.asynctask.http.ShareRoadmapStatusAsyncTask;
import com.melsatec.roadexame.bean.BackupBean;
import com.melsatec.roadexame.bean.RoadShareBean;
import com.melsatec.roadexame.bean.Roadmap;
import com.melsatec.roadexame.bean.RoadmapList;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ComposeCmdDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.dao.MsgDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.ui.activity.BaseFragment;
import com.melsatec.roadexame.ui.activity.RoadShareDetailsActivity;
import com.melsatec.roadexame.ui.dialog.ConfirmPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * lines is shared by the adapter, the click listeners and ischeckbox, which refers to rows by
 * their index in it, so reordering lines changes what a selection points at.
 */
public class FragmentRoadShare extends BaseFragment {
	private PullToRefreshListView lv;
	private LinearLayout roadshare_MulChoice;
	private RelativeLayout roadshare_off;
	private RelativeLayout roadshare_download;
	private TextView lv_foot_more;
	private ProgressBar lv_foot_progress;
	private View lv_footer;
	/**
	 * Rows per request; lvHandler reads a reply of exactly this many rows as "more may follow" and
	 * a shorter one as the end of the data.
	 */
	private final static int PAGE_SIZE = 20;
	public RoadShareAdapter rs;
	/**
	 * Selected rows as string forms of indexes into lines; filled and emptied by handle messages
	 * with what 2 and cleared on every initAdapter call.
	 */
	private ArrayList<String> ischeckbox = new ArrayList<String>();
	private boolean isMulChoice = false;
	private String tabId = "";
	private String userId = "";
	private ArrayList<Roadmap> lines;
	private Handler lvHandler;
	/**
	 * Merge mode for the next reply: 2 replaces lines, 3 appends to it; travels through setHandle
	 * as msg.arg1.
	 */
	int action;
	/**
	 * Page to request next; reset to 1 on create and on pull-to-refresh, raised by the scroll
	 * listener.
	 */
	int pageIndex;
	public int position = 0;
	// 百度定位参数
	private double latitude;
	private double longitude;
	public LocationClient mLocationClient;
	BDLocation location;
	/**
	 * Set false before a location start and true on the first fix, so one start leads to one
	 * Nearby request.
	 */
	private boolean isLocation = false;
	private int citycode;
	MyLocationListener mBaiduListener;
	RoadMapDao roadMapDao;
	private Map<String, Object> maplist;

	/**
	 * The text argument is not stored; only map travels, wrapped in a serializable RoadShareBean
	 * under the "map" key that onCreate reads back.
	 */
	public static FragmentRoadShare newInstance(String text, Map<String, Object> map) {
		FragmentRoadShare newFragment = new FragmentRoadShare();
		RoadShareBean myMap = new RoadShareBean();
		myMap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", myMap);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
		// Requires construction through newInstance: without arguments or the "map" entry this
		// line or the next throws.
		RoadShareBean serializableMap = (RoadShareBean) getArguments().get("map");
		maplist = serializableMap.getMap();
		roadMapDao = new RoadMapDao(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.road_share, container, false);
		initListView(view);
		initAdapter();
		// Built after initAdapter, so the handler keeps the same rs instance that later
		// initAdapter calls update in place.
		lvHandler = this.getLvHandler(lv, rs, lv_foot_more, lv_foot_progress, PAGE_SIZE);// 处理量
		return view;
	}

	private void initListView(View view) {
		TextView viewhello = (TextView) view.findViewById(R.id.tv_hello);
		viewhello.setText(maplist.get("TabId") + "time");
		lv_footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		lv = (PullToRefreshListView) view.findViewById(R.id.roadshare_list);
		lv.addFooterView(lv_footer);
		roadshare_off = (RelativeLayout) view.findViewById(R.id.roadshare_off);
		roadshare_download = (RelativeLayout) view.findViewById(R.id.roadshare_download);
		roadshare_MulChoice = (LinearLayout) view.findViewById(R.id.roadshare_MulChoice);
		lines = new ArrayList<Roadmap>();
		tabId = (String) maplist.get("TabId");
		// Falls back to the configured "USER_ID", then "0", when nobody is logged in.
		userId = appContext.getLoginUser() != null ? appContext.getLoginUser().getId() : ConfigDao.get("USER_ID", "0");
		pageIndex = 1;
		// The first load replaces the list with page 1.
		action = 2;
		getLine(1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 点击头部、底部栏无效
				int position = arg2 - 1;
				if (position < 0 || position >= lines.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("TabId", maplist.get("TabId").toString().trim());
				intent.putExtra("roadmapId", lines.get(position).getId());
				intent.putExtra("userId", lines.get(position).getUid());
				intent.putExtra("lineName", lines.get(position).getLine_name());
				intent.putExtra("introduction", lines.get(position).getRoadmap_introduction());
				intent.putExtra("uname", lines.get(position).getUname());
				intent.putExtra("nick", lines.get(position).getNick());
				intent.putExtra("use_people", lines.get(position).getUse_people());
				intent.putExtra("use_count", lines.get(position).getUse_count());

				intent.setClass(activity, RoadShareDetailsActivity.class);
				startActivity(intent);

			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Multi-choice download is not offered on tab "1".
				if (!maplist.get("TabId").equals("1")) {
					isMulChoice = true;
					// Entering multi-choice always starts from an empty selection.
					ischeckbox.clear();
					rs.updateListView(lines, isMulChoice);
					roadshare_MulChoice.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				lv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Trace.e("响应事件setOnScrollListener");
				lv.onScrollStateChanged(view, scrollState);
				// With no rows there is no footer position worth testing and nothing to page.
				if (lines.isEmpty()) {
					return;
				}
				boolean scrollEnd = false;
				try {
					Trace.e("------" + view.getPositionForView(lv_footer) + "+++++" + view.getLastVisiblePosition());
					// The end is reached when the footer is the last visible item; if
					// getPositionForView throws, the list counts as not at the end.
					if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition()) {
						scrollEnd = true;
						Trace.e("已经滚动到了最后");
					}
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtil.toInt(lv.getTag());
				// Tag 1 means more pages may exist; setting 2 right away blocks repeat triggers
				// until lvHandler sets 1, 3 or 4.
				if (scrollEnd && lvDataState == 1) {
					lv.setTag(2);
					lv_foot_more.setText(R.string.load_ing);
					lv_foot_progress.setVisibility(View.VISIBLE);
					// lines.size() / PAGE_SIZE is integer division before ceil: 40 rows gives page
					// 3, 25 rows gives 1 + 1 = page 2.
					pageIndex = (int) (Math.ceil(lines.size() / PAGE_SIZE) + 1);
					action = 3;
					getLine(pageIndex);
				}
			}
		});
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1 in replace mode.
				pageIndex = 1;
				action = 2;
				getLine(1);
			}
		});
		roadshare_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves multi-choice; initAdapter also drops the selection.
				isMulChoice = false;
				initAdapter();
				roadshare_MulChoice.setVisibility(View.GONE);
			}
		});
		roadshare_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected the button does nothing.
				if (ischeckbox.size() != 0) {
					boolean ispeople = true;
					// This local userId, the first selected row's uid, shadows the field; the loop
					// compares each selected row with the one before it, so any change in uid
					// stops the download.
					int userId = lines.get(Integer.valueOf(ischeckbox.get(0))).getUid();
					for (int t = 1; t < ischeckbox.size(); t++) {
						if (lines.get(Integer.valueOf(ischeckbox.get(t))).getUid() != lines.get(Integer.valueOf(ischeckbox.get(t - 1)))
								.getUid()) {
							UIHelper.ToastMessage(appContext, "分享人不一致！");
							ispeople = false;
							break;
						}
					}
					if (ispeople) {
						// Collects the ids of the selected rows, in selection order, for the
						// backup request.
						int[] roadId = new int[ischeckbox.size()];
						for (int j = 0; j < ischeckbox.size(); j++) {
							roadId[j] = lines.get(Integer.valueOf(ischeckbox.get(j))).getId();
						}
						popupWindow(userId, roadId);
					}
				}
			}
		});
	}

	private void getLine(int pageIndex) {
		ConfigDao.get();
		// An empty city code toasts and closes the host activity; a non-numeric one makes parseInt
		// throw.
		String CITYCODE = ConfigDao.get("_CITYCODE", "");
		if (!CITYCODE.equals("")) {
			citycode = Integer.parseInt(CITYCODE);
			if (maplist.get("TabId").equals("0")) {// 附近
				// No fix yet: start locating, and MyLocationListener calls Nearby once the first
				// fix arrives.
				if (latitude == 0 && longitude == 0) {
					isLocation = false;
					initLoc();
				} else {
					// Cached coordinates are reused; Nearby takes the page from the field
					// pageIndex, which the scroll and refresh listeners set before calling here.
					Nearby(latitude, longitude);
				}
			} else if (maplist.get("TabId").equals("1")) {// 我的
				Myself(pageIndex);
			} else if (maplist.get("TabId").equals("2")) {// 官方
				Official(pageIndex);
			}
		} else {
			UIHelper.ToastMessage(appContext, "未选择所在城市！");
			activity.finish();
		}
	}

	/**
	 * @param action
	 *            数据协助方式：2替换、3添加
	 */
	private void setHandle(final ArrayList<Roadmap> mapList, final Handler handler, final int action) {
		// The thread only builds and posts the message; lvHandler was created in onCreateView, so
		// handleMessage runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				if (mapList != null && mapList.size() != 0) {
					msg.what = mapList.size();
					msg.obj = mapList;// 保存结果数据
					msg.arg1 = action;// 告知handler数据处理方式
					msg.arg2 = 1;// 告知handler数据类型
				} else {
					// Null or empty lists become what -1, so from here lvHandler only sees row
					// counts of 1 or more, or -1.
					msg.what = -1;
					msg.obj = "未发现数据";
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Receives messages from the adapter: what 1 carries {flag, id, row} for a share toggle, what
	 * 2 carries {flag, row index} for a checkbox change.
	 */
	public Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int[] i = null;

			switch (msg.what) {

			case 1:

				// i[0] 0 means unshare, 1 means share; i[1] goes to roadmapStatues as its userId
				// and i[2] is the row in lines.
				i = (int[]) msg.obj;
				if (i[0] == 0) {
					roadmapStatues(i[1], false, i[2]);
				} else if (i[0] == 1) {
					roadmapStatues(i[1], true, i[2]);
				}
				break;
			case 2:
				i = (int[]) msg.obj;
				if (i[0] == 0) {
					// Removes entries equal to the unchecked index; flag 1 appends the index.
					for (int t = 0; t < ischeckbox.size(); t++) {
						if (String.valueOf(i[1]).equals(ischeckbox.get(t))) {
							ischeckbox.remove(t);
						}
					}
				} else if (i[0] == 1) {
					ischeckbox.add(String.valueOf(i[1]));
				}
				break;
			}
		}
	};

	/**
	 * Only button 1 starts the download; cancel and button 2 do nothing.
	 */
	public void popupWindow(int userId, int[] roadId) {
		ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
		dia.setInfo("您是否确定下载本条线路数据？");
		dia.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onButton2Clicked(Button v) {

			}

			@Override
			public void onButton1Clicked(Button v) {
				download(userId, roadId);
			}
		});
		dia.show(activity);
	}

	public void download(int userId, int[] roadId) {

		RecoverAllDataAsyncTask task = new RecoverAllDataAsyncTask(appContext, userId, roadId);
		task.setOnStatusChangeListener(new RecoverAllDataAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String data) {
				// Each progress text is shown in the loading dialog, which onError or
				// recoveryAllData later dismisses.
				showLoadingDialog(data);
				System.out.println("message" + data);
			}

			@Override
			public void onError(String data) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, data);
				System.out.println("errorMessage" + data);
			}

			@Override
			public void onSuccessful(String data) {
				System.out.println("errorMessage" + data);
				recoveryAllData(data);
			}
		});
		task.submit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Baidu client so it delivers no more fixes to MyLocationListener once the
		// fragment is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * lvHandler calls this after each reply, so any page load also empties the selection.
	 */
	public void initAdapter() {
		tabId = (String) maplist.get("TabId");
		ischeckbox.clear();
		if (rs != null) {
			rs.updateListView(lines, tabId);
		} else {
			// handle is passed so the adapter can post share and checkbox messages back.
			rs = new RoadShareAdapter(getActivity().getApplicationContext(), lines, isMulChoice, tabId, userId, handle);
			lv.setAdapter(rs);
			lv.setCacheColorHint(0);
		}
	}

	/**
	 * 初始化本地定位
	 */
	private void initLoc() {
		// 定位初始化
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(activity);
		// Options must be set before start.
		iniLocOption();
		mBaiduListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mBaiduListener);
		location = new BDLocation();
		mLocationClient.start();
	}

	/**
	 * 配置百度定位
	 */
	private void iniLocOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(Constants.SCANSPEED); // 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(false); // 返回的定位结果不包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		// The later call with true is the value that takes effect.
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setIsNeedLocationDescribe(true); // 返回的定位结果包含地址信息描述
		mLocationClient.setLocOption(option);
	}

	/**
	 * The parameters shadow the fields of the same name; the page comes from the field pageIndex.
	 */
	public void Nearby(final double latitude, final double longitude) {
		GetRoadmapListNearbyAsyncTask task = new GetRoadmapListNearbyAsyncTask(appContext, citycode, latitude, longitude, pageIndex,
				PAGE_SIZE);
		task.setOnStatusChangeListener(new GetRoadmapListNearbyAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String data) {

			}

			@Override
			public void onError(String data) {
				// An error is posted as an empty list so lvHandler takes its -1 path and
				// re-enables "load more".
				ArrayList<Roadmap> roadmap = new ArrayList<Roadmap>();
				setHandle(roadmap, lvHandler, action);
				UIHelper.ToastMessage(appContext, data);
			}

			@Override
			public void onSuccessful(RoadmapList objList) {
				setHandle(objList.getList(), lvHandler, action);
				lines.size();
			}
		});
		task.submit();
	}

	public void Myself(int pageIndex) {
		// Unlike the other two requests this one sends no city code.
		GetRoadmapListMyselfAsyncTask task = new GetRoadmapListMyselfAsyncTask(appContext, pageIndex, PAGE_SIZE);
		task.setOnStatusChangeListener(new GetRoadmapListMyselfAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String data) {

			}

			@Override
			public void onError(String data) {
				UIHelper.ToastMessage(appContext, data);
				ArrayList<Roadmap> roadmap = new ArrayList<Roadmap>();
				setHandle(roadmap, lvHandler, action);
				System.out.println("errorMessage1" + data);
			}

			@Override
			public void onSuccessful(RoadmapList objList) {
				setHandle(objList.getList(), lvHandler, action);
			}
		});
		task.submit();
	}

	public void Official(int pageIndex) {
		GetRoadmapListOfficialAsyncTask task = new GetRoadmapListOfficialAsyncTask(appContext, citycode, pageIndex, PAGE_SIZE);
		task.setOnStatusChangeListener(new GetRoadmapListOfficialAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String data) {

			}

			@Override
			public void onError(String data) {
				UIHelper.ToastMessage(appContext, data);
				ArrayList<Roadmap> roadmap = new ArrayList<Roadmap>();
				setHandle(roadmap, lvHandler, action);
				System.out.println("errorMessage2" + data);
			}

			@Override
			public void onSuccessful(RoadmapList objList) {
				System.out.println("onSuccessful-------");
				setHandle(objList.getList(), lvHandler, action);
			}
		});
		task.submit();
	}

	// 获取百度定位信息
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.d("MyLocationListener");
			if (location == null)
				return;
			// Only the first fix after initLoc is used.
			if (!isLocation) {
				isLocation = true;

				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// The client is stopped and dropped after that fix.
				if (mLocationClient != null) {
					mLocationClient.stop();
					mLocationClient = null;
				}
				Nearby(latitude, longitude);
			}
		}
	}

	private void recoveryAllData(String data) {
		String allData = null;
		try {
			// A decode failure leaves allData null, which the following check treats as empty.
			allData = URLDecoder.decode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UIHelper.ToastMessage(appContext, "数据结构错误,请联系客服");
		}
		if (StringUtil.isEmpty(allData)) {
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, "当前版本没有上传数据！");
			return;
		}

		if (StringUtil.isEmpty(allData)) {
			return;
		}
		// Each non-empty section of the backup goes to its own DAO.
		final BackupBean allbean = JSON.parseObject(allData, BackupBean.class);
		if (allbean.getLights() != null && allbean.getLights().size() > 0) {
			LightDao.getInstance(appContext).recoveryLight(allbean.getLights());
			// When exactly nine lights come back, addLight is also called with the first light's
			// uid.
			if (allbean.getLights().size() == 9) {
				LightDao.getInstance(appContext).addLight(allbean.getLights().get(0).getUid());
			}
		}
		if (allbean.getLines() != null && allbean.getLines().size() > 0) {
			RoadMapDao.get(appContext).recoveryLine(allbean.getLines(), false);
		}
		if (allbean.getAllcmdBeans() != null && allbean.getAllcmdBeans().size() > 0) {
			ComandDao.getInstance(appContext).recoveryCmd(allbean.getAllcmdBeans());
		}
		if (allbean.getComposeCmdDetails() != null && allbean.getComposeCmdDetails().size() > 0) {
			ComposeCmdDao.get(appContext).recoveryCompose(allbean.getComposeCmdDetails());
		}
		if (allbean.getKoufenClassifyBeans() != null && allbean.getKoufenClassifyBeans().size() > 0) {
			SubDao.get(appContext).recovery(allbean.getKoufenClassifyBeans());
		}
		if (allbean.getAllJudges() != null && allbean.getAllJudges().size() > 0) {
			// Judges are restored together with their relations.
			JudgDao.getInstance(appContext).recovery(allbean.getAllJudges(), allbean.getAllRelas());
		}
		if (allbean.getConfigs() != null && allbean.getConfigs().size() > 0) {
			ConfigDao.get().shareConfig(allbean.getConfigs());
		}
		if (allbean.getMsgs() != null && allbean.getMsgs().size() > 0) {
			MsgDao.getInstance(appContext).recoveryMsg(allbean.getMsgs());
		}

		if (allbean.getGlobals() != null && allbean.getGlobals().size() > 0) {
			// All three branches read the first line's uid, so this step needs getLines() to be
			// non-empty; with globals present they are recovered and initDataBack runs, otherwise
			// initData runs for that uid.
			GlobalDao.getInstance(appContext, allbean.getLines().get(0).getUid()).recoveryGlobal(allbean.getGlobals());
			GlobalDao.getInstance(appContext, allbean.getLines().get(0).getUid())
					.initDataBack(allbean.getLines().get(0).getUid(), allbean.getGlobals());
		} else {
			GlobalDao.getInstance(appContext, allbean.getLines().get(0).getUid())
					.initData(allbean.getLines().get(0).getUid());
		}
		if (allbean.getAllcmd2Beans() != null && allbean.getAllcmd2Beans().size() > 0) {
			ComandDao.getInstance(appContext).recoveryCmd2(allbean.getAllcmd2Beans());
		}

		// Leaves multi-choice and redraws the list after the restore.
		dismissLoadingDialog();
		isMulChoice = false;
		initAdapter();
		roadshare_MulChoice.setVisibility(View.GONE);
		Toast.makeText(appContext, "下载成功", 500).show();

	}

	public void roadmapStatues(final int userId, final boolean isShare, final int position) {
		System.out.println("userId==" + userId + "  isShare==" + isShare);
		// lines.get throws if the adapter's row index is out of range.
		final Roadmap roadmap = lines.get(position);
		ShareRoadmapStatusAsyncTask task = new ShareRoadmapStatusAsyncTask(appContext, userId, isShare);
		task.setOnStatusChangeListener(new ShareRoadmapStatusAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String data) {
				showLoadingDialog(data);

			}

			@Override
			public void onError(String data) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, data);
				// Redraws the rows with share_status unchanged.
				rs.notifyDataSetChanged();
				System.out.println("errorMessage" + data);
			}

			@Override
			public void onSuccessful(int user_roadmapId) {
				dismissLoadingDialog();
				if (isShare) {
					// roadmap is the row captured when the request was sent. It is updated even
					// if lines has changed since.
					roadmap.setShare_status(1);
				} else {
					roadmap.setShare_status(0);
				}
				rs.notifyDataSetChanged();
			}
		});
		task.submit();
	}

	/**
	 * Tag states on lv: 1 more may follow, 2 next page loading, 3 all loaded, 4 empty.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Trace.e("初始化识配器:msg.what = " + msg.what);
				// msg.what is the number of rows in the reply.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);// msg.what数据量
					Trace.e("数据获取完成");

					// With a page size of 20, a reply of 7 rows marks the list full, one of 20
					// re-enables "load more"; more than 20 leaves the tag as it was.
					if (msg.what < pageSize) {
						lv.setTag(3); // 设置listview状态:数据加载完毕
						initAdapter();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1); // 设置listview状态:恢复为"加载更多"状态
						initAdapter();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 出错
					Trace.e("出错了吧:" + (String) msg.obj);
					// A next-page load that failed allows another try.
					if (StringUtil.toInt(lv.getTag()) == 2) {
						lv.setTag(1);
						more.setText(R.string.load_more);
					}
				}

				// An empty adapter overrides any state set above with 4.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				Trace.e("发现了新数据........");
				// Every reply ends the pull-to-refresh and hides the footer spinner, success or
				// not.
				lv.onRefreshComplete(); // 通知listview刷新
				progress.setVisibility(View.GONE);
				Trace.e("handler处理完毕.");
			}
		};
	}

	/**
	 * @param what
	 *            新数据（即下一页中的数据）的数据量
	 * @param obj
	 *            新数据（即下一页中的数据）
	 * @param objtype
	 *            数据类型
	 * @param actiontype
	 *            数据协助类别(2替换、3添加)
	 */
	@SuppressWarnings("unchecked")
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		Trace.e("旧数据量为" + lines.size());
		ArrayList<Roadmap> roadmapList = (ArrayList<Roadmap>) obj;
		int newdata = 0;
		// When lines is empty the reply is added as is, whatever the merge mode.
		if (lines.size() > 0) {
			if (actiontype == 2) {
				lines.clear();
			}
			for (int i = 0; i < roadmapList.size(); i++) {
				// In append mode a row whose id is already shown is removed and the new copy
				// appended: lines [A(5), B(7)] plus page [B'(7), C(9)] gives [A, B', C].
				if (actiontype != 2) {
					lines.size();
					for (int j = 0; j < lines.size(); j++) {

						if (roadmapList.get(i).getId() == lines.get(j).getId()) {
							Trace.e("发现重复数据" + lines.get(j).getId());
							lines.remove(lines.get(j));
							break;
						}
					}
				}
				lines.add(roadmapList.get(i));
			}
		} else {
			// newdata is only logged.
			newdata = what;
			lines.addAll(roadmapList);
		}

		Trace.e("新数据量为" + newdata);
		Trace.e("刷新后数据量为:" + lines.size());
	}
}
