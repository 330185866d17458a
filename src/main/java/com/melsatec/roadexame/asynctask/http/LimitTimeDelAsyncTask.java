/*
 * Deletes one time-limited offer on the server for the logged-in coach and reports the outcome to
 * a listener on the thread that built the task. submit starts a background thread that checks the
 * login, posts status 0 and calls doAction for the HTTP post. It then posts status 1 with the
 * reply, or -1 with an error text. Every message goes through the Handler from getHandler. That
 * Handler offers it to processBaseListener first and, when that returns false, converts the reply
 * to an int for onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.LimitTimeBean;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class LimitTimeDelAsyncTask extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}

	private LimitTimeBean limitTimeBean;

	// 构造函数
	public LimitTimeDelAsyncTask(AppContext mContext, LimitTimeBean limitTimeBean) {
		super(mContext);
		// Creating the Handler here binds it to the constructing thread's Looper, so the task must
		// be built on a thread that has one, usually the UI thread.
		this.handler = this.getHandler();
		this.limitTimeBean = limitTimeBean;
	}

	// 函数说明：判断和初始化Handle
	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Without a listener the message is dropped, so a listener set after submit
					// can miss the early statuses.
					if (LimitTimeDelAsyncTask.this.mOnStatusChangeListener == null) {
						return;
					}
					if (!LimitTimeDelAsyncTask.this.processBaseListener(
							LimitTimeDelAsyncTask.this.mOnStatusChangeListener,
							msg)) {
						// On success this receives the string that submit sent as status 1, which
						// is simple.toString(), parsed to an int.
						LimitTimeDelAsyncTask.this.mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String) msg.obj));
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
				// The login check comes before status 0, so a caller who is not logged in gets
				// only a single -1 message.
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple simple = doAction();
					if (isSuccessful(simple)) {
						sendMessage(1, simple.toString());
					} else if (simple != null
							&& !StringUtil.isEmpty(simple.getError_message())) {
						Trace.e("发现服务器返回的错误" + simple.getError_message());
						sendMessage(-1,
								simple.getError_message());
					} else {
						// A null reply, or a reply with no error message, ends here; doAction
						// returns null on an empty response or on any exception.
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

	// 函数说明：执行删除方法
	@SuppressWarnings("serial")
	@Override
	protected Simple doAction() {
		Simple returnValue = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params = new HashMap<String, String>() {
				{
					// Both ids come from the bean given to the constructor, and coach_id is sent
					// as decimal text.
					put("time_limit_id", limitTimeBean.getTime_limit_id());
					put("coach_id", String.valueOf(limitTimeBean.getCoach_id()));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get().post(
					"http://api.drivingschool.example/index.php?g=android&m=time_limit&a=del", params));
			result = result.trim();
			if (!StringUtil.isEmpty(result)) {
				returnValue = this.analyseObject(result, Simple.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public interface onStatusChangeListener extends BaseListener {
		public abstract void onSuccessful(int result);
	}
}
