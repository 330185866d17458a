/*
 * Second step of setting a password: takes a username from the launching intent, lets the user
 * type a password twice with a show/hide toggle on each field, and checks both entries before
 * handing them to a renew-password background task. The task's progress, error and success
 * callbacks drive the shared loading dialog. On success the screen returns RESULT_OK to its caller
 * and closes. On error it stays open so the user can correct the fields and try again.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.QQAouthAsyncTask;
import com.melsatec.roadexame.asynctask.http.RenewPasswordAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

public class SetPwdActivity extends BaseActivity {
    private EditText input_pwd, input_rpwd;
    private LinearLayout back, lyt_next;
    /**
     * Visibility flags, one per field, so each eye icon toggles only its own field; false means
     * the field is currently masked.
     */
    private boolean isShowPwd = false, isShowRPwd = false;
    /**
     * Read from the "username" extra in onCreate; it is null when the launching intent carries no
     * such extra, and it is passed unchanged to the renew task.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_two);
        username = getIntent().getStringExtra("username");
        // initView must run after setContentView, because every findViewById lookup depends on the
        // inflated regist_two layout.
        initView();
    }

    private void initView() {
        input_pwd = (EditText)findViewById(R.id.input_pwd);
        input_rpwd = (EditText)findViewById(R.id.input_rpwd);
        back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        input_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The length hint shows only while the field lacks focus and is cleared on focus,
                // so it never sits behind the text being typed.
                if (!hasFocus) {
                    ((TextView)v).setHint("密码限制6~20个字符");
                } else {
                    ((TextView)v).setHint("");
                }
            }
        });

        input_rpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus rule for the confirmation field, with its own re-entry hint.
                if (!hasFocus) {
                    ((TextView)v).setHint("请再次输入密码确认");
                } else {
                    ((TextView)v).setHint("");
                }
            }
        });

        ImageView img_showpwd = (ImageView)findViewById(R.id.img_showpwd);
        img_showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag, the icon drawable and the transformation method change together, so
                // they never disagree; HideReturnsTransformationMethod shows the characters as
                // typed, and PasswordTransformationMethod masks them again.
                if (!isShowPwd) {
                    ((ImageView)view).setImageResource(R.drawable.mm_sz_button_sel);
                    isShowPwd = true;
                    input_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageView)view).setImageResource(R.drawable.mm_sz_button_nor);
                    isShowPwd = false;
                    input_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        ImageView img_showrpwd = (ImageView)findViewById(R.id.img_showrpwd);
        img_showrpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the toggle above for the confirmation field, using its own flag so the
                // first field is unaffected.
                if (!isShowRPwd) {
                    ((ImageView)view).setImageResource(R.drawable.mm_sz_button_sel);
                    isShowRPwd = true;
                    input_rpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageView)view).setImageResource(R.drawable.mm_sz_button_nor);
                    isShowRPwd = false;
                    input_rpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        lyt_next = (LinearLayout)findViewById(R.id.lyt_next);
        lyt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = input_pwd.getText().toString();
                String repassword = input_rpwd.getText().toString();
                // Checks run in a fixed order and stop at the first failure: empty password, then
                // empty confirmation, then mismatch. For example, "abc123" and "abc124" pass both
                // emptiness checks and stop at the mismatch toast, and no request is sent.
                if (StringUtil.isEmpty(password)) {
                    ToastHelper.ToastMessage(appContext, "请输入密码！");
                } else if (StringUtil.isEmpty(repassword)) {
                    ToastHelper.ToastMessage(appContext, "请输入确认密码！");
                } else if (!password.equals(repassword)) {
                    ToastHelper.ToastMessage(appContext, "两次输入密码不一致，请重新输入！");
                } else {
                    // Reached only when both entries are non-empty and identical; the task
                    // receives the intent's username and the first entry.
                    RenewPasswordAsyncTask task = new RenewPasswordAsyncTask(appContext, username, password);
                    task.setOnStatusChangeListener(new RenewPasswordAsyncTask.onStatusChangeListener() {
                        @Override
                        public void onProgress(String message) {
                            // Progress text from the task is shown in the loading dialog, and both
                            // later callbacks dismiss it.
                            showLoadingDialog(message);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // The dialog closes and the activity stays open, so the user can edit
                            // the fields and submit again.
                            dismissLoadingDialog();
                            UIHelper.ToastMessage(appContext, errorMessage);
                        }

                        @Override
                        public void onSuccessful() {
                            dismissLoadingDialog();
                            UIHelper.ToastMessage(appContext, "密码设置成功,请重新登陆.");
                            // RESULT_OK is set before finish so an activity that started this one
                            // for a result sees the success.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    task.submit();
                }
            }
        });
    }

    private void qqLogin() {
        QQAouthAsyncTask task = new QQAouthAsyncTask(this);
        task.setOnStatusChangeListener(new QQAouthAsyncTask.onStatusChangeListener() {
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
        task.submit();
    }
}
