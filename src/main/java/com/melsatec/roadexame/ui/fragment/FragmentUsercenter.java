/*
 * Shows the logged-in user's profile panel (name, role label, coach-verification badge, avatar,
 * coin count and balance) and sends taps on its rows to other screens, the app-store page and
 * social sharing. onCreateView binds views in initView, then wires handlers and fills in first
 * values in initAction. onResume refreshes the profile from appContext's login user each time the
 * fragment comes back, or tells the host listener to log out when there is no user. When the user
 * has no bound mobile, a dialog collects a name, a phone number and an SMS code; getVercode, the
 * TimeCount countdown and setBindMobile share the dialog's views and the vercode_str field.
 * Network work runs through async tasks whose listener callbacks update the UI.
 */
package com.melsatec.roadexame.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CoachAuthGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.ShareAsyncTask;
import com.melsatec.roadexame.asynctask.http.SmsAsyncTask;
import com.melsatec.roadexame.asynctask.http.UpdateBindMobileAsyncTask;
import com.melsatec.roadexame.asynctask.http.UploadAvatarAsyncTask;
import com.melsatec.roadexame.bean.CoachAuthBean;
import com.melsatec.roadexame.bean.CoachAuthList;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.BaseFragment;
import com.melsatec.roadexame.ui.activity.CoachAuthEditActivity;
import com.melsatec.roadexame.ui.activity.CoachAuthStatusActivity;
import com.melsatec.roadexame.ui.activity.FeedbackActivity;
import com.melsatec.roadexame.ui.activity.MessageListActivity;
import com.melsatec.roadexame.ui.activity.UserInfoActivity;
import com.melsatec.roadexame.ui.activity.UserSettingActivity;
import com.melsatec.roadexame.ui.activity.WalletActivity;
import com.melsatec.roadexame.ui.activity.WebViewActivity;
import com.melsatec.roadexame.util.ImageUtils;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.CircleImageView;

@SuppressLint("NewApi")
public class FragmentUsercenter extends BaseFragment {
    ImageView back;

    Button btn_help;

    /**
     * Built in onCreateView around the default avatar drawable, then used by
     * initUserCenterPartView to load the user's avatar into the round image view.
     */
    BitmapManager bmpManager;

    EditText edt_pwd;

    boolean isAutoLogin = false;

    TextView title;

