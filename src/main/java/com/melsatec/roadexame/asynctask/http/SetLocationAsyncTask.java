/*
 * Sends the chosen city name, city code and coordinates to the server on a background thread and
 * reports the outcome to a listener. submit requires a logged-in user, sends status 0 and then
 * calls doAction, which issues an HTTP GET with the four values and parses the reply into a
 * Simple. A null reply, a rejected reply or an exception each produce status -1. Success produces
 * status 1 with the reply's string form, which the handler turns into an int.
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
public class SetLocationAsyncTask extends BaseAsyncTask {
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
	private int citycode;
	private String cityname;
	private double longitude;
	private double latitude;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	/**
	 * The arguments arrive as longitude then latitude; the fields are assigned by name, so the
	 * argument order matters only to callers.
	 */
	public SetLocationAsyncTask(AppContext mContext, int citycode,String cityname,double longitude,double latitude) {
		super(mContext);
		handler = getHandler();
		this.citycode = citycode;
		this.cityname = cityname;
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
						// The int is StringUtil.toInt of the reply's toString(), so its value
						// depends on how Simple renders itself.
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
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					final Simple val = doAction();
					if (val == null) {
						sendMessage(-1, "网络请求失败");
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
					put("city", cityname);
					put("citycode", String.valueOf(citycode));
					// The doubles are sent in Java's default decimal form; for example, 39.9
					// becomes "39.9" and 116.0 becomes "116.0".
					put("latitude", String.valueOf(latitude));
					put("longitude", String.valueOf(longitude));
				};
			};
			// This task uses http_get, while the other tasks here call post.
			String result = StringUtil
					.inputStream2String(AppHttp
							.get()
							.http_get("http://server.example/index.php?a=set_city&m=user&g=android",params));
			result = result.trim();
			returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			// Any exception leaves returnValue null, which submit reports as a failed request.
			e.printStackTrace();
		}
		return returnValue;
	}
}
