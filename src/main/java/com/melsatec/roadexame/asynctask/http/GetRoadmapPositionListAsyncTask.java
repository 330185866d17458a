/*
 * Loads the list of location records for one route, from the local AppCache or the server, on a
 * worker thread, and hands it to a listener on the thread that built the task. submit sends the
 * status-0 progress message. It then replays cached records or calls doAction, and reports status
 * 1 or -1 through sendMessage. The Handler from getHandler lets processBaseListener take what it
 * handles, and caches a non-empty LocRecordList before calling onSuccessful. The route id and user
 * id are both sent as query parameters and built into the cache key.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.LocRecordList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取当前路线的所有坐标点
 */
public class GetRoadmapPositionListAsyncTask extends BaseAsyncTask {

    /**
     * While this is null the handler drops every message, so records are neither cached nor
     * delivered.
     */
    private onStatusChangeListener mOnStatusChangeListener = null;
    // 路线id
    private int roadmapId;
    // 用户id
    private int userId = 0;
    /**
     * Both constructors overwrite this with the full key.
     */
    private String CACHE_KEY = "roadmaplistdetail" + "_cache_";

    /**
     * The user id stays at its default of 0 here, so route 7 gets the key
     * "roadmaplistdetail_cache_7_0" and sends roadmap_author=0.
     */
    public GetRoadmapPositionListAsyncTask(AppContext context, int roadmapId) {
        super(context);
        // The no-argument Handler binds to the Looper of the constructing thread, so the task must
        // be built on a Looper thread.
        this.handler = getHandler();
        this.roadmapId = roadmapId;
        CACHE_KEY = "roadmaplistdetail" + "_cache_" + roadmapId + "_" + userId;
        AppCache.init(context);
    }

    /**
     * Keys include the user id, so the same route asked for with a different user is cached
     * separately. Example: route 7, user 42 gives "roadmaplistdetail_cache_7_42".
     */
    public GetRoadmapPositionListAsyncTask(AppContext context, int roadmapId, int userId) {
        super(context);
        this.handler = getHandler();
        this.roadmapId = roadmapId;
        this.userId = userId;
        CACHE_KEY = "roadmaplistdetail" + "_cache_" + roadmapId + "_" + userId;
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

                        LocRecordList obj = (LocRecordList) msg.obj;
                        // An empty record list is delivered but not cached, so it is requested
                        // from the server again next time.
                        if (obj != null && obj.getList().size() > 0) {
                            AppCache.get().saveObject(obj, CACHE_KEY);
                        }
                        mOnStatusChangeListener.onSuccessful((LocRecordList) msg.obj);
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
        void onSuccessful(LocRecordList data);
    }

    @Override
    public void submit() {

        new Thread() {

            @Override
            public void run() {
                // 状态: 0 开始, 1 成功, -1 失败
                sendMessage(0, "正在获取文章列表");
                // The progress message is already out, so a cache hit still reports progress
                // before status 1. Setting isRefresh skips the cache.
                if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {

                    LocRecordList obj = (LocRecordList) AppCache.get()
                            .readObject(CACHE_KEY);
                    sendMessage(1, obj);
                    return;
                }
                try {
                    // AppHttp is initialised before doAction, which uses AppHttp.get().
                    AppHttp.init(mContext);
                    LocRecordList obj = doAction();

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
    protected LocRecordList doAction() {
        // Returned with an error message if the request or parsing throws, so submit gets a failed
        // result instead of an exception.
        LocRecordList returnValue = new LocRecordList();
        try {
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    this.put("roadmap_id", String.valueOf(roadmapId));
                    // The user id is sent under the name roadmap_author; with the one-id
                    // constructor it is 0.
                    this.put("roadmap_author", String.valueOf(userId));
                }
            };
            // An HTTP GET with the two ids; the trimmed response is parsed by analyseList into a
            // LocRecordList.
            String responseResult = StringUtil.inputStream2String(AppHttp.get()
                    .http_get(
                            "http://api.example/index.php?a=get_road_detail&m=roadmap&g=android",
                            params));
            responseResult = responseResult.trim();
            returnValue = analyseList(responseResult, LocRecordList.class);
        } catch (Exception e) {
            returnValue.setError_message("网络访问失败,请稍候再试.");
            e.printStackTrace();
        }
        return returnValue;

    }

}
