/*
 * Drives the login screen, with three ways to sign in: account and password, QQ, or WeChat. Each
 * path ends in a success handler with the same steps. It stores the returned user's city code,
 * starts one Baidu location fix, saves the user to the application context and notifies the
 * registered listener. Then, if no students are stored locally for that user id, it runs a chained
 * download of students, exam plans and plan relations. The location listener compares the located
 * city code with the stored one and uploads it when they differ. The shared isLocation flag lets
 * each location run be handled only once.
 */
package com.melsatec.roadexame.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.GetStudentInfoAsyncTask;
import com.melsatec.roadexame.asynctask.http.LoginAsyncTask;
import com.melsatec.roadexame.asynctask.http.PlanGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.PlanRelaGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.QQAouthAsyncTask;
import com.melsatec.roadexame.asynctask.http.SetLocationAsyncTask;
import com.melsatec.roadexame.asynctask.http.WechatLoginAsyncTask;
import com.melsatec.roadexame.bean.ExamPlanList;
import com.melsatec.roadexame.bean.StuRelaList;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.bean.StudentList;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.ExamPlanDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.ui.activity.BaseFragment;
import com.melsatec.roadexame.ui.activity.ForgetPwdActivity;
import com.melsatec.roadexame.ui.activity.RegistActivity;
import com.melsatec.roadexame.util.MD5Util;
import com.melsatec.roadexame.util.NetWorkHelper;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录界面（账号、QQ、微信登录，跳转注册与忘记密码）
 */
@SuppressLint("NewApi")
public class FragmentLogin extends BaseFragment {

