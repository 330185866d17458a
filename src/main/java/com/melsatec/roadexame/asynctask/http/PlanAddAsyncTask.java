/*
 * Posts a new exam plan to the server on a background thread and reports the outcome through a
 * Handler on the thread that built the task. submit() checks the login, calls doAction(), and
 * posts a status code that handleMessage passes to the listener. Set the listener before calling
 * submit(), since messages that arrive while it is null are dropped.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.ExamPlanBean;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class PlanAddAsyncTask extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;
	private ExamPlanBean planBean;
	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(int result);
	}

	public void setOnStatusChangeListener(onStatusChangeListener listener) {
		this.mOnStatusChangeListener = listener;
	}

	//构造函数
	public PlanAddAsyncTask(AppContext mContext,ExamPlanBean planBean) {
		super(mContext);
		// The no-argument Handler binds to the Looper of the constructing thread, so this task
		// must be built on a thread that has one.
		this.handler = this.getHandler();
		this.planBean = planBean;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) return;
					if(!processBaseListener(mOnStatusChangeListener, msg)){
						// The text posted with code 1 is the response's toString(), and it is
						// converted to an int here.
						mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String) msg.obj));
					}
				}
			};
		}
		return handler;
	}

	public void submit() {//提交
		new Thread() {
			public void run() {
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
				} else {
					sendMessage(0, "操作进行中");
					try {
						AppHttp.init(mContext);
						Simple response = doAction();
						if (isSuccessful(response)) {
							sendMessage(1, response.toString());
						} else if (response != null && !StringUtil.isEmpty(response.getError_message())) {
							Trace.e("发现服务器返回的错误" + response.getError_message());
							sendMessage(-1, response.getError_message());
						} else {
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMessage(-1, "系统运行异常");
					}
				}
			}
		}.start();
	}

	@Override
	protected Simple doAction() {
		Simple returnValue = null;
		try {
			@SuppressWarnings("serial")
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					// The whole plan bean is sent as one JSON string in the "data" field.
					put("data", StringUtil.getJsonStringFromObj(planBean));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get().post("http://student.example/index.php?g=android&m=plan&a=add", params));
			result = result.trim();
			// A blank reply leaves returnValue null. Any caught exception, such as a null body
			// reaching trim(), also leaves it null, and submit() reports that as a network
			// failure.
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseObject(result,Simple.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
