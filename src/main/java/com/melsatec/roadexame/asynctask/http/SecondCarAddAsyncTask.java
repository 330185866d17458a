/*
 * Sends one second-hand car record to the server on a background thread and reports the outcome to
 * a listener on the handler's thread. submit first checks for a logged-in user, then sends status
 * 0 and calls doAction. doAction turns the bean into JSON, posts it and parses the reply into a
 * Simple. A successful reply becomes status 1 and anything else becomes -1 with a message. The
 * handler passes each message that processBaseListener does not consume to onSuccessful as an int.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 请求提交异步线程类
 * 
 */
public class SecondCarAddAsyncTask extends BaseAsyncTask {
	/**
	 * 状态改变无错接口
	 * 
	 * 
	 * 
	 */
	public interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(int result);
	}

	private onStatusChangeListener mOnStatusChangeListener;
	private SecondCarBean secondCarBean;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public SecondCarAddAsyncTask(AppContext mContext, SecondCarBean secondCarBean) {
		super(mContext);
		// The handler is built in the constructor, so it binds to the Looper of the thread that
		// creates the task; creating the task on a thread without a Looper throws.
		handler = getHandler();
		this.secondCarBean = secondCarBean;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// The int is StringUtil.toInt applied to the val.toString() that submit
						// sends with status 1, so its value depends on how Simple renders itself.
						mOnStatusChangeListener.onSuccessful(StringUtil
								.toInt((String) msg.obj));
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
				// The login check runs before status 0 is sent, so a logged-out user receives only
				// the -1 message.
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					final Simple val = doAction();
					// doAction returns null for an empty body or on any exception; a reply with no
					// error text is treated the same way, so all of these show the network-failure
					// message.
					if (isSuccessful(val)) {
						sendMessage(1, val.toString());
					} else if (val == null
							|| StringUtil.isEmpty(val.getError_message())) {
						Trace.e("网络连接失败！");
						sendMessage(-1, "网络连接失败！");
					} else {
						Trace.e("发现服务器返回的错误" + val.getError_message());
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
		try {
			HashMap<String,String> params = new HashMap<String,String>(){
				{
					// The whole bean travels as one JSON string under the single key "data".
					put("data", StringUtil.getJsonStringFromObj(secondCarBean));
				};
			};
			String result = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://server.example/index.php?g=android&m=second_car&a=add",params));
			result = result.trim();
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseObject(result, Simple.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
