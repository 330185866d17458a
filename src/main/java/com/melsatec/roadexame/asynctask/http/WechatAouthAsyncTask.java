/*
 * Runs a Tencent login with the Tencent instance held by AppContext, then exchanges the resulting
 * open id and access token for a UserInfo through QQLoginAsyncTask. Callbacks from both stages are
 * posted through sendMessage to mHandler, so the listener always hears on the handler's thread.
 * Login error and cancel go straight to onError and onCancel. Login success starts the second
 * stage, whose success and error arrive as ON_ASYNC_COMPLETE and ON_ASYNC_ERROR. onStart is called
 * synchronously from submit.
 */
package com.melsatec.roadexame.asynctask.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.bean.UserInfo;

/**
 * 线程处理-网络请求
 */
public class WechatAouthAsyncTask {
	/**
	 * These are the message codes for mHandler; each stage of the flow has complete, error and
	 * cancel codes.
	 */
	private static final int ON_LOGIN_COMPLETE = 0;
	private static final int ON_LOGIN_ERROR = 1;
	private static final int ON_LOGIN_CANCEL = 2;

	private static final int ON_GET_USERINFO_COMPLETE = 3;
	private static final int ON_GET_USERINFO_ERROR = 4;
	private static final int ON_GET_USERINFO_CANCEL = 5;

	private static final int ON_ASYNC_COMPLETE = 6;
	private static final int ON_ASYNC_ERROR = 7;
	private static final int ON_ASYNC_CANCEL = 8;

	private Activity activity;
	private AppContext appContext;
	private Tencent mTencent;
	public static boolean isWXLogin = false;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	private onStatusChangeListener mOnStatusChangeListener;

	/**
	 * Created when the object is constructed, so the no-argument Handler binds to the constructing
	 * thread's Looper. The Activity's thread is the usual choice.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_LOGIN_COMPLETE:
				// The login response in msg.obj is not read; the open id and token come from
				// mTencent.
				qqLogin(mTencent.getOpenId(), mTencent.getAccessToken());
				break;
			case ON_LOGIN_ERROR:
				String e = (String) msg.obj;
				if (mOnStatusChangeListener != null)
					mOnStatusChangeListener.onError(e);
				break;
			case ON_LOGIN_CANCEL:
				if (mOnStatusChangeListener != null)
					mOnStatusChangeListener.onCancel();
				break;
			case ON_GET_USERINFO_COMPLETE:
				// The user-info codes are accepted and do nothing.
				break;
			case ON_GET_USERINFO_ERROR:
				break;
			case ON_GET_USERINFO_CANCEL:
				break;
			case ON_ASYNC_COMPLETE:
				UserInfo userinfo = (UserInfo) msg.obj;
				if (mOnStatusChangeListener != null)
					mOnStatusChangeListener.onComplete(userinfo);
				break;
			case ON_ASYNC_ERROR:
				String async_err = (String) msg.obj;
				if (mOnStatusChangeListener != null)
					mOnStatusChangeListener.onError(async_err);
				break;
			case ON_ASYNC_CANCEL:
				if (mOnStatusChangeListener != null)
					mOnStatusChangeListener.onCancel();
				break;
			}
		}
	};

	public WechatAouthAsyncTask(Activity mActivity) {
		this.activity = mActivity;
		// The application context must be an AppContext, or this cast throws.
		appContext = (AppContext)activity.getApplicationContext();
		mTencent = appContext.getTencent();
	}

	/**
	 * 提交线程方法
	 */
	public void submit() {
		IUiListener listener = new QQLoginListener();
		if (mOnStatusChangeListener != null)
			mOnStatusChangeListener.onStart("正在进行微信登陆认证");
		// The scope is all. Results return through QQLoginListener, which only forwards them to
		// mHandler.
		mTencent.login(activity, "all", listener);
	}

	private void sendMessage(int what, Object obj) {
		// obtainMessage reuses a pooled Message, and the message is delivered on the handler's
		// thread.
		Message msg = this.mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * QQ
	 * @param openId
	 * @param accessToken
	 */
	private void qqLogin(String openId, String accessToken) {
		// The second stage is a QQLoginAsyncTask whose callbacks are reposted as ON_ASYNC codes
		// rather than passed straight on.
		QQLoginAsyncTask task = new QQLoginAsyncTask(appContext, openId,
				accessToken);
		task.setOnStatusChangeListener(new QQLoginAsyncTask.onStatusChangeListener() {

			@Override
			public void onSuccessful(UserInfo userinfo) {
				sendMessage(ON_ASYNC_COMPLETE, userinfo);
			}

			@Override
			public void onProgress(String message) {

			}

			@Override
			public void onError(String errorMessage) {
				sendMessage(ON_ASYNC_ERROR, errorMessage);
			}
		});
		task.submit();
	}

	private class QQLoginListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			sendMessage(ON_LOGIN_COMPLETE, response);
		}

		@Override
		public void onError(UiError e) {
			// The listener receives errorDetail with a prefix, not the whole UiError.
			sendMessage(ON_LOGIN_ERROR, "验证失败: " + e.errorDetail);
		}

		@Override
		public void onCancel() {
			sendMessage(ON_LOGIN_CANCEL, null);
		}
	}

	public static interface onStatusChangeListener {
		public void onCancel();

		public void onComplete(UserInfo userinfo);

		public void onError(String errorMessage);

		public void onStart(String message);
	}
}
