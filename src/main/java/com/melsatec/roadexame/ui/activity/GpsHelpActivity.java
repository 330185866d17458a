/*
 * Diagnoses the device's GPS and network on every resume or retest tap, marking each as pass or
 * fail and appending tips to one result box. When the GPS provider is on, it registers a
 * satellite-status listener and a location request once, then reports how many satellites have a
 * signal-to-noise ratio above 10, with advice chosen by that count. A header button opens an
 * installed external GPS test app, or downloads and installs one, asking first when on mobile
 * data. The listeners registered on the locationManager field are removed in onDestroy.
 */
package com.melsatec.roadexame.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.Api;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.common.DownloadManager;
import com.melsatec.roadexame.util.NetWorkHelper;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GPS、网络诊断
 */
public class GpsHelpActivity extends BaseActivity {

	private TextView gpsSwitch;
	private TextView newWork;
	private TextView btn_retest;
	private TextView slnum;
	private TextView test_result;// 机器自带测试结果部分
	private TextView test_gps_result;// 动态获取GIS进行定位的结果部分

	/**
	 * Shown in test_gps_result when listening starts, and stays until the first satellite callback
	 * replaces it.
	 */
	private String notify = "正在检测卫星连接状态,请等候,如果长时间(1分钟后)仍然显示此说明,说明与卫星通信失败,请移步空旷地带再测试.请不要在室内使用此功能.";
	LocationListener locationListener;// 位置监听器
	/**
	 * Non-null only after initOriLocation has registered the listeners; this is the flag that
	 * stops repeated checks from registering twice.
	 */
	LocationManager locationManager;// 位置管理集合
	/**
	 * Cleared and refilled on each satellite-status event, so its size is the latest count.
	 */
	private List<GpsSatellite> numSatelliteList = new ArrayList<>(); // 卫星信号
	private TextView start_gps_test;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_help);

		LinearLayout leftBtn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		start_gps_test = (TextView) findViewById(R.id.start_gps_test);
		start_gps_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If this package is installed its launcher intent is started; otherwise the app
				// is downloaded.
				String gpsTest = "com.chartcross.gpstestplus";
				if (checkPackage(gpsTest)) {
					Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(gpsTest); // 启动其他应用程序或者正常激活本程序都是利用这个方法
					startActivity(LaunchIntent);
				} else {
					if (!NetWorkHelper.isNetworkConnected(GpsHelpActivity.this)) {// 先检查用户网络状态是否可用
						UIHelper.ToastMessage(GpsHelpActivity.this, "请先打开网络下载初始化视频资源");
					} else {
						// On Wi-Fi the download starts at once. On mobile data a confirm dialog
						// asks first, and only the right button (value 1) downloads.
						if (Api.isWifi(GpsHelpActivity.this)) {
							// 当前是无线网
							downloadApk();
						} else {
							// 当前是流量
							final ConfirmDialog dialog = new ConfirmDialog(GpsHelpActivity.this);
							dialog.setTitle("下载提示");
							dialog.setInfo("下载将消耗流量300K(0.3兆),建议在WIFI环境下下载.");
							dialog.setLeftButton("取消下载");
							dialog.setRightButton("继续下载");
							dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {

								@Override
								public void onSubmit(int buttonLeftOrRigth) {
									// 1 为右侧“继续下载”按钮
									if (buttonLeftOrRigth == 1) {
										downloadApk();
									}
								}

								@Override
								public void onDismiss() {
								}
							});
							dialog.show();
						}
						Trace.e("用户没有安装相应的软件");
					}
				}

			}
		});
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where GPS was never on during a check, so nothing was
		// registered.
		if (locationManager != null) {
			locationManager.removeGpsStatusListener(statusListener);
			locationManager.removeUpdates(locationListener);
		}
	}

	private void initView() {
		gpsSwitch = (TextView) findViewById(R.id.gps_status);
		newWork = (TextView) findViewById(R.id.network_status);
		slnum = (TextView) findViewById(R.id.setlite_num);
		btn_retest = (TextView) findViewById(R.id.btn_retest);
		btn_retest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				test_result.setText("");
				checkGps();
			}
		});
		test_result = (TextView) findViewById(R.id.test_result);
		test_gps_result = (TextView) findViewById(R.id.test_gps_result);
		LinearLayout setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		setting_head_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GpsHelpActivity.this, ArticleListActivity.class);
				intent.putExtra("title", "常见问题");
				intent.putExtra("cate_id", Constants.FRE_QUESTION);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		checkGps();
	}

	@SuppressLint("ResourceAsColor")
	private void checkGps() {
		test_result.setText("");
		// This local shadows the field and is used only to read the provider switch; registration
		// is left to initOriLocation through the field.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsIs = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsIs) {
			gpsSwitch.setText("通过");
			gpsSwitch.setTextColor(UIHelper.getTextColor(GpsHelpActivity.this, R.color.blue));
			test_gps_result.setVisibility(View.VISIBLE);
			initOriLocation();
		} else {
			gpsSwitch.setTextColor(UIHelper.getTextColor(GpsHelpActivity.this, R.color.red));
			slnum.setText(0 + "颗");
			gpsSwitch.setText("不通过");
			test_gps_result.setVisibility(View.GONE);
			// Tips are appended to the existing text, so GPS and network advice build up as
			// separate bullet lines in one box.
			test_result.setText(test_result.getText() + "· 未打开GPS开关,请打开后再重新检测.\n");
		}

		boolean newWorkIs = NetWorkHelper.isNetworkConnected(GpsHelpActivity.this);// network状态
		if (!newWorkIs) {
			newWork.setText("不通过");
			newWork.setTextColor(UIHelper.getTextColor(GpsHelpActivity.this, R.color.red));
			test_result.setText(test_result.getText() + "· 网络连接不可用,建议打开网络,可加快定位速度.\n");
		} else {
			newWork.setText("通过");
			newWork.setTextColor(UIHelper.getTextColor(GpsHelpActivity.this, R.color.blue));
		}
		// When both checks pass no tip was appended, the text is empty and the box is hidden.
		if (StringUtil.isEmpty(test_result.getText())) {
			test_result.setVisibility(View.GONE);
		} else {
			test_result.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 检查手机上是否安装了指定的软件
	 * 
	 * @param packageName 包名
	 * @return true:已安装;false:未安装
	 */
	public boolean checkPackage(String packageName) {
		// A null or empty name returns false without querying the package manager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			// Not being installed is signalled only by NameNotFoundException, which maps to false.
			getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// This is the app's own download helper; only the completion callback acts, handing the
		// saved file to the installer.
		DownloadManager dialog = new DownloadManager(this);
		dialog.setFileName("gps_test.apk");
		dialog.setUrl("http://download.example/xf.apk");
		dialog.setDownloadListener(new DownloadManager.DownloadListener() {
			@Override
			public void onStart(int total) {
			}

			@Override
			public void onProgress(int downloadSize) {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onComplete(String apkFilePath) {
				installApk(apkFilePath);
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.start();
	}

	private void installApk(String apkFilePath) {
		// A missing file returns silently, with no message to the user.
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Viewing a file URI with the APK MIME type hands the package to the system installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	private void initOriLocation() {
		Trace.e("初始化定位环境检测...");
		// After the first successful call the field is set, so further resumes and retests only
		// refresh the switch and network rows.
		if (locationManager != null) {
			return;
		}
		test_gps_result.setText(notify);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 位置管理
		locationManager.addGpsStatusListener(statusListener); // 设置卫星定位监听器
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置获取消息的精确度
		criteria.setAltitudeRequired(false); // 设置不需要高程信息
		criteria.setBearingRequired(false); // 设置不需要方向信息
		criteria.setCostAllowed(true); // 花费
		criteria.setPowerRequirement(Criteria.POWER_HIGH); // 指定高的耗电量
		locationListener = new LocationListener() {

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
		// Only enabled providers are considered; when none matches the criteria it falls back to
		// the GPS provider.
		String provider = locationManager.getBestProvider(criteria, true); // 获取最佳定位提供者
		if (provider == null) {
			provider = LocationManager.GPS_PROVIDER;
		}
		// The request asks for updates at least 500 ms and 2 m apart. The listener's callbacks are
		// empty, but an active request is what makes the GPS report satellite status to
		// statusListener.
		locationManager.requestLocationUpdates(provider, 500, 2, locationListener);

	}

	/**
	 * 卫星状态监听器
	 */
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			Trace.e("收到卫星定位回调");
			// A fresh status is read from the system service on each event; passing null asks it
			// to allocate a new GpsStatus.
			GpsStatus status = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getGpsStatus(null);
			int num = updateGpsStatus(event, status);
			slnum.setText(String.valueOf(num) + "颗");
			// Advice is chosen by count: 0 suggests a permission or blocker problem, 1–2 (e.g. 2)
			// turns red and suggests open ground, and 3 or more turns blue and reports a normal
			// environment.
			if (num == 0) {
				test_gps_result
						.setText("· 未发现卫星,请确认软件的定位权限被禁止,如被禁止,请到设置中打开.或关闭类似于360手机卫士之类的软件,请阅读下方的注意事项.\n");
				slnum.setTextColor(UIHelper.getTextColor(GpsHelpActivity.this, R.color.red));
			} else if (num < 3) {
				test_gps_result.setText("· 可通信卫星少于3颗,请到空旷地带再尝试定位.请阅读下方的注意事项.\n");
				slnum.setTextColor(UIHelper.getTextColor(GpsHelpActivity.this, R.color.red));
			} else {
				slnum.setTextColor(UIHelper.getTextColor(GpsHelpActivity.this, R.color.blue));
				test_gps_result.setText("定位环境正常,请耐心等待GPS信号.GPS冷启动时间可能会稍微长点,相信不久您就能与卫星联系成功.");
			}
		}
	};

	private int updateGpsStatus(int event, GpsStatus status) {
		StringBuilder sb2 = new StringBuilder("");
		// Only satellite-status events with a non-null status refresh the list; other events such
		// as start, stop or first fix return the size left by the last refresh.
		if (status != null && event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite> it = status.getSatellites().iterator();
			numSatelliteList.clear();
			int count = 0;
			while (it.hasNext() && count <= maxSatellites) {
				GpsSatellite s = it.next();
				// Only satellites whose SNR is strictly above 10 count, so 12 is included and 10
				// is not.
				if (s.getSnr() > 10) {
					numSatelliteList.add(s);
				}
			}
			sb2.append(numSatelliteList.size());
		}
		return numSatelliteList.size();
	}
}
