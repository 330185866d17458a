/*
 * Shows a full-screen panel listing the GPS satellites in view and how many of them are used in
 * the current fix. On each satellite status event, the GPS status callback reads the satellite
 * list, logs each satellite's data, and writes the total count, the in-use count and the list into
 * the panel views. Location updates are requested from the GPS provider, but the location
 * callbacks do nothing with the fixes. registerListener runs after initViews, so the views exist
 * when the first callback fires. The dismiss listener undoes the registration.
 */
package com.melsatec.roadexame.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.view.GpsInfoView;

import java.util.ArrayList;
import java.util.List;

public class GpsStatusPopupWindow extends BasePopupWindow {

	private static final String TAG="GpsView";

	private GpsInfoView gps_status;
	private TextView state_num;
	private TextView state_inuse;
	private LinearLayout btn_close;
	private RelativeLayout popwindow_root;

	private Context context;
	private LocationManager locationManager;

	/**
	 * These are the minimum time in milliseconds and the minimum distance in metres passed to
	 * requestLocationUpdates. With a distance of 0, updates are limited by time alone.
	 */
	private int minTime =1000;		// 1秒
	private int minDistance=0;		// 0米
	
	private LocationListener locationListener=new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onLocationChanged(Location location) {

		}
	};
	//获得搜到的卫星个数
	private GpsStatus.Listener gpsStatusListener=new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {

			//取当前状态
			GpsStatus gpsStatus=locationManager.getGpsStatus(null);
			switch (event) {

				//第一次定位时的事件
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					gpsStatus.getTimeToFirstFix();
					break;
				//周期的报告卫星状态
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

					//得到所有收到的卫星的信息，包括 卫星的高度角、方位角、信噪比、和伪随机号（及卫星编号）
					Iterable<GpsSatellite> iterable = gpsStatus.getSatellites();
					//使用了的卫星个数
					int atellitenum=0;
					// Copies each satellite into a list, so the list size gives the total and the
					// list can be handed to the view. For example, 9 satellites of which 6 report
					// usedInFix put 9 in state_num and 6 in state_inuse.
					List<GpsSatellite> list = new ArrayList<GpsSatellite>();
					//遍历，显示卫星数据
					for(GpsSatellite gsl:iterable){
						Trace.e("gps->卫星仰角:" + gsl.getElevation());
						Trace.e("gps->卫星方位:" + gsl.getAzimuth());
						Trace.e("gps->信噪:" + gsl.getSnr());
						Trace.e("gps->卫星编号:" + gsl.getPrn());
						Trace.e("gps->卫星历书 :" + gsl.hasAlmanac());
						Trace.e("gps->" + gsl.hasEphemeris());
						Trace.e("gps->" + gsl.usedInFix());
						if(gsl.usedInFix()){
							atellitenum++;
						}
						list.add(gsl);
					}
					state_num.setText(String.valueOf(list.size()));
					state_inuse.setText(String.valueOf(atellitenum));
					gps_status.setGpsInfo(list);	// 更新显示
					break;
				//定位启动
				case GpsStatus.GPS_EVENT_STARTED:
					break;
				//定位结束
				case GpsStatus.GPS_EVENT_STOPPED:
					break;
			}
		}
	};

	public interface onStatusChangeListener {

        public void onReceivedGpsInfo();//显示状态
        public void onLostGpsInfo();//未接收到GPS信号
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public GpsStatusPopupWindow(Context _context) {
		super(LayoutInflater.from(_context).inflate(R.layout._popwindow_gps, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		context = _context;
        setAnimationStyle(R.style.Popup_Animation_PushDownButtom);
        initViews();
        initEvents();
        init();

        // Updates are requested as soon as the window is constructed, again at each show, and
        // removed when it is dismissed. Without location permission, requestLocationUpdates throws
        // SecurityException.
        registerListener();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                unregisterListener();
            }
        });
	}
	
	private void registerListener(){
		
		// The manager is fetched on the first registration and reused after that. Until
		// registerListener has run once, unregisterListener does nothing.
		if (locationManager==null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

		}	
		
		// 注册位置改变时的回调
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
		// 注册GPS状态改变时的回调
		locationManager.addGpsStatusListener(gpsStatusListener);
	}
	
	/**
	 * Runs from the dismiss listener, so the GPS callbacks stop updating the panel while it is
	 * hidden.
	 */
	private void unregisterListener(){
		
		if (locationManager!=null) 
		{
			locationManager.removeGpsStatusListener(gpsStatusListener);
			locationManager.removeUpdates(locationListener);
		}
	}

	public void initViews() {
		gps_status = (GpsInfoView) findViewById(R.id.gps_status);
		state_num = (TextView) findViewById(R.id.state_num);
		state_inuse = (TextView) findViewById(R.id.state_inuse);
		popwindow_root = (RelativeLayout)findViewById(R.id.popwindow_root);
		btn_close = (LinearLayout) findViewById(R.id.btn_close);
	}

	public void initEvents() {
		
		// Tapping the backdrop or the close control dismisses the window, which in turn
		// unregisters both GPS callbacks.
		popwindow_root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					dismiss();
			}
		});
	}

	public void init() {

	}

	public void show(Activity act) {
		init();
		// Registers again before showing, because the last dismiss removed both callbacks.
		registerListener();
		
		showViewTopCenter(
				((ViewGroup) act.findViewById(android.R.id.content))
						.getChildAt(0));
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
}
