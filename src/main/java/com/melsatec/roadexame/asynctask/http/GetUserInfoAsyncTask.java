/*
 * Fetches a user's profile from the server on a background thread and passes the parsed UserInfo
 * to a listener. Both constructors build the Handler; the one-argument form leaves user_id at 0,
 * which is still sent as uid "0". submit requires a logged-in user and sends progress code 0. It
 * then runs doAction and reports code 1 with the result, or -1 with the server's error text or a
 * fixed network-failure text. handleMessage lets processBaseListener handle each message first and
 * only otherwise casts msg.obj to UserInfo.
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

public class GetUserInfoAsyncTask extends BaseAsyncTask {
	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(UserInfo obj);
	}

	private int user_id =0 ;

	public GetUserInfoAsyncTask(AppContext mContext) {
		super(mContext);
		handler = getHandler();

	}

	public GetUserInfoAsyncTask(AppContext mContext, int user_id) {
		super(mContext);
		handler = getHandler();
		this.user_id = user_id;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null)
						return;
					if (!processBaseListener(mOnStatusChangeListener, msg))
						mOnStatusChangeListener.onSuccessful((UserInfo) msg.obj);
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
					sendMessage(-1, "用户没有登陆吧?");
					return;
				}

				sendMessage(0, "正在登陆");
				try {
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
					if (isSuccessful(userinfo)) {
						sendMessage(1, userinfo);
						return;
					}
					// Reached when isSuccessful rejects the result. A non-empty error message,
					// from the server or from doAction's catch block, is forwarded; otherwise the
					// generic network failure is sent.
					if (userinfo != null
							&& !StringUtil.isEmpty(userinfo.getError_message())) {
						Trace.e("发现服务器返回的错误"
								+ userinfo.getError_message());
						sendMessage(-1, userinfo.getError_message());
						return;
					}
					Trace.e("网络连接失败！");
					sendMessage(-1, "网络连接失败！");
					return;
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}

		}.start();
	}

	@Override
	protected UserInfo doAction() {
		// Pre-built so that a request that throws before parsing still returns a non-null object
		// carrying the error text.
		UserInfo returnValue = new UserInfo();
		
			try {
				HashMap<String,String> params = new HashMap<String,String>(){{
					put("uid", String.valueOf(user_id));
				}};
				String result = StringUtil.inputStream2String (AppHttp.get().post("http://api.example/index.php?a=get_userinfo&m=user&g=android", params));
				result = result.trim();
				// No blank-body check precedes parsing here; analyseObject receives the trimmed
				// body as it is.
				returnValue = analyseObject(result, UserInfo.class);
			} catch (Exception e) {
				returnValue.setError_message("网络访问失败,请稍候再试.");
				e.printStackTrace();
			}
		

		return returnValue;
	}

}
