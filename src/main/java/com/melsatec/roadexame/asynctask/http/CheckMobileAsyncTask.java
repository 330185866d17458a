/*
 * Asks the server to check a mobile number, running the POST on a worker thread and passing the
 * outcome to onSuccessful as the raw response text. Unlike the login-gated tasks beside it, submit
 * sends the request whether or not a user is logged in. Progress goes out as code 0, success as
 * code 1 with the Simple's toString(), and failure as code -1 with a message.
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

public class CheckMobileAsyncTask extends BaseAsyncTask {
    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(String result);
    }

    private onStatusChangeListener mOnStatusChangeListener;
    private String mobile;

    public void setOnStatusChangeListener(onStatusChangeListener l) {
        mOnStatusChangeListener = l;
    }

    public CheckMobileAsyncTask(AppContext mContext, String mobile) {
        super(mContext);
        // Building the Handler in the constructor ties its callbacks to the Looper of the thread
        // that creates the task.
        handler = getHandler();
        this.mobile = mobile;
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
                        // The success payload is passed on as the string itself, with no
                        // conversion.
                        mOnStatusChangeListener.onSuccessful((String)msg.obj);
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
                sendMessage(0, "操作进行中");
                try {
                    AppHttp.init(mContext);
                    Simple val = doAction();

                    //交互成功
                    if (isSuccessful(val)) {
                        sendMessage(1, val.toString());
                    } else if (val == null) {
                        sendMessage(-1, "网络请求失败");
                    } else {
                        Trace.e("发现服务器返回的错误"+val.getError_message());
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
            // Double-brace initialisation makes an anonymous HashMap subclass whose only entry is
            // the mobile field.
            HashMap<String, String> params =new HashMap<String, String>(){{
                put("mobile",mobile);
            }};
            String result = StringUtil.inputStream2String(AppHttp.get()
                    .post("http://app.example/index.php?g=android&m=user&a=check_mobile", params));
            result = result.trim();
            // An empty or whitespace-only body leaves returnValue null rather than handing an
            // empty string to analyseObject.
            if(!StringUtil.isEmpty(result))
            returnValue = analyseObject(result,Simple.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }
}
