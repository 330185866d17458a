/*
 * Builds the home screen of a driving-practice app: a banner pager, a scrolling notice strip, a
 * city ranking list, and buttons that open practice, settings and account screens. onCreateView
 * wires the buttons and may open a first-run update dialog or a phone-binding dialog. It then
 * starts the banner and notice requests and a location fix. The first location callback stores the
 * city, stops the location client and requests that city's ranking, whose callbacks close the
 * loading dialog opened when location starts. The dialog builders share the myDialog field, and
 * the binding flow shares the code fields and the countdown timer.
 */
package com.melsatec.roadexame.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RankingAdapter;
import com.melsatec.roadexame.asynctask.http.GetBannerAsyncTask;
import com.melsatec.roadexame.asynctask.http.GetInformAsyncTask;
import com.melsatec.roadexame.asynctask.http.RankingAreaGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.RecoveLatestLightAsyncTask;
import com.melsatec.roadexame.asynctask.http.SmsAsyncTask;
import com.melsatec.roadexame.asynctask.http.UpdateBindMobileAsyncTask;
import com.melsatec.roadexame.bean.BannerBean;
import com.melsatec.roadexame.bean.BannerList;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.InformBean;
import com.melsatec.roadexame.bean.InformList;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.ui.activity.ActivityAutoplayGuard1;
import com.melsatec.roadexame.ui.activity.BaseFragment;
import com.melsatec.roadexame.ui.activity.CoachCardCompileActivity;
import com.melsatec.roadexame.ui.activity.EarnCoinsActivity;
import com.melsatec.roadexame.ui.activity.Kemu3AutoActivity;
import com.melsatec.roadexame.ui.activity.Kemu3AutoAnHuiActivity;
import com.melsatec.roadexame.ui.activity.Kemu3AutoBeiZhouActivity;
import com.melsatec.roadexame.ui.activity.Kemu3AutoDuolunActivity;
import com.melsatec.roadexame.ui.activity.Kemu3AutoSanLianActivity;
import com.melsatec.roadexame.ui.activity.Kemu3autoBoAiActivity;
import com.melsatec.roadexame.ui.activity.Kemu3autoJiaCiJieActivity;
import com.melsatec.roadexame.ui.activity.Kemu3autoJingyingActivity;
import com.melsatec.roadexame.ui.activity.LightVoiceActivity;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.ui.activity.MakeMoneyActivity;
import com.melsatec.roadexame.ui.activity.ManuallyVioceActivity;
import com.melsatec.roadexame.ui.activity.MyDataActivity;
import com.melsatec.roadexame.ui.activity.RankingListActivity;
import com.melsatec.roadexame.ui.activity.SettingActivity;
import com.melsatec.roadexame.ui.activity.WebViewActivity;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.ScrollBanner;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页 --语音练车fragment
 *
 */
@SuppressLint("NewApi")
public class FragmentOne extends BaseFragment {


    /**
     * Loads remote banner images into pager items. It is created in onCreateView with banner_1 as
     * its default bitmap, before the banner request is submitted.
     */
    BitmapManager bmpManager;
    /**
     * Sent as the bind flag with the binding request. It is set to 1 only after every check in the
     * bind dialog passes, and is 0 before that.
     */
    private int is_bind_mobile;
    private EditText dialog_name;
    private EditText dialog_mobile;
    private EditText dialog_code;
    /**
     * Code returned by the SMS request. It stays null until that request succeeds, and the confirm
     * button refuses to bind while it is empty.
     */
    private String vercode_str;
    private TextView tv_getvercode;
    /**
     * Countdown started when a code is requested. It drives the text of tv_getvercode and
     * re-enables it when it ends.
     */
    private TimeCount time;
    private ScrollBanner sb_inform;
    private TextView kemu3_auto_text;
    /**
     * Shared by dialogBind and dialogLogin, and each call replaces it. The button listeners
     * dismiss whatever dialog the field holds at click time.
     */
    private AlertDialog myDialog = null;

