/*
 * Deletes one plan_rela record on the server, identified by the plan_rela id and coach id taken
 * from a StuRelaBean. The work runs on a background thread and the result goes to a listener on
 * the creating thread. submit() posts progress code 0 and runs doAction(), then posts 1 with the
 * response text, -1 with the server's error message, or -1 with a fixed text when no usable reply
 * came back.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.bean.StuRelaBean;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class PlanRelaDelAsyncTask extends BaseAsyncTask{
	private onStatusChangeListener mOnStatusChangeListener;
	private StuRelaBean stuRelaBean;
	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(int result);
	}

	public void setOnStatusChangeListener(onStatusChangeListener listener) {
		this.mOnStatusChangeListener = listener;
	}

	public PlanRelaDelAsyncTask(AppContext mContext,StuRelaBean stuRelaBean) {
		super(mContext);
		this.handler = this.getHandler();
		this.stuRelaBean = stuRelaBean;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Messages that arrive before setOnStatusChangeListener is called are dropped
					// here, so set the listener before submit().
					if (mOnStatusChangeListener == null) return;
					if(!processBaseListener(mOnStatusChangeListener, msg)){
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
						// isSuccessful is called before the null check below, so a failed
						// doAction() reaches it with null.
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
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			@SuppressWarnings("serial")
			HashMap<String, String> newParams = new HashMap<String, String>() {
				{
					put("plan_rela_id", stuRelaBean.getPlan_rela_id());
					// The coach id is converted to text with String.valueOf because the map holds
					// only strings.
					put("coach_id", String.valueOf(stuRelaBean.getCoach_id()));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get().post("http://student.example/index.php?g=android&m=plan_rela&a=del", newParams));
			result = result.trim();
			if (!StringUtil.isEmpty(result)) {
				// analyseObject runs only on a non-blank trimmed reply. Otherwise, or on any
				// caught exception, null is returned.
				returnValue = analyseObject(result, Simple.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
