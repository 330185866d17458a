/*
 * Submits a coach authentication record, serialised to JSON as the "data" parameter, to the
 * coach_auth add endpoint on a worker thread, and reports the outcome through a Handler built in
 * the constructor. submit refuses to send without a logged-in user; otherwise it posts code 0,
 * runs doAction, then posts code 1 with the response text or code -1 with the server's message or
 * a generic network-failure text. Messages that processBaseListener does not consume reach
 * onSuccessful, with the success text turned into an int.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.CoachAuthBean;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class CoachAuthAddAsyncTask extends BaseAsyncTask {
    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(int result);
    }

    private onStatusChangeListener mOnStatusChangeListener;
    private CoachAuthBean coachAuthBean;

    public void setOnStatusChangeListener(onStatusChangeListener l) {
        mOnStatusChangeListener = l;
    }

    public CoachAuthAddAsyncTask(AppContext mContext, CoachAuthBean coachAuthBean) {
        super(mContext);
        // The Handler is made here so its callbacks run on the Looper of the thread that
        // constructs the task.
        handler = getHandler();
        this.coachAuthBean = coachAuthBean;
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
                // The login check runs before anything is posted, so a logged-out user gets only
                // the -1 message.
                if (mContext.getLoginUser() == null) {
                    sendMessage(-1, "请先登陆");
                    return;
                }
                sendMessage(0, "操作进行中");
                try {
                    AppHttp.init(mContext);
                    Simple val = doAction();

                    //交互成功
                    if (isSuccessful(val)) {
                        sendMessage(1, val.toString());
                    } else {
                        // A reply with an empty error_message is reported with the generic network
                        // text, like a null reply.
                        if (val != null && !StringUtil.isEmpty(val.getError_message())) {
                            Trace.e("发现服务器返回的错误" + val.getError_message());
                            sendMessage(-1, val.getError_message());
                        } else {
                            Trace.e("网络连接失败！");
                            sendMessage(-1, "网络连接失败！");
                        }

                    }
                } catch (Exception e) {
                    // doAction catches its own exceptions, so this catch handles failures outside
                    // it, such as from AppHttp.init.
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
                put("data", StringUtil.getJsonStringFromObj(coachAuthBean));
            }};
            String result = StringUtil.inputStream2String(AppHttp.get()
                    .post("http://app.example/index.php?g=android&m=coach_auth&a=add", params));
            result = result.trim();
            // An empty body leaves returnValue null and skips analyseObject.
            if (!StringUtil.isEmpty(result))
                returnValue = analyseObject(result, Simple.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }
}
