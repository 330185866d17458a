/*
 * Shows the result of a withdrawal passed in as the Money and Status extras, then refreshes the
 * stored user in the background. onCreate reads both extras before init so that init can show the
 * amount and switch to the failure views. aotuLogin then reruns a login with the saved id and
 * password and stores the UserInfo it gets back.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.UpdateUserAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;

/**
 * 提现状态
 */
public class DrawStatusActivity extends BaseActivity {

    private ImageView img_auth_status;
    private TextView tv_auth_tips;
    private TextView tv_draw_type, tv_draw_money;
    private TextView btn_next;
    private LinearLayout ll_resubmit;
    /**
     * Both are copied from the launching intent in onCreate; either is null when its extra is
     * absent.
     */
    private String amount, status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_status);
        findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        amount = getIntent().getStringExtra("Money");
        status = getIntent().getStringExtra("Status");
        init();
        aotuLogin();
    }

    private void init() {
        img_auth_status = (ImageView) findViewById(R.id.img_auth_status);
        tv_auth_tips = (TextView) findViewById(R.id.tv_auth_tips);
        tv_draw_type = (TextView) findViewById(R.id.tv_draw_type);
        tv_draw_money = (TextView) findViewById(R.id.tv_draw_money);
        btn_next = (TextView) findViewById(R.id.btn_next);
        ll_resubmit = (LinearLayout) findViewById(R.id.ll_resubmit);
        tv_draw_money.setText(amount);
        // Only "N" changes the views. Any other status, including a missing one, keeps the
        // layout's defaults, which show the request as submitted.
        if ("N".equals(status)) {
            btn_next.setText("重新提交");
            img_auth_status.setImageResource(R.drawable.draw_lose);
            tv_auth_tips.setText("提现申请失败，请重新提交");
        }
        ll_resubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resubmitting only closes this screen; after a failed request the withdrawal form
                // was left open underneath, so the user lands back on it.
                finish();
            }
        });
    }

    private void aotuLogin() {
        // Credentials come first from ConfigDao.get. A user id of 0 means none was found, and then
        // both values are read again through getConfigByKey's value1.
        int userId = StringUtil.toInt(ConfigDao.get("USER_ID", "0"));
        String password = ConfigDao.get("PWD");
        if (userId == 0) {
            userId = StringUtil.toInt(ConfigDao.get().getConfigByKey("USER_ID").getValue1());
            password = ConfigDao.get().getConfigByKey("PWD").getValue1();
        }

        // The refresh runs only with a nonzero id and a non-empty password; otherwise nothing is
        // sent and no message is shown.
        if (userId != 0 && !StringUtil.isEmpty(password)) {
            UpdateUserAsyncTask login = new UpdateUserAsyncTask(appContext, userId, password);
            login.setOnStatusChangeListener(new UpdateUserAsyncTask.onStatusChangeListener() {

                @Override
                public void onProgress(String message) {

                }

                @Override
                public void onError(String errorMessage) {
                    // Errors are only toasted; the views on this screen stay as they are.
                    ToastHelper.ToastMessage(appContext, errorMessage);
                }

                @Override
                public void onSuccessful(UserInfo userinfo) {
                    // The returned UserInfo is stored through the app context, and nothing on this
                    // screen is redrawn from it.
                    appContext.saveUserInfo(userinfo, false);
                }
            });
            login.submit();
        }
    }
}
