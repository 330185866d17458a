/*
 * Lets a logged-in user renew offline use for a chosen period and previews the resulting end date
 * before asking for confirmation. The radio group sets the shared month field, the confirm popup
 * passes it to OfflineauthorizeAsyncTask, and a successful reply is saved before initData
 * refreshes the labels. A GPS location listener supplies the first trusted time to appContext
 * through timerStart. It also records VERSION_TYPE from checkAuthorize and updates the status
 * label from "waiting for GPS" to the authorization state.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.OfflineauthorizeAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.dialog.ConfirmPopupWindow;
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:离线授权页面
 */
public class OfflineAuthorizeActivity extends BaseActivity {

	private LinearLayout btn_offline_authorize;
	private TextView btn_offline_authorize_text;
	private LinearLayout btn_header_left;
	private TextView offline_status;
	private TextView offline_starttime;
	private TextView offline_endtime;
	private RadioGroup offlines_days;
	private LocationManager locationManager;

	/**
	 * Selected renewal period: the value 7 means seven days, while 1, 6 and 12 are counted as
	 * months of 30 days each, both here and in the request.
	 */
	private long month = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_authorize);
		// 判断是否已经登录
		if (appContext.getLoginUser() == null) {
			UIHelper.ToastMessage(appContext, "暂未登陆,请先登陆!");
			finish();
		}
		initView();
		initData();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {

		// A current time of 0 means the location listener has not yet called timerStart with a GPS
		// time, so the authorization state cannot be judged yet.
		if (appContext.getCurrentTime() == 0) {
			offline_status.setText("正在等待GPS信号");
		} else {
			offline_status.setText(appContext.checkAuthorize() ? "授权正常" : "授权限制");
		}

		if (appContext == null || appContext.getLoginUser() == null) {
			offline_starttime.setText("");
			offline_endtime.setText("");

			UIHelper.ToastMessage(appContext, "软件未登陆过,或是登陆被手动注销过.请重新登陆.");
			finish();
		} else {
			// A non-positive offline_end is treated as having no end date, so the label shows the
			// StringUtil.getCurDate(0) value instead.
			if (appContext.getLoginUser().getOffline_end() > 0) {
				offline_endtime.setText(StringUtil.timestampToDate(appContext
						.getLoginUser().getOffline_end()));
			} else {
				offline_endtime.setText(StringUtil.getCurDate(0));
			}

		}

	}

	/**
	 * 
	 * 方法描述:初始化界面控件
	 */
	private void initView() {
		btn_offline_authorize_text = (TextView) findViewById(R.id.btn_offline_authorize_text);
		offline_status = (TextView) findViewById(R.id.offline_status);
		offline_starttime = (TextView) findViewById(R.id.offline_starttime);
		offline_endtime = (TextView) findViewById(R.id.offline_endtime);
		btn_offline_authorize = (LinearLayout) findViewById(R.id.btn_offline_authorize);
		btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);

		offlines_days = (RadioGroup) findViewById(R.id.offlines_days);
		btn_offline_authorize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Renewal only starts when the first button of the confirmation popup is pressed;
				// cancel and the second button do nothing.
				ConfirmPopupWindow dia = new ConfirmPopupWindow(appContext);
				dia.setInfo("您是否确定进行离线使用续期?");
				dia.setOnStatusChangeListener(new ConfirmPopupWindow.onStatusChangeListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onButton2Clicked(Button view) {
					}

					@Override
					public void onButton1Clicked(Button view) {
						// Sends whatever period the radio group last set, which defaults to 7
						// (seven days) if the user never changes the selection.
						getOfflineAuthorize((int) month);
					}
				});
				dia.show(OfflineAuthorizeActivity.this);

			}
		});

		btn_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		offlines_days
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Any checked id other than days_0, days_2 or days_3 falls through to a
						// one-month period.
						if (checkedId == R.id.days_0) {
							month = 7;
						} else if (checkedId == R.id.days_2) {
							month = 6;
						} else if (checkedId == R.id.days_3) {
							month = 12;
						} else {
							month = 1;
						}
						String time = DateUtil.getFormatDate("yyyy-MM-dd");// 获取当前时间格式为time.
						long userTime = StringUtil.timeTotimestamp2(time);

						// If the stored end is not before today's timestamp, the preview extends
						// from that end; otherwise it restarts from today.
						if (appContext.getLoginUser().getOffline_end() >= userTime) {
							// 说明已经续期下一时间
							if (month == 7) {
								if (appContext.getLoginUser().getOffline_end() > 0) {
									// Adds the period in seconds to the stored end, for example 7
									// days gives 7*24*60*60 = 604,800 seconds added.
									long endTime = appContext.getLoginUser()
											.getOffline_end()
											+ (month) * 24 * 60 * 60;
									offline_endtime.setText(StringUtil
											.timestampToDate(endTime));
								} else {
									// Without a positive end, the offset is given to getCurDate in
									// milliseconds instead of seconds.
									long endTime = (month) * 24 * 60 * 60 * 1000;
									offline_endtime.setText(StringUtil
											.getCurDate(endTime));
								}
							} else {
								if (appContext.getLoginUser().getOffline_end() > 0) {
									// A month counts as 30 days, so six months adds 6*30*86400 =
									// 15,552,000 seconds to offline_end.
									long endTime = appContext.getLoginUser()
											.getOffline_end()
											+ (month) * 30 * 24 * 60 * 60;
									offline_endtime.setText(StringUtil
											.timestampToDate(endTime));
								} else {
									long endTime = (month) * 30 * 24 * 60 * 60 * 1000;
									offline_endtime.setText(StringUtil
											.getCurDate(endTime));
								}
							}

						} else {
							// 说明到期或者到期之前没有续期
							if (month == 7) {
								// 如果选择的是七天时间
								if (userTime > 0) {
									// Same arithmetic as the extension branch, but it starts from
									// today's timestamp because the old end has already passed.
									long endTime = userTime + (month) * 24
											* 60 * 60;
									offline_endtime.setText(StringUtil
											.timestampToDate(endTime));

								} else {
									long endTime = (month) * 24 * 60 * 60 * 1000;
									offline_endtime.setText(StringUtil
											.getCurDate(endTime));
								}
							} else {
								if (userTime > 0) {
									long endTime = userTime + (month) * 30 * 24
											* 60 * 60;
									offline_endtime.setText(StringUtil
											.timestampToDate(endTime));
								} else {
									long endTime = (month) * 30 * 24 * 60 * 60 * 1000;
									offline_endtime.setText(StringUtil
											.getCurDate(endTime));
								}
							}
						}
					}
				});

	}

	/**
	 * The parameter shadows the month field and receives its int value when the confirmation
	 * button is pressed.
	 */
	private void getOfflineAuthorize(int month) {
		OfflineauthorizeAsyncTask task = new OfflineauthorizeAsyncTask(
				appContext, month);
		task.setOnStatusChangeListener(new OfflineauthorizeAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String msg) {
				showLoadingDialog(msg);

			}

			@Override
			public void onError(String msg) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, msg);
			}

			@Override
			public void onSuccessful(UserInfo userinfo) {
				dismissLoadingDialog();

				// Saves the returned user first so the initData call below reads the new
				// offline_end and the new authorization state.
				appContext.saveUserInfo(userinfo, true);

				initData();

				UIHelper.ToastMessage(appContext, "授权成功");

				// After a successful renewal VERSION_TYPE is set to "N", the same value the GPS
				// listener writes when checkAuthorize passes.
				ConfigDao.get(appContext).saveConfig(
						"VERSION_TYPE", "N");
			}

		});
		task.submit();
	}

	/* 定位系统 */
	private void registerListener() {
		// The manager is fetched lazily once and reused by unregisterListener, which skips removal
		// while it is still null.
		if (locationManager == null) {
			locationManager = (LocationManager) appContext
					.getSystemService(Context.LOCATION_SERVICE);
		}

		// Asks for GPS fixes every 1000 ms with no minimum distance, so the first fix arrives as
		// soon as the receiver has one.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000, 0, locationListener);

		locationManager.addGpsStatusListener(gpsStatusListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both listeners so they stop calling into this activity after it is destroyed.
		unregisterListener();
	}

	private void unregisterListener() {
		if (locationManager != null) {
			locationManager.removeGpsStatusListener(gpsStatusListener);
			locationManager.removeUpdates(locationListener);
		}
	}

	List<GpsSatellite> satelliteList = new ArrayList<GpsSatellite>();

	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			// Reads a fresh status snapshot for every event; only the satellite-status event uses
			// it.
			GpsStatus gpsStatus = locationManager
					.getGpsStatus(null); // 取当前状态

			switch (event) {

			case GpsStatus.GPS_EVENT_FIRST_FIX: // 第一次定位
				UIHelper.ToastMessage(appContext, "gps定位成功");
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS: // 周期性报告

				// 保存当前所有卫星
				Iterable<GpsSatellite> iters = gpsStatus.getSatellites();

				// Replaces the stored satellites with those in the latest periodic report.
				satelliteList.clear();
				satelliteList = new ArrayList<GpsSatellite>();
				for (GpsSatellite gpsSatellite : iters) {
					satelliteList.add(gpsSatellite);
				}

				break;
			case GpsStatus.GPS_EVENT_STARTED: // 定位启动

				break;

			case GpsStatus.GPS_EVENT_STOPPED: // 定位结束

				break;

			default:
				break;
			}
		}
	};
	
	
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			
			// Runs only while the app clock is unset, so the GPS time seeds timerStart,
			// VERSION_TYPE and the labels.
			if (appContext.getCurrentTime() == 0) {
				// Location.getTime() is in milliseconds, and dividing by 1000 gives the seconds
				// value passed to timerStart and timestampToTime.
				long value = location.getTime() / 1000;
				appContext.timerStart(value);
				String time = StringUtil.timestampToTime(value);
				Trace.e("GPS time 正常" + time);
				
				// VERSION_TYPE becomes "Y" when authorization fails at the GPS time and "N" when
				// it passes.
				if(!appContext.checkAuthorize()){
					ConfigDao.get(appContext).saveConfig("VERSION_TYPE", "Y");
				}else{
					ConfigDao.get(appContext).saveConfig("VERSION_TYPE", "N");
				}

				initData();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

}
