/*
 * Deletes a student's record for a coach by posting the coach and student IDs from a StudentBean,
 * and reports back through a listener on the creating thread. submit checks the login and sends a
 * progress message, then runs doAction on a background thread. A reply becomes either code 1 with
 * the Simple's text or -1 with an error. The Handler routes every message through
 * processBaseListener and converts the success text to an int for onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 删除学员信息
 * 
 */
public class DelStudentInfoAsyncTask extends
		BaseAsyncTask {
	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(
			onStatusChangeListener mOnStatusChangeListener) {
		this.mOnStatusChangeListener = mOnStatusChangeListener;
	}

    public DelStudentInfoAsyncTask(
            AppContext mContext, StudentBean studentBean) {
        super(mContext);
        // The Handler is built on the constructing thread, so the listener callbacks run on that
        // thread's Looper.
        handler = getHandler();
        this.studentBean = studentBean;
    }


    @SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// The code-1 payload is the String from returnValue.toString() in submit,
						// and StringUtil.toInt turns it into the int the listener receives.
						mOnStatusChangeListener.onSuccessful(StringUtil.toInt(((String)msg.obj)));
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
				// 需要登录
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "操作进行中");
				Simple returnValue = null;
				try {
					AppHttp.init(mContext);
					returnValue = doAction();
					if (isSuccessful(returnValue)) {
						sendMessage(1,
								returnValue.toString());
					} else {
						// A null reply and a reply whose error message StringUtil.isEmpty reports
						// as empty both fall back to a fixed connection-failure text instead of
						// forwarding the server's message.
						if(returnValue == null || StringUtil.isEmpty(returnValue.getError_message())){
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
						}else{
							Trace.e("发现服务器返回的错误" + returnValue.getError_message());
							sendMessage(-1, returnValue.getError_message());
						}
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
		Simple returnValue = null;
		try {
			HashMap<String,String> hashMap = new HashMap<String,String>(){
				{
					// Both IDs are read from the bean when the request is built on the worker
					// thread, not at construction, so changes made to the bean before then are
					// what get sent.
					put("coach_id",String.valueOf(studentBean.getCoach_id()));
                    put("student_id",String.valueOf(studentBean.getStudent_id()));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get()
					.post("http://api.roadexam.example/index.php?g=android&m=student&a=del",hashMap));
			result = result.trim();
            // An empty body is not parsed and leaves returnValue null, which submit reports as a
            // connection failure.
            if(!StringUtil.isEmpty(result))
			    returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public static interface onStatusChangeListener extends BaseListener{
		public void onSuccessful(int result);
	}

	private StudentBean studentBean;
}
