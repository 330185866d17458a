/*
 * Application subclass holding process-wide state: the installed version code, the signed-in user,
 * a lazily created Tencent client, a city code and the last stored coordinates. onCreate reads the
 * version code before building DBHelper because the helper is constructed with it, then
 * initialises DBManager and ShareSDK. logout clears the in-memory login fields, overwrites the
 * saved account settings through ConfigDao, and ends a Tencent session only if a client was
 * created and its session is still valid.
 */
package com.melsatec.roadexame;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.tauth.Tencent;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.DBHelper;
import com.melsatec.roadexame.util.DBManager;

public class AppContext extends Application {
    /**
     * Stays 0 when the package lookup in onCreate fails, and DBHelper then receives that 0.
     */
    public int version = 0;
    private boolean login = false;
    private int loginUid = 0;
    private UserInfo loginUser = null;
    public boolean wxPaySuccessful = false;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs as soon as the base context is attached, before onCreate, so
        // classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    @SuppressLint("ShowToast")
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        DBHelper helper = new DBHelper(this, this.version);
        DBManager.initDataBase(this, helper);
        ShareSDK.initSDK(this);

    }

    private Tencent mTencent;

    public Tencent getTencent() {
        // Built on the first call with the application context and reused after that; logout never
        // creates one.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        return mTencent;
    }

    public void logout() {
        login = false;
        loginUid = 0;
        loginUser = null;
        clearUserInfo();
        if (mTencent != null && mTencent.isSessionValid()) {
            mTencent.logout(AppContext.this);
        }
    }

    public void clearUserInfo() {
        // Values are overwritten rather than removed: coins become "0" and the other keys become
        // empty strings.
        ConfigDao.get().saveConfig("COINS", "0");
        ConfigDao.get().saveConfig("NAME", "");
        ConfigDao.get().saveConfig("PWD", "");
        ConfigDao.get().saveConfig("USER_TYPE", "");
        ConfigDao.get().saveConfig("QQ_ACCESS_TOKEN", "");
        ConfigDao.get().saveConfig("QQ_OPEN_ID", "");
    }

    public UserInfo getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(UserInfo loginUser) {
        this.loginUser = loginUser;
    }

    private String cityCode;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    protected double latitude = -1d;

    protected double longitude = -1d;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    {
        // Instance initializer, so every instance starts with city code "0" until setCityCode is
        // called.
        cityCode = "0";
    }

}
