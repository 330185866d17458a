/*
 * Asks an SMS service to handle a mobile number for a given request type, and reports the reply
 * string to the listener. Unlike the other tasks here, submit does no login or input check. It
 * sends code 0 and runs doAction on a worker thread. doAction puts both values in the query string
 * and posts an empty form. A null reply becomes a network-failure message, and success sends the
 * reply's string form with code 1.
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

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * <p>
 * Title: SmsAsyncTask
 * </p>
 * <p>
 * Description: 调用短信息服务
 * </p>
 */
public class SmsAsyncTask extends BaseAsyncTask{

	// 事件监听器定义.
	public interface onStatusChangeListener extends BaseListener {
		public abstract void onSuccessful(String returnInfo);
	}
	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	private String mobile=null;
	private String reqtype=null;

	
	public SmsAsyncTask(AppContext mContext,String mobile,String reqtype) {
		super(mContext);
		handler = getHandler();
		this.mobile=mobile;
		this.reqtype=reqtype;
		
	}


	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (processBaseListener(mOnStatusChangeListener, msg)) {
						// do nothing;
					} else {
						mOnStatusChangeListener.onSuccessful((String) msg.obj);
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
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple val = doAction();
					if (val == null) {
						sendMessage(-1, "网络连接失败");
					} else if (isSuccessful(val)) {
						sendMessage(1, val.toString());
					} else {
						Trace.e("发现服务器返回的错误"+val.getError_message());
						sendMessage(-1, val.getError_message());
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	@Override
	protected Simple doAction() {
		Simple returnValue = null;
		// Stays empty, because all the data travels in the URL.
		HashMap<String,String> params=new HashMap<String, String>();
		try {
			// String.valueOf turns a null mobile or reqtype into the text "null" instead of
			// throwing. URLEncoder with UTF-8 escapes each value, so "+86 123" becomes
			// "%2B86+123".
			InputStream input = AppHttp.get().post("http://app.example:8081/service/sms?mobile="
					+ URLEncoder.encode(String.valueOf(mobile), "UTF-8")
					+ "&reqtype=" + URLEncoder.encode(String.valueOf(reqtype), "UTF-8"), params);
			String result = StringUtil.inputStream2String(input);
			result=result.trim(); 
			returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	

}
