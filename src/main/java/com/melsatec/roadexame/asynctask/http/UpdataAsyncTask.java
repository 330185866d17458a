/*
 * Asks the server on a background thread whether an update exists for app_key and old_version, and
 * hands the parsed UpdataBean to a listener. submit reports status 0, calls doAction, and then
 * sends 1 with the bean on success or -1 with the bean's error message otherwise. The handler lets
 * processBaseListener handle each message first and calls onSuccessful only for the rest.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UpdataBean;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 检查更新.
 */
public class UpdataAsyncTask extends BaseAsyncTask {

	private String app_key;
	private String old_version;

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}

	public UpdataAsyncTask(AppContext mContext, String app_key,
			String old_version) {
		super(mContext);
		// getHandler creates the handler once and bound to the constructing thread's Looper; every
		// status message from the worker thread is delivered through it.
		this.handler = getHandler();
		this.app_key = app_key;
		this.old_version = old_version;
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
					mOnStatusChangeListener.onSuccessful((UpdataBean) msg.obj);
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
				// Sent at once, because no input or login state is checked before the request.
				sendMessage(0, "正在创建安全通道");
				try {
					AppHttp.init(mContext);
					UpdataBean val = doAction();
					if (isSuccessful(val)) {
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
	protected UpdataBean doAction() {
		UpdataBean returnValue = null;

		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("app_key", app_key);
					put("old_version", old_version);
				}
			};

			String result = StringUtil.inputStream2String(AppHttp
					.get()
					.post("http://driving-school.example/index.php?g=android&m=upgrade&a=check", params));
			result = result.trim();
			returnValue = analyseObject(result, UpdataBean.class);

		} catch (Exception e) {
			// A failure in posting or parsing returns a bean carrying a fixed network error text
			// instead of null, so submit can read its error message.
			if (returnValue == null)
				returnValue = new UpdataBean();
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}

		return returnValue;
	}

	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(UpdataBean updata);
	}

}
