/*
 * Posts an empty parameter map to the server for the banner list and passes the parsed result to a
 * listener. There is no caching, so every submit() makes a network request. A new thread sends
 * progress (0), result (1) or error (-1) messages to a handler running on the constructing thread,
 * which calls onSuccessful for results.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.BannerList;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 得到Banner
 */
public class GetBannerAsyncTask extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;

	private String coachID;

	/**
	 * 状态事件监听器
	 */
	public interface onStatusChangeListener extends BaseListener {
		/**
		 * 返回结果
		 * 
		 * @param list
		 *            list
		 */
		public void onSuccessful(BannerList list);
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	/**
	 * Takes only the context. The request sends no parameters.
	 */
	public GetBannerAsyncTask(AppContext mContext) {
		super(mContext);

		handler = getHandler();
		this.coachID = coachID;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 如果监听器为空，就不进行处理
					if (mOnStatusChangeListener == null) {
						return;
					}
					// When processBaseListener does not consume the message, msg.obj is passed to
					// the listener as the banner list.
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						mOnStatusChangeListener
								.onSuccessful((BannerList) msg.obj);
					}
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
				sendMessage(0, "操作进行中");

				try {
					AppHttp.init(mContext);
					BannerList val = doAction();

					// A successful result is delivered. Otherwise a non-empty server error text is
					// forwarded, and a null or text-less result is reported as a connection
					// failure.
					if (isSuccessful(val)) {
						sendMessage(1, val);
					} else if (val != null
							&& !StringUtil.isEmpty(val.getError_message())) {
						Trace.e("发现服务器返回的错误" + val.getError_message());
						sendMessage(-1, val.getError_message());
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
	protected BannerList doAction() {
		BannerList returnValue = null;
		try {
			// An empty anonymous HashMap subclass, so the post carries no parameters.
			HashMap<String, String> params = new HashMap<String, String>() {};

			String result = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://app.drivingschool.example/index.php?g=android&m=banner&a=get",
									params));
			result = result.trim(); // 去除首尾空白
			// A blank response leaves returnValue null.
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseList(
						result, BannerList.class);
			}
		} catch (Exception e) {
			// Exceptions are only logged, and the null result sends submit() to its
			// connection-failure branch.
			e.printStackTrace();
		}
		return returnValue;
	}
}
