/*
 * Loads one page of the user's own route list from the local AppCache or the server, on a worker
 * thread, and hands it to a listener on the thread that built the task. submit always sends the
 * status-0 progress message first. It then either replays the cached page or calls doAction, and
 * reports status 1 or -1 through sendMessage. The Handler from getHandler lets processBaseListener
 * take what it handles, and treats the rest as a RoadmapList to cache and deliver. Page number and
 * page size both go into the request and into the cache key.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.RoadmapList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取我的路线列表
 */
public class GetRoadmapListMyselfAsyncTask extends BaseAsyncTask {

    /**
     * While this is null the handler drops every message, so results are neither cached nor
     * delivered.
     */
    private onStatusChangeListener mOnStatusChangeListener = null;
    private int pagesize;
    // 页码
    private int pageIndex;
    /**
     * Holds only the prefix until the constructor appends page and size.
     */
    private String CACHE_KEY = "roadmaplistmyself" + "_cache_";

    public GetRoadmapListMyselfAsyncTask(AppContext context, int page, int pagesize) {
        super(context);
        // The no-argument Handler binds to the Looper of the constructing thread, so the task must
        // be built on a Looper thread, and handleMessage runs there.
        this.handler = getHandler();
        this.pageIndex = page;
        this.pagesize = pagesize;
        // The field initialiser has already run, so the prefix is kept. Example: page 2, pagesize
        // 10 gives "roadmaplistmyself_cache_2_10", so each page is cached on its own.
        this.CACHE_KEY = CACHE_KEY + page + "_" + pagesize;
        // Done here so it comes before the AppCache.get() calls in submit and the handler.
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

                        RoadmapList obj = (RoadmapList) msg.obj;
                        // Only non-empty pages are cached, so an empty page is fetched from the
                        // server again next time. It is still delivered to onSuccessful.
                        if (obj != null && obj.getList().size() > 0) {
                            AppCache.get().saveObject(obj, CACHE_KEY);
                        }
                        mOnStatusChangeListener.onSuccessful((RoadmapList) msg.obj);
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
        void onSuccessful(RoadmapList data);
    }

    @Override
    public void submit() {

        new Thread() {

            @Override
            public void run() {
                // 状态: 0 开始, 1 成功, -1 失败
                sendMessage(0, "正在获取路线列表");
                // The progress message has already gone out, so a cache hit still shows progress
                // before status 1. Setting isRefresh skips the cache.
                if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {

                    RoadmapList obj = (RoadmapList) AppCache.get().readObject(
                            CACHE_KEY);
                    sendMessage(1, obj);
                    return;
                }
                try {
                    // AppHttp is initialised before doAction, which uses AppHttp.get().
                    AppHttp.init(mContext);
                    RoadmapList obj = doAction();

                    if (isSuccessful(obj)) {
                        sendMessage(1, obj);
                    } else {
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
    protected RoadmapList doAction() {
        // Returned with an error message if the request or parsing throws, so submit sees a failed
        // result rather than an exception.
        RoadmapList returnValue = new RoadmapList();
        try {
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    this.put("pageno", String.valueOf(pageIndex));
                    this.put("pagesize", String.valueOf(pagesize));
                }
            };
            // An HTTP POST with pageno and pagesize; the trimmed response is parsed as a list by
            // analyseList.
            String responseResult = StringUtil.inputStream2String(AppHttp.get()
                    .post("http://api.example/index.php?a=get_my_roadmap&m=roadmap&g=android",
                            params));
            responseResult = responseResult.trim();
            returnValue = analyseList(responseResult, RoadmapList.class);
        } catch (Exception e) {
            returnValue.setError_message("网络访问失败,请稍候再试.");
            e.printStackTrace();
        }
        return returnValue;

    }

}
