/*
 * Logs in again on a background thread with a numeric user id and a password, and delivers the
 * server's UserInfo to a listener. submit rejects an id of 0 or an empty password with status -1.
 * Otherwise it reports 0, runs doAction, and sends 1 with the UserInfo on success or -1 with its
 * error message. doAction posts both fields to the id login endpoint and parses the reply. The
 * handler lets processBaseListener consume each message first and passes the rest to onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 重新登陆
 */
public class UpdateUserAsyncTask extends BaseAsyncTask {

    private String password;
    /**
     * Posted as its decimal string, so 42 is sent as "42"; submit refuses 0 before any request.
     */
    private int userid;

    private onStatusChangeListener mOnStatusChangeListener;
    
    public void setOnStatusChangeListener(onStatusChangeListener l) {
        this.mOnStatusChangeListener = l;
    }

    public UpdateUserAsyncTask(AppContext mContext, int userid, String password) {
        super(mContext);
        // getHandler creates the handler once and binds it to the Looper of the thread running
        // this constructor.
        this.handler = getHandler();
        this.userid = userid;
        this.password = password;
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
                    mOnStatusChangeListener.onSuccessful((UserInfo) msg.obj);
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
                if (userid == 0 || StringUtil.isEmpty(userid)) {
                    sendMessage(-1, "用户ID非法");
                    return;
                }
                if (StringUtil.isEmpty(password)) {
                    sendMessage(-1, "密码未填写");
                    return;
                }
                sendMessage(0, "正在登陆");
                try {
                    AppHttp.init(mContext);
                    UserInfo userinfo = doAction();
                    if (isSuccessful(userinfo)) {
                        sendMessage(1, userinfo);
                    } else {
                        Trace.e("发现服务器返回的错误" + userinfo.getError_message());
                        sendMessage(-1, userinfo.getError_message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }

    @Override
    protected UserInfo doAction() {
        // Starts as an empty UserInfo so that, if the post throws before parsing, the catch block
        // still has an object to carry the network error message.
        UserInfo returnValue = new UserInfo();
        try {
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("userid", String.valueOf(userid));
                    put("password", password);
                }
            };

            String result = StringUtil.inputStream2String(AppHttp
                    .get()
                    .post("http://driving-school.example/index.php?a=idlogin&m=user&g=android&t="+
                            System.currentTimeMillis(),
                            params));
            result = result.trim();
            returnValue = analyseObject(result, UserInfo.class);
           
        } catch (Exception e) {
            returnValue.setError_message("网络访问失败,请稍候再试.");
            e.printStackTrace();
        }
        
        return returnValue;
    }

    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(UserInfo userInfo);
    }

}
