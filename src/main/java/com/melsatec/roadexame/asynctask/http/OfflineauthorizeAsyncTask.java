/*
 * Requests an offline authorization for a number of months and returns the user info the server
 * sends back. submit runs on a worker thread and rejects the call when no user is logged in. It
 * then posts progress code 0 and calls doAction, then posts code 1 with the parsed UserInfo or -1
 * with its error message. The handler passes messages that processBaseListener does not consume to
 * onSuccessful as a UserInfo.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 按月数获取离线授权
 */
public class OfflineauthorizeAsyncTask extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;
	/**
	 * With the single-argument constructor this stays 0, so the request sends "0" months.
	 */
	private int months=0;
	
	/**
	 * 设置回调
	 *
	 * @param l
	 */
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}

	/**
	 * @param mContext
	 */
	
	public OfflineauthorizeAsyncTask(AppContext mContext) {
		super(mContext);
		// Creating the handler in the constructor ensures it exists before submit's thread posts
		// messages.
		this.handler = getHandler();
	}
	public OfflineauthorizeAsyncTask(AppContext mContext,int months) {
		super(mContext);
		this.handler = getHandler();
		this.months=months;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Without a listener every message, including the result, is discarded.
					if (mOnStatusChangeListener == null) {
						return;
					}

					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						mOnStatusChangeListener
								.onSuccessful((UserInfo) msg.obj);
					}
				}
			};

		}
		return this.handler;
	}

	@Override
	public void submit() {
		new Thread() {
			@Override
			public void run() {
				// No request is made for a logged-out user; only the -1 message is posted.
				if(mContext.getLoginUser()==null){
					sendMessage(-1, "用户没有登陆吧?");
					return;
				}
				sendMessage(0, "正在获取授权");
				try {
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
					// Unlike the list tasks, a failure always reports userinfo's own error
					// message, with no generic network-failure fallback.
					if (isSuccessful(userinfo)) {
						sendMessage(1, userinfo);
					} else {
						{
							Trace.e("发现服务器返回的错误" + userinfo.getError_message());
							sendMessage(-1,
									userinfo.getError_message());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	@Override
	protected UserInfo doAction() {
		UserInfo returnValue = new UserInfo();
		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					
					put("months", String.valueOf(months));
				}
			};
			String str ="http://app.example/index.php?a=offlineAuthorizeMonths&m=user&g=android"; 
			String result = StringUtil.inputStream2String(AppHttp.get().post(str, params)).trim();
			// The trimmed body is parsed without an emptiness check; whatever analyseObject
			// returns replaces the initial UserInfo.
			returnValue = analyseObject(result,UserInfo.class);
		} catch (Exception e) {
			// This only marks the initial object if parsing never replaced it, giving submit a
			// message to show.
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 *
	 * 自定义回调<br/>
	 */
	public static interface onStatusChangeListener extends BaseListener {

		/**
		 * 处理用户信息结果
		 *
		 * @param result
		 */
		public void onSuccessful(UserInfo result);

	}

}
