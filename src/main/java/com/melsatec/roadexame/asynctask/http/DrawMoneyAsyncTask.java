/*
 * Posts a string supplied by the caller for a logged-in user on a background thread and reports
 * the outcome through a Handler on the constructing thread. submit() checks the login, sends a
 * progress message, and calls doAction() to post the string and parse the reply into a Simple. It
 * then sends code 1 with the Simple's string form, or -1 with the server's error text or a
 * network-failure text. On success the handler converts that string with StringUtil.toInt, so the
 * listener receives an int and not the object.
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

public class DrawMoneyAsyncTask extends BaseAsyncTask
{
    private onStatusChangeListener mOnStatusChangeListener;
    /**
     * Sent unchanged as the only form field, named data; its content is defined by the caller.
     */
    private String data;

    public void setOnStatusChangeListener(
            onStatusChangeListener mOnStatusChangeListener)
    {
        this.mOnStatusChangeListener = mOnStatusChangeListener;
    }

    public DrawMoneyAsyncTask(AppContext mContext, String params){
        super(mContext);
        // Built here so the no-argument Handler binds to the constructing thread's Looper.
        handler = getHandler();
        this.data=params;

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


                        // The int is StringUtil.toInt of the code-1 text, which submit() sets to
                        // obj.toString().
                        mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String)msg.obj));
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
                // Without a logged-in user nothing is posted and only the -1 message is sent.
                if(mContext.getLoginUser() == null){
                    sendMessage(-1,"请先登陆");return ;
                }
                sendMessage(0,"操作进行中");
                try
                {
                    AppHttp.init(mContext);
                    Simple obj = doAction();
                    // doAction() returns null on an empty reply or a caught exception. If
                    // isSuccessful rejects that null, it cannot take the error-text branch and
                    // ends with the network-failure message.
                    if(isSuccessful(obj)){
                        sendMessage(1,obj.toString());
                    }else if(obj != null && !StringUtil.isEmpty(obj.getError_message())){
                        Trace.e("发现服务器返回的错误" + obj.getError_message());
                        sendMessage(-1,obj.getError_message());
                    }else{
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
    protected Simple doAction() {
        Simple returnValue=null;

        HashMap<String, String> responseJson =new HashMap<>();
        try
        {

            HashMap<String, String> nv = new HashMap<String, String>() {
                {
                    // The caller's string is put into the map as given, with no encoding or
                    // checking done here.
                    put("data", data);
                }

            };
            String url = "http://api.example/index.php?g=android&m=user&a=draw_money";
            String jsonstring = StringUtil.inputStream2String(AppHttp.get().post(url, nv));
            jsonstring = jsonstring.trim();
            // An empty reply skips parsing and leaves the result null.
            if(!StringUtil.isEmpty(jsonstring)){
                returnValue=this.analyseObject(jsonstring, Simple.class);
            }
        }
        catch (Exception e)
        {
            // Exceptions are only printed, so the caller sees a null result.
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
         * Receives the int parsed from the success text.
         */
        void onSuccessful(int value);
    }

}