    /**
     * Ranking rows shown by rankingAdapter. The adapter is built on this same list, so rows are
     * appended here and then notifyDataSetChanged is called.
     */
    private List<CoachCardBean> coachList = new ArrayList<CoachCardBean>();
    /**
     * Banners from the server. When it is empty the pager falls back to imgdDefaultResIDs, and
     * banner clicks index into it by the current page.
     */
    private List<BannerBean> imgResIDs = new ArrayList<BannerBean>();
    private List<InformBean> informBeans = new ArrayList<InformBean>();
    /**
     * Fallback pages, used only when no server banner was added.
     */
    private int imgdDefaultResIDs[] = {R.drawable.banner_1, R.drawable.banner_2};

    private ViewPager pager;
    /**
     * Page views in pager order. Its size equals getCount, so position % items.size() in the
     * adapter equals position.
     */
    private ArrayList<View> items = new ArrayList<View>();

    /**
     * Index of the shown page. It is written by both the page-change listener and the auto-advance
     * runnable, and banner clicks use it to pick the link.
     */
    private int mCurrentItem = 0;
    /**
     * Makes the first auto-advance run show page 0 instead of moving forward.
     */
    private boolean isFrist = true;

    /**
     * Indicator dots in mCustomSpace, one per page, in the same order as items.
     */
    private List<View> mViewList = null;

    private LinearLayout mCustomSpace = null;

    private TextView tv_city_ranking;
    private ListView lv_ranking;
    private RankingAdapter rankingAdapter;

    /**
     * City code from the first location fix. It is 0 until then, or when the fix has no code, and
     * the ranking button treats 0 as a failed fix.
     */
    private int city_code;
    private String city_name;
    /**
     * Set by the first non-null location callback, so later callbacks do not repeat the city setup
     * and ranking request.
     */
    private boolean isLocation = false;

    /**
     * User id from the USER_ID config value, 0 when unset. It is sent with the ranking request.
     */
    private int coach_id;

    BDLocation location;
    MyLocationListener mBaiduListener;