    ImageView back;
    TextView title;
    /**
     * Receives login results from the host; it may be null, so every call site checks it first.
     */
    LoginFragmentListener mCallback;
    EditText edt_pwd, username;
    /**
     * isAutoLogin is set only by login(); the QQ path reads whatever value an earlier account
     * login left there, which starts as false.
     */
    boolean isAutoLogin = false, isShowPwd = false;
    /**
     * Replaced on each successful login by the students stored for that user id; an empty result
     * triggers getStudentData.
     */
    List<StudentBean> studentList = new ArrayList<StudentBean>();
    private StudentDao studentDao;
    private ExamPlanDao planDao;
    /**************************** 定位定位定位 ****************************/
    public LocationClient mLocationClient;
    MyLocationListener mBaiduListener;
    /**
     * city_code holds the login user's city code as text and is compared in MyLocationListener, so
     * it must be set before initLoc runs.
     */
    private String city_code, city_name;
    BDLocation location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.login, container, false);
        edt_pwd = (EditText) view.findViewById(R.id.input_password);
        username = (EditText) view.findViewById(R.id.input_username);
        studentDao = StudentDao.getInstance(activity);
        planDao = ExamPlanDao.getInstance(activity);
        // Prefills the fields with the name and password that the last successful account login
        // saved under EDT_NAME and EDT_PWD.
        String edt_name_val = ConfigDao.get("EDT_NAME", "");
        String edt_pwd_val = ConfigDao.get("EDT_PWD", "");
        if (!StringUtil.isEmpty(edt_name_val))
            username.setText(edt_name_val);
        if (!StringUtil.isEmpty(edt_pwd_val))
            edt_pwd.setText(edt_pwd_val);
        initAction();
        //--------微信一键登陆广播
        IntentFilter filter_dynamic = new IntentFilter();
        // The WeChat SDK result arrives as a broadcast from WXEntryActivity carrying the auth
        // code, so the receiver must be live before the user taps the WeChat button.
        filter_dynamic.addAction(WXEntryActivity.WX_LOGIN_ACTION);
        // Registered on the application context at each onCreateView and paired with the
        // unregister in onDestroyView, so each created view has exactly one live registration.
        appContext.registerReceiver(dynamicReceiver, filter_dynamic);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the WeChat or QQ screens can leave the loading dialog shown by the button
        // handler, so it is closed here.
        dismissLoadingDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appContext.unregisterReceiver(dynamicReceiver);
    }

    /**
     * 自定义动态注册的广播接收器
     */
    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MainActivity", "接收自定义动态注册广播消息");
            // Only the WeChat login action is acted on; its "wxcode" extra is passed straight to
            // wechatLogin.
            if (intent.getAction().equals(WXEntryActivity.WX_LOGIN_ACTION)) {
                String wxCode = intent.getStringExtra("wxcode");
                wechatLogin(wxCode);
            }
        }
    };

    /**
     * 微信一键登陆
     *
     * @param code 微信登陆Code
     */
    private void wechatLogin(String code) {
        // Exchanges the WeChat auth code for a UserInfo on the server; success always saves the
        // user with auto-login set to true.
        WechatLoginAsyncTask task = new WechatLoginAsyncTask(appContext, code);
        task.setOnStatusChangeListener(new WechatLoginAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                showLoadingDialog(message);
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, errorMessage);
                if (mCallback != null)
                    mCallback.onLoginFailed(errorMessage);
            }

            @Override
            public void onSuccessful(UserInfo userinfo) {
                // The city code is captured before initLoc so the location listener has a value to
                // compare against.
                city_code = String.valueOf(userinfo.getCitycode());
                initLoc();
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, "登录成功,您的用户ID:" + userinfo.getId());
                appContext.saveUserInfo(userinfo, true);
                if (mCallback != null)
                    mCallback.onLoginSuccess(userinfo);
                // Students are fetched from the server only when none are stored for this user id,
                // e.g. on a first login on the device.
                studentList = studentDao.findAllStudent(Integer.valueOf(userinfo.getId()));
                if (studentList.size() == 0)
                    getStudentData(Integer.valueOf(userinfo.getId()));
            }
        });
        task.submit();
    }


    /**
     * Wires every click and focus listener on the inflated view; it needs view to be inflated
     * first, which onCreateView guarantees.
     */
    private void initAction() {

        TextView tv_register = (TextView) view.findViewById(R.id.tv_register);
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到注册页面
                Intent intent = new Intent(activity, RegistActivity.class);
                activity.startActivity(intent);
            }
        });
        TextView tv_forget_pwd = (TextView) view.findViewById(R.id.tv_forget_pwd);
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到忘记密码页面
                Intent intent = new Intent(activity, ForgetPwdActivity.class);
                activity.startActivity(intent);

            }
        });

        LinearLayout lyt_login = (LinearLayout) view.findViewById(R.id.lyt_login);
        lyt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account login always asks for auto-login.
                login(username.getText().toString(), edt_pwd.getText().toString(), true);

            }
        });

        LinearLayout lyt_qq_login = (LinearLayout) view.findViewById(R.id.lyt_qq_login);
        lyt_qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqLogin();
            }
        });

        // The hint is cleared while the field has focus and restored when focus leaves; the
        // password field below does the same.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入用户名或手机号码");
                } else {
                    ((TextView) v).setHint("");
                }

            }
        });
        edt_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入密码");
                } else {
                    ((TextView) v).setHint("");
                }

            }
        });
        view.findViewById(R.id.lyt_weixin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed later by onResume or by the wechatLogin callbacks.
                showLoadingDialog("微信登陆中...");
                // Marks on the application context that the pending WeChat response belongs to a
                // login request.
                appContext.isWXLogin = true;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The scope asks WeChat for user-info access; the reply comes back through
                // WXEntryActivity and the broadcast above.
                req.state = "wechat_sdk_kemu3";
                appContext.getWechatApi().sendReq(req);
            }
        });

        ImageView img_showpwd = (ImageView) view.findViewById(R.id.img_showpwd);
        img_showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between plain and masked password display; isShowPwd tracks the current
                // mode and the icon is swapped to match.
                if (!isShowPwd) {
                    ((ImageView) view).setImageResource(R.drawable.mm_sz_button_sel);
                    isShowPwd = true;
                    edt_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageView) view).setImageResource(R.drawable.mm_sz_button_nor);
                    isShowPwd = false;
                    edt_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Checks in a fixed order: empty name, then empty password, then network state; the first
     * failure shows its message and returns false, so only one toast appears.
     */
    private boolean checkUsername(String edt_name, String edt_pwd) {

        if (TextUtils.isEmpty(edt_name)) {
            UIHelper.ToastMessage(appContext, getResources().getString(R.string.user_username));
            return false;
        }

        if (TextUtils.isEmpty(edt_pwd)) {
            UIHelper.ToastMessage(appContext, getResources().getString(R.string.user_pwd));
            return false;
        }

        if (!NetWorkHelper.checkNetState(activity)) {
            UIHelper.ToastMessage(appContext, getResources().getString(R.string.httpisNull));
            return false;
        }

        return true;

    }

    /**
     * Validates the input, hashes the password with MD5Util and submits LoginAsyncTask; the
     * unhashed name and password are kept in finals for saving on success.
     */
    private void login(String username, String pwd, boolean isAutoLogin) {
        final String edt_name = username;
        final String edt_pwd = pwd;

        if (!checkUsername(edt_name, edt_pwd))
            return;
        // Stored in the field because the success callback reads FragmentLogin.this.isAutoLogin,
        // not the parameter.
        this.isAutoLogin = isAutoLogin;

        try {
            // Only the hashed value is sent to LoginAsyncTask; edt_pwd still holds the typed text.
            pwd = MD5Util.md5Digest(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoginAsyncTask login = new LoginAsyncTask(appContext, username, pwd);
        login.setOnStatusChangeListener(new LoginAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                // The task's own message is ignored and a fixed text is shown.
                showLoadingDialog("正在登陆");

            }

            @Override
            public void onError(String errorMessage) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, errorMessage);
                if (mCallback != null)
                    mCallback.onLoginFailed(errorMessage);

            }

            @Override
            public void onSuccessful(UserInfo userinfo) {

                city_code = String.valueOf(userinfo.getCitycode());
                initLoc();
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, "登录成功,您的用户ID:" + userinfo.getId());
                // The typed name and password, not the hash, are saved so that onCreateView can
                // prefill them next time.
                ConfigDao.get().savePrivateConfig("EDT_NAME", edt_name);
                ConfigDao.get().savePrivateConfig("EDT_PWD", edt_pwd);
                appContext.saveUserInfo(userinfo, FragmentLogin.this.isAutoLogin);
                if (mCallback != null)
                    mCallback.onLoginSuccess(userinfo);
                // Same check as in the other success handlers: download only when nothing is
                // stored locally for this user id.
                studentList = studentDao.findAllStudent(Integer.valueOf(userinfo.getId()));
                if (studentList.size() == 0)
                    getStudentData(Integer.valueOf(userinfo.getId()));
            }


        });
        login.submit();

    }


    /**
     * First step of a three-step download chain: students, then exam plans, then plan relations,
     * each started only from the previous step's success.
     */
    public void getStudentData(final int coachID) {
        GetStudentInfoAsyncTask token = new GetStudentInfoAsyncTask(appContext, String.valueOf(coachID));
        token.setOnStatusChangeListener(new GetStudentInfoAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {
                // The server's "暂无数据" error is treated as an empty result and is not shown; any
                // other error is toasted and ends the chain.
                if (!errorMessage.equals("暂无数据")) {
                    ToastHelper.ToastMessage(appContext, errorMessage);
                }
            }

            @Override
            public void onSuccessful(StudentList result) {
                // An empty student list ends the chain here, so plans and relations are not
                // requested.
                if (result.getList().size() != 0) {
                    studentDao.batchInsertStudent(result.getList());
                    getExamPlanData(coachID);
                }
            }
        });
        token.submit();

    }

    /**
     * Second chain step; called only after students were inserted.
     */
    public void getExamPlanData(final int coachID) {
        PlanGetAsyncTask token = new PlanGetAsyncTask(appContext, String.valueOf(coachID));
        token.setOnStatusChangeListener(new PlanGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {
                if (!errorMessage.equals("暂无数据")) {
                    ToastHelper.ToastMessage(appContext, errorMessage);
                }
            }

            @Override
            public void onSuccessful(ExamPlanList result) {
                // Plans are inserted one at a time, and the chain moves on even when the list is
                // empty.
                for (int i = 0; i < result.getList().size(); i++) {
                    planDao.insertPlan(result.getList().get(i));
                }
                getPlanRelaData(coachID);
            }
        });
        token.submit();

    }

    /**
     * Last chain step; it stores the relation list in one batch and starts nothing further.
     */
    public void getPlanRelaData(final int coachID) {
        PlanRelaGetAsyncTask token = new PlanRelaGetAsyncTask(appContext, String.valueOf(coachID));
        token.setOnStatusChangeListener(new PlanRelaGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {
                if (!errorMessage.equals("暂无数据")) {
                    ToastHelper.ToastMessage(appContext, errorMessage);
                }
            }

            @Override
            public void onSuccessful(StuRelaList result) {
                planDao.batchInsertRelaAdd(result.getList());
            }
        });
        token.submit();
    }

    /**
     * 判断是否是中文
     */
    private boolean isChineseChar(CharSequence c) {
        // Uses find, so the result is true if any character lies in the CJK range: "ab中" gives
        // true, "abc" gives false.
        boolean temp = false;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(c);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }

    /**
     * 是否是字母或数字
     */
    private boolean isLetterOrNum(String str) {
        // Also uses find: "--a" is true because it holds one letter, and "--" is false.
        boolean temp = false;
        Pattern p = Pattern.compile("[0-9a-zA-Z]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }

    /**
     * 过滤特殊字符
     */
    private String filterString(String str) {
        // Removes every listed ASCII or full-width punctuation mark, then trims: "a!b " becomes
        // "ab " and then "ab".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * QQ login runs in QQAouthAsyncTask with the activity; cancelling only closes the dialog,
     * while errors and success mirror the other login paths.
     */
    private void qqLogin() {
        QQAouthAsyncTask task = new QQAouthAsyncTask(activity);
        task.setOnStatusChangeListener(new QQAouthAsyncTask.onStatusChangeListener() {

            @Override
            public void onError(String errorMessage) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, errorMessage);
                if (mCallback != null)
                    mCallback.onLoginFailed(errorMessage);
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onStart(String message) {
                showLoadingDialog(message);
            }

            @Override
            public void onComplete(UserInfo userinfo) {
                city_code = String.valueOf(userinfo.getCitycode());
                initLoc();
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, "登录成功,您的用户ID:" + userinfo.getId());
                // Uses the field value, which stays false unless an account login in this fragment
                // set it.
                appContext.saveUserInfo(userinfo, isAutoLogin);
                if (mCallback != null)
                    mCallback.onLoginSuccess(userinfo);
                studentList = studentDao.findAllStudent(Integer.valueOf(userinfo.getId()));
                if (studentList.size() == 0)
                    getStudentData(Integer.valueOf(userinfo.getId()));

            }
        });
        task.submit();
    }

    /**
     * Set by the host before login; without it results are only shown as toasts.
     */
    public void setLoginFragmentListener(LoginFragmentListener listener) {
        mCallback = listener;
    }

    public interface LoginFragmentListener {
        public void onLoginSuccess(UserInfo userinfo);

        public void onLoginFailed(String message);
    }

    /**************************** 定位定位定位 ****************************/
    private void initLoc() {

        // Stops any client left from an earlier login so that only one client reports to the
        // listener.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // Resetting the flag lets the new run's first fix be handled.
        isLocation = false;
        mLocationClient = new LocationClient(activity); // 声明LocationClient类
        // Must follow the client's creation, since iniLocOption configures mLocationClient.
        iniLocOption();

        mBaiduListener = new MyLocationListener();

        mLocationClient.registerLocationListener(mBaiduListener); // 注册监听函数

        location = new BDLocation();

        mLocationClient.start();
    }

    /**
     * 定位配置
     */
    private void iniLocOption()
    {
        // Requests high-accuracy fixes in Baidu coordinates with address data, so the result
        // carries a city code and city name.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        option.setScanSpan(Constants.SCANSPEED); // 定位间隔，小于1秒则一次定位;大于等于1秒则定时定位
        option.setIsNeedAddress(false);
        option.setNeedDeviceDirect(true);
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setIsNeedLocationDescribe(true);// 满足要求的位置语义化描述
        mLocationClient.setLocOption(option);
    }

    /**
     * 定位监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Handles only the first non-null fix after initLoc, then stops and drops the client.
         */
        @Override
        public void onReceiveLocation(BDLocation location){

            LogUtils.d("MyLocationListener");
            // A null fix returns before isLocation is set, so a later fix can still be handled.
            if (location == null) {
                return;
            }
            // Guards against repeated callbacks from a periodic scan; only the first one does any
            // work.
            if (!isLocation) {
                isLocation = true;
                String code = location.getCityCode(); // 获取城市编码
                if (code != null) {
                    city_name = location.getCity();
                    // Uploads when the stored code is "0" or differs from the located one: stored
                    // "131" and located "289" uploads, while stored "131" and located "131" does
                    // nothing.
                    if (city_code.equals("0") || !city_code.equals(code)) {
                        Uploading(code, city_name);
                    }
                } else {
                    UIHelper.ToastMessage(appContext, "定位失败，请重新登陆！");
                }


                // Stopping here also ends a periodic scan, so each login makes at most one upload.
                if (mLocationClient != null) {
                    mLocationClient.stop();
                    mLocationClient = null;
                }
            }

        }
    }

    /**
     * Shared between initLoc, which sets it to false, and the listener, which sets it to true on
     * the first fix.
     */
    private boolean isLocation = false;

    /**
     * 上传城市编码、名称
     * @param code 城市编码
     * @param name 城市名称
     */
    private void Uploading(final String code, final String name){
        // An empty code is sent as 0: "" gives s = "0" and Integer.parseInt gives 0.
        String s = "".equals(code) ? "0" : code;
        // The last two arguments are passed as 0.
        SetLocationAsyncTask task = new SetLocationAsyncTask(appContext, Integer.parseInt(s), name, 0, 0);
        task.setOnStatusChangeListener(new SetLocationAsyncTask.onStatusChangeListener() {

            @Override
            public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(int citycode) {
                // On success the returned code and the name are saved to config and copied onto
                // the login user in memory, so later runs compare against the new value.
                ConfigDao.get().savePrivateConfig("_CITYCODE",citycode + "");
                ConfigDao.get().savePrivateConfig("_CITY",name);
                appContext.getLoginUser().setCitycode(StringUtil.toInt(citycode));
                appContext.getLoginUser().setCity(name);
            }

            @Override
            public void onProgress(String message) {
                System.out.println("onProgress");
            }
        });
        task.submit();
    }
}
