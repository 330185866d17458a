/*
 * Registers a new account on a background thread and delivers the parsed UserInfo to one listener
 * through a Handler. The constructor stores the form fields. submit rejects the call when a user
 * is already logged in or the username or password is empty, then posts progress and runs
 * doAction. doAction sends the fields, with the password passed through MD5Util.md5Digest, and
 * parses the reply into UserInfo. Unlike the Simple-based tasks, the success message carries the
 * UserInfo object itself.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.MD5Util;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class RegistAsyncTask extends BaseAsyncTask {
	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(UserInfo user);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener listener) {
		this.mOnStatusChangeListener = listener;
	}

	private String username;
	private String password;
	private String phone;
	private String usertype;
	private String recommended_user;

	public RegistAsyncTask(AppContext context, String username,
			String password, String phone, String usertype,
			String recommended_user) {
		super(context);
		this.handler = this.getHandler();
		this.username = username;
		this.password = password;
		this.phone = phone;
		this.usertype = usertype;
		this.recommended_user = recommended_user;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// msg.obj is cast to UserInfo because code 1 is posted with rs itself
						// rather than its text.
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
				// Checks run in order (no logged-in user, then username, then password), and the
				// first failure posts -1 and stops before any network call.
				if (mContext.getLoginUser() != null) {
					sendMessage(-1, "用户已经登陆吧?");
					return;
				}
				if (StringUtil.isEmpty(username)) {
					sendMessage(-1, "用户名未填写");
					return;
				}
				if (StringUtil.isEmpty(password)) {
					sendMessage(-1, "密码未填写");
					return;
				}
				sendMessage(0, "正在注册");
				try {
					AppHttp.init(mContext);
					UserInfo rs = doAction();
					// isSuccessful decides from the returned UserInfo; on failure its error
					// message is both logged and posted.
					if (isSuccessful(rs)) {
						sendMessage(1, rs);
					} else {
						Trace.e("发现服务器返回的错误" + rs.getError_message());
						sendMessage(-1, rs.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	/**
	 * 具体的执行方法
	 */
	@Override
	protected UserInfo doAction() {
		// Starting from a new UserInfo gives the catch block an object to carry the error message,
		// instead of returning null.
		UserInfo returnValue = new UserInfo();
		try {
			HashMap<String, String> paras = new HashMap<String, String>() {
				{
					put("username", username);
					// Only the md5Digest result of the password is posted; phone, usertype and
					// recommended_user are sent as given, even when null or empty.
					put("password", MD5Util.md5Digest(password));
					put("phone", phone);
					put("usertype", usertype);
					put("recommended_user", recommended_user);
				}
			};
			String json = StringUtil.inputStream2String(AppHttp
					.get()
					.post("http://api.drivingtest.example/index.php?a=register&m=user&g=android",
							paras));
			json = json.trim();
			returnValue = this.analyseObject(json, UserInfo.class);
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
}
