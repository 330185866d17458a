/*
 * Runs the launch screen: a two-second fade-in plays while location and storage permissions are
 * requested, and once both requests have answered and at least one permission flag is set, init
 * loads data and starts the network work. goHomePage leaves the screen only when four conditions
 * hold: the animation flag, the login flag, the settings flag and one of the two permission flags.
 * Each asynchronous path sets its own flag and then calls goHomePage, so whichever finishes last
 * triggers the move. Login, settings download, optional data migration and backup recovery all
 * report through task callbacks, while default configuration rows are seeded synchronously. After
 * a successful login, a one-shot location fix may upload the detected city.
 */
package com.melsatec.roadexame.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.InitSettingAsyncTask;
import com.melsatec.roadexame.asynctask.http.LoginWithIdAsyncTask;
import com.melsatec.roadexame.asynctask.http.RecoverAllDataAsyncTask;
import com.melsatec.roadexame.asynctask.http.SetLocationAsyncTask;
import com.melsatec.roadexame.bean.BackupBean;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.bean.Setting;
import com.melsatec.roadexame.bean.SettingList;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.BaseDao;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ComposeCmdDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.dao.MsgDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.BitMapUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import io.reactivex.functions.Consumer;

public class SplashActivity extends BaseActivity {
    private Activity act = this;
    private View view;
    /**
     * Each flag is set by one path: the fade animation, the login chain (including any backup
     * recovery) and the settings download. Failures set them too, so an error never blocks the
     * exit. The first-run 355 branch in init with no old database sets all three at once.
     */
    private boolean animationEnd = false, loginEnd = false, settingEnd = false;
    private TextView login_text;
    private ImageView main_pic;
    BitmapManager bmpManager;
    /**
     * city_code holds the logged-in user's city code as text, written on successful login and
     * compared with the located city; city_name is the located city's name.
     */
    private String city_code, city_name;
    public LocationClient mLocationClient;
    MyLocationListener mBaiduListener;
    /**
     * Guards the location listener so only the first non-null fix is processed.
     */
    private boolean isLocation = false;
    private String app_start_pic;
    BDLocation location;
    /**
     * hasPermission tracks location and hasPermission2 tracks storage. Each becomes true on a
     * grant or on a denial that can still be asked again; a permanent denial leaves it false until
     * the return from the settings screen re-checks it.
     */
    boolean hasPermission = false;
    boolean hasPermission2 = false;
    /**
     * Counts permission results delivered by requestEach; with two permissions requested it
     * reaches 2 once both have answered, which is when init may run.
     */
    int count = 0;

