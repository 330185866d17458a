/*
 * Posts a route detail string to the roadmap upload endpoint, the same URL and data field that
 * UploadDataAsyncTask uses, and reports an int to a listener. On a worker thread, submit checks
 * login, sends progress and calls doAction. It sends -1 for a null result or a server error and 1
 * with the result's string form on success. The handler parses that string in onSuccessful.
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
 * 线程处理-上传路线详情
 */
public class UploadRoadmapAsyncTask extends BaseAsyncTask {
	private String data;
	
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	
	private onStatusChangeListener mOnStatusChangeListener;

	/**
	 * 上传路线详情
	 */
	public UploadRoadmapAsyncTask(AppContext mContext, String data) {
		super(mContext);
		this.data = data;
		// getHandler runs in the constructor so the handler exists, bound to this thread's Looper,
		// before submit starts posting.
		handler = this.getHandler();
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
						// realNum is StringUtil.toInt applied to the Simple string sent with code
						// 1, so its meaning depends on that text.
						mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String)msg.obj));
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
					// null means doAction caught an exception, so the code reports a connection
					// failure without calling isSuccessful.
					if (returnValue == null) {
						sendMessage(-1, "网络连接失败");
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
		
		// Remains null when the network call or analyseObject throws.
		Simple returnValue = null;
		HashMap<String,String> params = new HashMap<String, String>(){{
          put("data", data);
        }};
        
		try {
			String result = StringUtil.inputStream2String(AppHttp.get().post("http://student.example/index.php?a=upload_road&m=roadmap&g=android", params));
			result = result.trim();
			// 解析返回值,然后返回
			returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 上传状态回调
	 */
	public static interface onStatusChangeListener extends BaseListener {
		
		public void onSuccessful(int realNum);
	}
}
