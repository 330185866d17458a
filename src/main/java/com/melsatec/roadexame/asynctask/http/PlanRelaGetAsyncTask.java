/*
 * Fetches the plan_rela records for one coach id on a background thread and delivers the parsed
 * StuRelaList to a listener on the thread that built the task. submit() checks the login, posts a
 * progress code and runs doAction(). It then posts either the list with code 1 or an error text
 * with -1. handleMessage passes each message to processBaseListener first and calls onSuccessful
 * when that returns false.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.StuRelaList;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class PlanRelaGetAsyncTask extends BaseAsyncTask {
	private onStatusChangeListener mOnStatusChangeListener;
	private String coachID;

	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(StuRelaList stuRelaList);
	}

	public void setOnStatusChangeListener(onStatusChangeListener listener) {
		this.mOnStatusChangeListener = listener;
	}

	public PlanRelaGetAsyncTask(AppContext mContext, String coachID) {
		super(mContext);
		// The constructor builds the Handler on its own thread, so that thread must have a Looper.
		this.handler = this.getHandler();
		this.coachID = coachID;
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
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// This cast relies on code 1 carrying the StuRelaList object itself, as
						// submit() posts it.
						mOnStatusChangeListener.onSuccessful((StuRelaList) msg.obj);
					}
				}
			};
		}
		return handler;
	}

	public void submit() {// 提交
		new Thread() {
			public void run() {
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
				} else {
					sendMessage(0, "操作进行中");
					try {
						AppHttp.init(mContext);
						StuRelaList response = doAction();
						if (isSuccessful(response)) {
							sendMessage(1, response);
						} else if (response != null && !StringUtil.isEmpty(response.getError_message())) {
							Trace.e("发现服务器返回的错误" + response.getError_message());
							sendMessage(-1, response.getError_message());
						} else {
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception in the request or the result check becomes code -1 with a
						// fixed text, rather than ending the thread uncaught.
						sendMessage(-1, "系统运行异常");
					}
				}
			}
		}.start();
	}

	@Override
	protected StuRelaList doAction() {
		StuRelaList returnValue = null;
		try {
			@SuppressWarnings("serial")
			HashMap<String, String> newParams = new HashMap<String, String>() {
				{
					put("coach_id", coachID);
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get().post("http://student.example/index.php?g=android&m=plan_rela&a=get", newParams));
			result = result.trim();
			if (!StringUtil.isEmpty(result)) {
				// analyseList parses the trimmed reply, and a blank reply or a caught exception
				// returns null.
				returnValue = analyseList(result, StuRelaList.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