    private void goHomePage() {
        // Example: animation done, settings loaded, login done, location permanently denied and
        // storage granted gives true && true && true && (false || true), so toAct runs.
        if (animationEnd && loginEnd && settingEnd && (hasPermission || hasPermission2)) {
            toAct();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10001 is the app-details settings screen opened after a permanent denial. Coming
        // back re-reads the permission flags, runs init if it has not run yet and a permission is
        // now granted, and re-checks the gate.
        if (requestCode == 10001) {
            // Captured before the flags change. If either flag was already true once count had
            // reached 2, the permission callback has already had its chance to run init, so it is
            // skipped here.
            boolean initPending = !hasPermission && !hasPermission2;
            RxPermissions rxPermissions = new RxPermissions(act);
            // isGranted reads the live state, and OR-ing with the old value keeps a flag the
            // callback had already set, including the ask-again denial case.
            hasPermission = hasPermission || rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
            hasPermission2 = hasPermission2 || rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (initPending && count >= 2 && (hasPermission || hasPermission2)) {
                init();
            }
            goHomePage();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏title
        view = View.inflate(this, R.layout.splash, null);
        // The bundled start image is handed to BitmapManager, and app_start_pic is read now so
        // init can swap in a remote picture when the value is a URL.
        bmpManager = new BitmapManager(BitMapUtil.readBitmap(appContext, R.drawable.app_start));
        app_start_pic = ConfigDao.get("app_start_pic", "");
        setContentView(view);
        ConfigDao.get("app_start_welcome_voice", "欢迎使用小柚驾考科目三语音助手");
        XunfeiTts.get(appContext);
        login_text = (TextView) findViewById(R.id.login_text);
        main_pic = (ImageView) findViewById(R.id.main_pic);

        // The animation starts before the permission dialogs, so its two seconds run while the
        // user answers them.
        animat();

        requestPermission();
    }

    private void requestPermission() {
        SplashActivity activity = this;
        //申请动态权限
        new RxPermissions(act)
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((Consumer<Permission>) permission -> {
                    // Incremented for every result whatever its outcome, so the init check below
                    // sees 2 only after both permissions have answered.
                    count++;
                    if (permission.granted) {
                        Log.d("权限", "requestPermission: ");
                        // 用户已经同意该权限，具体业务处理代码
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)) {
                            Log.d("权限", "goHomePage: 定位权限已同意");
                            hasPermission = true;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                            Log.d("权限", "goHomePage: 读写权限已同意");
                            hasPermission2 = true;
                        }

                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)) {
                            // A denial that can still be asked again counts as set here, so the
                            // gate does not hold the splash screen open; only the toast tells the
                            // user.
                            hasPermission = true;
                            Log.d("权限", "goHomePage: 定位权限被拒绝");
                            UIHelper.ToastMessage(activity, "定位权限被拒绝,未避免影响使用,请手动前往设置打开权限.");
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                            hasPermission2 = true;
                            Log.d("权限", "goHomePage: 读写权限被拒绝");
                            UIHelper.ToastMessage(activity, "读写权限被拒绝,未避免影响使用,请手动前往设置打开权限.");
                        }
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)) {
                            Log.d("权限", "goHomePage: 定位权限权限被永久拒绝");
                            UIHelper.ToastMessage(activity, "定位权限被拒绝,请前往设置打开权限.");
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                            Log.d("权限", "goHomePage: 读写权限被永久拒绝");
                            UIHelper.ToastMessage(activity, "读写权限被拒绝,请前往设置打开权限..");
                        }
                        // Permanent denial opens this app's details page in system settings, and
                        // the return lands in onActivityResult with request code 10001. If both
                        // permissions are permanently denied, this is launched once for each.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivityForResult(intent, 10001);
                    }
                    Log.d("权限", "requestPermission: " + count);
                    // Example: location granted (count 1, no init), then storage permanently
                    // denied (count 2, hasPermission true), so init runs here while the settings
                    // page opens.
                    if((hasPermission2 || hasPermission) && count >= 2) {
                        init();
                    }
                });
    }


    private void init() {
        // Only a value StringUtil accepts as a URL replaces the bundled start picture; otherwise
        // the bundled image stays.
        if (StringUtil.isUrl(app_start_pic)) {
            bmpManager.loadBitmap(app_start_pic, main_pic);
        }
        appContext.setVersion(getAppVersionCode(appContext).versionCode);

        // Only logs whether this database file exists; nothing below depends on the result.
        File newDb = getApplicationContext().getDatabasePath("baidutts.so");
        if (newDb.exists()) {
            boolean resultString = newDb.exists();
            Log.e("TEST", "" + resultString);
        }
        if (isFirstRun()) {

            // First run on version code 355: if the old ex_cmd database exists, it is migrated in
            // the background and DataMoveTask then continues with login and settings. Without it,
            // the three flags are forced true and the screen leaves as soon as a permission flag
            // allows, with no login or settings request.
            if (getAppVersionCode(appContext).versionCode == 355) {// 版本为355时，检查旧数据库是否存在，存在则导入数据

                File oldDb = getApplicationContext().getDatabasePath("ex_cmd");
                if (oldDb.exists()) {// 如果老数据存在
                    new DataMoveTask().execute("");
                } else {
                    animationEnd = true;
                    settingEnd = true;
                    loginEnd = true;
                    goHomePage();
                }
            } else {
                // Any other first run, and every later run, starts login and the settings download
                // together; each sets its own flag when it finishes.
                aotuLogin();

                loadSettings();
            }

        } else {
            aotuLogin();
            loadSettings();
        }

        // Seeds defaults on every init call, whichever branch was taken, including the 355
        // shortcut.
        setConfig();
    }

    /**
     * Runs BaseDao.dataMove off the main thread behind a loading dialog, then starts login and
     * settings from onPostExecute so they run after the migration. The returned value is not read.
     */
    private class DataMoveTask extends AsyncTask<String, Void, Integer> {

        public DataMoveTask() {

        }

        @Override
        protected Integer doInBackground(String... params) {
            new BaseDao(appContext).dataMove();
            return 1;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog opened in onPreExecute closes before login starts; loginEnd and
            // settingEnd are left to those tasks.
            dismissLoadingDialog();
            aotuLogin();
            loadSettings();
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog("数据初始化,请稍后……");
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    private void animat() {
        // Fades the whole splash view from half to full opacity over 2000 ms; apart from the 355
        // shortcut, the end callback is the only place that sets animationEnd.
        AlphaAnimation start_anima = new AlphaAnimation(0.5f, 1.0f);
        start_anima.setDuration(2000);
        view.startAnimation(start_anima);
        start_anima.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) { // 动画结束
                animationEnd = true;
                goHomePage();
            }

        });
    }

    /**
     * Downloads server settings and stores each name/data pair with savePrivateConfig; a null or
     * empty list stores nothing. Success and error both set settingEnd, so a failed download only
     * skips storing values.
     */
    private void loadSettings() {
        Trace.d("start loadSettings");
        InitSettingAsyncTask task = new InitSettingAsyncTask(appContext);
        task.setOnStatusChangeListener(new InitSettingAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {
                Trace.e("error=" + errorMessage);
                settingEnd = true;
                goHomePage();
            }

            @Override
            public void onSuccessful(SettingList objList) {
                Trace.d("get setting successfull");
                if (objList != null && objList.getList() != null && objList.getList().size() > 0) {
                    for (Setting setting : objList.getList()) {
                        Trace.d("config:" + setting.getName() + " -> " + setting.getData());
                        ConfigDao.get().savePrivateConfig(setting.getName(), setting.getData());
                    }
                }
                settingEnd = true;
                goHomePage();

            }
        });
        task.submit();
    }

    /**
     * 自动登陆
     */
    private void aotuLogin() {
        // Credentials come first from ConfigDao.get with defaults. If the user id parses to 0, the
        // value1 column of the USER_ID and PWD rows is tried instead.
        int userId = StringUtil.toInt(ConfigDao.get("USER_ID", "0"));
        String password = ConfigDao.get("PWD");
        if (userId == 0) {
            userId = StringUtil.toInt(ConfigDao.get().getConfigByKey("USER_ID").getValue1());
            password = ConfigDao.get().getConfigByKey("PWD").getValue1();
        }
        // With no usable id or an empty password, login is marked done at once and no request is
        // made.
        if (userId == 0 || StringUtil.isEmpty(password)) {
            loginEnd = true;
            goHomePage();
            return;
        }
        login_text.setVisibility(View.VISIBLE);
        LoginWithIdAsyncTask login = new LoginWithIdAsyncTask(appContext, userId, password);
        login.setOnStatusChangeListener(new LoginWithIdAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                login_text.setText("正在自动登陆...");
            }

            @Override
            public void onError(String errorMessage) {
                login_text.setText("自动登陆失败，请到我的界面登陆(" + errorMessage + ")");
                loginEnd = true;
                // A failed login still lets the splash finish, falling back to the cached user
                // info.
                appContext.loadUserinfoFromCache();
                goHomePage();
            }

            @Override
            public void onSuccessful(UserInfo userinfo) {
                city_code = String.valueOf(userinfo.getCitycode());
                // Starts the one-shot location lookup, which runs on its own and does not hold
                // back the gate.
                initLoc();
                login_text.setText("自动登陆成功,您的用户ID:" + userinfo.getId());
                Log.e("TEST", "自动登陆成功!");
                appContext.saveUserInfo(userinfo, false);
                // 如果是第一次运行且版本为355，则恢复备份数据
                if (isFirstRun() && appContext.getVersion() == 355) {
                    backupAllData();
                } else {
                    loginEnd = true;
                    goHomePage();
                }
            }
        });
        login.submit();
    }

    /**
     * 恢复所有数据
     */
    private void backupAllData() {
        // Both callbacks set loginEnd. On error the message is shown before moving on.
        RecoverAllDataAsyncTask task = new RecoverAllDataAsyncTask(appContext);
        task.setOnStatusChangeListener(new RecoverAllDataAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                UIHelper.ToastMessage(appContext, "正在初始化数据", true);
            }

            @Override
            public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext, errorMessage);
                loginEnd = true;
                goHomePage();
            }

            @Override
            public void onSuccessful(String user_data) {
                recoveryAllData(user_data);
                loginEnd = true;
                goHomePage();
            }
        });
        task.submit();
    }

    /**
     * Decodes the URL-encoded backup text as UTF-8, parses it with fastjson into a BackupBean and
     * restores each section in turn through its DAO.
     */
    private void recoveryAllData(String dataString) {
        String allDataString = null;
        try {
            allDataString = URLDecoder.decode(dataString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // On this exception allDataString stays null, so the empty check below also returns
            // after showing its own toast.
            UIHelper.ToastMessage(appContext, "数据结构错误,请联系客服");
        }
        if (StringUtil.isEmpty(allDataString)) {
            UIHelper.ToastMessage(appContext, "当前版本没有备份数据！");
            return;
        }
        if (StringUtil.isEmpty(allDataString)) {
            return;
        }

        // Each section below is restored only when its list is non-null and non-empty; judgements
        // are restored together with their relation list.
        BackupBean bean = JSON.parseObject(allDataString, BackupBean.class);
        // 恢复历史记录灯
        if (bean.getLights() != null && bean.getLights().size() > 0) {
            LightDao.getInstance(appContext).recoveryLight(bean.getLights());
        }
        // 恢复历史路段
        if (bean.getLines() != null && bean.getLines().size() > 0) {
            RoadMapDao.get(appContext).recoveryLine(bean.getLines(), true);
        }
        // 恢复历史指令
        if (bean.getAllcmdBeans() != null && bean.getAllcmdBeans().size() > 0) {
            ComandDao.getInstance(appContext).recoveryCmd(bean.getAllcmdBeans());
        }
        // 恢复历史穿插指令
        if (bean.getComposeCmdDetails() != null && bean.getComposeCmdDetails().size() > 0) {
            ComposeCmdDao.get(appContext).recoveryCompose(bean.getComposeCmdDetails());
        }
        // 恢复扣分项
        if (bean.getKoufenClassifyBeans() != null && bean.getKoufenClassifyBeans().size() > 0) {
            SubDao.get(appContext).recovery(bean.getKoufenClassifyBeans());
        }

        // 恢复判罚项
        if (bean.getAllJudges() != null && bean.getAllJudges().size() > 0) {
            JudgDao.getInstance(appContext).recovery(bean.getAllJudges(), bean.getAllRelas());
        }

        // 恢复配置
        if (bean.getConfigs() != null && bean.getConfigs().size() > 0) {
            ConfigDao.get().recoveryConfig(bean.getConfigs());
        }

        // 恢复语音助手聊天记录
        if (bean.getMsgs() != null && bean.getMsgs().size() > 0) {
            MsgDao.getInstance(appContext).recoveryMsg(bean.getMsgs());
        }

        dismissLoadingDialog();
        Toast.makeText(appContext, "恢复成功", 500).show();
    }

    /**
     * 设置配置文件
     */
    private void setConfig() {
        // QUALIFIED_SPEED marks the whole first block. If that row exists, none of the eight keys
        // here are written, even when some of the others are missing.
        if (ConfigDao.getConfig("QUALIFIED_SPEED") == null) {
            Config config = new Config();
            config.setKey("QUALIFIED_SPEED");
            // value1 holds the pass message and value2 the fail message.
            config.setValue1("成绩合格，请回中心打印成绩单，下车时请注意左后方来车");
            config.setValue2("成绩不合格，请把车开回起点");
            ConfigDao.get(appContext).saveConfig(config);
            ConfigDao.get(appContext).saveConfig("FLAMEOUT_START", "5");
            ConfigDao.get(appContext).saveConfig("FLAMEOUT_END", "30");
            ConfigDao.get(appContext).saveConfig("DELAY_TIMR", "3");
            ConfigDao.get(appContext).saveConfig("GLOBAL_ISOPEN", "YES");
            ConfigDao.get(appContext).saveConfig("GLOBAL_ISGEARS", "Y");
            ConfigDao.get(appContext).saveConfig("FLAG_KEEP_SCREEN", "YES");
            ConfigDao.get(appContext).saveConfig("VERSION_TYPE", "Y");
        }

        // Each gear range is seeded on its own, so an existing one is never overwritten and a
        // missing one is filled in. The bounds fall gear by gear, from 115–175 for shift1 down to
        // 26–28 for shift5.
        if (ConfigDao.getConfig("shift1") == null) {
            saveRatio("shift1", "175.0", "115.0");
        }

        if (ConfigDao.getConfig("shift2") == null) {
            saveRatio("shift2", "85.0", "67.0");
        }

        if (ConfigDao.getConfig("shift3") == null) {
            saveRatio("shift3", "55.0", "48.0");
        }

        if (ConfigDao.getConfig("shift4") == null) {
            saveRatio("shift4", "37.0", "34.0");
        }

        if (ConfigDao.getConfig("shift5") == null) {
            saveRatio("shift5", "28.0", "26.0");
        }
    }

    // 保存档位比值区间，value1 为最小值，value2 为最大值
    public void saveRatio(String key, String max, String min) {
        // Arguments arrive as (max, min), the reverse of storage order. Example: saveRatio with
        // shift2, 85.0, 67.0 stores value1 = 67.0 and value2 = 85.0.
        Config config = new Config();
        config.setKey(key);
        config.setValue1(min);
        config.setValue2(max);
        ConfigDao.get().saveConfig(config);
    }

    /**
     * 进入主页面
     */
    private void toAct() {

        // isFirstRun chooses between the help screen and the main screen. On first run a
        // home-screen shortcut is attempted, and any exception from it is ignored so navigation
        // still happens.
        if (isFirstRun()) {
            try {
                UIHelper.createShortCut(act, R.drawable.app, R.string.app_name);
            } catch (Exception e) {
            }
            startActivity(HelpActivity.class);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // The SPLASH extra tells MainActivity it was opened from this screen.
            intent.putExtra("SPLASH", "splash");
            startActivity(intent);
        }

        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();

    }

    // 以下百度定位用
    private void initLoc() {
        // Only called after a successful login, because the listener compares the fix against the
        // city_code set there.
        mLocationClient = new LocationClient(this); // 声明LocationClient类
        // 配置定位SDK参数
        iniLocOption();
        // 注册监听
        mBaiduListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mBaiduListener);
        location = new BDLocation();
        // 启动定位
        mLocationClient.start();

    }

    private void iniLocOption() {
        LocationClientOption m_option = new LocationClientOption();
        // Uses high-accuracy mode with bd09ll coordinates, and the scan span comes from
        // Constants.SCANSPEED. Address info is enabled because the listener needs the city code
        // and name.
        m_option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        m_option.setCoorType("bd09ll");
        m_option.setScanSpan(Constants.SCANSPEED);
        // 设置是否需要地址信息，默认为无地址
        m_option.setIsNeedAddress(true);
        // 设置是否需要设备方向
        m_option.setNeedDeviceDirect(true);
        // 设置是否需要返回位置描述
        m_option.setIsNeedLocationDescribe(true);
        mLocationClient.setLocOption(m_option);
    }

    // 百度定位回调
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.d("MyLocationListener");
            if (location == null) {
                return;
            } else {
                // Only the first non-null fix counts. The client is then stopped and dropped even
                // when the city code is missing, so later fixes are ignored.
                if (!isLocation) {
                    isLocation = true;
                    String code = location.getCityCode();
                    if (code != null) {
                        city_name = location.getCity();
                        // Uploads when the account has no city (code 0) or its code differs from
                        // the located one; a matching code sends nothing.
                        if (city_code.equals("0") || !city_code.equals(code)) {
                            Uploading(code, city_name);// 城市与账号不一致时上传定位城市
                        }
                    } else {
                        UIHelper.ToastMessage(appContext, "定位失败，请重新登陆！");
                    }
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                        mLocationClient = null;
                    }
                }
            }
        }
    }

    private void Uploading(String cityCode, String cityName) {
        // An empty code becomes 0, and a code with any non-digit falls back to 158. For example,
        // 131 is sent as 131, while 13a is sent as 158.
        if ("".equals(cityCode)) {
            cityCode = "0";
        }
        boolean isTiny = isNumeric(cityCode);
        SetLocationAsyncTask task;
        if (isTiny) {
            task = new SetLocationAsyncTask(appContext, Integer.parseInt(cityCode), cityName, 0.0, 0.0);
        } else {
            // 城市编码无法解析时使用默认城市编码
            task = new SetLocationAsyncTask(appContext, 158, cityName, 0.0, 0.0);
        }
        task.setOnStatusChangeListener(new SetLocationAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                System.out.println("onProgress");
            }

            @Override
            public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(int citycode) {
                // The city is stored in private config only when the fix came with a name, but the
                // logged-in user's city fields are updated either way.
                if (!TextUtils.isEmpty(cityName)) {
                    ConfigDao.get().savePrivateConfig("_CITYCODE", String.valueOf(citycode));
                    ConfigDao.get().savePrivateConfig("_CITY", cityName);
                }
                appContext.getLoginUser().setCitycode(StringUtil.toInt(citycode));
                appContext.getLoginUser().setCity(cityName);
            }
        });
        task.submit();

    }

    //判断是字符串是数字
    public static boolean isNumeric(String str) {
        // Checks each character with Character.isDigit, which also accepts non-ASCII digits. An
        // empty string passes because the loop never runs, and null throws NullPointerException.
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
