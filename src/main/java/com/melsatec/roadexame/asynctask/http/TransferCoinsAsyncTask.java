/*
 * Sends coins to another user on a background thread and reports the outcome through a Handler to
 * an optional listener. submit checks the login, the recipient name and the amount, reports status
 * 0, and then calls doAction. doAction posts the two form fields and parses the reply into a
 * Simple. The worker thread sends -1 with a message on failure, or 1 with the reply's text on
 * success. The handler lets processBaseListener take each message first and calls onSuccessful
 * with that text turned into an int only when it does not.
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

/**
 * 赠送金币.
 */
public class TransferCoinsAsyncTask extends BaseAsyncTask {

    /**
     * Recipient's user name; submit rejects a null or empty value before any request is made.
     */
    private String friend_username;

    /**
     * Number of coins to send, posted as a decimal string; submit rejects 0 and any negative
     * amount, so coins=0 never reaches the server.
     */
    private int coins;

    /**
     * May stay null, in which case the handler drops every status message.
     */
    private onStatusChangeListener mOnStatusChangeListener;

    public void setOnStatusChangeListener(onStatusChangeListener l) {
        this.mOnStatusChangeListener = l;
    }

    public TransferCoinsAsyncTask(AppContext mContext, String friend_username,
                                  int coins) {
        super(mContext);
        // getHandler builds the handler once and stores it itself. The no-argument Handler
        // constructor binds it to the Looper of the thread running this constructor.
        this.handler = getHandler();
        this.friend_username = friend_username;
        this.coins = coins;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mOnStatusChangeListener == null)
                        return;
                    if (processBaseListener(mOnStatusChangeListener, msg))
                        return;
                    // The success message carries val.toString(), so the reply's string form is
                    // parsed by StringUtil.toInt into the count given to the listener.
                    mOnStatusChangeListener.onSuccessful(StringUtil
                            .toInt((String) msg.obj));
                }
            };
        }
        return handler;
    }

    @Override
    public void submit() {
        new Thread() {
            @Override
            public void run() {
                if (mContext.getLoginUser() == null) {
                    sendMessage(-1, "请先登陆");
                    return;
                }
                if (StringUtil.isEmpty(friend_username)) {
                    sendMessage(-1, "未填写对方的用户名");
                    return;
                }
                if (coins<=0) {
                    sendMessage(-1, "赠送的金币数量不能小于0");
                    return;
                }
                // Status 0 is sent only after all three checks pass, so a rejected call produces a
                // single -1 message.
                sendMessage(0, "操作进行中");
                try {
                    AppHttp.init(mContext);
                    Simple val = doAction();
                    // doAction catches its own exceptions and returns null, which is reported here
                    // as a failed network request.
                    if (val == null) {
                        sendMessage(-1, "网络请求失败");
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
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("friend_username", friend_username);
                    put("coins", String.valueOf(coins));
                }
            };

            String result = StringUtil.inputStream2String(AppHttp
                    .get()
                    .post("http://driving-school.example/index.php?g=android&m=user&a=transfer_coins",
                            params));
            result = result.trim();
            returnValue = analyseObject(result, Simple.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(int want_count);
    }

}
