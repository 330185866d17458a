/*
 * Sends a create-order request for one product with a remark, and reports the outcome to a
 * listener on the thread that built the task. The constructor creates the Handler. submit checks
 * the login and sends a progress message, then makes the HTTP call on a new background thread.
 * doAction does the POST and parses the reply into an Order. Results come back as messages: code 0
 * for progress, 1 with the Order and -1 with an error text. The Handler gives each one to
 * processBaseListener first and calls onSuccessful only for those it does not consume.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Order;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 创建订单
 */
public class CreateOrderAsyncTask extends BaseAsyncTask {

    public CreateOrderAsyncTask(AppContext mContext,String productId,String remark) {
        super(mContext);
        // The Handler is created here, on the constructing thread, and the no-argument Handler
        // constructor binds to that thread's Looper. The task must therefore be constructed on a
        // thread that has a Looper, and callbacks are delivered on that thread.
        handler = getHandler();
        this.productId = productId;
        this.remark = remark;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected Handler getHandler() {
        if(handler == null){
            handler = new Handler() {
                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg) {
                    // The listener is read when each message arrives, so it may be set after
                    // construction, but any message handled before it is set is dropped.
                    if (mOnStatusChangeListener == null) {
                        return;
                    }
                    if (!processBaseListener(mOnStatusChangeListener, msg)) {
                        // The cast relies on the code-1 payload being an Order, which is the
                        // object submit sends on success.
                        mOnStatusChangeListener.onSuccessful((Order)msg.obj);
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
                // 需要登录
                if (mContext.getLoginUser() == null) {
                    sendMessage(-1, "请先登陆");
                    return;
                }
                sendMessage(0, "正在创建安全通道");
                Order orderReturn = null;
                try {
                    // AppHttp is initialised with the context before each request, because
                    // doAction calls AppHttp.get() next.
                    AppHttp.init(mContext);
                    orderReturn = doAction();
                    // The branches are checked in order: a successful reply sends the parsed
                    // Order, and a null reply, from a failed request or parse, gets a fixed
                    // network-failure text. Any other reply forwards the server's own error
                    // message.
                    if (isSuccessful(orderReturn)) {
                        sendMessage(1, orderReturn);
                    } else if (orderReturn == null) {
                        sendMessage(-1, "网络访问失败,请稍候再试.");
                    } else {
                        Trace.e("发现服务器返回的错误" + orderReturn.getError_message());
                        sendMessage(-1, orderReturn.getError_message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }

    @Override
    protected Order doAction() {
        Order returnValue = null;
        try {
            HashMap<String,String> params = new HashMap<String,String>(){
                {
                    put("product_id",productId);
                    put("remark",remark);
                }
            };
            String result = StringUtil.inputStream2String(AppHttp.get()
                    .post("http://api.roadexam.example/index.php?g=android&m=order&a=create",params));
            result = result.trim();
            returnValue = analyseObject(result, Order.class);
        } catch (Exception e) {
            // returnValue is assigned only by the last call in the try, so any exception leaves it
            // null, and the caller receives null.
            if (returnValue != null) {
                returnValue.setError_message("网络访问失败,请稍候再试.");
            }
            e.printStackTrace();
        }
        return returnValue;
    }

    public void setOnStatusChangeListener(onStatusChangeListener mOnStatusChangeListener){
        this.mOnStatusChangeListener = mOnStatusChangeListener;
    }

    private onStatusChangeListener mOnStatusChangeListener;
    public static interface onStatusChangeListener extends BaseListener{
        public void onSuccessful(Order result);
    }

    private String productId;
    private String remark;
}
