/*
 * Loads a QR code record from the local AppCache or the server on a worker thread and hands it to
 * a listener on the thread that built the task. submit decides between the cache and doAction,
 * then reports progress, result or failure through sendMessage with status 0, 1 or -1. The Handler
 * from getHandler lets processBaseListener take what it handles, and treats the rest as a Qrcode
 * to cache and pass to onSuccessful. AppCache.init runs in the constructor so it comes before any
 * AppCache.get() call in submit or the handler.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Qrcode;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 用于获取二维码接口
 */
public class GetQrcodeAsyncTask extends BaseAsyncTask {
    /**
     * Receiver of results; while it is null the handler drops every message, so nothing is cached
     * or delivered.
     */
    private onStatusChangeListener mOnStatusChangeListener = null;
    /**
     * One fixed key, so every instance shares the same cached QR code whatever its type.
     */
    private String CACHE_KEY = "qrcode" + "_cache_";
    /**
     * Sent as the "type" request parameter; nothing shown changes it from 1.
     */
    private int type = 1;

    public GetQrcodeAsyncTask(AppContext context) {
        super(context);
        // The no-argument Handler binds to the Looper of the constructing thread, so the task must
        // be built on the main thread or another Looper thread, and handleMessage runs there.
        this.handler = getHandler();
        AppCache.init(context);
    }

    /**
     * 设置状态监听器
     *
     * @param l
     */
    public void setOnStatusChangeListener(onStatusChangeListener l) {
        mOnStatusChangeListener = l;
    }

    /**
     * Gets the handler.
     *
     * @return the handler
     */
    @Override
    @SuppressLint("HandlerLeak")
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (mOnStatusChangeListener == null)
                        return;

                    if (!processBaseListener(mOnStatusChangeListener, msg)) {

                        // A message that processBaseListener does not take is treated as success:
                        // it is stored under CACHE_KEY first, then delivered.
                        AppCache.get().saveObject((Qrcode) msg.obj, CACHE_KEY);
                        mOnStatusChangeListener.onSuccessful((Qrcode) msg.obj);
                    }
                }
            };
        }
        return handler;
    }

    /**
     * The interface Status change listener.
     */
    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(Qrcode data);
    }

    /**
     * Submit.
     */
    @Override
    public void submit() {

        new Thread() {
            @Override
            public void run() {
                // 状态: 0 开始, 1 成功, -1 失败
                if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {
                    Qrcode obj = (Qrcode) AppCache.get().readObject(
                            CACHE_KEY);
                    sendMessage(1, obj);
                    return;
                }
                sendMessage(0, "正在生成二维码");
                try {
                    // AppHttp is initialised here because doAction relies on AppHttp.get().
                    AppHttp.init(mContext);
                    Qrcode obj = doAction();
                    if (isSuccessful(obj)) {
                        sendMessage(1, obj);
                    } else {
                        // The server's error text is logged and then passed to the listener as the
                        // failure message.
                        Trace.e("发现服务器返回的错误" + obj.getError_message());
                        sendMessage(-1, obj.getError_message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }

    @Override
    protected Qrcode doAction() {
        // Returned with an error message if the request or parsing throws, so the caller never
        // sees the exception.
        Qrcode returnValue = new Qrcode();
        try {
            // This anonymous HashMap subclass reads type when doAction runs, not when the task is
            // built.
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    this.put("type", String.valueOf(type));
                }
            };
            // An HTTP GET with the params; the response stream is read into a string and trimmed
            // so stray whitespace does not break analyseObject.
            String responseResult = StringUtil.inputStream2String(AppHttp.get()
                    .http_get(
                            "http://api.example/index.php?a=get_qrcode&m=user&g=android",
                            params));
            responseResult = responseResult.trim();
            returnValue = analyseObject(responseResult, Qrcode.class);

        } catch (Exception e) {
            returnValue.setError_message("网络访问失败,请稍候再试.");
            e.printStackTrace();
        }
        return returnValue;

    }
}
