/*
 * Collects and confirms a password for a phone number and referral chosen earlier, then registers
 * them. The number and the referral come from the intent extras "username" and "recommendeduser",
 * which onCreate reads once before wiring the views. Submit checks that both password fields are
 * filled and equal, then runs RegistAsyncTask. On success it saves the user, sets RESULT_OK and
 * finishes, so a caller that started this screen for a result can react.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.QQAouthAsyncTask;
import com.melsatec.roadexame.asynctask.http.RegistAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

public class RegistTwoActivity extends BaseActivity {
    private LinearLayout back, lyt_next;
    private EditText input_pwd, input_rpwd;
    /**
     * One independent flag per password field, so each field can be revealed on its own.
     */
    private boolean isShowPwd = false,isShowRPwd=false;

    /**
     * Copied from the intent extras in onCreate. getStringExtra returns null for an absent extra,
     * and that value is passed to RegistAsyncTask as it is.
     */
    private String username, recommendeduser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_two);
        username = getIntent().getStringExtra("username");
        recommendeduser = getIntent().getStringExtra("recommendeduser");
        initView();
    }

    private void initView() {
        input_pwd = (EditText) findViewById(R.id.input_pwd);
        input_rpwd = (EditText) findViewById(R.id.input_rpwd);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView img_showpwd = (ImageView) findViewById(R.id.img_showpwd);
        img_showpwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the password in plain text or masks it, and flips the flag so the next tap
                // does the opposite.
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
        ImageView img_showrpwd = (ImageView) findViewById(R.id.img_showrpwd);
        img_showrpwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same toggle for the confirmation field, driven by its own flag and image.
                if (!isShowRPwd) {
                    ((ImageView) view).setImageResource(R.drawable.mm_sz_button_sel);
                    isShowRPwd = true;
                    input_rpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageView) view).setImageResource(R.drawable.mm_sz_button_nor);
                    isShowRPwd = false;
                    input_rpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        lyt_next = (LinearLayout) findViewById(R.id.lyt_next);
        lyt_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = input_pwd.getText().toString();
                String repassword = input_rpwd.getText().toString();
                // Checks run in order: empty password, empty confirmation, mismatch. For example,
                // "abc123" against "abc124" passes the first two and stops at the third.
                if (StringUtil.isEmpty(password)) {
                    ToastHelper.ToastMessage(appContext, "请输入密码！");
                    return;
                }
                if (StringUtil.isEmpty(repassword)) {
                    ToastHelper.ToastMessage(appContext, "请输入确认密码！");
                    return;
                }
                // Exact, case-sensitive comparison; no length rule is checked here.
                if(!password.equals(repassword)){
                    ToastHelper.ToastMessage(appContext, "两次输入密码不一致，请重新输入！");
                    return;
                }
                // As on the first registration screen, the number is passed as both the first and
                // the third argument, with an empty fourth argument.
                RegistAsyncTask handler = new RegistAsyncTask(appContext, username, password, username, "",
                        recommendeduser);
                handler.setOnStatusChangeListener(new RegistAsyncTask.onStatusChangeListener() {
                    // The progress message goes to both a toast and the loading dialog; the error
                    // and success callbacks dismiss the dialog.
                    @Override
                    public void onProgress(String message) {
                        UIHelper.ToastMessage(RegistTwoActivity.this, message);
                        showLoadingDialog(message);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        dismissLoadingDialog();
                        UIHelper.ToastMessage(RegistTwoActivity.this, errorMessage);
                    }

                    @Override
                    public void onSuccessful(UserInfo userinfo) {
                        dismissLoadingDialog();
                        appContext.saveUserInfo(userinfo, false);
                        UIHelper.ToastMessage(RegistTwoActivity.this, "注册成功.");
                        // The result is set before finish so it is delivered to the caller
                        // together with the finish.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                handler.submit();
            }
        });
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
                setResult(RESULT_OK);
                finish();
            }
        });
        handler.submit();

    }

}
