/*
 * Downloads all roads from the server for a logged-in user on a background thread and delivers the
 * result to one listener through a Handler. submit checks the login, posts progress and calls
 * doAction. doAction posts an empty form and parses the trimmed reply into a Simple. The thread
 * then posts code 1 with the Simple's text, or code -1 with a connection, server or exception
 * message.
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

public class RecoverRoadmapAsyncTask extends BaseAsyncTask {

	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(String result);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener listener) {
		this.mOnStatusChangeListener = listener;
	}
	
	public RecoverRoadmapAsyncTask(AppContext context) {
		super(context);
		// Creating the handler here binds it to the Looper of the thread that constructs the task.
		this.handler = this.getHandler();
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
					// Messages that processBaseListener does not handle are passed on as the
					// String result.
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						mOnStatusChangeListener.onSuccessful((String) msg.obj);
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
				// The login check comes first, so no progress message is sent for a logged-out
				// user.
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "路线下载中");
				try {
					AppHttp.init(mContext);
					Simple rs = doAction();
					// A null result means doAction swallowed an exception.
					if (rs == null) {
						sendMessage(-1, "网络连接失败");
					} else if (isSuccessful(rs)) {
						sendMessage(1, rs.toString());
					} else {
						// Server-side errors are logged and their own message is forwarded to the
						// listener.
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
	
	@Override
	protected Simple doAction() {
		Simple returnValue = null;
		try {
			// The empty map means the request has no form fields.
			HashMap<String, String> paras = new HashMap<String, String>() {
			};
			String json = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://api.drivingtest.example/index.php?a=get_all_road&m=roadmap&g=android",
									paras));
			json = json.trim();
			returnValue = this.analyseObject(json, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
