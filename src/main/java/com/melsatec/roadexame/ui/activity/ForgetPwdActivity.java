/*
 * Runs the first step of password recovery. The user enters a mobile number, requests an SMS code
 * and types it back; on a match the screen moves on to SetPwdActivity with the number. Requesting
 * a code disables the request button and starts a TimeCount countdown, which re-enables the button
 * when it ends, or getVercode's error callback cancels it early. The code returned by SmsAsyncTask
 * is kept in vercode_str and compared with the typed code. When SetPwdActivity returns RESULT_OK
 * for request 1, this screen finishes too.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.QQAouthAsyncTask;
import com.melsatec.roadexame.asynctask.http.SmsAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {
    /**
     * Code delivered by SmsAsyncTask's success callback. It stays null until a request succeeds,
     * and the next step refuses to proceed while it is empty.
     */
    private String vercode_str;
    private EditText input_username, input_vercode;
    private TextView tv_getvercode;
    private LinearLayout lyt_next, back;
    private TimeCount time;
    private EditText input_recommended_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);
        initView();
    }

    private void initView() {
        // 59000 ms in total with 1000 ms ticks, so the button label counts down from about 59
        // seconds and unlocks when the time is up.
        time = new TimeCount(59000, 1000);

        input_username = (EditText) findViewById(R.id.input_username);
        input_vercode = (EditText) findViewById(R.id.input_vercode);
        tv_getvercode = (TextView) findViewById(R.id.tv_getvercode);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Each field's hint text shows only while the field is unfocused and is cleared while it
        // has focus.
        input_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入手机号码");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });

        input_vercode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入验证码");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });

        // 预赋值
        input_username.setText(UIHelper.getPhoneNumber(appContext));
        lyt_next = (LinearLayout) findViewById(R.id.lyt_next);
        lyt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = input_username.getText().toString();
                String vercode = input_vercode.getText().toString();
                // The checks run in order and stop at the first failure: empty number, number not
                // matching ^1\d{10}$ (exactly 11 digits starting with 1), empty typed code, no
                // stored code yet, then a typed code that differs from the stored one.
                if (StringUtil.isEmpty(username)) {
                    ToastHelper.ToastMessage(appContext, "请输入手机号码！");
                    return;
                } else {
                    // 检查手机号码是否符合格式
                    Pattern pattern = Pattern.compile("^1\\d{10}$");
                    Matcher matcher = pattern.matcher(username);
                    if (!matcher.matches()) {
                        ToastHelper.ToastMessage(appContext, "请输入正确的手机号码！");
                        return;
                    }
                }
                if (StringUtil.isEmpty(vercode)) {
                    ToastHelper.ToastMessage(appContext, "请输入验证码！");
                    return;
                } else if (StringUtil.isEmpty(vercode_str)) {
                    ToastHelper.ToastMessage(appContext, "获取验证码失败，请重新获取！");
                    return;
                } else if (!vercode_str.equals(vercode)) {
                    ToastHelper.ToastMessage(appContext, "验证码错误！");
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                // Request code 1 is the one onActivityResult checks when it closes this screen on
                // a RESULT_OK reply from SetPwdActivity.
                UIHelper.startActivityForResult(ForgetPwdActivity.this, SetPwdActivity.class, bundle, 1);
            }
        });

        tv_getvercode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Pattern pattern = Pattern.compile("^1\\d{10}$");
                // A null, blank or badly formatted number gets a single format-error toast.
                // Otherwise the button is locked and the countdown started before the request goes
                // out.
                if ((input_username.getText() == null) || ("".equals(input_username.getText().toString().trim()))
                        || (!pattern.matcher(input_username.getText().toString().trim()).matches())) {
                    ToastHelper.ToastMessage(appContext, "手机号格式错误，请重新输入");
                } else {
                    String mobile = input_username.getText().toString();
                    // Disabling the label blocks a second request while the countdown runs;
                    // TimeCount.onFinish or the SMS error callback enables it again.
                    tv_getvercode.setEnabled(false);
                    time.start();
                    getVercode(mobile);
                }
            }
        });

    }

    /**
     * Countdown that drives the request button's label. It uses tv_getvercode directly, so it must
     * only be started after initView has found that view.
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
            // Integer division drops the fraction, e.g. 41800 ms left shows 41 seconds.
            tv_getvercode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }
    }

    private void getVercode(String mobile) {
        SmsAsyncTask action = new SmsAsyncTask(appContext, mobile, "2");
        action.setOnStatusChangeListener(new SmsAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {
                // On failure the countdown is cancelled and the button restored at once, so the
                // user can retry without waiting for the timer.
                time.cancel();
                tv_getvercode.setText("获取验证码");
                tv_getvercode.setEnabled(true);
                ToastHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(String vercode_str) {
                // Qualified with ForgetPwdActivity.this because the parameter shadows the field of
                // the same name.
                ForgetPwdActivity.this.vercode_str = vercode_str;
            }
        });
        action.submit();
    }

    @SuppressWarnings("unused")
    private void qqLogin() {
        QQAouthAsyncTask action = new QQAouthAsyncTask(this);
        action.setOnStatusChangeListener(new QQAouthAsyncTask.onStatusChangeListener() {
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
        action.submit();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further onTick and onFinish calls against this activity's
        // views after it is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 1 closes this screen; any other result leaves the user
        // here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
