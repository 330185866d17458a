/*
 * Tells the server that an article's video was downloaded and hands the result to an
 * onStatusChangeListener as an int. The constructor keeps the article id and creates the handler.
 * submit runs on a new thread: it checks the login, calls doAction and posts -1, 0 or 1 status
 * messages. doAction POSTs article_id as a string and parses the trimmed reply into a Simple,
 * returning null if anything throws.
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

public class ChangeCoinsDownloadVideoAsyncTask extends BaseAsyncTask {
    public interface onStatusChangeListener extends BaseListener{
        public void onSuccessful(int num);
    }
    private onStatusChangeListener mOnStatusChangeListener;
    public void setOnStatusChangeListener(final onStatusChangeListener l) {
        mOnStatusChangeListener = l;
    }

	/**
	 * Kept as an int and turned into a string only when the form is built.
	 */
	private int articleId;

    public ChangeCoinsDownloadVideoAsyncTask(
            final AppContext mContext,
			final int articleId
    ) {
        super(mContext);
        handler = getHandler();
		this.articleId = articleId;
	}
    @SuppressLint("HandlerLeak")
    @Override
    protected Handler getHandler() {
        // Created once; the constructor calls it so the handler exists before submit runs.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages are dropped while no listener is set.
                    if(null == mOnStatusChangeListener) return;
                    if(!processBaseListener(mOnStatusChangeListener,msg)) {
                        // A message that processBaseListener does not handle is the success case,
                        // and its text goes to onSuccessful after StringUtil.toInt.
                        mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String) msg.obj));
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
                // No login means -1 is posted and no request is sent; otherwise 0 marks the start.
                if (mContext.getLoginUser() == null) {
                    sendMessage(-1, "未登陆,请先登陆!");
                    return;
                } else {
                    sendMessage(0, "操作进行中");
                }
                try {
					AppHttp.init(mContext);
                    Simple val = doAction();
                    // null from doAction means the network call or the parse failed. A reply that
                    // isSuccessful rejects forwards the server's error_message.
                    if (val == null) {
                        sendMessage(-1, "网络连接失败");
                    } else if (isSuccessful(val)) {
                        sendMessage(1, val.toString());
                    } else {
                        Trace.e("发现服务器返回的错误"+val.getError_message());
                        sendMessage(-1, val.getError_message());
                    }
                } catch (Exception e) {
                    // Exceptions outside doAction become a single generic failure message.
                    e.printStackTrace();
                    sendMessage(-1, "系统运行异常");
                }
            }
        }.start();
    }
    @Override
    protected Simple doAction() {
        Simple returnValue = null;
        try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					// The int id is sent in decimal, for example 42 becomes "42".
					put("article_id", String.valueOf(articleId));
				}
			};
            String result = StringUtil.inputStream2String(AppHttp.get().post("http://app.example/index.php?m=coins&g=android&a=download_video", params));
            result = result.trim();
            returnValue = analyseObject(result, Simple.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }
}
