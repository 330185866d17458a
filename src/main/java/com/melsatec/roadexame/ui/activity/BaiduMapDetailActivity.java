/*
 * Shows one recorded route on a Baidu map: onCreate reads the line id and user id from the intent,
 * loads that user's LocRecord points through RoadMapDao, centres the map, then draws a numbered
 * marker for each point and a connecting line. The records must be loaded before initMap, which
 * picks the centre from them. initMap must run before initOverlay, which adds overlays to the map
 * that initMap obtains. The MapView is forwarded the pause, resume and destroy lifecycle calls.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapDetailActivity extends BaseActivity {

	private LinearLayout head_back=null;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private String lineId=null;
	private InfoWindow mInfoWindow;
	private String user_id;
	RoadMapDao dao;
	List<LocRecord> allRecord;
	LatLng base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.baidu_map);
		lineId=getIntent().getStringExtra("lineId");
		// The id may arrive as a string or as an int extra; if the string is empty the int is used
		// instead, so a missing id becomes "0".
		if(StringUtil.isEmpty(lineId)) lineId=String.valueOf(getIntent().getIntExtra("lineId", 0));
		
		user_id=getIntent().getStringExtra("user_id");
		dao=new RoadMapDao(getApplicationContext());
		allRecord=dao.findByRoadMapId(lineId, Integer.parseInt(user_id));
		initMap();
		
		initView();
		
		initOverlay();
	}

	private void initView() {
		TextView header_title=(TextView) this.findViewById(R.id.main_head_title);
		header_title.setText("路线详情");
		head_back=(LinearLayout) this.findViewById(R.id.head_back);
		head_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	/**
	 * 初始化地图
	 */
	private void initMap(){
		mMapView=(MapView) findViewById(R.id.bmapView);
		mBaiduMap=mMapView.getMap();
		// Zooms to level 18 first; if the map cannot be obtained the method returns without
		// centring.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f); 
		if(mBaiduMap == null || msu == null)
            return ;
		mBaiduMap.setMapStatus(msu);
		
		// Centre choice: the first recorded point when there are records, otherwise the user's
		// last known location, otherwise a fixed coordinate.
		if(allRecord==null||allRecord.size()==0){
			BDLocation loc=appContext.getUserLoaction();
			if(loc!=null){
				base=new LatLng(loc.getLatitude(),loc.getLongitude());
			}else{
			base=new LatLng(39.933859d,116.400191d);
			}
		}else{
			base=new LatLng(allRecord.get(0).getLatitude(), allRecord.get(0).getLongitude());
		}
		MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(base);
		mBaiduMap.setMapStatus(u);
	}
	@Override
	protected void onDestroy() {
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
	 * 初始化覆盖物
	 */
	public void initOverlay() {
		// Labels are numbered from 1 in record order, e.g. the third record is labelled "3 "
		// followed by its command name.
		int index=1;
		List<LatLng> points=new ArrayList<LatLng>(allRecord.size()+1);
		for(LocRecord record:allRecord){
			// add marker overlay
			LatLng ll = new LatLng(record.getLatitude(),record.getLongitude());
			points.add(ll);
			OverlayOptions oo = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc));
			OverlayOptions oo3 = new TextOptions()
			    .zIndex(999)
			    .fontSize(40)
			    .fontColor(0xAA020202)
			    .text(index+" "+record.getCmdBean().getName())
			    .rotate(0)
			    .position(ll);
			index++;
			mBaiduMap.addOverlay(oo);
			mBaiduMap.addOverlay(oo3);
		}
		// The polyline is drawn only for three or more points; with one or two records only the
		// markers and labels appear.
		if(points.size()>2){
			OverlayOptions ooPolyline = new PolylineOptions().width(3).color(0xAA0884F8).points(points);
			mBaiduMap.addOverlay(ooPolyline);
		}
	}
}
