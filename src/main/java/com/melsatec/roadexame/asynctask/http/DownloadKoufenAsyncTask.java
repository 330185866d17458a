/*
 * Runs a request gated on a logged-in user on a background thread and passes the outcome to a
 * listener through a Handler tied to the thread that built the task. submit() sends a progress
 * message, then calls doAction() to post and parse the reply into a Simple. It finishes with code
 * 1 and the Simple's string form, or with code -1 and an error text. The handler gives each
 * message to processBaseListener first and calls onSuccessful only when that returns false.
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

public class DownloadKoufenAsyncTask extends BaseAsyncTask
{
    /**
     * Read each time a message is handled, so the listener can be set after construction; while it
     * is null, status messages are dropped.
     */
    private onStatusChangeListener mOnStatusChangeListener;

    public void setOnStatusChangeListener(
            onStatusChangeListener mOnStatusChangeListener)
    {
        this.mOnStatusChangeListener = mOnStatusChangeListener;
    }

    public DownloadKoufenAsyncTask(AppContext mContext){
        super(mContext);
        // Built in the constructor so the no-argument Handler binds to the constructing thread's
        // Looper.
        handler = getHandler();
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected Handler getHandler() {
        // Lazy creation keeps one handler however often getHandler() is called.
        if(handler==null){
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg)
                {
                    if (mOnStatusChangeListener == null) {return;}
                    if(!processBaseListener(mOnStatusChangeListener,msg)){


                        // The cast holds for the code-1 message, whose object submit() sets to
                        // val.toString().
                        mOnStatusChangeListener.onSuccessful((String)msg.obj);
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
                // Without a logged-in user no request is made and only the -1 message is sent.
                if(mContext.getLoginUser() == null){
                    sendMessage(-1,"请先登陆");return ;
                }
                sendMessage(0,"操作进行中");
                try
                {
                    // doAction() calls AppHttp.get(), so init must run before it.
                    AppHttp.init(mContext);
                    Simple val = doAction();
                    // null comes back when doAction() caught an exception, because its own catch
                    // swallows it.
                    if(val == null){
                        sendMessage(-1,"网络请求失败");
                    }else if(isSuccessful(val)){
                        sendMessage(1,val.toString());
                    }else{
                        Trace.e("发现服务器返回的错误" + val.getError_message());
                        sendMessage(-1,val.getError_message());
                    }
                }
                catch (Exception e)
                {
                    // Failures outside doAction(), such as in AppHttp.init, end as a generic
                    // runtime-error message.
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }

    @Override
    protected Simple doAction() {
        Simple returnValue=null;

        try
        {
            HashMap<String, String> nv = new HashMap<String, String>() {
            };
            String url = "http://api.example/index.php?a=download&m=koufen&g=android";
            String jsonstring = StringUtil.inputStream2String(AppHttp.get().post(url, nv));
            // Surrounding whitespace is stripped before the JSON is parsed.
            jsonstring = jsonstring.trim();
            returnValue = this.analyseObject(jsonstring, Simple.class);

        }
        catch (Exception e)
        {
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
         * Receives the Simple's string form as sent with code 1.
         */
        void onSuccessful(String resutStr);
    }

}
