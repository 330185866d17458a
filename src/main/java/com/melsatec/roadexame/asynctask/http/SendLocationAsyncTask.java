/*
 * Submits a latitude and longitude pair to the server on a background thread and reports the
 * result to a listener. submit rejects a missing login or a blank coordinate with a -1 message
 * before any network work. It then sends status 0 and calls doAction, which posts both values and
 * parses the reply into a Simple. Success becomes status 1 carrying the reply's string form, which
 * the handler converts to an int for onSuccessful.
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

/**
 * 请求提交异步线程类
 * 
 */
public class SendLocationAsyncTask extends BaseAsyncTask {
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
	/**
	 * Both coordinates are kept as strings and posted unchanged; their emptiness is checked in
	 * submit, not in the constructor.
	 */
	private String latitude;
	private String longitude;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public SendLocationAsyncTask(AppContext mContext,String latitude,String longitude) {
		super(mContext);
		handler = getHandler();
		this.latitude = latitude;
		this.longitude = longitude;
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
				// These checks run in order and each one returns, so only the first failure is
				// reported. For example, a logged-out user with no latitude sees only the login
				// message.
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				if (StringUtil.isEmpty(latitude)) {
					sendMessage(-1, "未设置latitude");
					return;
				}
				if (StringUtil.isEmpty(longitude)) {
					sendMessage(-1, "未设置longitude");
					return;
				}
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					final Simple val = doAction();
					// doAction returns null when the request, the read or the parse throws, and
					// that maps to the network-failure message here.
					if (val == null) {
						sendMessage(-1, "网络连接失败");
					} else if (isSuccessful(val)) {
						sendMessage(1, val.toString());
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
					put("latitude", latitude);
					put("longitude", longitude);
				};
			};
			String result = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://server.example/index.php?a=get_userinfo&m=user&g=android",params));
			result = result.trim();
			// The trimmed body is parsed without the emptiness check that the car upload task
			// applies.
			returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
