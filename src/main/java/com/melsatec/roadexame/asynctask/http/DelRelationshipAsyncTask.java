/*
 * Asks the server to delete a relationship by its ID, and reports the result to a listener on the
 * thread that created the task. Before any network work, submit checks the login and that the ID
 * is positive. It then posts the ID on a background thread and parses the reply into a Simple.
 * Progress, success and failure are sent as messages with codes 0, 1 and -1. The Handler passes
 * each to processBaseListener and calls onSuccessful only for the rest, turning the success text
 * into an int.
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
 * 删除教练与学生间的关系
 * 
 */
public class DelRelationshipAsyncTask extends
        BaseAsyncTask {
    /**
     * The Handler reads this when each message is delivered, and while it is null, results are
     * discarded.
     */
    private onStatusChangeListener mOnStatusChangeListener;

    public void setOnStatusChangeListener(onStatusChangeListener mOnStatusChangeListener) {
        this.mOnStatusChangeListener = mOnStatusChangeListener;
    }

    public DelRelationshipAsyncTask(
            AppContext mContext, int relationship_id) {
        super(mContext);
        // Creating the Handler on the constructing thread binds it to that thread's Looper, which
        // is where the listener callbacks run.
        handler = getHandler();
        this.relationship_id = relationship_id;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg) {
                    if (mOnStatusChangeListener == null) {
                        return;
                    }
                    if (!processBaseListener(mOnStatusChangeListener, msg)) {
                        // The success payload is the String that submit builds with
                        // Simple.toString. StringUtil.toInt converts it, so the int the listener
                        // gets depends on the form of that text.
                        mOnStatusChangeListener.onSuccessful(StringUtil.toInt(((String)msg.obj)));
                    }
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
                // 需要登录
                if (mContext.getLoginUser() == null) {
                    sendMessage(-1, "请先登陆");
                    return;
                }
                // Zero and negative IDs are rejected locally with code -1, so no request is made
                // for them, and only the login check runs before this one.
                if (relationship_id <= 0) {
                    sendMessage(-1, "请正确的填写教练的ID");
                    return;
                }
                sendMessage(0, "操作进行中");
                Simple returnValue = null;
                try {
                    AppHttp.init(mContext);
                    returnValue = doAction();
                    // A successful reply sends its text with code 1, and a null reply, meaning no
                    // server response, gets a fixed connection message. Any other reply forwards
                    // the server's error message.
                    if (isSuccessful(returnValue)) {
                        sendMessage(1,
                                returnValue.toString());
                    } else if (returnValue == null) {
                        Trace.e("网络请求失败，未获得服务器返回");
                        sendMessage(-1, "网络连接异常，请稍后重试");
                    } else {
                        Trace.e("发现服务器返回的错误" + returnValue.getError_message());
                        sendMessage(-1, returnValue.getError_message());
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
                    // The int ID is sent as its decimal string, so 42 becomes "42".
                    put("relationship_id", String.valueOf(relationship_id));
                }
            };
            String result = StringUtil.inputStream2String(AppHttp.get()
                    .post("http://api.roadexam.example/index.php?g=android&m=user_relactionship&a=delete_relationship",
                    params));
            result = result.trim();
            returnValue = analyseObject(result, Simple.class);
        } catch (Exception e) {
            // Errors in the request or the parse are only printed. The method then returns null,
            // which submit reports as a connection problem.
            e.printStackTrace();
        }
        return returnValue;
    }

    public static interface onStatusChangeListener extends BaseListener{
        public void onSuccessful(int result);
    }

    // 要删除的关系ID
    private int relationship_id;
}
