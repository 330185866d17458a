/*
 * Fetches one page of a coach's draw history on a background thread and hands the parsed list to a
 * listener through a Handler on the constructing thread. The constructor stores the coach id, page
 * number and page size, and doAction() sends them as form fields. submit() maps the result to code
 * 1 with the list object, or to -1 with the server's error text or a network-failure text. On
 * success the handler saves non-empty lists under one fixed cache key and then calls onSuccessful.
 * Unlike the login-gated tasks, this one does not check for a user.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.DrawHistoryList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class DrawHistoryAsyncTask extends BaseAsyncTask
{
    private onStatusChangeListener mOnStatusChangeListener;
    private int coachID;
    private int pageno;
    private int pagesize;
    /**
     * The key contains neither coachID nor pageno, so every coach and page is saved under the same
     * slot.
     */
    private String CACHE_KEY = "DrawHistoryListList"+"nearby_cache_";


    public DrawHistoryAsyncTask(AppContext mContext,int coachID,int pageno,int pagesize){
        super(mContext);
        // Built here so the no-argument Handler binds to the constructing thread's Looper.
        handler = getHandler();
        this.coachID=coachID;
        this.pageno=pageno;
        this.pagesize=pagesize;
        // The handler calls AppCache.get() when a result arrives, so the cache is set up before
        // any request.
        AppCache.init(mContext);

    }

    public void setOnStatusChangeListener(
            onStatusChangeListener mOnStatusChangeListener)
    {
        this.mOnStatusChangeListener = mOnStatusChangeListener;
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected Handler getHandler() {
        if(handler==null){
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg)
                {
                    if (mOnStatusChangeListener == null) {return;}
                    if(!processBaseListener(mOnStatusChangeListener,msg)){
                        // 存入缓存
                        DrawHistoryList list=(DrawHistoryList)msg.obj;
                        // Null or empty lists are not saved, which leaves the previously cached
                        // list in place, but the listener is still called with them.
                        if (list != null && list.getList().size() > 0)
                        {
                            AppCache.get().saveObject(list, CACHE_KEY);
                        }
                        mOnStatusChangeListener.onSuccessful((DrawHistoryList)msg.obj);
                    }
                }
            };
        }
        return handler;
    }

    @Override
    public void submit() {
        new Thread() {
            public void run()
            {

                sendMessage(0,"正在获取数据");
                try
                {
                    AppHttp.init(mContext);
                    DrawHistoryList obj = doAction();
                    // doAction() never returns its own null, because it starts from an empty list,
                    // so a failed request reaches the branches below as an object.
                    if(isSuccessful(obj)){
                        sendMessage(1,obj);
                    }else if(obj != null && !StringUtil.isEmpty(obj.getError_message())){
                        Trace.e("发现服务器返回的错误" + obj.getError_message());
                        sendMessage(-1,obj.getError_message());
                    }else{
                        // Reached when the result carries no error text, for example an empty
                        // reply that left the blank list unchanged.
                        Trace.e("网络连接失败！");
                        sendMessage(-1,"网络连接失败！");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }


    @Override
    protected DrawHistoryList doAction() {
        // A fresh object instead of null gives the catch block something to attach the error text
        // to.
        DrawHistoryList returnValue=new DrawHistoryList();
        try
        {
            HashMap<String, String> nv = new HashMap<String, String>() {
                {
                    // Values go out as strings; for example coachID 12, pageno 1 and pagesize 20
                    // are sent as "12", "1" and "20".
                    put("coach_id", String.valueOf(coachID));
                    put("pageno", String.valueOf(pageno));
                    put("pagesize", String.valueOf(pagesize));
                }
            };
            String url ="http://api.example/index.php?g=android&m=balance&a=get_draw_history";
            String jsonstring = StringUtil.inputStream2String(AppHttp.get().post(url, nv));
            jsonstring = jsonstring.trim();
            // On an empty reply, parsing is skipped and the blank list is returned.
            if(!StringUtil.isEmpty(jsonstring)) {
                returnValue = this.analyseList(jsonstring, DrawHistoryList.class);
            }

        }
        catch (Exception e)
        {
            // Any failure in posting, reading or parsing becomes an error text instead of
            // propagating to submit().
            returnValue.setError_message("网络访问失败,请稍候再试.");
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * 操作状态变化侦听器
     */
    public interface onStatusChangeListener extends BaseListener
    {
        /**
         * Receives the list as parsed, after any caching has been done.
         */
        void onSuccessful(DrawHistoryList resutList);

    }

}
