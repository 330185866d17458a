/*
 * Lets the user type a username and send it to the server. The confirm button starts an
 * AddUsernameAsyncTask. Progress messages show a loading dialog, and an error closes the dialog
 * and shows a toast. On success the returned UserInfo is saved through appContext.saveUserInfo
 * with true, a toast confirms it, and the screen closes. Back closes the screen without sending
 * anything.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.AddUsernameAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.UIHelper;

/**
 * 设置用户名
 */
public class ActivityAddUsername extends BaseActivity {

    private EditText input_username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_username);
        initAction();
    }

    private void initAction() {
        input_username = (EditText) findViewById(R.id.input_username);
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout btn_confirm = (LinearLayout) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUsername();
            }
        });
    }

    /**
     * 用户输入自定义用户名，提交到服务器
     */

    private void addUsername() {
        // The text is sent as typed; this method does not trim it or check for empty input.
        String username = input_username.getText().toString();

        AddUsernameAsyncTask task = new AddUsernameAsyncTask(appContext, username);
        task.setOnStatusChangeListener(new AddUsernameAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                // Every progress message shows the dialog; the error and success callbacks both
                // close it.
                showLoadingDialog(message);
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoadingDialog();
                UIHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(UserInfo userinfo) {
                dismissLoadingDialog();
                // The user info is saved before finish, so screens opened after this one see the
                // new name.
                appContext.saveUserInfo(userinfo,true);
                UIHelper.ToastMessage(appContext, "用户名设置成功");
                finish();
            }
        });
        task.submit();
    }
}