    /**
     * Nulled after the first fix, once it has been stopped.
     */
    public LocationClient mLocationClient;
    /**
     * Auto-advance task posted on the pager. It is removed in onDestroyView so that it stops
     * re-posting itself once the view is gone.
     */
    private Runnable mPagerAction;
    /**
     * Page count copied in initAllItems. While it is 0 the runnable does not move the pager but
     * keeps re-posting itself.
     */
    private int mItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.voice_main, container, false);
        kemu3_auto_text = (TextView) view.findViewById(R.id.kemu3_auto_text);
        sb_inform = (ScrollBanner) view.findViewById(R.id.sb_inform);
        mCustomSpace = (LinearLayout) view.findViewById(R.id.custom_space);
        // 59000 ms in 1000 ms steps gives ticks that count down from 59 seconds before onFinish
        // restores the label.
        time = new TimeCount(59000, 1000);


        // Both extras come from the intent that started the host activity. is_first_run equal to
        // "yes" takes precedence over the binding prompt, so at most one dialog opens here.
        String isSplash = activity.getIntent().getStringExtra("SPLASH");
        String isFisrt1 = activity.getIntent().getStringExtra("is_first_run");
        //版本更新：
        if ("yes".equals(isFisrt1)) {
            this.dialogLogin(4);
        } else if (appContext.getLoginUser() != null && appContext.getLoginUser().getIs_bind_mobile() == 0 && "splash".equals(isSplash)) {
            // Reached only for a logged-in user whose is_bind_mobile is 0, and only when the
            // SPLASH extra is "splash".
            dialogBind();
        }

        ConfigDao.get();
        // The default "0" parses to 0. A stored value that is not a number makes parseInt throw
        // NumberFormatException.
        coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
        //灯光练车
        LinearLayout btn_light_voice = (LinearLayout) view.findViewById(R.id.btn_light_voice);
        btn_light_voice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(activity, LightVoiceActivity.class);
            }
        });

        //科2语音
        LinearLayout btn_km2_voice = (LinearLayout) view.findViewById(R.id.btn_km2_voice);
        btn_km2_voice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bnd = new Bundle();
                // Only the subject-2 button passes a kemu value. The subject-3 button starts the
                // same activity with no extras.
                bnd.putInt("kemu", Constants.KEMU_2);
                UIHelper.startActivity(activity, ManuallyVioceActivity.class, bnd);
            }
        });
        //科3语音
        LinearLayout btn_km3_voice = (LinearLayout) view.findViewById(R.id.btn_km3_voice);
        btn_km3_voice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(activity, ManuallyVioceActivity.class);
            }
        });

        //排行榜
        LinearLayout ll_ranking = (LinearLayout) view.findViewById(R.id.ll_ranking);
        ll_ranking.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否已经登陆
                if (appContext.getLoginUser() != null) {
                    // The ranking screen opens only when both the code and the name came from a
                    // location fix. Otherwise a failure toast is shown.
                    if (city_code != 0 && !StringUtil.isEmpty(city_name)) {
                        Intent intent = new Intent(activity, RankingListActivity.class);
                        intent.putExtra("city_code", city_code);
                        intent.putExtra("city_name", city_name);
                        startActivity(intent);
                    } else {
                        UIHelper.ToastMessage(appContext, "定位失败！");
                    }

                } else {
                    // Type 1 is the login prompt; its confirm button sends the user to
                    // MainActivity.
                    dialogLogin(1);
                }
            }
        });
        //我的设置
        LinearLayout btn_setting = (LinearLayout) view.findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(activity, SettingActivity.class);
            }
        });
        //我的资料
        LinearLayout btn_my_data = (LinearLayout) view.findViewById(R.id.btn_my_data);
        btn_my_data.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否已经登陆
                if (appContext.getLoginUser() != null) {
                    // This button, money and coins all require a logged-in user and fall back to
                    // the type 1 prompt.
                    UIHelper.startActivity(activity, MyDataActivity.class);
                } else {
                    dialogLogin(1);
                }
            }
        });
        //我要赚钱
        LinearLayout btn_make_money = (LinearLayout) view.findViewById(R.id.btn_make_money);
        btn_make_money.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appContext.getLoginUser() != null) {
                    UIHelper.startActivity(activity, MakeMoneyActivity.class);
                } else {
                    dialogLogin(1);
                }
            }
        });

        //我要赚金币
        LinearLayout btn_make_coin = (LinearLayout) view.findViewById(R.id.btn_make_coin);
        btn_make_coin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appContext.getLoginUser() != null) {
                    Intent intent = new Intent(activity, EarnCoinsActivity.class);
                    startActivity(intent);
                } else {
                    dialogLogin(1);
                }
            }
        });
        //科3自主练习
        LinearLayout btn_km3_auto = (LinearLayout) view.findViewById(R.id.btn_km3_auto);
        btn_km3_auto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //读取是否跳过引导
                String skip_version = ConfigDao.get("kemu3_skip_guard_permanent" + appContext.getVersion(), "0");
                if (skip_version.equals("1")) {
                    //根据选择的界面进入对应主页
                    String selsct = ConfigDao.get("SELECT_UI", "1");
                    if (selsct.equals("1")) {
                        UIHelper.startActivity(activity, Kemu3AutoActivity.class);
                    } else if (selsct.equals("2")) {
                        UIHelper.startActivity(activity, Kemu3AutoDuolunActivity.class);
                    } else if (selsct.equals("3")) {
                        UIHelper.startActivity(activity, Kemu3AutoSanLianActivity.class);
                    } else if (selsct.equals("4")) {
                        UIHelper.startActivity(activity, Kemu3autoJingyingActivity.class);
                    } else if (selsct.equals("5")) {
                        UIHelper.startActivity(activity, Kemu3AutoAnHuiActivity.class);
                    } else if(selsct.equals("6")){
                        UIHelper.startActivity(activity,Kemu3autoJiaCiJieActivity.class);
                    } else if(selsct.equals("7")){
                        UIHelper.startActivity(activity, Kemu3autoBoAiActivity.class);
                    }else if(selsct.equals("8")){
                        UIHelper.startActivity(activity, Kemu3AutoBeiZhouActivity.class);
                    }
                } else {
                    //进入引导页
                    UIHelper.startActivity(activity, ActivityAutoplayGuard1.class);
                }
            }
        });

        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.banner_1));

        // mViewList must exist before the banner callback runs, because initPagerItem appends a
        // dot to it for each page.
        mViewList = new ArrayList<View>();
        getBannerImgUrl();
        getInform();
        // Runs before initLoc so that tv_city_ranking, lv_ranking and rankingAdapter exist when
        // the location and ranking callbacks write to them.
        initListView();
        initLoc();
        return view;
    }

    //排行榜列表
    private void initListView() {
        tv_city_ranking = (TextView) view.findViewById(R.id.tv_city_ranking);
        lv_ranking = (ListView) view.findViewById(R.id.lv_ranking);
        rankingAdapter = new RankingAdapter(activity, coachList);
        lv_ranking.setAdapter(rankingAdapter);
        // Sizes the list for zero rows here; it is sized again after rows arrive.
        setListViewHeight(lv_ranking);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // mPagerAction and pager are set only in setViewPager, so either may still be null if no
        // banner callback has built the pager.
        if (pager != null && mPagerAction != null) {
            pager.removeCallbacks(mPagerAction);
        }
        super.onDestroyView();
    }

    public void getBannerImgUrl() {
        GetBannerAsyncTask token = new GetBannerAsyncTask(appContext);
        token.setOnStatusChangeListener(new GetBannerAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onSuccessful(BannerList list) {
                // A null list skips setViewPager, so no pages or dots are built in that case. An
                // error still builds the pager with the fallback drawables.
                if (list.getList() != null) {
                    imgResIDs.addAll(list.getList());
                    setViewPager();
                }
            }

            @Override
            public void onError(String errorMessage) {
                setViewPager();
            }

        });
        token.submit();
    }

    /**
     * 公告
     */
    public void getInform() {
        GetInformAsyncTask token = new GetInformAsyncTask(appContext);
        token.setOnStatusChangeListener(new GetInformAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onSuccessful(InformList informList) {
                // A null or empty result leaves the notice strip untouched.
                if (informList == null || informList.getList().size() == 0) {
                    return;
                }
                sb_inform.setList(informList.getList());
                sb_inform.startScroll();
            }

            @Override
            public void onError(String errorMessage) {

            }

        });
        token.submit();
    }

    /**
     * 初始化定位
     */
    private void initLoc() {
        // Dismissed only in getRankingArea's callbacks, which follow the first location fix.
        showLoadingDialog("正在获取数据,请稍后");
        // 声明LocationClient类
        mLocationClient = new LocationClient(activity);
        iniLocOption();
        // 注册监听函数
        mBaiduListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mBaiduListener);
        // Replaces the location field with a fresh BDLocation; the listener works on its own
        // parameter, not on this field.
        location = new BDLocation();
        mLocationClient.start();
    }

    /**
     * @ClassName: MyLocationListener
     * @Description: 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.d("MyLocationListener");
            // Null callbacks are ignored without setting isLocation, so a later callback can still
            // set up the city.
            if (location == null) {
                return;
            }
            appContext.setUserLoaction(location);
            // Only the first non-null fix runs this block. The client is then stopped and cleared,
            // so the scan interval from iniLocOption applies only until that fix.
            if (!isLocation) {
                isLocation = true;
                String code = location.getCityCode();
                if (!StringUtil.isEmpty(code)) {
                    // The code is trimmed before parsing, and one containing non-digits makes
                    // parseInt throw NumberFormatException. The same value is also saved in
                    // private config, together with the city name.
                    city_code = Integer.parseInt(location.getCityCode().trim());
                    ConfigDao.get().savePrivateConfig("_CITYCODE", String.valueOf(city_code));
                    ConfigDao.get().savePrivateConfig("_CITY", location.getCity());
                }
                // city_name is set even when the code is empty. In that case city_code stays 0 and
                // the ranking button still reports a failed fix.
                city_name = location.getCity();
                if (!StringUtil.isEmpty(city_name)) {
                    tv_city_ranking.setText(city_name + "排名");
                }
                if (mLocationClient != null) {
                    mLocationClient.stop();
                    mLocationClient = null;
                }
                // Called even when city_code is 0 or city_name is null, so a ranking request, and
                // with it the loading-dialog dismissal, always follows the first fix.
                getRankingArea(city_code, city_name);
            }
        }
    }

    /**
     * 设置初始化参数
     */
    private void iniLocOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度, 默认值gcj02
        option.setScanSpan(Constants.SCANSPEED);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向

        // 地址反向解析
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * 请求城市排行
     *
     * @param city_code
     * @param cityName
     */
    public void getRankingArea(int city_code, String cityName) {
        // Sends coach_id from onCreateView together with the city taken from the first fix.
        RankingAreaGetAsyncTask token = new RankingAreaGetAsyncTask(appContext, coach_id, city_code, cityName, 1, 3);
        token.setOnStatusChangeListener(new RankingAreaGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccessful(CoachCardInfoList objList) {
                dismissLoadingDialog();
                // Rows are appended, not replaced. isLocation limits the request to the first fix,
                // so each view sends it once.
                if (objList.getList() != null && objList.getList().size() != 0) {
                    coachList.addAll(objList.getList());
                    rankingAdapter.notifyDataSetChanged();
                    // Re-measured because the list's height was fixed for zero rows in
                    // initListView.
                    setListViewHeight(lv_ranking);
                }
            }

        });
        token.submit();
    }

    /**
     * 绑定手机
     */
    public void dialogBind() {
        myDialog = new AlertDialog.Builder(activity).create();
        // A view that can take input is set before show, so the dialog window can bring up the
        // soft keyboard for the EditText fields of the layout installed after show.
        myDialog.setView(new EditText(activity));
        myDialog.show();
        // 注意此处要放在show之后 否则会报错
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_bind_mobile, null);
        dialog_mobile = (EditText) view.findViewById(R.id.dialog_input_mobile);
        dialog_name = (EditText) view.findViewById(R.id.dialog_input_name);
        dialog_code = (EditText) view.findViewById(R.id.dialog_input_key);
        tv_getvercode = (TextView) view.findViewById(R.id.tv_getvercode);

        // The custom layout replaces the window content after show, which is why the buttons below
        // are looked up through the window.
        myDialog.getWindow().setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的后面
        tv_getvercode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String mobile = dialog_mobile.getText().toString();
                // An empty or malformed number clears the field and returns before the timer
                // starts or a request is sent.
                if (StringUtil.isEmpty(mobile) || !StringUtil.isMobileNO(mobile)) {
                    ToastHelper.ToastMessage(appContext, "手机号格式错误，请重新输入");
                    dialog_mobile.setText("");
                    return;
                }
                // The label stays disabled until the countdown finishes or the SMS request fails.
                tv_getvercode.setEnabled(false);
                time.start();
                getVercode(mobile);
            }
        });

        myDialog.getWindow().findViewById(R.id.dialog_bind_no).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = dialog_name.getText().toString();
                        if (StringUtil.isEmpty(name)) {
                            ToastHelper.ToastMessage(appContext, "请输入真实姓名！");
                            return;
                        }
                        String mobile = dialog_mobile.getText().toString();
                        if (StringUtil.isEmpty(mobile) || !StringUtil.isMobileNO(mobile)) {
                            ToastHelper.ToastMessage(appContext, "请输入正确的手机号码！");
                            return;
                        }
                        String vercode = dialog_code.getText().toString();
                        if (StringUtil.isEmpty(vercode)) {
                            ToastHelper.ToastMessage(appContext, "请输入验证码！");
                            return;
                        }
                        // A missing server code is reported separately from a mismatch, and the
                        // typed code must equal vercode_str exactly.
                        if (StringUtil.isEmpty(vercode_str)) {
                            ToastHelper.ToastMessage(appContext,
                                    "获取验证码失败，请重新获取！");
                            return;
                        }
                        if (!vercode_str.equals(vercode)) {
                            ToastHelper.ToastMessage(appContext, "验证码错误！");
                            return;
                        }
                        myDialog.dismiss();
                        // Set to 1 before the request is built, because setBindMobile reads the
                        // field.
                        is_bind_mobile = 1;
                        setBindMobile(mobile, name);
                    }
                });
        myDialog.getWindow().findViewById(R.id.dialog_bind_off).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

    }

    /**
     * 获取验证码
     *
     * @param mobile
     */
    private void getVercode(String mobile) {
        SmsAsyncTask task = new SmsAsyncTask(appContext, mobile, "2");
        task.setOnStatusChangeListener(new SmsAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onError(String errorMessage) {
                // On failure the countdown is cancelled and the label restored at once, so the
                // user can request again without waiting.
                time.cancel();
                tv_getvercode.setText("获取验证码");
                tv_getvercode.setEnabled(true);
                UIHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(String vercode) {
                // Only stored here; the comparison happens in the confirm button of dialogBind.
                vercode_str = vercode;
            }
        });
        task.submit();
    }

    /**
     * 设置绑定手机 --发送请求task
     * @param mobile
     * @param realname
     */
    private void setBindMobile(String mobile, String realname) {
        UpdateBindMobileAsyncTask h = new UpdateBindMobileAsyncTask(appContext, mobile,
                String.valueOf(is_bind_mobile), realname);
        h.setOnStatusChangeListener(new UpdateBindMobileAsyncTask.onStatusChangeListener() {
                    @Override
                    public void onProgress(String message) {
                        // The loading dialog shown here is closed by whichever of success or error
                        // follows.
                        showLoadingDialog(message);
                    }

                    @Override
                    public void onSuccessful(UserInfo userInfo) {
                        dismissLoadingDialog();
                        UIHelper.ToastMessage(appContext, "手机绑定成功");
                        appContext.saveUserInfo(userInfo, false);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        dismissLoadingDialog();
                        UIHelper.ToastMessage(appContext, errorMessage);
                    }

                });
        h.submit();
    }

    private void setViewPager() {
        // Looked up here, not in onCreateView, so pager stays null until a banner callback runs.
        pager = (ViewPager) view.findViewById(R.id.voice_pager);
        initAllItems();

        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(View container, int position) {
                // The modulo keeps the index in range. Because getCount equals items.size(), it
                // returns the position unchanged; for example, position 1 of 2 gives item 1.
                View layout = items.get(position % items.size());
                pager.addView(layout);
                return layout;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                View layout = items.get(position % items.size());
                pager.removeView(layout);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page view is returned as its own key, so an identity comparison matches a
                // view to its page.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                // Must stay in step with initAllItems: the server banners when there are any,
                // otherwise the two default drawables.
                if (imgResIDs.size() == 0) {
                    return imgdDefaultResIDs.length;
                } else {
                    return imgResIDs.size();
                }
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int historyPosition = 0;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

                // With the count equal to items.size(), this equals arg0, and the setCurrentItem
                // call targets the page already selected.
                mCurrentItem = arg0 % items.size();
                pager.setCurrentItem(mCurrentItem);
                // historyPosition starts at 0. Selecting page 1 first darkens dot 0, whitens dot
                // 1, and then stores 1 as the previous position.
                mViewList.get(historyPosition)
                        .setBackgroundResource(R.drawable.dark_dot);
                mViewList.get(arg0)
                        .setBackgroundResource(R.drawable.white_dot);
                historyPosition = arg0;
            }

        });
        mPagerAction = new Runnable() {
            public void run() {
                // With 2 pages, the first run shows page 0 and clears isFrist. Later runs go from
                // 0 to 1, and from the last index 1 back to 0.
                if (mItem != 0) {
                    if (isFrist) {
                        mCurrentItem = 0;
                        isFrist = false;
                    } else if (mCurrentItem == items.size() - 1) {
                        mCurrentItem = 0;
                    } else {
                        mCurrentItem++;
                    }
                    pager.setCurrentItem(mCurrentItem);
                }
                // The task re-posts itself every 10 seconds, whether or not it moved the pager.
                pager.postDelayed(mPagerAction, 10000);
            }
        };
        // The first run comes after 1 second; later runs follow every 10 seconds.
        pager.postDelayed(mPagerAction, 1000);
    }

    private void initAllItems() {
        for (int i = 0; i < imgResIDs.size(); i++) {
            View view = initPagerItem(imgResIDs.get(i).getImg_url());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The click reads mCurrentItem rather than the loop index, so it acts on the
                    // page shown at click time. A link takes precedence over a class name, and a
                    // banner with neither does nothing.
                    if (!StringUtil.isEmpty(imgResIDs.get(mCurrentItem).getLink())) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", imgResIDs.get(mCurrentItem).getLink());
                        intent.putExtra("title", imgResIDs.get(mCurrentItem).getName());
                        startActivity(intent);
                    } else if (!StringUtil.isEmpty(imgResIDs.get(mCurrentItem).getClass_name())) {
                        Intent intent = new Intent();
                        try {
                            // The class is loaded by name through reflection. An unknown name is
                            // caught and only its stack trace is printed.
                            intent.setClass(activity, Class.forName(imgResIDs.get(mCurrentItem).getClass_name()));
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            items.add(view);
        }

        // Fallback pages get no click listener.
        if (imgResIDs.size() == 0) {
            for (int i = 0; i < imgdDefaultResIDs.length; i++) {
                items.add(initPagerItem(imgdDefaultResIDs[i]));
            }
        }
        // Every dot is created dark in initPagerItem, so dot 0 stays dark until onPageSelected
        // whitens a page.
        mViewList.get(0).setBackgroundResource(R.drawable.dark_dot);
        // This is never 0 after the loops above, because with no server banners the two fallback
        // pages are added.
        mItem = items.size();
    }

    /**
     * Builds one page from a drawable. It also appends a 14 by 14 pixel dot with 3-pixel side
     * margins to mViewList and mCustomSpace, which keeps dots and pages one to one.
     */
    private View initPagerItem(int resID) {
        View layout1 = activity.getLayoutInflater().inflate(
                R.layout.banner_header, null);
        ImageView imageView1 = (ImageView) layout1
                .findViewById(R.id.banner_header_img);
        imageView1.setImageResource(resID);
        View view = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                14, 14);

        layoutParams.setMargins(3, 0, 3, 0);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(R.drawable.dark_dot);
        mViewList.add(view);
        mCustomSpace.addView(view);

        return layout1;

    }

    /**
     * Same as the drawable version, except that the image is loaded through bmpManager from the
     * banner URL.
     */
    private View initPagerItem(String resID) {
        View layout1 = activity.getLayoutInflater().inflate(
                R.layout.banner_header, null);
        ImageView imageView1 = (ImageView) layout1
                .findViewById(R.id.banner_header_img);
        bmpManager.loadBitmap(resID, imageView1);
        View view = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                14, 14);

        layoutParams.setMargins(3, 0, 3, 0);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(R.drawable.dark_dot);
        mViewList.add(view);
        mCustomSpace.addView(view);

        return layout1;

    }

    /**
     * type sets the title and text (1 login, 2 coins, 3 card, 4 light voice update) and also
     * decides what the second button does. Any other value keeps the layout's own text, and that
     * button then only dismisses.
     */
    public void dialogLogin(final int type) {

        myDialog = new AlertDialog.Builder(activity).create();
        myDialog.show();
        // 注意此处要放在show之后 否则会报错
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_confirm, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_generic_htv_title);
        TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
        myDialog.getWindow().setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的后面

        if (type == 1) {
            title.setText("请先登陆");
            info.setText("登陆后功能更精彩");
        } else if (type == 2) {
            title.setText("金币不足");
            info.setText("是否购买金币？");
        } else if (type == 3) {
            title.setText("未填写招生名片");
            info.setText("请编辑招生名片");
        } else if (type == 4) {
            title.setText("灯光语音升级");
            info.setText("最新灯光语音已经升级，是否立即更新！ 您也可以稍后到练车设置->灯光设置->灯光指令修改菜单中进行更新");
        }

        // The first button only dismisses the dialog, whatever the type.
        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    if (type == 1) {
                        // Stores 3 in appContext.currentFragment before starting MainActivity.
                        appContext.currentFragment = 3;
                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                    } else if (type == 2) {
                        Intent intent = new Intent(activity, EarnCoinsActivity.class);
                        startActivity(intent);
                    } else if (type == 3) {
                        Intent coachintent = new Intent(activity,
                                CoachCardCompileActivity.class);
                        startActivity(coachintent);
                    } else if (type == 4) {
                        // Type 4 downloads the light data. The loading dialog opened in onProgress
                        // is closed either in onError or inside recoveryLightData.
                        RecoveLatestLightAsyncTask task = new RecoveLatestLightAsyncTask(appContext);
                        task.setOnStatusChangeListener(new RecoveLatestLightAsyncTask.onStatusChangeListener() {
                                    @Override
                                    public void onProgress(String message) {
                                        showLoadingDialog(message);
                                    }

                                    @Override
                                    public void onSuccessful(String roadString) {
                                        recoveryLightData(roadString);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        dismissLoadingDialog();
                                        UIHelper.ToastMessage(appContext, errorMessage);
                                    }
                                });
                        task.submit();
                    }
                }
            });
    }

    /**
     * 恢复灯光数据 --新流程恢复数据库
     * @param dataString
     */
    private void recoveryLightData(String dataString) {
        // Stays null if decoding throws. That leads into the empty branch, which shows the
        // no-backup toast after the error toast.
        String allDataString = null;
        try {
            allDataString = URLDecoder.decode(dataString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.ToastMessage(appContext, "数据结构错误,请联系客服");
        }
        if (StringUtil.isEmpty(allDataString)) {
            dismissLoadingDialog();
            UIHelper.ToastMessage(appContext, "当前版本没有备份数据！");
        } else {
            if (StringUtil.isEmpty(allDataString))
                return;
            // The decoded text is parsed as a JSON array of LightBean.
            List<LightBean> li = JSON.parseArray(allDataString,
                    LightBean.class);

            // When a user is logged in, every bean gets that user's id and a fresh _id counting
            // from 0 in list order; three beans get 0, 1 and 2. A non-numeric user id makes
            // parseInt throw.
            if (appContext.getLoginUser() != null) {
                int i = 0;
                for (LightBean b : li) {
                    b.setUid(Integer.parseInt(appContext.getLoginUser()
                            .getId()));
                    b.set_id(i++);
                }
            }
            // An empty list writes nothing to the database, yet the success toast still follows.
            if (li != null && li.size() > 0) {
                LightDao.getInstance(appContext).recoveryLight(li);
            }
            dismissLoadingDialog();
            Toast.makeText(appContext, "更新成功", 500).show();
        }
    }

    /**
     * Drives the code-request label and uses tv_getvercode from dialogBind, so it must be started
     * only after that dialog has been built.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_getvercode.setText("获取验证码");
            tv_getvercode.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; 58600 ms shows as 58.
            tv_getvercode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Sets the list's height to the total height of all its rows, so every row is laid out at once
     * instead of scrolling inside the list.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
            // Each row is built fresh by the adapter and measured with unspecified constraints.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three 120-pixel rows with a 2-pixel divider give 360 + 2 × 2 + 10 = 374. With no rows
        // the divider term is negative: 0 - 2 + 10 = 8.
        params.height = totalHeight + listView.getDividerHeight()
                * (listAdapter.getCount() - 1);
        params.height = params.height + 10;// 留出边距
        listView.setLayoutParams(params);
    }

}
