/*
 * Logs a user in with username and password and hands the resulting user info to a listener.
 * submit runs a background thread that rejects the call when someone is already logged in or
 * either field is empty. Otherwise it posts status 0, calls doAction, and posts the parsed user as
 * status 1 or its error message as -1. Messages arrive through the Handler from getHandler on the
 * thread that built the task. processBaseListener gets the first chance at each message, and
 * otherwise onSuccessful receives the UserInfo.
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

public class LoginAsyncTask extends BaseAsyncTask {

	private String username;
	private String password;

	private onStatusChangeListener mOnStatusChangeListener;// 监听器

	// 函数说明：设置监听器
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}

	// 构造函数
	public LoginAsyncTask(AppContext mContext, String username, String password) {
		super(mContext);
		// The Handler binds to the constructing thread's Looper, so the task must be built on a
		// thread that has one.
		this.handler = this.getHandler();
		this.username = username;
		this.password = password;
	}

	// 函数说明：判断和初始化Handle
	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (LoginAsyncTask.this.mOnStatusChangeListener == null) {
						return;
					}
					if (!LoginAsyncTask.this.processBaseListener(
							LoginAsyncTask.this.mOnStatusChangeListener, msg)) {
						LoginAsyncTask.this.mOnStatusChangeListener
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
				// Unlike the id-based login, an existing session is treated as an error here, not
				// as a success.
				if (mContext.getLoginUser() != null) {
					sendMessage(-1, "用户已经登陆吧?");
					return;
				}
				// The fields are checked in order and the first empty one decides the message, so
				// when both are empty only the username message is sent.
				if (StringUtil.isEmpty(username)) {
					sendMessage(-1, "用户名未填写");
					return;
				}
				if (StringUtil.isEmpty(password)) {
					sendMessage(-1, "密码未填写");
					return;
				}
				sendMessage(0, "正在登陆");
				try {
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
					// Any failure, including the network error that doAction records, ends in the
					// else branch with the error text taken from userinfo.
					if (isSuccessful(userinfo)) {
						sendMessage(1, userinfo);
					} else {
						Trace.e("发现服务器返回的错误" + userinfo.getError_message());
						sendMessage(-1,
								userinfo.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	// 函数说明：执行登录方法
	@SuppressWarnings("serial")
	@Override
	protected UserInfo doAction() {
		// Starting from an empty UserInfo gives the catch block an object to hold the error
		// message when the post or the parse throws.
		UserInfo returnValue = new UserInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params = new HashMap<String, String>() {
				{
					put("username", username);
					put("password", password);
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get().post(
					"http://api.drivingschool.example/index.php?a=login&m=user&g=android", params));
			result = result.trim();
			returnValue = this
					.analyseObject(result, UserInfo.class);
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	public interface onStatusChangeListener extends BaseListener {
		public abstract void onSuccessful(UserInfo result);
	}
}
