/*
 * Runs a QQ sign-in through ShareSDK, then a server login with the resulting credentials, and
 * reports each stage to one onStatusChangeListener. submit registers a QQPlatformActionListener
 * and starts authorization. The SDK callbacks only post messages to mHandler, whose handleMessage
 * turns a successful authorization into qqLogin using the stored user id and token. qqLogin runs a
 * QQLoginAsyncTask whose outcome is posted back through the same handler, so every listener call
 * runs on the thread whose Looper mHandler was bound to at construction. Set the listener before
 * submit, or onStart is not reported.
 */
package com.melsatec.roadexame.asynctask.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.bean.UserInfo;

import java.util.HashMap;

/**
 * QQ授权登录,授权成功后再向服务器登录
 * 
 */
public class QQAouthAsyncTask {

	/**
	 * Obtained once in the constructor from the application context; every submit reuses this
	 * platform instance.
	 */
	private Platform mTencent;
	private Activity activity;
	private AppContext appContext;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	/**
	 * 状态改变监听器接口
	 * 
	 */
	public interface onStatusChangeListener {

		void onStart(String message);

		void onComplete(UserInfo userinfo);

		void onError(String errorMessage);

		void onCancel();
	}

	/**
	 * Checked for null before each call, so the task also runs with no listener and then reports
	 * nothing.
	 */
	private onStatusChangeListener mOnStatusChangeListener;

	/**
	 * Values of Message.what dispatched in mHandler. The login codes come from the SDK callbacks
	 * and the async codes from the QQLoginAsyncTask listener.
	 */
	private final static int ON_LOGIN_COMPLETE = 0;
	private final static int ON_LOGIN_ERROR = 1;
	private final static int ON_LOGIN_CANCEL = 2;
	private final static int ON_GET_USERINFO_COMPLETE = 3;
	private final static int ON_GET_USERINFO_ERROR = 4;
	private final static int ON_GET_USERINFO_CANCEL = 5;
	private final static int ON_ASYNC_COMPLETE = 6;
	private final static int ON_ASYNC_ERROR = 7;
	private final static int ON_ASYNC_CANCEL = 8;

	public QQAouthAsyncTask(Activity mActivity) {
		this.activity = mActivity;
		// The cast requires the application object to be AppContext; any other Application class
		// throws ClassCastException here.
		appContext = (AppContext) activity.getApplicationContext();
		mTencent = ShareSDK.getPlatform(appContext, QQ.NAME);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object, and that thread must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_LOGIN_COMPLETE:
				Platform platform = (Platform) msg.obj;
				PlatformDb platDB = platform.getDb();

				// After authorization the platform's local store holds the user id and token,
				// which become the openid and access_token for the server login.
				qqLogin(platDB.getUserId(), platDB.getToken());
				break;
			case ON_LOGIN_ERROR: {
				String e = (String) msg.obj;
				if (mOnStatusChangeListener != null) {
					mOnStatusChangeListener.onError(e);
				}
				break;
			}
			case ON_LOGIN_CANCEL:
				if (mOnStatusChangeListener != null) {
					mOnStatusChangeListener.onCancel();
				}
				break;
			case ON_ASYNC_COMPLETE:
				UserInfo userinfo = (UserInfo) msg.obj;

				if (mOnStatusChangeListener != null) {
					mOnStatusChangeListener.onComplete(userinfo);
				}
				break;
			case ON_ASYNC_ERROR: {
				String async_err = (String) msg.obj;
				if (mOnStatusChangeListener != null) {
					mOnStatusChangeListener.onError(async_err);
				}
				break;
			}
			case ON_ASYNC_CANCEL:
				if (mOnStatusChangeListener != null) {
					mOnStatusChangeListener.onCancel();
				}
				break;
			default:
				break;
			}
		}
	};

	public void submit() {

		PlatformActionListener listener = new QQPlatformActionListener();
		mTencent.setPlatformActionListener(listener);

		if (mOnStatusChangeListener != null) {
			mOnStatusChangeListener.onStart("正在进行QQ登陆认证");
		}

		// Passing null asks for the authorizing account; the outcome arrives later through the
		// listener set above, not as a return value.
		mTencent.showUser(null);
	}

	/**
	 * Wraps the payload in a pooled Message so that results move from the callback threads to
	 * mHandler's thread.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private class QQPlatformActionListener implements PlatformActionListener {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			sendMessage(ON_LOGIN_ERROR, "验证失败: " + arg2.getMessage());
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			sendMessage(ON_LOGIN_COMPLETE, arg0);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			sendMessage(ON_LOGIN_CANCEL, null);
		}
	}

	/**
	 * QQ授权成功后,开启新线程取QQ登录用户信息
	 * 
	 */
	private void qqLogin(String openid, String access_token) {

		// The inner task has its own handler. Its callbacks are re-posted here as ON_ASYNC_*
		// codes, so this class's listener always hears from mHandler; progress text from the inner
		// task is not forwarded.
		QQLoginAsyncTask qqLoginAsyncTask = new QQLoginAsyncTask(appContext,
				openid, access_token);
		qqLoginAsyncTask
				.setOnStatusChangeListener(new QQLoginAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String message) {
					}

					@Override
					public void onError(String errorMessage) {
						sendMessage(ON_ASYNC_ERROR, errorMessage);
					}

					@Override
					public void onSuccessful(UserInfo userinfo) {
						sendMessage(ON_ASYNC_COMPLETE, userinfo);
					}
				});
		qqLoginAsyncTask.submit();
	}
}
