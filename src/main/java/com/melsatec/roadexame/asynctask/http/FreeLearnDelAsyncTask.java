/*
 * Sends a try_learn del request for one FreeLearnBean on a worker thread and reports the result to
 * a listener through a Handler. Only the bean's try_learn id and coach id are sent, not the whole
 * bean. submit needs a logged-in user, sends a progress message and calls doAction. It then maps
 * the Simple reply to code 1 with its toString, or code -1 with a server or connection error text.
 * On success the listener gets that string as an int.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.FreeLearnBean;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class FreeLearnDelAsyncTask  extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;

	public interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(int retuString);
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	/**
	 * Held by reference; its fields are read when doAction runs, not at construction.
	 */
	private FreeLearnBean freeLearnBean;

	public FreeLearnDelAsyncTask(AppContext mContext, FreeLearnBean freeLearnBean) {
		super(mContext);
		// The no-argument Handler binds to the constructing thread's Looper.
		handler = getHandler();
		this.freeLearnBean = freeLearnBean;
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
					// onSuccessful runs only when processBaseListener returns false;
					// StringUtil.toInt converts the code-1 string.
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						mOnStatusChangeListener.onSuccessful(StringUtil
								.toInt((String) msg.obj));
					}
				};
			};
		return handler;
	}

	@Override
	public void submit() {
		new Thread() {
			public void run() {
				// A missing login ends the task with an error before any network call.
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "操作进行中");

				try {
					AppHttp.init(mContext);
					Simple returnValue = doAction();
					// A null result or an empty error message leads to the connection-failure
					// message.
					if (isSuccessful(returnValue)) {
						sendMessage(1,
								returnValue.toString());
					} else if (returnValue != null
							&& !StringUtil.isEmpty(returnValue
									.getError_message())) {
						Trace.e("发现服务器返回的错误"
								+ returnValue.getError_message());
						sendMessage(-1,
								returnValue.getError_message());
					} else {
						Trace.e("网络连接失败！");
						sendMessage(-1, "网络连接失败！");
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
		// doAction?try_learn_id&coach_id
		Simple returnValue = null;
		HashMap<String, String> params = new HashMap<String, String>();

		try {

			url = "http://student.example/"
					+ "index.php?g=android&m=try_learn&a=del";
			params = new HashMap<String, String>() {
				{
					// try_learn_id is sent as the bean returns it, while coach_id is converted to
					// its decimal string.
					put("try_learn_id",
							freeLearnBean.getTry_learn_id());
					put("coach_id", String.valueOf(freeLearnBean.getCoach_id()));
				}
			};
			String resultString = StringUtil.inputStream2String(AppHttp.get()
					.post(url, params));
			resultString = resultString.trim();
			// A blank reply returns null. Exceptions from the post, read or parse are caught and
			// also return null.
			if (!StringUtil.isEmpty(resultString)) {
				returnValue = analyseObject(resultString, Simple.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

}
