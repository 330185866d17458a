/*
 * Lets the logged-in user request a withdrawal from their balance. init shows the balance and
 * checks the typed amount when the submit row is tapped. getDrawMoney then sends a JSON request
 * built from a DrawMoneyBean, and on either outcome opens DrawStatusActivity with the amount and a
 * Y or N status.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.DrawMoneyAsyncTask;
import com.melsatec.roadexame.bean.DrawMoneyBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UUIDTool;

/**
 * 提现申请
 */
public class DrawMoneyActivity extends BaseActivity {

    private TextView tv_balance;
    private EditText et_money;
    private LinearLayout ll_money;
    private int coach_id;//数据库中用户的ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_money);
        ConfigDao.get();
        // USER_ID is kept as a string in config storage, and "0" is used when none is stored; the
        // parsed value becomes the bean's coach id.
        coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
        findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
    }

    private void init() {
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        et_money = (EditText) findViewById(R.id.et_money);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
        if (appContext.getLoginUser() != null) {
            tv_balance.setText(appContext.getLoginUser().getBalance() + "");
        }
        ll_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = et_money.getText().toString().trim();
                if (StringUtil.isEmpty(amount)) {
                    ToastHelper.ToastMessage(appContext, "请输入金额！");
                } else if (Integer.parseInt(amount) > appContext.getLoginUser().getBalance()) {
                    ToastHelper.ToastMessage(appContext, "余额不足！");
                } else if (Integer.parseInt(amount) < 50) {
                    ToastHelper.ToastMessage(appContext, "满50元方可提现");
                } else if (Integer.parseInt(amount) > 1000) {
                    ToastHelper.ToastMessage(appContext, "每次提现不超过1000元");
                } else {
                    getDrawMoney(amount);
                }

            }
        });
    }

    /**
     * 提现申请
     */
    private void getDrawMoney(final String amount) {
        DrawMoneyBean drawBean = new DrawMoneyBean();
        // Each request gets a fresh UUID as its draw id, so a resubmission never reuses an earlier
        // id.
        drawBean.setDraw_id(UUIDTool.getUUID());
        drawBean.setAmount(amount);
        drawBean.setCoach_id(coach_id);
        String params = StringUtil.getJsonStringFromObj(drawBean);
        DrawMoneyAsyncTask task = new DrawMoneyAsyncTask(appContext, params);
        task.setOnStatusChangeListener(new DrawMoneyAsyncTask.onStatusChangeListener() {

            @Override
            public void onProgress(String message) {
                // The loading dialog opened here is closed by both onError and onSuccessful.
                showLoadingDialog("正在加载,请稍后");
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoadingDialog();
                Intent intent = new Intent(DrawMoneyActivity.this, DrawStatusActivity.class);
                intent.putExtra("Money", amount);
                intent.putExtra("Status", "N");
                // This screen is not finished on error, so leaving the status screen returns here
                // with the typed amount still in place.
                startActivity(intent);
            }

            @Override
            public void onSuccessful(int user_id) {
                dismissLoadingDialog();
                Intent intent = new Intent(DrawMoneyActivity.this, DrawStatusActivity.class);
                intent.putExtra("Money", amount);
                intent.putExtra("Status", "Y");
                startActivity(intent);
                // On success this screen is finished, so going back from the status screen skips
                // the withdrawal form.
                DrawMoneyActivity.this.finish();

            }
        });
        task.submit();
    }
}
