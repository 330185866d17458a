/*
 * Fetches the logged-in user's coach as a UserInfo by posting an empty parameter map to the server
 * on a worker thread. If no login user exists, submit only reports -1. Otherwise it reports status
 * 0, then returns the cached object or calls doAction and reports 1 or -1. Before notifying the
 * listener, the Handler saves each non-null success result under the fixed key myteacher_cache.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取我的教练信息（需已登录）。
 *
 * 窗体通过接口方式获取异步执行状态，需先给异步线程添加状态响应对象（setOnStatusChangeListener），
 * 再调用 submit() 执行。
 */

public class GetMyTeacherInfoAsyncTask extends BaseAsyncTask {
	private String CACHE_KEY = "myteacher_cache";// 教练信息缓存键

	private onStatusChangeListener mOnStatusChangeListener;

	public GetMyTeacherInfoAsyncTask(AppContext mContext) {
		super(mContext);
		handler = getHandler();
		// Refresh is on from construction, so submit goes to the network unless isRefresh is
		// turned off before it runs.
		this.setRefresh(true);
	}

	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(UserInfo info);
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null)
						return;
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						UserInfo user = (UserInfo) msg.obj;
						if (user != null) {

							// AppCache is initialised here before saving, because this constructor
							// does not initialise it.
							AppCache.init(mContext);
							AppCache.get().saveObject(user, CACHE_KEY);
						}

						mOnStatusChangeListener.onSuccessful(user);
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

				// The login check comes before any status-0 message, so a logged-out call produces
				// only the -1 error.
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "用户没有登陆吧?");
					return;
				}


				sendMessage(0, "正在获取教练信息");

				if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {
					UserInfo obj = (UserInfo) AppCache.get().readObject(
							CACHE_KEY);

					sendMessage(1, obj);

					return;
				}
				try {
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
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

	@SuppressWarnings("serial")
	@Override
	protected UserInfo doAction() {
		// A fresh UserInfo carries the error message when the request or parsing throws, including
		// when the response string is null and trim fails.
		UserInfo returnValue = new UserInfo();
		try {

			HashMap<String, String> params = new HashMap<String, String>() {
				{
				}
			};
			String result = null;

			result = StringUtil.inputStream2String(AppHttp.get().post(
					"http://api.example/index.php?a=get_my_teacher&m=user&g=android", params));
			result = result.trim();

			returnValue = analyseObject(result, UserInfo.class);

		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
}
