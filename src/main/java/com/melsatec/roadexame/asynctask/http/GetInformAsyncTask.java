/*
 * Fetches the message list from the server on a worker thread and passes progress, result or error
 * text to one listener on the thread that built the task. submit reports status 0, calls doAction
 * to post the request and parse an InformList, then reports 1 with the list or -1 with an error
 * text. The Handler from getHandler turns each message into listener calls. Set the listener with
 * setOnStatusChangeListener before submit, because messages that arrive while it is null are
 * dropped.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.InformList;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取我的消息。
 *
 * 窗体通过接口方式获取异步执行状态，需先给异步线程添加状态响应对象（setOnStatusChangeListener），
 * 再调用 submit() 执行。
 */
public class GetInformAsyncTask extends BaseAsyncTask {
    private String coachID;
    private onStatusChangeListener mOnStatusChangeListener;

    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(InformList informationList);
    }

    public void setOnStatusChangeListener(onStatusChangeListener l) { mOnStatusChangeListener = l; }

    /**
     * The handler is made here, so the task must be constructed on a thread that has a Looper. The
     * no-argument Handler binds to the constructing thread's Looper and runs handleMessage there.
     */
    public GetInformAsyncTask(AppContext mContext) {
        super(mContext);
        handler = getHandler();
        this.coachID = coachID;
    }


    @Override
    @SuppressLint("HandlerLeak")
    protected Handler getHandler() {
        // Builds the handler only once; later calls return the same instance.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mOnStatusChangeListener == null) return;
                    // A message that processBaseListener does not consume is taken as the success
                    // result and passed on as an InformList.
                    if (!processBaseListener(mOnStatusChangeListener, msg))
                        mOnStatusChangeListener.onSuccessful((InformList) msg.obj);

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

                sendMessage(0, "操作进行中");
                try {
                    AppHttp.init(mContext);
                    InformList inform = doAction();
                    if (isSuccessful(inform)) {
                        sendMessage(1, inform);
                    } else {
                        // A null result, or one without an error message, is reported as a network
                        // failure; otherwise the server's own message is shown.
                        if (inform != null && !StringUtil.isEmpty(inform.getError_message())) {
                            Trace.e("发现服务器返回的错误" + inform.getError_message());
                            sendMessage(-1, inform.getError_message());
                        } else {
                            Trace.e("网络连接失败！");
                            sendMessage(-1, "网络连接失败！");
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }

    @SuppressWarnings("serial")
    @Override
    protected InformList doAction() {
        // Stays null when the response is empty or any step throws, and submit reports that as a
        // network failure.
        InformList returnValue = null;
        try {

            HashMap<String, String> params = new HashMap<String, String>() {};

            String result = null;

            result = StringUtil.inputStream2String(AppHttp.get().post(
                    "http://api.example/index.php?g=android&m=lamp&a=get_list", params));
            result = result.trim();
            if (!StringUtil.isEmpty(result)) {
                returnValue = analyseList(result, InformList.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

}
