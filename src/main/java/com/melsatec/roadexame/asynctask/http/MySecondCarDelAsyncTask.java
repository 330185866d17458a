/*
 * Deletes one of the user's second-hand car listings with a background HTTP POST and reports the
 * result to a listener on the handler's thread. submit runs on a worker thread. It checks for a
 * logged-in user and posts progress code 0, then calls doAction. It then posts code 1 with the
 * reply's text, or -1 with an error text. The handler lets processBaseListener take the status
 * messages and hands the rest to onSuccessful as an int. The car bean, reason and sale status are
 * fixed in the constructor and become the request fields.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 删除我的二手车
 */
public class MySecondCarDelAsyncTask extends BaseAsyncTask {

	
	private onStatusChangeListener mOnStatusChangeListener;
	private SecondCarBean secondCarBean;
	private String reason;
	private String sale_status;

	
	
	/**
	 * 
	 * 设置回调
	 *
	 * @param l
	 */
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}
	
	/**
	 * @param mContext
	 */
	public MySecondCarDelAsyncTask(AppContext mContext , SecondCarBean secondCarBean ,String reason,String sale_status) {
		super(mContext);
		// The handler must exist before submit posts any message; getHandler creates it once and
		// returns that same instance afterwards.
		this.handler = getHandler();
		this.secondCarBean=secondCarBean;
		this.reason = reason;
		this.sale_status = sale_status;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if(this.handler==null)
		{
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Messages that arrive before a listener is set are dropped, including the
					// final result.
					if (mOnStatusChangeListener == null) {
						return;
					}

					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// Reached only when processBaseListener does not consume the message;
						// msg.obj is then the string posted with code 1 and is parsed to an int.
						mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String)msg.obj));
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
				// Without a logged-in user no request is sent and the listener sees only the -1
				// message.
				if(mContext.getLoginUser()==null){
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple val = doAction();
					if (MySecondCarDelAsyncTask.this.isSuccessful(val)) {
						sendMessage(1,val.toString());
					} else {
						// A null reply, or one with no error message, is reported as a network
						// failure; otherwise the server's own message is passed on.
						if (val == null
								|| StringUtil.isEmpty(val.getError_message())) {
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
						} else {
							Trace.e("发现服务器返回的错误" + val.getError_message());
							sendMessage(-1, val.getError_message());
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
		new HashMap<String,String>();
		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("second_id", secondCarBean.getSecond_id());
					put("coach_id", String.valueOf(secondCarBean.getCoach_id()));
					put("reason", reason);
					put("sale_status", sale_status);
				}
			};
			String str ="http://app.example/index.php?g=android&m=second_car&a=del";
			// coach_id is sent as the string form of the bean's number; an empty trimmed body
			// leaves returnValue null.
			String result = StringUtil.inputStream2String(AppHttp.get().post(str, params)).trim();
			if (!StringUtil.isEmpty(result)){
				returnValue = analyseObject(result,Simple.class);
			}
		} catch (Exception e) {
			// Any failure here, including one from a missing bean, returns null, which submit
			// reports as a network failure.
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 *
	 * 自定义回调<br/>
	 */
	public static interface onStatusChangeListener extends BaseListener {
		/**
		 * 删除完成
		 *
		 * @param result
		 */
		public void onSuccessful(int result);

	}
}
