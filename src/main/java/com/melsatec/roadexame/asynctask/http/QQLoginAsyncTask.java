/*
 * Exchanges a QQ openid and access token for this app's UserInfo by posting them to the server on
 * a background thread. submit checks the state, calls doAction and reports through sendMessage
 * codes: -1 with an error text, 0 with a progress text, 1 with the UserInfo. The handler from
 * getHandler passes any message that processBaseListener does not consume to onSuccessful as the
 * result.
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
 * QQ授权成功后,开启新线程取QQ登录用户信息.
 * 
 */
public class QQLoginAsyncTask extends BaseAsyncTask {

	public QQLoginAsyncTask(AppContext mContext, String openid,
			String access_token) {
		super(mContext);
		// Assigned in the constructor so the handler binds to the constructing thread's Looper,
		// not to the worker thread that submit starts.
		handler = getHandler();
		this.openid = openid;
		this.access_token = access_token;
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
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
						mOnStatusChangeListener
								.onSuccessful((UserInfo) msg.obj);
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
				// No second login is attempted while AppContext already holds a logged-in user.
				if (mContext.getLoginUser() != null) {
					sendMessage(-1, "用户已经登陆吧?");
					return;
				}
				if (StringUtil.isEmpty(openid)) {
					sendMessage(-1, "openid错误");
					return;
				}
				if (StringUtil.isEmpty(access_token)) {
					sendMessage(-1, "access_token错误");
					return;
				}

				sendMessage(0, "正在初始化用户信息");
				try {
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
					if (isSuccessful(userinfo)) {
						sendMessage(1, userinfo);
					} else {
						// When isSuccessful rejects the result, the server's error_message is both
						// logged and sent as the error text.
						Trace.e("发现服务器返回的错误"
								+ userinfo.getError_message());
						sendMessage(-1, userinfo.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	private String openid;
	private String access_token;

	@Override
	protected UserInfo doAction() {

		// Starts as an empty UserInfo, so a failed request still returns an object that carries an
		// error message.
		UserInfo returnValue = new UserInfo();
		try {

			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("openid", openid);
					put("access_token", access_token);
				}
			};

			String result = StringUtil.inputStream2String(AppHttp.get().post(
					"https://api.drivingapp.example/index.php?a=qqlogin&m=user&g=android", params));
			result = result.trim();

			// A parse failure also lands in the catch below and produces the same network error
			// text.
			returnValue = analyseObject(result, UserInfo.class);

		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 异步任务监听接口,继承基本接口
	 * 
	 */
	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(UserInfo userinfo);
	}
}
