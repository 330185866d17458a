/*
 * Holds process-wide state for the app: the vehicle data and exam status fields, the logged-in
 * user, the last location and a WeChat API object made on first use. onCreate sets up the config
 * store, object cache and image loader before anything else uses them. saveUserInfo records the
 * user in memory, in the private config and in the object cache, and loadUserinfoFromCache
 * restores it on a later start. A seconds clock set from an outside time keeps running on elapsed
 * real time, and checkAuthorize compares it with the user's offline end.
 */
package com.melsatec.roadexame;

import android.database.DatabaseUtils;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.BaseDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.judgment.VehicleData;
import com.melsatec.roadexame.service.AutoPlayService;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.DBManager;
import com.melsatec.roadexame.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;

/**
 * 应用程序类：考试过程状态、登录用户缓存、GPS时钟与离线授权
 */
public class Kemu3AppContext extends AppContext {
	/**
	 * Key under which the login user is written to and read from AppCache.
	 */
	private static final String CACHE_USER = "login_user";

	public VehicleData car = new VehicleData();
	public AutoPlayService.MyBinder autoPlayHandler;
	public int EXAME_STATUS = Constants.INIT;
	public int currentFragment = 0;
	public boolean isWXLogin = false;
	public boolean allCmdDing = false;

	private BDLocation userLocation;
	private IWXAPI wechatApi;

	// GPS时钟(秒)：timerStart后按系统运行时间继续走
	private long currentTime = 0;
	/**
	 * Elapsed real time in milliseconds at the last setCurrentTime.
	 */
	private long timerBase = 0;
	private boolean timerRunning = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Config and cache are set up here so the login methods below can use them.
		ConfigDao.get(this);
		AppCache.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 保存登录用户；autoLogin为true时保存密码(md5)以便下次自动登陆
	 */
	public void saveUserInfo(UserInfo user, boolean autoLogin) {
		setLoginUser(user);
		// 账号在本机还没有自己的命令时，接管此前在本机的用户(新安装为0)的数据
		int userId = StringUtil.toInt(user.getId());
		// Example: stored USER_ID "0" after a fresh install and a new user 42 with no ex_all_cmd
		// rows leads to alterUserId(42, 0); a user with rows keeps their own data.
		int oldUserId = StringUtil.toInt(ConfigDao.get("USER_ID", "0"));
		if (userId != oldUserId && DatabaseUtils.queryNumEntries(DBManager.get().getDatabase(), "ex_all_cmd",
				"user_id=?", new String[] { String.valueOf(userId) }) == 0)
			new BaseDao(this).alterUserId(userId, oldUserId);
		// Saved after the comparison so the next login compares against this user.
		ConfigDao.get(this).savePrivateConfig("USER_ID", user.getId());
		// Without autoLogin any previously saved PWD is left as it was.
		if (autoLogin)
			ConfigDao.get(this).savePrivateConfig("PWD", user.getPassword());
		AppCache.init(this).saveObject(user, CACHE_USER);
	}

	public void loadUserinfoFromCache() {
		Serializable obj = AppCache.init(this).readObject(CACHE_USER);
		// The instanceof check also skips a null or unexpected cached object.
		if (obj instanceof UserInfo)
			setLoginUser((UserInfo) obj);
	}

	public synchronized long getCurrentTime() {
		if (!timerRunning)
			return currentTime;
		// Example: timerStart(1000) and 2.5 s later gives 1000 + 2500/1000 = 1002; integer
		// division drops the fraction.
		return currentTime + (SystemClock.elapsedRealtime() - timerBase) / 1000;
	}

	public synchronized void setCurrentTime(long time) {
		// Rebases the clock without touching timerRunning, so while stopped the returned value
		// stays fixed.
		currentTime = time;
		timerBase = SystemClock.elapsedRealtime();
	}

	public synchronized void timerStart(long time) {
		setCurrentTime(time);
		timerRunning = true;
	}

	public synchronized void timerStop() {
		// Zeroing makes checkAuthorize fail until the timer is started again.
		timerRunning = false;
		currentTime = 0;
	}

	/**
	 * 离线授权：GPS时钟处于登录用户的离线使用期内
	 */
	public boolean checkAuthorize() {
		UserInfo user = getLoginUser();
		long now = getCurrentTime();
		// now > 0 rejects a stopped or never-set clock; the end bound is inclusive.
		return user != null && now > 0 && now <= user.getOffline_end();
	}

	public BDLocation getUserLoaction() {
		return userLocation;
	}

	public void setUserLoaction(BDLocation location) {
		this.userLocation = location;
	}

	public IWXAPI getWechatApi() {
		// Made once and reused on later calls.
		if (wechatApi == null)
			wechatApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		return wechatApi;
	}
}
