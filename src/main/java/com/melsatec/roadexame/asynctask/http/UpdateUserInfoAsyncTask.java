/*
 * Saves the profile fields realname, phone, comment, gender and school for the logged-in user on a
 * background thread, and reports the resulting UserInfo through a listener. The constructor fixes
 * the five values in params. submit checks the login, reports status 0, and runs doAction. It then
 * sends 1 with the UserInfo, -1 with a connection error when doAction returns null, or -1 with the
 * server's error text.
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

public class UpdateUserInfoAsyncTask extends BaseAsyncTask {

	public static int USER_STUDENT = 1;
	public static int USER_TEACHER = 2;

	private onStatusChangeListener mOnStatusChangeListener;
	HashMap<String, String> params;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}

	public UpdateUserInfoAsyncTask(AppContext mContext, final String realname,
			final String phone,final String comment,final String gender, final String school) {
		super(mContext);
		this.handler = getHandler();
		// Values are captured once here, so every submit on this task posts the same map.
		params = new HashMap<String, String>() {
			{
				put("realname", realname);
				put("phone", phone);
				put("comment", comment);
				put("gender", gender);
				put("school", school);
			}
		};
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null)
						return;
					if (processBaseListener(mOnStatusChangeListener, msg))
						return;
					// Reached only when processBaseListener did not handle the message; the cast
					// expects msg.obj to be the UserInfo sent with status 1.
					mOnStatusChangeListener.onSuccessful((UserInfo) msg.obj);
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
					UserInfo val = doAction();
					if (val == null) {
						sendMessage(-1, "网络连接异常");
					} else if (isSuccessful(val)) {
						sendMessage(1, val);
					} else {
						Trace.e("发现服务器返回的错误"
								+ val.getError_message());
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
	protected UserInfo doAction() {
		UserInfo returnValue = null;
		try {
			String result = StringUtil.inputStream2String(AppHttp
					.get()
					.post("http://driving-school.example/index.php?a=update_userinfo&m=user&g=android", params));
			result = result.trim();
			returnValue = analyseObject(result, UserInfo.class);
			// Any exception leaves returnValue null, which submit reports as a connection error.
			return returnValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(UserInfo userInfo);
	}

}
