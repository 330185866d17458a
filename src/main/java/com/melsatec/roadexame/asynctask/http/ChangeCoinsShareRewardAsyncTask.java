/*
 * Sends a share-reward coin request for a platform name and an infofrom code to the server on a
 * worker thread, and reports progress, failure or the result back through a Handler. The
 * constructor builds the Handler first, so messages that submit's worker thread posts are handled
 * on the Looper of the thread that created the task. submit checks login, posts code 0, runs
 * doAction for the HTTP round trip, then posts code 1 with the response text or code -1 with an
 * error. The Handler offers each message to processBaseListener and calls onSuccessful only when
 * that returns false.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class ChangeCoinsShareRewardAsyncTask extends BaseAsyncTask {
    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(int result);
    }

    private onStatusChangeListener mOnStatusChangeListener;
    private String platformName;
    private int infofrom;

    public void setOnStatusChangeListener(onStatusChangeListener l) {
        mOnStatusChangeListener = l;
    }


    public ChangeCoinsShareRewardAsyncTask(AppContext mContext, String platformName, int infofrom) {
        super(mContext);
        // Creating the Handler here binds it to the constructing thread's Looper, because the
        // no-argument Handler constructor uses the current thread's Looper and throws if that
        // thread has none.
        handler = getHandler();
        this.platformName = platformName;
        this.infofrom = infofrom;
        Trace.e("送金币过程:" + this.platformName);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mOnStatusChangeListener == null) return;
                    if (!processBaseListener(mOnStatusChangeListener, msg)) {
                        // On success msg.obj is the Simple's toString() text posted by submit, so
                        // the int handed on is whatever StringUtil.toInt makes of that text.
                        mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String) msg.obj));
                    }
                }
            };
        }
        return handler;
    }

    @Override
    public void submit() {
        new Thread() {
            public void run() {
                // The login check comes before the progress message, so a logged-out user gets
                // only the -1 message and no request is sent.
                if (mContext.getLoginUser() == null) {
                    sendMessage(-1, "未登陆,请先登陆!");
                    return;
                }
                sendMessage(0, "操作进行中");
                try {
                    AppHttp.init(mContext);
                    Simple val = doAction();

                    //交互成功
                    if (val == null) {
                        sendMessage(-1, "网络连接失败");
                    } else if (isSuccessful(val)) {
                        sendMessage(1, val.toString());
                    } else {
                        Trace.e("发现服务器返回的错误" + val.getError_message());
                        sendMessage(-1, val.getError_message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }

    @Override
    protected Simple doAction() {
        Simple returnValue = null;

        try {
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("platformName", platformName);
                put("infofrom", String.valueOf(infofrom));
            }};
            String result = StringUtil.inputStream2String(AppHttp.get()
                    .post("http://app.example/index.php?m=coins&g=android&a=share_reward", params));
            result = result.trim();

            returnValue = analyseObject(result, Simple.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }
}
