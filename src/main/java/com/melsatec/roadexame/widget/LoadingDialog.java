/*
 * Shows a dialog with a spinner and one line of message text, built in code and without a title
 * bar. setTitle is redirected to the message text instead of the window title.
 */
package com.melsatec.roadexame.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: 转圈加一行提示文字(setTitle 设置)
 */
public class LoadingDialog extends Dialog {
    private final TextView mMessage;

    public LoadingDialog(Activity activity) {
        super(activity);
        // This must come before setContentView, or the window throws an error.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; for example, 32 px at density 2.0.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        mMessage = new TextView(activity);
        mMessage.setPadding(pad, 0, 0, 0);
        layout.addView(mMessage);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        mMessage.setText(title);
    }
}
