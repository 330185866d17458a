/*
 * Submits one consultation record, serialized to JSON, and passes the server's reply to a listener
 * as an int id. submit runs on a worker thread, refuses with -1 when no user is logged in, posts
 * 0, then calls doAction and posts 1 with the Simple result's toString, or -1 with an error text.
 * The Handler created in the constructor converts that string with StringUtil.toInt and calls
 * onSuccessful when processBaseListener returns false.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.ConsulBean;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class ConsultAddAsyncTask extends BaseAsyncTask {
	private ConsulBean consulBean;

	public static interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(int id);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public ConsultAddAsyncTask(AppContext mContext, ConsulBean consulBean) {
		super(mContext);
		handler = getHandler();
		this.consulBean = consulBean;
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
						// StringUtil.toInt receives exactly the string from val.toString(), so
						// whatever that string holds decides the id the listener sees.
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
			public void run() {
				if (mContext.getLoginUser() == null) {

					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple val = doAction();
					if (isSuccessful(val)) {
						sendMessage(1, val.toString());
					} else if (val != null
							&& !StringUtil.isEmpty(val.getError_message())) {
						Trace.e("发现服务器返回的错误" + val.getError_message());
						sendMessage(-1, val.getError_message());
					} else {
						Trace.e("网络连接失败！");
						sendMessage(-1, "网络连接失败！");
					}
				} catch (Exception e) {
					// doAction catches its own exceptions, so this handler covers failures in
					// AppHttp.init, isSuccessful, the error-message checks or the message sends.
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	@Override
	protected Simple doAction() {
		Simple returnValue = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params = new HashMap<String, String>() {
				{
					// The bean goes out as one JSON field named data; a failure while serializing
					// it is caught with the rest and leaves returnValue null.
					put("data", StringUtil.getJsonStringFromObj(consulBean));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get()
					.post("http://api.example/index.php?g=android&m=second_car_consul&a=consul", params));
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
