/*
 * Fetches one page of OBD orders for the logged-in user as an OrderList. The constructor stores
 * page number and size, builds the cache key from them, turns refresh on and initialises AppCache.
 * On a worker thread, submit sends only -1 when there is no login user. Otherwise it sends status
 * 0, then either the cached list or the doAction result as 1, or that result's error text as -1.
 * The Handler caches non-empty successful lists and passes msg.obj to the listener; set the
 * listener before submit, because messages are dropped while it is null.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.OrderList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取 OBD 订单列表（分页，需已登录）。
 */
public class GetObdOrderListAsyncTask extends BaseAsyncTask {
    private String CACHE_KEY = "obd_order_cache_";
    private int pageNo;
    private int pageSize;
    private onStatusChangeListener mOnStatusChangeListener;

    public GetObdOrderListAsyncTask(AppContext mContext, int page_no, int page_size) {
        super(mContext);
        handler = getHandler();
        this.pageNo = page_no;
        this.pageSize = page_size;
        // No id comes before the dash, so page 2 with size 10 gives obd_order_cache_-2-10.
        CACHE_KEY = CACHE_KEY + "-" + page_no + "-" + page_size;
        // With refresh on, submit skips the cache read unless isRefresh is reset before it runs.
        setRefresh(true);
        AppCache.init(mContext);
    }

    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(OrderList orderList);
    }

    public void setOnStatusChangeListener(onStatusChangeListener l) {
        mOnStatusChangeListener = l;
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
                    // When processBaseListener returns false, msg.obj is taken as the OrderList
                    // result.
                    if (!processBaseListener(mOnStatusChangeListener, msg)) {
                        OrderList list = (OrderList) msg.obj;
                        // Only lists with at least one entry are cached, so an empty page never
                        // overwrites an earlier cached one.
                        if (list != null && list.getList().size() > 0) {
                            AppCache.get().saveObject(list, CACHE_KEY);
                        }
                        mOnStatusChangeListener.onSuccessful((OrderList) msg.obj);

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
                // This check runs on the worker thread before any progress message, so logged-out
                // callers receive only the error.
                if (mContext.getLoginUser() == null) {
                    sendMessage(-1, "用户没有登陆吧?");
                    return;
                }
                sendMessage(0, "正在获取订单数据");

                if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {
                    OrderList obj = (OrderList) AppCache.get().readObject(
                            CACHE_KEY);

                    sendMessage(1, obj);

                    return;
                }

                try {
                    AppHttp.init(mContext);
                    OrderList obj = doAction();

                    if (isSuccessful(obj)) {
                        sendMessage(1, obj);

                    } else {
                        Trace.e("发现服务器返回的错误" + obj.getError_message());
                        sendMessage(-1,
                                obj.getError_message());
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
    protected OrderList doAction() {
        OrderList returnValue = new OrderList();
        try {
            // Page number and size are sent as decimal strings, the same values that form the
            // cache key.
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("page_no", String.valueOf(pageNo));
                    put("page_size", String.valueOf(pageSize));
                }
            };
            String result = null;

            result = StringUtil.inputStream2String(AppHttp.get().post(
                    "http://api.example/index.php?g=android&m=order&a=get_obd_orders", params));

            result = result.trim();


            returnValue = analyseList(result, OrderList.class);

        } catch (Exception e) {
            // Any failure while posting, reading or parsing leaves the empty OrderList from above
            // carrying a generic network error text, which submit reports.
            returnValue.setError_message("网络访问失败,请稍候再试.");
            e.printStackTrace();
        }
        return returnValue;
    }
}
