/*
 * Hosts the app's four-tab main screen and starts its background work. Tapping a RadioGroup button
 * swaps fragments inside R.id.content. onCreate starts a silent auto-login from stored credentials
 * and applies the saved screen orientation. It binds the voice and auto-play services through the
 * application context, asks the server for updates, and registers with the Umeng push agent. That
 * agent's device token is uploaded and its incoming messages are stored through MsgDao. The
 * selected tab index lives in the shared application object as currentFragment, so
 * setTabSelection, onResume and the login and logout callbacks all read and write that one value.
 */
package com.melsatec.roadexame.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.DeviceTokenAsyncTask;
import com.melsatec.roadexame.asynctask.http.LoginWithIdAsyncTask;
import com.melsatec.roadexame.asynctask.http.UpdataAsyncTask;
import com.melsatec.roadexame.bean.UpdataBean;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.MsgDao;
import com.melsatec.roadexame.service.AutoPlayService;
import com.melsatec.roadexame.service.voice.PlayVoiceService;
import com.melsatec.roadexame.ui.fragment.FragmentFour;
import com.melsatec.roadexame.ui.fragment.FragmentLogin;
import com.melsatec.roadexame.ui.fragment.FragmentOne;
import com.melsatec.roadexame.ui.fragment.FragmentThree;
import com.melsatec.roadexame.ui.fragment.FragmentTwo;
import com.melsatec.roadexame.ui.fragment.FragmentUsercenter;
import com.melsatec.roadexame.util.ComonUtil;
import com.melsatec.roadexame.util.DesUtil;
import com.melsatec.roadexame.util.NetWorkHelper;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UpdateManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity {
	/**
	 * Log tag used by printKeyValue; it is built from PlayVoiceService's class name, not this
	 * class's.
	 */
	private final String TAG = PlayVoiceService.class.getSimpleName();
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
	 * the first press always shows the hint.
	 */
	private long exitTime = 0;
	/**
	 * Set to the application context in onCreate and held statically, so it is not tied to this
	 * activity instance.
	 */
	private static Context myContext = null;
	private final String mPageName = "MAIN_FRAME";
	/**
	 * Intent used to bind PlayVoiceService in onCreate.
	 */
	Intent mIntent;
	/**
	 * Both bound flags take the return value of bindService, so they guard against binding twice
	 * and decide whether onDestroy or stopAutoPlayService must unbind.
	 */
	boolean isVoicePlayBound = false;
	boolean isAutoPlayBound = false;
	/**
	 * Created in onCreate before isUpdate runs, because the update task's success callback calls
	 * checkUpdate on it.
	 */
	public UpdateManager updata;
	/**
	 * Message what 1 hides the news badge; any other code is ignored.
	 */
	public Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 8 is the value of View.GONE, so the badge is hidden and gives up its layout
				// space; the view is only assigned at the end of onCreate, so this message must
				// not arrive earlier.
				ucoms_newsNumber.setVisibility(8);
				break;
			}
		};
	};

	/**
	 * Shared application object holding the current tab index, the logged-in user and the
	 * auto-play binder.
	 */
	protected Kemu3AppContext appContext;
	/**
	 * The user centre and login fragments both serve tab 3 and are created lazily; which one shows
	 * depends on whether a logged-in user exists.
	 */
	private FragmentUsercenter userCenter;
	private FragmentLogin login;
	private FragmentManager fragmentManager;
	// 声明各个Fragment
	private FragmentOne fragmentOne;
	private FragmentTwo fragmentTwo;
	private FragmentThree fragmentThree;
	private FragmentFour fragmentFour;
	/**
	 * News badge in the main layout, toggled by the handler and by json.
	 */
	private LinearLayout ucoms_newsNumber;

	/**
	 * Used by the push message handler to store each incoming message.
	 */
	private MsgDao msgDao;
	/**
	 * 声明4个RadioButton按钮
	 */
	private RadioButton[] mButtons;

	/**
	 * On logout, if tab 3 is current, every fragment is hidden and the login fragment is shown,
	 * created and wired to loginListener on first use; on other tabs nothing changes until tab 3
	 * is selected again.
	 */
	private FragmentUsercenter.UsercenterFragmentListener userCenterListener = new FragmentUsercenter.UsercenterFragmentListener() {

		@Override
		public void onLogout() {
			if (appContext.currentFragment == 3) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				hideFragments(transaction);
				if (login == null) {
					login = new FragmentLogin();
					login.setLoginFragmentListener(loginListener);
					transaction.add(R.id.content , login);
				} else {
					transaction.show(login);
				}
				// commitAllowingStateLoss lets the change go through even after state has been
				// saved, at the cost that it may be lost if the activity is restored.
				transaction.commitAllowingStateLoss();
			}
		}
	};

	/**
	 * On login success with tab 3 current, any existing user centre is removed and a new instance
	 * is added rather than the old one being shown again.
	 */
	private FragmentLogin.LoginFragmentListener loginListener = new FragmentLogin.LoginFragmentListener() {

		@Override
		public void onLoginSuccess(UserInfo userinfo) {
			if (appContext.currentFragment == 3) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				hideFragments(transaction);
				if (userCenter != null) {
					// Removing the old instance keeps a single user centre in the container, since
					// hideFragments only knows about the instance held in this field.
					transaction.remove(userCenter);
				}
				userCenter = new FragmentUsercenter();
				userCenter.setUsercenterFragmentListener(userCenterListener);
				transaction.add(R.id.content, userCenter);
				transaction.commitAllowingStateLoss();
			}
		}

		// A failed login leaves the login fragment on screen unchanged.
		@Override
		public void onLoginFailed(String message) {
		}
	};
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	/**
	 * Id 0 is passed to notify, so each createNotification call replaces the same notification
	 * instead of stacking a new one.
	 */
	private int notification_id = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved here; the tab index survives in the application object instead.
		super.onSaveInstanceState(outState);
		Trace.e("---> MainActivity onSaveInstanceState()");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest to declare Kemu3AppContext as the application class,
		// otherwise it throws ClassCastException.
		appContext = (Kemu3AppContext) getApplication();
		myContext = getApplicationContext();
		
		NetWorkHelper.getLocalMacAddress(appContext);
		
		aotuLogin();
		// Binding through the application context ties the connection to the app, so onDestroy
		// must unbind through that same context.
		if (!isVoicePlayBound) {
			mIntent = new Intent(this, PlayVoiceService.class);
			isVoicePlayBound = getApplicationContext().bindService(mIntent,
					voiceService, Context.BIND_AUTO_CREATE);
		}

		// A stored "2" means landscape, "1" portrait and "0" (the default) follows the sensor; any
		// other value leaves the orientation unchanged.
		String direction = ConfigDao.get("display_direction", "0");
		if (direction.equals("2")) {
			// 横向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (direction.equals("1")) {
			// 竖向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (direction.equals("0")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// The layout must be set before clickevent and findViewById look up views.
		setContentView(R.layout.activity_main);
		updata = new UpdateManager(MainActivity.this);
		isUpdate();
		// clickevent fills mButtons, which setTabSelection indexes into, so it must run first.
		clickevent();
		// fragment管理器
		fragmentManager = getSupportFragmentManager();
		// Restores the last selected tab from the application object, which outlives recreation of
		// this activity.
		setTabSelection(appContext.currentFragment);
		// Also posts the ongoing notification.
		startAutoPlayService();
		printKeyValue();
		
		PushAgent mPushAgent = PushAgent.getInstance(appContext);
		mPushAgent.setPushCheck(true);
		mPushAgent.onAppStart();
		UmengRegistrar.getRegistrationId(appContext);
		// new Handler() attaches to the looper of the thread the registration callback runs on;
		// the token is uploaded only when it is non-null.
		mPushAgent.enable(new IUmengRegisterCallback() {

			@Override
			public void onRegistered(final String registrationId) {
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						Log.d("device_token", registrationId);
						
						if(registrationId != null)
						deviceToken(registrationId);
					}
				});
			}
		});
		
		msgDao = MsgDao.getInstance(appContext);
		
		// Each pushed message's text and title are written to MsgDao while its notification is
		// built, then the default notification is returned unchanged.
		UmengMessageHandler messageHandler = new UmengMessageHandler(){
			@Override
			public Notification getNotification(Context context,UMessage msg) {
				msgDao.insertMsg(msg.text, msg.title);
				return super.getNotification(context, msg);
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		
		// Found last, so the handler and json rely on onCreate having completed.
		ucoms_newsNumber = (LinearLayout) findViewById(R.id.ucoms_newsNumber);
	}
	
	/**
	 * Expects the RadioGroup's first four children to be RadioButtons in tab order; each button's
	 * tag is its index, and btn_1 is checked by default.
	 */
	private void clickevent() {
		// 获取到RadioGroup
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_menu_radio);
		// 设置默认按钮
		radioGroup.check(R.id.btn_1);
		// 定义数组对应四个按钮
		mButtons = new RadioButton[4];
		for (int i = 0; i < 4; i++) {
			mButtons[i] = (RadioButton) radioGroup.getChildAt(i);
			mButtons[i].setTag(i);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag set from int i is read back as an Integer; values 0 to 3 select that
					// tab, others do nothing.
					int pos = (Integer) v.getTag();
					switch (pos) {
					case 0:
						setTabSelection(0);
						break;
					case 1:
						setTabSelection(1);
						break;
					case 2:
						setTabSelection(2);
						break;
					case 3:
						setTabSelection(3);
						break;
					}
				}
			});
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// Stores the index in the application object first, so onResume and the login callbacks
		// restore the same tab; the index must be 0 to 3 or mButtons[index] throws
		// ArrayIndexOutOfBoundsException.
		Trace.e("-->setTabSelection" + index);
		appContext.currentFragment = index;

		mButtons[index].setChecked(true);
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Each case colours the chosen button title_yellow and the other three tab_not_selected,
		// then adds its fragment on first visit or just shows it afterwards.
		switch (index) {
		case 0:
			// 改变按钮的文字颜色

			mButtons[0].setTextColor(getResources().getColor(
					R.color.title_yellow));
			mButtons[1].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[2].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[3].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			if (fragmentOne == null) {
				// 如果fragmentOne为空，则创建一个并添加到界面上
				fragmentOne = new FragmentOne();
				transaction.add(R.id.content, fragmentOne);
			} else {
				// 如果fragmentOne不为空，则直接将它显示出来
				transaction.show(fragmentOne);
			}
			break;
		case 1:
			// 改变按钮的文字颜色
			mButtons[0].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[1].setTextColor(getResources().getColor(
					R.color.title_yellow));
			mButtons[2].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[3].setTextColor(getResources().getColor(
					R.color.tab_not_selected));

			if (fragmentTwo == null) {
				// 如果FragmentTwo为空，则创建一个并添加到界面上
				fragmentTwo = new FragmentTwo();
				transaction.add(R.id.content, fragmentTwo);
			} else {
				// 如果FragmentTwo不为空，则直接将它显示出来
				transaction.show(fragmentTwo);
			}
			break;
		case 2:
			// 改变按钮的文字颜色
			mButtons[0].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[1].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[2].setTextColor(getResources().getColor(
					R.color.title_yellow));
			mButtons[3].setTextColor(getResources().getColor(
					R.color.tab_not_selected));

			if (fragmentThree == null) {
				// 如果FragmentThree为空，则创建一个并添加到界面上
				fragmentThree = new FragmentThree();
				transaction.add(R.id.content, fragmentThree);
			} else {
				// 如果FragmentThree不为空，则直接将它显示出来
				transaction.show(fragmentThree);
			}
			break;
		case 3:
			mButtons[0].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[1].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[2].setTextColor(getResources().getColor(
					R.color.tab_not_selected));
			mButtons[3].setTextColor(getResources().getColor(
					R.color.title_yellow));
			// Tab 3 picks its fragment by whether a logged-in user exists right now.
			if (appContext.getLoginUser() != null) {
				if (userCenter == null) {
					userCenter = new FragmentUsercenter();
					userCenter.setUsercenterFragmentListener(userCenterListener);
					transaction.add(R.id.content , userCenter);
				} else {
					transaction.show(userCenter);
				}
			} else {
				if (login == null) {
					login = new FragmentLogin();
					login.setLoginFragmentListener(loginListener);
					transaction.add(R.id.content, login);
				} else {
					transaction.show(login);
				}

				break;
			}
		}
		// One commit applies the hides and the add or show together, so no two fragments are ever
		// visible in between.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Re-applying the stored tab here makes a change made while paused show up; MobclickAgent
	 * needs the onResume and onPause calls paired.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(appContext);
		// 设置当前tab标签  
		setTabSelection(appContext.currentFragment);
	}

	/**
	 * 暂停Activity，在onStop之前， 这里可以做一下数据持久化相关操作
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(appContext);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// Hides every fragment created so far; null fields are skipped because they were never
		// added to the container.
		if (fragmentOne != null) {
			transaction.hide(fragmentOne);
		}
		if (fragmentTwo != null) {
			transaction.hide(fragmentTwo);
		}
		if (fragmentThree != null) {
			transaction.hide(fragmentThree);
		}
		if (userCenter != null) {
			// Within one transaction the later hide wins, so the user centre ends up hidden like
			// the rest.
			transaction.show(userCenter);
			transaction.hide(userCenter);
		}

		if (login != null) {
			transaction.hide(login);
		}

		if (fragmentFour != null) {
			transaction.hide(fragmentFour);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Unbinding and cancelling notifications runs before super.onDestroy.
		stopAutoPlayService();
		if (isVoicePlayBound) {
			getApplicationContext().unbindService(voiceService);
		}
		super.onDestroy();
	}

	/**
	 * A second back press within 2000 ms finishes the activity: a press at 10000 with exitTime 0
	 * shows the hint and records 10000, and a press at 11500 differs by 1500, so the activity
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Trace.e("->用户在主界面点击返回键...");
		// 判断用户是否点击了"返回键"
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 与上次点击返回键时刻作差
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// 大于2000ms则认为是误操作，使用Toast进行提示
				Toast.makeText(this, getString(R.string.again),
						Toast.LENGTH_SHORT).show();
				// 并记录下本次点击“返回键”的时刻，以便下次进行判断
				exitTime = System.currentTimeMillis();
			} else {
				Trace.e("->准备退出程序");
				finish();
			}
			// Returning true consumes the back key, so the first press does not close the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Trace.d("onActivityResult" + resultCode + " - " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results return early; an OK result does nothing further either.
		if (resultCode != RESULT_OK) {
			return;
		}
	}

	/**
	 * 自动登录
	 */
	private void aotuLogin() {
		// Skipped when a user is already logged in, or when the stored USER_ID parses to 0 (its
		// default "0") or no password is stored.
		if (appContext.getLoginUser() != null)
			return;

		int userId = StringUtil.toInt(ConfigDao.get("USER_ID", "0"));
		String passWord = ConfigDao.get("PWD");
		if (userId == 0 || StringUtil.isEmpty(passWord))
			return;
		LoginWithIdAsyncTask login = new LoginWithIdAsyncTask(appContext,
				userId, passWord);
		login.setOnStatusChangeListener(new LoginWithIdAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				UIHelper.ToastMessage(appContext, "正在自动登陆..");
			}

			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, "自动登陆失败，请到我的界面登陆("
						+ errorMessage + ")");
				// On failure, the cached user info is loaded instead.
				appContext.loadUserinfoFromCache();
			}

			@Override
			public void onSuccessful(UserInfo userinfo) {
				UIHelper.ToastMessage(appContext, "自动登陆成功,您的用户ID:"
						+ userinfo.getId());
				appContext.saveUserInfo(userinfo, false);
				// When tab 3 is showing, re-selecting it swaps the login fragment for the user
				// centre now that a user exists.
				if (appContext.currentFragment == 3) {
					setTabSelection(appContext.currentFragment);
				}
			}
		});
		login.submit();
	}

	/**
	 * 语音播放服务连接
	 */
	private ServiceConnection voiceService = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Builds a notification with the legacy public fields and a custom RemoteViews layout;
	 * FLAG_ONGOING_EVENT keeps it from being swiped away, and tapping it opens Kemu3AutoActivity
	 * with FLAG_ACTIVITY_SINGLE_TOP.
	 */
	private void createNotification() {
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new android.app.Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "小柚驾考";
		notification.when = System.currentTimeMillis();
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_item);
		contentView.setTextViewText(R.id.road_name, getString(R.string.app_name));
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent intent = new Intent(this, Kemu3AutoActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 当会话栈顶存在Activity实例时，将该Activity置为栈顶，同时将此次启动Intent发送给此Activity
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.contentView = contentView;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(notification_id, notification);// 启动通知
	}

	private void cancelNotification() {
		// Removes every notification this app has posted, not only id 0; notificationManager is
		// set only in createNotification.
		notificationManager.cancelAll();
	}

	/**
	 * 绑定自动播放服务并显示通知
	 */
	private void startAutoPlayService() {
		Intent intent = new Intent(this, AutoPlayService.class);
		if (!isAutoPlayBound) {
			isAutoPlayBound = getApplicationContext().bindService(intent,
					autoPlayConnection, Context.BIND_AUTO_CREATE);

		}
		createNotification();
	}

	/**
	 * 停止服务
	 */
	private void stopAutoPlayService() {
		Trace.e("AutoPlayService->start to stopAutoPlayService");

		if (isAutoPlayBound) {
			getApplicationContext().unbindService(autoPlayConnection);
		}
		cancelNotification();
	}

	/**
	 * Publishes the service's binder in the application object on connect and clears it on
	 * disconnect, so any user of autoPlayHandler must check for null; the cast requires the
	 * service's onBind to return AutoPlayService.MyBinder.
	 */
	private ServiceConnection autoPlayConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Trace.e("AutoPlayService->onServiceConnected" + name);
			appContext.autoPlayHandler = (AutoPlayService.MyBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Trace.e("AutoPlayService->onServiceDisconnected");
			appContext.autoPlayHandler = null;
		}
	};
	/**
	 * 打印所有的 intent extra 数据
	 */
	private void printKeyValue() {
		// Logs each launch extra; Bundle.getString returns null for extras that are not strings,
		// so those log as "null".
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			Set<String> keySet = bun.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = "";
				value = bun.getString(key);
				Log.i(TAG, key + ":" + value);
			}
		}
	}
	
	/**
	 * 版本更新
	 */
	public void isUpdate()
	{
		// Sends the installed version code with a fixed app key; on success UpdateManager decides
		// from the response whether to prompt, and errors are only shown as a toast.
		int versionCode = getVersionCode(MainActivity.this);
       	String version = String.valueOf(versionCode);
       	String app_key = "key123";
       	UpdataAsyncTask update = new UpdataAsyncTask(appContext,app_key,version);
       	update.setOnStatusChangeListener(new UpdataAsyncTask.onStatusChangeListener(){
       		
       		@Override
    		public void onProgress(String message) {
    		}
    		
    		@Override
    		public void onError(String errorMessage) {
    			UIHelper.ToastMessage(appContext, errorMessage);
    		}
    		@Override
    		public void onSuccessful(UpdataBean updataBean) {
    			updata.checkUpdate(updataBean);
    		}
       	});
       	update.submit();
	} 
	
	/**
	 * 上传设备推送token
	 */
	public void deviceToken(String device_token) {
		// Uploads the push registration id; success is ignored and errors are shown as a toast.
		DeviceTokenAsyncTask token = new DeviceTokenAsyncTask(appContext,device_token);
		token.setOnStatusChangeListener(new DeviceTokenAsyncTask.onStatusChangeListener() {
			
			@Override
			public void onSuccessful(String device_token) {
			}
			
			@Override
			public void onProgress(String message) {
			}
			
			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
			}
		});
		token.submit();
	}
	
	private int getVersionCode(Context context)
    {
        int versionCode = 0;
        try {
        	// The package name is fixed, so if it cannot be found the catch leaves versionCode at
        	// 0 and 0 is sent.
        	versionCode = context.getPackageManager().getPackageInfo("com.melsatec.roadexame", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
	
	private android.app.AlertDialog myDialog = null;//对话框对象
	
	/**
	 * Shows a dialog that cannot be cancelled, whose only button finishes the activity.
	 */
	public void RegistDialog() {
		myDialog = new android.app.AlertDialog.Builder(this).create();
		
		EditText edit = new EditText(this);
		myDialog.setView(edit);
		myDialog.show();
		myDialog.setCancelable(false);
		
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_regist, null);
		// The window content is replaced only after show(), once the dialog's window has been set
		// up.
		myDialog.getWindow().setContentView(view);
		
		myDialog.getWindow().findViewById(R.id.btn_reg_download).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 读取SD卡上的注册文件，解密后与本机uuid比对
	 */
	public boolean saveToSDCard() {
	    // Reads /yg/data.txt from external storage and joins its lines without separators. It
	    // decrypts the result using the first eight characters of getUuid as the key, then
	    // decrypts again with a key that is itself decrypted from DesUtil constants. It returns
	    // true only if the final text equals the full uuid. A missing file returns false, and any
	    // exception returns false.
	    String path = Environment.getExternalStorageDirectory() + "/yg/data.txt";  
	    boolean flag = false;
	    try {
	    	File file = new File(path);
	    	if(!file.exists()){
	    		return false;
	    	}
	    	InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
	    	BufferedReader br = new BufferedReader(isr);
	    	String line = "";
	    	String datas = "";
	    	while ((line = br.readLine()) != null) {  
	    		datas += line;
		    }  
	    	
	    	// If getUuid returns "" or anything shorter than eight characters, substring throws
	    	// and the catch makes the result false.
	    	String uuidstr = getUuid().substring(0, 8);
            
			String text = DesUtil.decryptDES(datas, uuidstr);  
			
			String decodedKey = DesUtil.decryptDES(DesUtil.des, DesUtil.desKey);
			String endtext = DesUtil.decryptDES(text, decodedKey);  

	    	if(endtext.equals(getUuid())){
	    		flag = true;
	    	}else{
	    		flag = false;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
	    return flag;
	}
	
	/**
	 * The returned id comes from ComonUtil.getMyUuid, built from the empty imei, Android ID,
	 * manufacturer, model, Bluetooth address and build serial; any exception there yields "".
	 */
	public String getUuid() {
        getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        
        String sn = Build.SERIAL;
        
        String ua = Build.MODEL;
        String manufactuer = Build.MANUFACTURER;
        
        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String btmac = m_BluetoothAdapter.getAddress();
        
		// Prefixing "" turns a null Android ID into the text "null".
		String androidId = "" + Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);   
        String macAddr = wm.getConnectionInfo().getMacAddress(); 
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | sn.hashCode());
        String uniqueId = deviceUuid.toString();
        
        try {
        	return ComonUtil.getMyUuid(imei, androidId, manufactuer, ua, btmac, sn);
		} catch (Exception e) {
			e.printStackTrace();
		}  
        return "";
    }
	
	
	/**
	 * Collects the trimmed create_time of each entry in "items" and compares the first with the
	 * stored CREATE_TIME. A difference shows the news badge and a match hides it. With nothing
	 * stored, the default "0" differs from any real time, so the badge shows.
	 */
	private void json(JSONObject jsonObject) {
		ArrayList<String> uComsLists = new ArrayList<String>();
		
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			
			for (int i = 0; i < jsonArray.length(); i++) {

				String time = jsonArray.getJSONObject(i).getString("create_time").trim();

				uComsLists.add(time);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		// An empty list leaves the badge as it was.
		if(uComsLists.size()!=0){
			String create_time = ConfigDao.get("CREATE_TIME", "0");
			if (!create_time.equals(uComsLists.get(0))) {
				ucoms_newsNumber.setVisibility(View.VISIBLE);
			} else {
				ucoms_newsNumber.setVisibility(View.GONE);
			}
		}
	}
	
}
