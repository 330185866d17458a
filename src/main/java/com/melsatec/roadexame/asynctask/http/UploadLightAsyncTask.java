/*
 * Uploads a self-check light record, a name and a data string, to the light endpoint and tells a
 * listener whether it worked. submit runs on a new thread and stops with a -1 message if no user
 * is logged in. Otherwise it sends progress, calls doAction, then reports null, a server error or
 * success. The handler created in the constructor delivers a success with no payload to
 * onSuccessful after processBaseListener declines the message.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 线程处理-上传自检记录
 */
public class UploadLightAsyncTask extends BaseAsyncTask {
	private String light_name;
	private String light_data;
	
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	
	private onStatusChangeListener mOnStatusChangeListener;

	/**
	 * 上传灯光数据
	 */
	public UploadLightAsyncTask(AppContext mContext, String light_name,String light_data) {
		super(mContext);
		// The handler is obtained here so it is bound to the constructing thread's Looper; the
		// worker thread only posts messages to it.
		handler = this.getHandler();
		this.light_name = light_name;
		this.light_data = light_data;
	}

	/**
	 * 获取处理器
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// The Simple text sent with code 1 is ignored; only the fact of success is
						// passed on.
						mOnStatusChangeListener.onSuccessful();
					}
				}
			};
		}
		return handler;
	}

	/**
	 * 提交线程方法
	 */
	@Override
	public void submit() {
		new Thread() {
			@Override
			public void run() {
				// validate
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				} 
				// here we go...
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple returnValue = doAction();
					// A null result comes from the catch in doAction, where the request or parsing
					// failed.
					if (returnValue == null) { // 网络请求失败
						sendMessage(-1, "网络连接异常");
					} else if (isSuccessful(returnValue)) { // 说明修改是成功的
						sendMessage(1, returnValue.toString());
					} else { // 发现服务器错误
						Trace.e("发现服务器返回的错误" + returnValue.getError_message());
						sendMessage(-1, returnValue.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	/**
	 * 进行上传操作
	 */
	@Override
	protected Simple doAction() {
		
		Simple returnValue = null;
		HashMap<String,String> params = new HashMap<String, String>(){{
          // Both values are sent as plain form fields; a null name or data is put into the map as
          // it is.
          put("light_data", light_data);
          put("light_name", light_name);
        }};
        
		try {
			String result = StringUtil.inputStream2String(AppHttp.get().post("http://student.example/index.php?a=upload_light&m=light&g=android", params));
			result = result.trim();
			// 解析返回值,然后返回
			returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			// The exception message is logged before the stack trace. returnValue stays null,
			// which submit reports as a connection error.
			Trace.e("上传灯光数据失败" + e.getMessage());
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 上传状态回调
	 */
	public static interface onStatusChangeListener extends BaseListener {
		
		public void onSuccessful();
	}
}
