/*
 * Asks the server to change the logged-in user's type to student or teacher and reports the
 * outcome to a listener on the thread that built the task. submit runs its checks on a worker
 * thread, posts code 0 as "in progress", then calls doAction to POST the type. Results go out as
 * code 1 or -1 through sendMessage to the handler, which passes any message that
 * processBaseListener leaves unhandled to onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 修改用户类别
 * 
 */
public class UpdateUserTypeAsyncTask extends BaseAsyncTask {

	/**
	 * 用来返回检测后的结果
	 */
	public interface onStatusChangeListener extends BaseListener{
		public void onSuccessful(int userType);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	private int userType;

	public UpdateUserTypeAsyncTask(AppContext mContext,int userType) {
		super(mContext);
		// The handler is created here, and a plain new Handler() binds to the constructing
		// thread's Looper, so the task must be built on a thread that has one.
		handler = getHandler();
		this.userType = userType;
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
					// An unhandled message is treated as success. Its payload is the string submit
					// sent (the Simple result's toString), parsed by StringUtil.toInt.
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String)msg.obj));
					}
				}
			};
		}

		return handler;
	}

	@Override
	public void submit() {
		new Thread() {
			public void run() {
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				
				if(userType!=Constants.USER_STUDENT&&userType!=Constants.USER_TEACHER){
					sendMessage(-1, "请选择正确的用户类别...");
					return;
				}

				sendMessage(0, "操作进行中");

				try {
					// AppHttp is initialised with the context before doAction calls AppHttp.get().
					AppHttp.init(mContext);
					Simple val = doAction();
					// doAction catches its own exceptions and returns null, so null means the
					// request or parsing failed, not that the server refused.
					if (val == null) {
						sendMessage(-1, "网络连接失败");
					} else if (isSuccessful(val)) {
						sendMessage(1, val.toString());
					} else {
						Trace.e("发现服务器返回的错误" + val.getError_message());
						sendMessage(-1, val.getError_message());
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

			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("usertype", String.valueOf(userType));
				}
			};

			String result = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://student.roadexam.example/index.php?a=update_usertype&m=user&g=android",
									params));
			result = result.trim();//去除首尾空白符
			
			returnValue= analyseObject(result,Simple.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

}
