/*
 * Runs a one-screen phone registration: the user enters a mobile number, asks for an SMS code,
 * types the code and a password, ticks the privacy agreement and submits. Asking for a code first
 * runs CheckMobileAsyncTask on the number. Only when that check succeeds does the screen disable
 * the send button, start the TimeCount countdown and run SmsAsyncTask, whose result is kept in
 * vercode_str. The submit handler compares the typed code with vercode_str before it creates
 * RegistAsyncTask, so a code must have arrived before registration can go ahead. A successful
 * registration stores the returned user and closes the screen.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CheckMobileAsyncTask;
import com.melsatec.roadexame.asynctask.http.QQAouthAsyncTask;
import com.melsatec.roadexame.asynctask.http.RegistAsyncTask;
import com.melsatec.roadexame.asynctask.http.SmsAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends BaseActivity {
    private EditText input_username, input_vercode,input_recommended_user, input_pwd;
    private ImageView iv_select;
    private TextView tv_ys;
    /**
     * True while the password is shown as plain text; img_showpwd reads it to choose the next
     * image and transformation, then flips it.
     */
    private boolean isShowPwd = false;
    private TextView tv_getvercode;
    /**
     * Countdown that keeps the send-code button locked after a successful number check; it is
     * created once in initView and cancelled in onDestroy.
     */
    private TimeCount time;
    /**
     * Code reported by SmsAsyncTask. It stays null until a send succeeds, a later successful send
     * overwrites it, and a failed send leaves it as it was.
     */
    private String vercode_str;
    private LinearLayout back, lyt_next;
    /**
     * Mirrors the agreement checkbox icon; it starts false, so the user must tap the box once
     * before submitting.
     */
    private boolean isSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist);
        initView();
    }

    private void initView() {
        // 59000 ms in total with a 1000 ms interval, so onTick fires about once a second (59, 58,
        // ...) before onFinish re-enables the button.
        time = new TimeCount(59000, 1000);
        input_username = (EditText) findViewById(R.id.input_username);
        input_vercode = (EditText) findViewById(R.id.input_vercode);
        input_recommended_user = (EditText) findViewById(R.id.input_recommended_user);
        tv_getvercode = (TextView) findViewById(R.id.tv_getvercode);
        input_pwd = (EditText) findViewById(R.id.input_pwd);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        tv_ys = (TextView) findViewById(R.id.tv_ys);
        // Rendered as HTML so the policy title appears in blue inside the plain sentence.
        tv_ys.setText(Html.fromHtml("我已同意<font color=blue>《小柚平台隐私政策》</font>"));
        back = (LinearLayout) findViewById(R.id.back);
        // The image works as a checkbox: each tap flips isSelect and swaps the icon, so the flag
        // and the picture stay in step.
        iv_select.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelect) {
                    isSelect = false;
                    iv_select.setImageResource(R.mipmap.icon_select_normal);
                } else {
                    isSelect = true;
                    iv_select.setImageResource(R.mipmap.icon_select);
                }
            }
        });
        tv_ys.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the policy page in whichever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("http://privacy.example/privacy_protocol.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each of the four input fields clears its hint while focused and puts the hint back when
        // focus leaves, so the placeholder never sits inside a field being typed into.
        input_username.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入手机号码");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
        input_vercode.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入验证码");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
        input_recommended_user.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("推荐人手机号码,可不填");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
        input_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("密码限制6~20个字符");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
        ImageView img_showpwd = (ImageView) findViewById(R.id.img_showpwd);
        img_showpwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // HideReturnsTransformationMethod shows the characters and
                // PasswordTransformationMethod masks them; the flag is flipped along with the
                // image so the next tap does the opposite.
                if (!isShowPwd) {
                    ((ImageView) view).setImageResource(R.drawable.mm_sz_button_sel);
                    isShowPwd = true;
                    input_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageView) view).setImageResource(R.drawable.mm_sz_button_nor);
                    isShowPwd = false;
                    input_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Prefills the number field with whatever UIHelper.getPhoneNumber returns; the user can
        // still edit it.
        input_username.setText(UIHelper.getPhoneNumber(appContext));
        lyt_next = (LinearLayout) findViewById(R.id.lyt_next);
        lyt_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = input_username.getText().toString();
                String vercode = input_vercode.getText().toString();
                String recommended_user = input_recommended_user.getText().toString();
                if (StringUtil.isEmpty(username)) {
                    ToastHelper.ToastMessage(appContext, "请输入手机号码！");
                    return;
                }
                // Accepts exactly 11 digits starting with 1: "13800000000" passes, while
                // "1380000000" (ten digits) and "23800000000" fail. Here the text is not trimmed,
                // unlike in the send-code check, so a leading or trailing space makes it fail.
                String regex = "^1\\d{10}$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(username);
                if (!matcher.matches()) {
                    ToastHelper.ToastMessage(appContext, "请输入正确的手机号码！");
                    return;
                }
                if (StringUtil.isEmpty(vercode)) {
                    ToastHelper.ToastMessage(appContext, "请输入验证码！");
                    return;
                }
                // vercode_str is set only by a successful SmsAsyncTask, so an empty value means no
                // code has been received yet.
                if (StringUtil.isEmpty(vercode_str)) {
                    ToastHelper.ToastMessage(appContext, "获取验证码失败，请重新获取！");
                    return;
                }
                // Exact, case-sensitive comparison between the typed code and the received one.
                if (!vercode_str.equals(vercode)) {
                    ToastHelper.ToastMessage(appContext, "验证码错误！");
                    return;
                }
                String password = input_pwd.getText().toString();
                if (StringUtil.isEmpty(password)) {
                    ToastHelper.ToastMessage(appContext, "请输入密码！");
                    return;
                }
                // The agreement is checked last, after every field check has passed.
                if (!isSelect) {
                    ToastHelper.ToastMessage(appContext, "请先同意《小柚平台隐私政策》！");
                    return;
                }
                // The phone number is passed as both the first and the third argument. The
                // referral may be an empty string because that field is optional.
                RegistAsyncTask handler = new RegistAsyncTask(appContext, username, password, username, "",
                        recommended_user);
                handler.setOnStatusChangeListener(new RegistAsyncTask.onStatusChangeListener() {
                    // Each progress message is shown both as a toast and in the loading dialog;
                    // onError and onSuccessful each dismiss that dialog.
                    @Override
                    public void onProgress(String message) {
                        UIHelper.ToastMessage(RegistActivity.this, message);
                        showLoadingDialog(message);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        dismissLoadingDialog();
                        UIHelper.ToastMessage(RegistActivity.this, errorMessage);
                    }

                    // Stores the returned user through appContext before closing, so the user is
                    // saved even though the screen is finishing.
                    @Override
                    public void onSuccessful(UserInfo userinfo) {
                        dismissLoadingDialog();
                        appContext.saveUserInfo(userinfo, false);
                        UIHelper.ToastMessage(RegistActivity.this, "注册成功.");
                        finish();
                    }
                });
                handler.submit();
            }
        });
        tv_getvercode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Uses the same pattern as the submit check, here applied to the trimmed text; a
                // null or blank field is rejected before the pattern runs.
                String regex = "^1\\d{10}$";
                Pattern pattern = Pattern.compile(regex);
                if (input_username.getText() != null && !"".equals(input_username.getText().toString().trim())
                        && pattern.matcher(input_username.getText().toString().trim()).matches()) {
                    getCheckMobile(input_username.getText().toString().trim());
                } else {
                    ToastHelper.ToastMessage(appContext, "手机号格式错误，请重新输入");
                }
            }
        });
    }

    /**
     * Called only from the success path of getCheckMobile, after the button has been disabled and
     * the timer started; onError undoes both so the user can retry at once.
     */
    private void getVercode(final String mobile) {
        SmsAsyncTask handler = new SmsAsyncTask(appContext, mobile, "2");
        handler.setOnStatusChangeListener(new SmsAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onError(String errorMessage) {
                // The timer is cancelled first; otherwise a pending onTick would overwrite the
                // restored label with the countdown text.
                time.cancel();
                tv_getvercode.setText("获取验证码");
                tv_getvercode.setEnabled(true);
                ToastHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(String vercode) {
                // Keeps the code for the comparison in the submit handler.
                vercode_str = vercode;
            }
        });
        handler.submit();
    }

    /**
     * First step of a code request. Its error path only shows a toast, so the button stays enabled
     * and no timer runs.
     */
    private void getCheckMobile(final String mobile) {
        CheckMobileAsyncTask handler = new CheckMobileAsyncTask(appContext, mobile);
        handler.setOnStatusChangeListener(new CheckMobileAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {
                ToastHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(String arg0) {
                // Disabling the button before starting the timer blocks further taps during the
                // countdown; TimeCount.onFinish enables it again.
                tv_getvercode.setEnabled(false);
                time.start();
                getVercode(mobile);
            }
        });
        handler.submit();
    }

    /**
     * 定时器类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tv_getvercode.setText("获取验证码");
            tv_getvercode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates: 58400 ms remaining shows as 58.
            tv_getvercode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }
    }

    @SuppressWarnings("unused")
    private void qqLogin() {
        QQAouthAsyncTask handler = new QQAouthAsyncTask(this);
        handler.setOnStatusChangeListener(new QQAouthAsyncTask.onStatusChangeListener() {

            @Override
            public void onError(String errorMessage) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, errorMessage);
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
                dismissLoadingDialog();
                showShortToast("登录成功");
                appContext.saveUserInfo(userinfo, true);
                finish();
            }
        });
        handler.submit();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A returning result with request code 1 and RESULT_OK closes this screen as well; any
        // other result leaves it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so no tick or finish callback touches the views of a destroyed
        // activity.
        time.cancel();
        super.onDestroy();
    }

}
