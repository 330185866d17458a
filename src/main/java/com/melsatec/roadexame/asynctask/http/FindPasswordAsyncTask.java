/*
 * Asks the findpassword endpoint to recover the account for a username, with the request on a
 * worker thread and the result reported to a listener through a Handler. Unlike its sibling tasks,
 * submit validates the input instead of checking login: an empty username ends in an error before
 * any network call. doAction parses the reply without a blank check, and submit handles a null
 * result before consulting isSuccessful.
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

public class FindPasswordAsyncTask extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;

	public interface onStatusChangeListener extends BaseListener {
		/**
		 * No result value is passed: success is signalled by the call alone.
		 */
		public void onSuccessful();
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	private String username;

	public FindPasswordAsyncTask(AppContext mContext, String username) {
		super(mContext);
		// The Handler binds to the Looper of the constructing thread.
		handler = getHandler();
		this.username = username;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null)
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						// 未填写监听器
						return;
					}
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// The string sent with code 1 is not read here.
						mOnStatusChangeListener.onSuccessful();
					}
				};
			};
		return handler;
	}

	@Override
	public void submit() {
		new Thread() {
			public void run() {
				// An empty username stops the task with an error message, and no progress message
				// is sent.
				if (StringUtil.isEmpty(username)) {
					sendMessage(-1, "请正确填写用户名");
					return;
				}
				sendMessage(0, "操作进行中");

				try {
					AppHttp.init(mContext);
					// 找回密码
					Simple returnValue = doAction();
					// Null means doAction caught an exception, and it is reported as a connection
					// failure.
					if (returnValue == null) {
						sendMessage(-1, "网络连接失败");
						return;
					}
					if (isSuccessful(returnValue)) {
						sendMessage(1,
								returnValue.toString());
					} else {
						Trace.e("发现服务器返回的错误"
								+ returnValue.getError_message());
						sendMessage(-1,
								returnValue.getError_message());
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
		String url = null;
		// findpassword?username
		Simple returnValue = null;
		HashMap<String, String> params;

		try {

			url = "http://student.example/index.php?g=android&m=user&a=findpassword";
			params = new HashMap<String, String>() {
				{
					put("username", username);
				}
			};
			String resultString = StringUtil.inputStream2String(AppHttp.get()
					.post(url, params));
			resultString = resultString.trim();
			// An empty reply is still passed to analyseObject; if that throws, the catch leaves
			// null.
			returnValue = analyseObject(resultString, Simple.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
