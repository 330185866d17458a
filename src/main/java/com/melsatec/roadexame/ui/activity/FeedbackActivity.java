/*
 * Collects a free-text feedback message and submits it, together with the stored user id, through
 * FeedbackAddAsyncTask. The submit button calls submit only when the text is not empty. A
 * successful submission clears the input box, while an error leaves the text in place for another
 * try.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.FeedbackAddAsyncTask;
import com.melsatec.roadexame.bean.FeedbackBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

/**
 * 意见反馈 FeedbackActivity
 */
public class FeedbackActivity extends BaseActivity {

    private EditText edt_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        edt_content = (EditText) findViewById(R.id.edt_content);

        LinearLayout headBack = (LinearLayout) findViewById(R.id.head_back);
        headBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String content = edt_content.getText().toString();
                // StringUtil.isEmpty gates the request, so an empty box shows a prompt toast and
                // sends nothing.
                if (!StringUtil.isEmpty(content)) {
                    submit(content);
                } else {
                    ToastHelper.ToastMessage(appContext, "请填写反馈意见！");
                }
            }
        });
    }

    private void submit(String content) {
        FeedbackBean feedbackBean = new FeedbackBean();
        feedbackBean.setContent(content);
        // The user id is read at submit time from USER_ID, falling back to "0"; a non-numeric
        // stored value would make Integer.parseInt throw.
        feedbackBean.setCoach_id(Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));
        FeedbackAddAsyncTask action = new FeedbackAddAsyncTask(appContext, feedbackBean);
        action.setOnStatusChangeListener(new FeedbackAddAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {
                UIHelper.ToastMessage(appContext, errorMessage);
            }

            @Override
            public void onSuccessful(int user_id) {
                // The text is cleared only after success, so the user's message stays in the box
                // when the request fails.
                edt_content.setText("");
                ToastHelper.ToastMessage(appContext, "提交成功");
            }
        });
        action.submit();
    }
}
