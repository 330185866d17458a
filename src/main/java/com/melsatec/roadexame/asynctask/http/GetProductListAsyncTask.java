/*
 * Fetches one page of products in a category as a ProductList, using AppCache when refresh is off.
 * The constructor stores category, page number and size, combines them into the cache key and
 * initialises AppCache. From a worker thread, submit sends status 0, then the cached list or the
 * doAction result as 1, or the result's error text as -1. The Handler is bound to the constructing
 * thread. It caches non-empty successful lists and passes msg.obj to the listener. Messages are
 * dropped while no listener is set, so set it before submit.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.ProductList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 按分类获取商品列表（分页），结果按 cate_id/page_no/page_size 缓存。
 */
public class GetProductListAsyncTask extends BaseAsyncTask {
    private String CACHE_KEY = "productlist_cache_";
    private int cateId;
    private int pageNo;
    private int pageSize;
    private onStatusChangeListener mOnStatusChangeListener;

    public GetProductListAsyncTask(AppContext mContext, int cate_id,
                                   int page_no, int page_size) {
        super(mContext);
        handler = getHandler();
        this.cateId = cate_id;
        this.pageNo = page_no;
        this.pageSize = page_size;
        // For cate_id 5, page_no 1 and page_size 20 the key is productlist_cache_5-1-20, so each
        // category and page pair has its own entry.
        CACHE_KEY = CACHE_KEY + cate_id + "-" + page_no + "-" + page_size;
        AppCache.init(mContext);
    }

    public interface onStatusChangeListener extends BaseListener {
        void onSuccessful(ProductList productList);
    }

    public void setOnStatusChangeListener(onStatusChangeListener l) {
        mOnStatusChangeListener = l;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected Handler getHandler() {
        // Created once in the constructor; the no-argument Handler runs handleMessage on the
        // Looper of the thread that built the task.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mOnStatusChangeListener == null)
                        return;
                    if (!processBaseListener(mOnStatusChangeListener, msg)) {
                        ProductList list = (ProductList) msg.obj;
                        // Empty pages are not saved. Successful cache reads also pass through here
                        // and are written back.
                        if (list != null && list.getList().size() > 0) {
                            AppCache.get().saveObject(list, CACHE_KEY);
                        }
                        mOnStatusChangeListener
                                .onSuccessful((ProductList) msg.obj);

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
                sendMessage(0, "正在获取资料");

                // This constructor leaves isRefresh untouched, so the base value decides whether a
                // readable cache entry short-circuits the request.
                if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {
                    ProductList obj = (ProductList) AppCache.get().readObject(
                            CACHE_KEY);

                    sendMessage(1, obj);

                    return;
                }

                try {
                    AppHttp.init(mContext);
                    ProductList obj = doAction();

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
    protected ProductList doAction() {
        ProductList returnValue = new ProductList();
        try {

            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    // The category id is sent under the parameter name category.
                    put("category", String.valueOf(cateId));
                    put("page_no", String.valueOf(pageNo));
                    put("page_size", String.valueOf(pageSize));
                }
            };
            String result = null;

            result = StringUtil.inputStream2String(AppHttp.get().post(
                    "http://api.example/index.php?g=android&m=order&a=get_products_list", params));

            result = result.trim();


            // analyseList replaces the placeholder list. If posting, reading or parsing throws,
            // the catch below gives the placeholder a generic network error instead.
            returnValue = analyseList(result, ProductList.class);

        } catch (Exception e) {
            returnValue.setError_message("网络访问失败,请稍候再试.");
            e.printStackTrace();
        }
        return returnValue;
    }
}
