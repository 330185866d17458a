/*
 * Shows one shared route: its name, use counts, author, description, and its recorded command
 * points on a Baidu map. onCreate reads the route's details from intent extras, starts an async
 * fetch of the route's positions and then sets up the views. On success or failure, the fetch's
 * callbacks fill allRecord, centre the map and draw numbered markers plus a connecting polyline.
 * The download button works only once allRecord holds points. After a confirmation, it requests
 * this roadmap's backup data, then decodes and parses it, restores each non-empty section into the
 * local DAOs, and finishes the activity.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.GetRoadmapPositionListAsyncTask;
import com.melsatec.roadexame.asynctask.http.RecoverAllDataAsyncTask;
import com.melsatec.roadexame.bean.BackupBean;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.bean.LocRecordList;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ComposeCmdDao;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.dao.MsgDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.ui.dialog.ConfirmPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RoadShareDetailsActivity extends BaseActivity{
	
	RoadMapDao dao ;
	private MapView mMapView;
	private LinearLayout head_back = null;
	private TextView roadshare_road,roadshare_download_tv;
	/**
	 * Starts empty in onCreate and is filled only by a successful position fetch; the download
	 * check, initMap and initOverlay all read it.
	 */
	List<LocRecord> allRecord; 
	private BaiduMap mBaiduMap;
	private String type = null;
	private InfoWindow mInfoWindow;
	private String lineId = null;
	private String lineName = null;
	private String use_count;
	private int use_people;
	private String uname,nick,tabId,introduction;
	private int userId = 0;
	private int roadmapId = 0;
	LatLng base;
	RoadMapDao roadMapDao;
	private List<Line> lines;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadsharedetails);
		Intent intent = getIntent();
		lineName = intent.getStringExtra("lineName");
		introduction = intent.getStringExtra("introduction");
		uname = intent.getStringExtra("uname");
		nick = intent.getStringExtra("nick");
		// use_people arrives as an int extra defaulting to 0, while use_count is a String and
		// shows as "null次" when the extra is absent.
		use_people = intent.getIntExtra("use_people",0);
		use_count = intent.getStringExtra("use_count");
		roadmapId = intent.getIntExtra("roadmapId",0);
		userId = intent.getIntExtra("userId",0);
		tabId = intent.getStringExtra("TabId");
		type = intent.getStringExtra("Type");
		dao = new RoadMapDao(this);
		roadMapDao = new RoadMapDao(this);
		lines = roadMapDao.findAllLines();
		allRecord = new ArrayList<LocRecord>();
		// The fetch's callbacks call initMap and initOverlay, which use roadshare_road, mMapView
		// and mBaiduMap, views that initView assigns.
		getRoadmapPosition();
		initView();
	}
	
	private void initView() {
		TextView textView = (TextView) this.findViewById(R.id.main_head_title);
		textView.setText(lineName);
		TextView num = (TextView) this.findViewById(R.id.roadshare_num);
		num.setText(use_count+"次");
		
		TextView peopleNum = (TextView) this.findViewById(R.id.roadshare_peopleNum);
		peopleNum.setText(use_people+"人");
		
		if (introduction != null) {
			TextView tvbewrite = (TextView) this.findViewById(R.id.roadshare_bewrite);
			tvbewrite.setText(introduction);
		}
	
		// The shown author is a non-empty nick if there is one, else uname. A uname that looks
		// like a mobile number is partly masked.
		if (nick != null) {
			if (!nick.equals("")) {
				TextView people = (TextView) this
						.findViewById(R.id.roadshare_people);
				people.setText(nick);
			}else {
				if(isMobileNO(uname)){
					TextView people = (TextView) this.findViewById(R.id.roadshare_people);
					// For an 11-character number this keeps characters 0 to 2, puts four stars in
					// place of 3 to 6, and keeps 7 to 10.
					people.setText(uname.substring(0, 3)+"****"+uname.substring(7, uname.length()));;
				}else {
					TextView people = (TextView) this.findViewById(R.id.roadshare_people);
					people.setText(uname);
				}
			}
			
		} else {
			if (isMobileNO(uname)) {
				TextView people = (TextView) this.findViewById(R.id.roadshare_people);
				people.setText(uname.substring(0, 3)+"****"+uname.substring(7, uname.length()));;
			} else {
				TextView people = (TextView) this
						.findViewById(R.id.roadshare_people);
				people.setText(uname);
			}
			
		}
			
		roadshare_road = (TextView) this.findViewById(R.id.roadshare_road);
		
		roadshare_download_tv = (TextView) this.findViewById(R.id.roadshare_download_tv);
		mMapView = (MapView) this.findViewById(R.id.bmapView);
		head_back = (LinearLayout) this.findViewById(R.id.head_back);
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LinearLayout roadshare_download = (LinearLayout) this.findViewById(R.id.roadshare_download);
		// Only tab "1" hides the download button; a null or other tab id keeps it visible.
		if (tabId != null) {
			if (tabId.equals("1")) {
				roadshare_download.setVisibility(View.GONE);
			}
		}
		roadshare_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Needs at least one fetched point. Only the confirmation's first button starts
				// the download; cancel and the second button do nothing.
				if (allRecord != null && allRecord.size() != 0) {
					ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
					dia.setInfo("您是否确定下载本条线路数据？");
					dia.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {
						@Override
						public void onCancel() {
						}
						@Override
						public void onButton2Clicked(Button view) {
						}
						@Override
						public void onButton1Clicked(Button view) {
							download();
						}
					});
					dia.show(RoadShareDetailsActivity.this);
				}else {
					UIHelper.ToastMessage(appContext, "该路线无指令，不能下载！");
				}
			}
		});
	}
	
	/**
	 *下载
	 */
	private void download(){
		// The recovery task takes an array of roadmap ids, here just this route's id.
		int[] ids ={roadmapId};
		RecoverAllDataAsyncTask task = new RecoverAllDataAsyncTask(appContext,userId,ids);
		task.setOnStatusChangeListener(new RecoverAllDataAsyncTask.onStatusChangeListener(){
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
				System.out.println("message" + message);			
			}
			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
				System.out.println("errorMessage" + errorMessage);
			}
			@Override
			public void onSuccessful(String user_data) {
				// The loading dialog shown by onProgress stays up here; recoveryAllData dismisses
				// it.
				recoveryAllData(user_data);
			}
		});
		task.submit();
	}

	/**
	 * 解析所有数据并还原
	 * @param data
	 */
	private void recoveryAllData(String data) {
		String datas = null;
		try {
			// On an encoding exception datas stays null, so it falls into the empty check below
			// with its own message.
			datas = URLDecoder.decode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UIHelper.ToastMessage(appContext, "数据结构错误,请联系客服");
		}
		if (StringUtil.isEmpty(datas)) {
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, "当前版本没有上传数据！");
			return;
		}
		Trace.logObd("下载数据" + datas + "\n");
		if (StringUtil.isEmpty(datas))
			return;
		// The JSON becomes one BackupBean. Each section below is restored only when its list is
		// non-null and non-empty, so a missing section leaves the local data for that part
		// untouched.
		BackupBean backBean = JSON.parseObject(datas, BackupBean.class);
		if (backBean.getLights() != null && backBean.getLights().size() > 0) {
			LightDao.getInstance(appContext).recoveryLight(backBean.getLights());
			// 灯光数据为 9 条时再补充一条
			if (backBean.getLights().size() == 9) {
				// The extra light is created with the uid of the first restored light.
				LightDao.getInstance(appContext).addLight(backBean.getLights().get(0).getUid());
			}
		}
		if (backBean.getLines() != null && backBean.getLines().size() > 0) {
			RoadMapDao.get(appContext).recoveryLine(backBean.getLines(), false);
		}

		if (backBean.getAllcmdBeans() != null && backBean.getAllcmdBeans().size() > 0) {
			ComandDao.getInstance(appContext).recoveryCmd(backBean.getAllcmdBeans());
		}

		if (backBean.getComposeCmdDetails() != null && backBean.getComposeCmdDetails().size() > 0) {
			ComposeCmdDao.get(appContext).recoveryCompose(backBean.getComposeCmdDetails());
		}

		if (backBean.getKoufenClassifyBeans() != null && backBean.getKoufenClassifyBeans().size() > 0) {
			SubDao.get(appContext).recovery(backBean.getKoufenClassifyBeans());
		}

		if (backBean.getAllJudges() != null && backBean.getAllJudges().size() > 0) {
			JudgDao.getInstance(appContext).recovery(backBean.getAllJudges(), backBean.getAllRelas());
		}

		if (backBean.getMsgs() != null && backBean.getMsgs().size() > 0) {
			MsgDao.getInstance(appContext).recoveryMsg(backBean.getMsgs());
		}
		// Globals are keyed by the first line's uid. When present, they are restored and then
		// passed to initDataBack. Otherwise initData builds defaults for that uid, and only if
		// lines exist.
		if (backBean.getGlobals() != null && backBean.getGlobals().size() > 0) {
			GlobalDao.getInstance(appContext, backBean.getLines().get(0).getUid()).recoveryGlobal(
					backBean.getGlobals());
			GlobalDao.getInstance(appContext, backBean.getLines().get(0).getUid()).initDataBack(
					backBean.getLines().get(0).getUid(),backBean.getGlobals());
		} else {
			if (backBean.getLines() != null && backBean.getLines().size() > 0) {
				GlobalDao.getInstance(appContext, backBean.getLines().get(0).getUid()).initData(
						backBean.getLines().get(0).getUid());
			}
		}
		dismissLoadingDialog();
		// When opened with Type "roadAdd" the activity returns RESULT_OK to its caller; in every
		// other case it finishes with no result set.
		if ("roadAdd".equals(type)) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
		roadshare_download_tv.setText("已下载");
		Toast toast = Toast.makeText(appContext, "下载成功", 500);
		toast.show();
	}
	
	/**
	 * 初始化mapstatus
	 */
	private void initMap() {
		String road = "";
		// Numbers each label by list index + 1, so a record with no command leaves a gap: records
		// A, none, C give "1A--3C". If the last record has no command, the string ends in "--",
		// which is trimmed below.
		if (allRecord != null && allRecord.size() > 0) {
			for (int i = 0; i < allRecord.size(); i++) {
				CommandBean commandBean = allRecord.get(i).getCmdBean();
				if (commandBean!=null) {
					if (i==allRecord.size()-1) {
						road = road+(i+1)+commandBean.getName();
					}else {
					road = road+(i+1)+commandBean.getName()+"--";
					}
				}
			}
			if (road.endsWith("--")) {
				road = road.substring(0, road.length() - 2);
			}
		}
		roadshare_road.setText(road);
		mBaiduMap = mMapView.getMap();
		// Zoom is set first, then the centre as a separate status update.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		if (mBaiduMap == null || msu == null)
			return;
		mBaiduMap.setMapStatus(msu);
		// With no points, the map centres on the user's last location from appContext, or on a
		// fixed coordinate when there is none.
		if (allRecord == null || allRecord.size() == 0) {
			BDLocation loc = appContext.getUserLoaction();
			if (loc != null) {
				base = new LatLng(loc.getLatitude(), loc.getLongitude());
			} else {
				base = new LatLng(39.933859, 116.400191);
			}
		} else {
			// Otherwise the map centres on the first record, even if that record has no command.
			base = new LatLng(allRecord.get(0).getLatitude(), allRecord.get(0).getLongitude());
		}
		MapStatusUpdate baseStatusUpdate = MapStatusUpdateFactory.newLatLng(base);
		mBaiduMap.setMapStatus(baseStatusUpdate);
	}
	
	private void getRoadmapPosition(){
		GetRoadmapPositionListAsyncTask task = new GetRoadmapPositionListAsyncTask(appContext,roadmapId,userId);
		task.setOnStatusChangeListener(new GetRoadmapPositionListAsyncTask.onStatusChangeListener(){
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
				System.out.println("message" + message);			
			}
			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
				System.out.println("errorMessage" + errorMessage);
				// On error allRecord stays as it was, which is empty on the first fetch, so the
				// map still gets its zoom and the fallback centre.
				initMap();
    			initOverlay();
			}
			@Override
			public void onSuccessful(LocRecordList objList) {
				dismissLoadingDialog();
				// Appended to the list created in onCreate, so the download check sees the same
				// list.
				allRecord.addAll(objList.getList());
    			initMap();
    			initOverlay();
			}
			
		});
		task.submit();
	}

		@Override
		protected void onDestroy() {
			// Each lifecycle call is forwarded to the MapView, which the Baidu map SDK needs so
			// the map can pause, resume and free its resources.
			mMapView.onDestroy();
			super.onDestroy();
		}

		@Override
		protected void onPause() {
			mMapView.onPause();
			super.onPause();
		}

		@Override
		protected void onResume() {
			mMapView.onResume();
			super.onResume();
		}
		
		/**
	     * 保存地理位置,画线，标注名称
	     */
	    public void initOverlay(){
	    	// Only records with a command get a marker, a label and a polyline point. Here i
	    	// counts only those records, so these labels can differ from initMap's index-based
	    	// numbering.
	    	List<LatLng> points = new ArrayList<LatLng>(allRecord.size()+1);
	    	int i = 1;
	    	for (LocRecord locRecord : allRecord) {
	    		if (locRecord.getCmdBean()!=null) {
	    			// add marker overlay
	        		LatLng llA = new LatLng(locRecord.getLatitude(), locRecord.getLongitude());
	        		points.add(llA);
	        		String cmd_name = null;
	        		if (locRecord.getCmdBean() != null) {
	        			cmd_name = locRecord.getCmdBean().getName();
	    			}
	        		
	        		OverlayOptions ooA = new MarkerOptions().position(llA).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc));
	        		// zIndex 999 draws the "number name" label above the marker at the same point.
	        		OverlayOptions textA = new TextOptions().zIndex(999).fontSize(40).fontColor(0xAA020202)
	    					.text(i+" "+locRecord.getCmdBean().getName()).rotate(0).position(llA);
	        		i++;
	        		mBaiduMap.addOverlay(ooA);
	        		mBaiduMap.addOverlay(textA);
	    		}
	    		
			}
	    	// The line is drawn only for three or more points; one or two command points give
	    	// markers alone.
	    	if (points.size() > 2) {
				OverlayOptions ooPolyline = new PolylineOptions().width(3).color(0xAA0884F8).points(points);
				mBaiduMap.addOverlay(ooPolyline);
			}
	    }
	    /**
	     * matches() tests the whole string, so a true result means exactly 11 digits. That keeps
	     * the substring(7) masking in initView within range. A null or empty input returns false.
	     */
	    public static boolean isMobileNO(String mobiles) {
	    	String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

	    	// matches():字符串是否在给定的正则表达式匹配
	    	return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
	    	}
}
