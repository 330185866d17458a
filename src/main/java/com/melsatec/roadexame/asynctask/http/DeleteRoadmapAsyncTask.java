/*
 * Deletes a road map by name and tells a listener when the deletion succeeds, passing no payload.
 * submit checks the login and sends a progress message, then runs doAction on a background thread.
 * doAction posts the name and parses the reply into a Simple. Messages with codes 0, 1 and -1 go
 * through processBaseListener, and only those it does not consume trigger onSuccessful().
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
 * 删除路书
 */
public class DeleteRoadmapAsyncTask extends BaseAsyncTask{

	public DeleteRoadmapAsyncTask(AppContext mContext, String roadmap_name) {
		super(mContext);

		// The Handler is made on the constructing thread, so the listener callbacks run on that
		// thread's Looper.
		handler = getHandler();
		this.roadmap_name = roadmap_name;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if(handler == null){
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					
					if(mOnStatusChangeListener == null){
						return;
					}
					if(!processBaseListener(mOnStatusChangeListener, msg)){
						// The message object is ignored here, so the success text that submit
						// sends is never passed to the listener.
						mOnStatusChangeListener.onSuccessful();
					}
				}
			};
		}
		return handler;
	}

	@Override
	public void submit() {
		new Thread(){
			@Override
			public void run() {
				// 需要登录
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0,"操作进行中");
				Simple returnValue = null;
				try {
					AppHttp.init(mContext);
					returnValue = doAction();
					// Null is checked before isSuccessful, so a failed request gets the fixed
					// connection message, and the error branch below only ever sees a non-null
					// reply.
					if (returnValue == null) {
						sendMessage(-1, "网络连接失败");
					} else if (isSuccessful(returnValue)) {
						sendMessage(1, returnValue.toString());
					} else {
						Trace.e("发现服务器返回的错误" + returnValue.getError_message());
						sendMessage(-1, returnValue.getError_message());
					}		
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1,"系统运行异常");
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
					put("roadmap_name",roadmap_name);
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get()
					.post("http://api.roadexam.example/index.php?g=android&m=roadmap&a=del_roadmap", hashMap));
			result = result.trim();
			returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			// Failures are only printed, so returnValue stays null and submit reports a connection
			// failure.
			e.printStackTrace();
		}
		return returnValue;
	}
	
	public void setOnStatusChangeListener(onStatusChangeListener listener){
		mOnStatusChangeListener = listener;
	}
	public static interface onStatusChangeListener extends BaseListener{
		public void onSuccessful();
	}
	private onStatusChangeListener mOnStatusChangeListener;
	private String roadmap_name;
}