    Button vip;
    private CircleImageView user_center_avatar;
    private TextView welcome;
    private TextView user_center_user_coin;
    private TextView user_center_user_type;
    private ImageView user_center_user_vip;
    private RelativeLayout ll_center_center;
    private RelativeLayout ll_center_feedback;
    String ucoms_time = "";
    private Bitmap protraitBitmap;
    private String protraitPath;
    /**
     * Set by the host through setUsercenterFragmentListener; it may stay null, so onResume checks
     * it before calling onLogout.
     */
    UsercenterFragmentListener mCallback;
    private RelativeLayout ll_center_balance;
    private LinearLayout ll_wexin_share;
    private LinearLayout ll_qq_share;
    private LinearLayout ll_qqzone_share;
    private LinearLayout ll_wexin_moments_share;
    private TextView tv_balance;
    int lastMoney;
    long curMoney;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before initAction, because initAction attaches listeners to views that
        // initView binds (feedback, balance, share rows, VIP badge) and writes to tv_balance.
        view = inflater.inflate(R.layout._user_center, container, false);
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                getResources(), R.drawable.user_center_default_avatar));
        initView();
        initAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no login user the profile is not refreshed, since every line of
        // initUserCenterPartView reads that user; the host is asked to handle logout instead.
        if (appContext.getLoginUser() == null) {
            if (mCallback != null) {
                mCallback.onLogout();
            }
        } else {
            initUserCenterPartView();
        }
    }

    /**
     * Depends on user_center_avatar and welcome, which initAction binds, so it must only run after
     * onCreateView has finished.
     */
    private void initUserCenterPartView() {
        // The nickname is preferred over the username; either one containing "教练" (coach) sets the
        // coach label before the usertype check below can override it.
        if (!StringUtil.isEmpty(appContext.getLoginUser().getNick())){
            welcome.setText(appContext.getLoginUser().getNick());

            if (appContext.getLoginUser().getNick().indexOf("教练")!=-1){
                user_center_user_type.setText("教练");
            }
        }else{
            welcome.setText(appContext.getLoginUser().getUsername());

            if (appContext.getLoginUser().getUsername().indexOf("教练")!=-1){
                user_center_user_type.setText("教练");
            }
        }
        // "Y" shows the selected VIP badge and any other value, including empty, shows the plain
        // one; initAction applies the same rule when the view is first built.
        if (!StringUtil.isEmpty(appContext.getLoginUser().getAuth_status()) && "Y".equals(appContext.getLoginUser().getAuth_status())) {
            user_center_user_vip.setImageResource(R.drawable.user_vip_sel);
        } else {
            user_center_user_vip.setImageResource(R.drawable.user_vip_nor);
        }
        String avatarUrl = appContext.getLoginUser().getAvatar();
        if (avatarUrl != null && avatarUrl.length() > 0) {
            if (appContext.getLoginUser().getAvatar().toLowerCase().startsWith("http")) {
                bmpManager.loadBitmap(appContext.getLoginUser().getAvatar(),
                        user_center_avatar);
            } else {
                bmpManager.loadBitmap("http://student.example" + appContext.getLoginUser().getAvatar(),
                        user_center_avatar);
            }
        }

        // A nonzero usertype overrides the label taken from the name: 1 gives "学员" (student) and
        // any other nonzero value, for example 2, gives "教练". With 0 the label stays as set above
        // or as the layout left it.
        if (appContext.getLoginUser().getUsertype()!=0) {
            user_center_user_type.setText(appContext.getLoginUser().getUsertype() == 1 ? "学员" : "教练");
        }
        if (appContext.getLoginUser() != null)
            tv_balance.setText(appContext.getLoginUser().getBalance() + "");
    }
    //加入群
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    private void initAction() {
        user_center_user_vip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                coachAuth();
            }
        });
        // The rating row is shown only for a logged-in user; otherwise it keeps the visibility the
        // layout gives it.
        RelativeLayout ll_center_good = (RelativeLayout) view.findViewById(R.id.ll_center_good);
        if (appContext.getLoginUser() != null) {
            ll_center_good.setVisibility(View.VISIBLE);
        }
        ll_center_good.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The market URI names this app's own package, so the store opens on its page; a
                // device with no store app throws ActivityNotFoundException, which is turned into
                // a toast below.
                Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
                Trace.e("market://details?id=" + appContext.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    UIHelper.ToastMessage(appContext, "未发现应用市场,您也可以手动到市场上给我们好评,感谢您!");
                }
            }
        });
        ll_center_feedback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, FeedbackActivity.class);
                activity.startActivity(intent);
            }
        });
        RelativeLayout setting = (RelativeLayout) view.findViewById(R.id.ll_center_setting);
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserSettingActivity.class);
                activity.startActivity(intent);
            }
        });
        ll_center_balance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WalletActivity.class);
                activity.startActivity(intent);
            }
        });
        ll_center_center.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, MessageListActivity.class);
                activity.startActivity(intent);
            }
        });
        // The avatar and name views are bound here rather than in initView, so onResume's refresh
        // relies on initAction having already run.
        user_center_avatar = (CircleImageView) view.findViewById(R.id.user_center_avatar);

        welcome = (TextView) view.findViewById(R.id.user_center_user_name);
        if (appContext.getLoginUser() != null) {
            // The "欢迎您" greeting is temporary: the onResume that follows creation replaces it with
            // the nickname or username.
            welcome.setText("欢迎您" + appContext.getLoginUser().getUsername());
        }
        user_center_user_coin = (TextView) view.findViewById(R.id.user_center_user_coin);
        if (appContext.getLoginUser() != null) {
            user_center_user_coin.setText(appContext.getLoginUser().getCoin() + "");
        }
        if (appContext.getLoginUser() != null)
            tv_balance.setText(appContext.getLoginUser().getBalance() + "");

        if (appContext.getLoginUser() != null && !StringUtil.isEmpty(appContext.getLoginUser().getAuth_status()) && "Y".equals(appContext.getLoginUser().getAuth_status())) {
            user_center_user_vip.setImageResource(R.drawable.user_vip_sel);
        } else {
            user_center_user_vip.setImageResource(R.drawable.user_vip_nor);
        }

        // The 59 s countdown with 1 s ticks is made before dialogBind can run, because the
        // dialog's get-code handler starts this timer.
        time = new TimeCount(59000, 1000);

        // The bind prompt appears each time the view is created while the stored flag is 0; a
        // successful bind updates the saved user through setBindMobile.
        if (appContext.getLoginUser() != null && appContext.getLoginUser().getIs_bind_mobile() == 0) {
             dialogBind();
        }
        RelativeLayout btn_edit_user_info = (RelativeLayout) view.findViewById(R.id.btn_edit_user_info);
        btn_edit_user_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, UserInfoActivity.class);
                activity.startActivity(intent);
            }
        });

        ll_wexin_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each share row creates a new task per tap, differing only in the ShareSDK
                // platform name passed in.
                ShareAsyncTask share = new ShareAsyncTask(appContext,Wechat.NAME);
                share.submit();
            }
        });
        ll_wexin_moments_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareAsyncTask share = new ShareAsyncTask(appContext, WechatMoments.NAME);
                share.submit();
            }
        });
        ll_qq_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareAsyncTask share = new ShareAsyncTask(appContext,QQ.NAME);
                share.submit();
            }
        });
        ll_qqzone_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareAsyncTask share = new ShareAsyncTask(appContext, QZone.NAME);
                share.submit();
            }
        });
    }
    /**
     * Looks up the coach-verification record for the user id saved in ConfigDao and opens the edit
     * or status screen depending on what comes back. The id defaults to "0" when none is stored; a
     * stored value that is not a number makes parseInt throw.
     */
    private void coachAuth() {
        Kemu3AppContext appContext = this.appContext;
        ConfigDao.get();
        int user_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
        CoachAuthGetAsyncTask action = new CoachAuthGetAsyncTask(appContext, user_id);
        action.setOnStatusChangeListener(new CoachAuthGetAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String data) {
            }

            @Override
            public void onError(String data) {
                // This exact error text means the server has no verification record yet, so the
                // user is sent to fill one in; any other error is only shown as a toast.
                if ("暂无数据".equals(data)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CoachAuthEditActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    UIHelper.ToastMessage(appContext, data);
                }
            }

            @Override
            public void onSuccessful(CoachAuthList data) {
                // Only the first record is read. If any of the coach card, driving card or ID card
                // is empty, the record counts as incomplete and the edit screen reopens; otherwise
                // the status screen gets the status and reason as extras.
                CoachAuthBean authBean = data.getList().get(0);
                String status = authBean.getStatus();
                String reason = authBean.getReason();
                if (StringUtil.isEmpty(authBean.getCoach_card()) ||
                        StringUtil.isEmpty(authBean.getDriving_card()) ||
                        StringUtil.isEmpty(authBean.getId_card())) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CoachAuthEditActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, CoachAuthStatusActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("reason", reason);
                    startActivityForResult(intent, 1);
                }
            }
        });
        action.submit();
    }
    private void initView() {
        btn_help = (Button) view.findViewById(R.id.btn_basic_train_set_help);
        btn_help.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                // The help button opens the online-service page inside the app's WebView screen,
                // passing the URL and title as extras.
                intent.putExtra("url", "http://service.example/s/chat?_type=wpa");
                intent.putExtra("title", "在线客服");
                activity.startActivity(intent);
            }
        });
        ll_center_center = (RelativeLayout) view.findViewById(R.id.ll_center_center);
        user_center_user_type = (TextView) view.findViewById(R.id.user_center_user_type);
        ll_center_feedback  =(RelativeLayout) view.findViewById(R.id.ll_center_feedback);
        ll_wexin_share  =(LinearLayout) view.findViewById(R.id.ll_weixin_share);
        ll_wexin_moments_share  =(LinearLayout) view.findViewById(R.id.ll_weixin_moments_share);
        ll_qq_share  =(LinearLayout) view.findViewById(R.id.ll_qq_share);
        ll_qqzone_share  =(LinearLayout) view.findViewById(R.id.ll_qqzone_share);
        user_center_user_vip=(ImageView) view.findViewById(R.id.user_center_user_vip);
        ll_center_balance = (RelativeLayout) view.findViewById(R.id.ll_center_balance);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
    }

    private void uploadNewPhoto() {
        // Uploads the image at protraitPath, so that field must already hold a readable local file
        // path.
        UploadAvatarAsyncTask action = new UploadAvatarAsyncTask(this.appContext, protraitPath);
        action.setOnStatusChangeListener(new UploadAvatarAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String data) {
                showLoadingDialog(data);
            }

            @Override
            public void onError(String data) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, data);
            }

            @Override
            public void onSuccessful(UserInfo data) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, "头像上传成功!");
                // The avatar view is refreshed from a 200x200 thumbnail of the local file instead
                // of being downloaded again, while the server's returned avatar is stored on the
                // login user so the next refresh loads it from the network.
                protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
                user_center_avatar.setImageBitmap(protraitBitmap);
                FragmentUsercenter.this.appContext.getLoginUser().setAvatar(data.getAvatar());
            }
        });
        action.submit();
    }

    public void setUsercenterFragmentListener(UsercenterFragmentListener l) {
        mCallback = l;
    }

    /**
     * Implemented by the host so it can react when the fragment resumes with no logged-in user.
     */
    public interface UsercenterFragmentListener {
        void onLogout();
    }
    /**
     * These fields hold the bind dialog and its views so that the click handlers, getVercode's
     * error callback and TimeCount can all reach them after dialogBind returns.
     */
    private AlertDialog myDialog = null;
    private EditText dialog_name;
    private EditText dialog_mobile;
    private EditText dialog_code;
    private TextView tv_getvercode;

    public void dialogBind() {
        myDialog = new AlertDialog.Builder(activity).create();
        // Giving the dialog a focusable EditText before show() lets the soft keyboard appear for
        // the input fields in the layout that replaces the content just below.
        myDialog.setView(new EditText(activity));
        myDialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bind_mobile,
                null);

        dialog_name = (EditText) view.findViewById(R.id.dialog_input_name);
        dialog_mobile = (EditText) view.findViewById(R.id.dialog_input_mobile);
        dialog_code = (EditText) view.findViewById(R.id.dialog_input_key);
        tv_getvercode = (TextView) view.findViewById(R.id.tv_getvercode);

        myDialog.getWindow().setContentView(view);
        tv_getvercode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String mobileNnmber = dialog_mobile.getText().toString();
                // An invalid number is cleared and no code is requested. A valid one disables the
                // button and starts the countdown before the request is sent, so repeated taps
                // cannot send a second SMS while the timer runs.
                if (StringUtil.isEmpty(mobileNnmber) || !StringUtil.isMobileNO(mobileNnmber)) {
                    ToastHelper.ToastMessage(appContext, "手机号格式错误，请重新输入");
                    dialog_mobile.setText("");
                } else {
                    tv_getvercode.setEnabled(false);
                    time.start();
                    getVercode(mobileNnmber);
                }
            }
        });
        // The button with id dialog_bind_no confirms. The checks run in order (name, number
        // format, code entered, a code received, the codes match) and the first failure shows a
        // toast and keeps the dialog open.
        myDialog.getWindow().findViewById(R.id.dialog_bind_no).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = dialog_name.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    ToastHelper.ToastMessage(appContext, "请输入真实姓名！");
                    return;
                }
                String mobileNnmber = dialog_mobile.getText().toString();
                if (StringUtil.isEmpty(mobileNnmber) || !StringUtil.isMobileNO(mobileNnmber)) {
                    ToastHelper.ToastMessage(appContext, "请输入正确的手机号码！");
                    return;
                }
                String code = dialog_code.getText().toString();
                if (StringUtil.isEmpty(code)) {
                    ToastHelper.ToastMessage(appContext, "请输入验证码！");
                    return;
                }
                // vercode_str stays null until an SMS request succeeds, so a typed code with
                // nothing received gets the fetch-failed message rather than a mismatch.
                if (StringUtil.isEmpty(vercode_str)) {
                    ToastHelper.ToastMessage(appContext, "获取验证码失败，请重新获取！");
                    return;
                } else {
                    if (!vercode_str.equals(code)) {
                        ToastHelper.ToastMessage(appContext, "验证码错误！");
                        return;
                    }
                }
                myDialog.dismiss();
                // Must be set before setBindMobile, which sends it as the string "1".
                is_bind_mobile = 1;
                setBindMobile(mobileNnmber, name);
            }
        });
        // dialog_bind_off only closes the dialog; nothing is saved, so the prompt returns the next
        // time the view is created.
        myDialog.getWindow().findViewById(R.id.dialog_bind_off).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * Holds the last code returned by a successful SMS request and is kept across later requests
     * until a new one succeeds.
     */
    private String vercode_str;

    private void getVercode(String mobileNumber) {
        // The "2" is passed to the SMS task unchanged as the request's type argument.
        SmsAsyncTask action = new SmsAsyncTask(appContext, mobileNumber, "2");
        action.setOnStatusChangeListener(new SmsAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String data) {
            }

            @Override
            public void onError(String data) {
                // On failure the countdown is cancelled and the button is restored at once, so the
                // user can retry without waiting out the 59 seconds.
                time.cancel();
                tv_getvercode.setText("获取验证码");
                tv_getvercode.setEnabled(true);
                UIHelper.ToastMessage(appContext, data);
            }

            @Override
            public void onSuccessful(String data) {
                vercode_str = data;
            }
        });
        action.submit();
    }

    private void setBindMobile(String mobileNumber, String realname) {
        // The name entered in the dialog is sent as the real name together with the bind flag.
        UpdateBindMobileAsyncTask action = new UpdateBindMobileAsyncTask(this.appContext, mobileNumber, String.valueOf(is_bind_mobile), realname);
        action.setOnStatusChangeListener(new UpdateBindMobileAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String data) {
                showLoadingDialog(data);
            }

            @Override
            public void onError(String data) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, data);
            }

            @Override
            public void onSuccessful(UserInfo data) {

                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, "手机绑定成功");
                // The returned user replaces the saved one, which stores the server's bind state
                // for later checks.
                appContext.saveUserInfo(data, false);
            }
        });
        action.submit();
    }
    private int is_bind_mobile;
    private TimeCount time;
    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * With the values from initAction (59000, 1000), onTick fires about once a second and
         * onFinish after 59 seconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the seconds: 58700 ms left shows as "剩余58秒".
            tv_getvercode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Restores the label and re-enables the button so a new code can be requested after
            // the countdown ends.
            tv_getvercode.setText("获取验证码");
            tv_getvercode.setEnabled(true);
        }
    }

}
