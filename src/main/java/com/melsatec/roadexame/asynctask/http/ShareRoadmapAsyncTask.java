/*
 * Sends a named roadmap to a friend, given by username, through a POST and reports the outcome to
 * a listener. submit checks login and the friend name on a worker thread, sends code 0, then calls
 * doAction. A null reply becomes a network-failure message, a successful Simple becomes code 1,
 * and anything else becomes -1 with the server's error text. Each message goes to the handler, and
 * only messages that processBaseListener does not claim reach onSuccessful.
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

import java.io.InputStream;
import java.util.HashMap;

/**
 * <p>
 * Title: ShareRoadmapAsyncTask
 * </p>
 * <p>
 * Description: 与好友共享路书
 * </p>
 */
public class ShareRoadmapAsyncTask extends BaseAsyncTask{
	// 事件监听器定义.
	public interface onStatusChangeListener extends BaseListener {
		/**
		 * Takes no arguments, so the text sent with code 1 is not passed on to the caller.
		 */
		public abstract void onSuccessful();
	}
	
	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	private String roadmap_name=null;
	private String friend_username=null;
	
	public ShareRoadmapAsyncTask(AppContext mContext, String roadmap_name,String friend_username) {
		super(mContext);
		// getHandler builds the handler only once, and later calls return the same instance that
		// submit's messages go to.
		handler = getHandler();
		this.roadmap_name=roadmap_name;
		this.friend_username=friend_username;
		
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					// With no listener set, every message is dropped, errors included.
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (processBaseListener(mOnStatusChangeListener, msg)) {
						// do nothing;
					} else {
						mOnStatusChangeListener.onSuccessful();
					}
				}
			};
		}
		return handler;
	}

	public void submit() {
		new Thread() {
			public void run() {
				// Both checks run before any network call, and each ends with code -1 and no
				// request.
				if (mContext.getLoginUser() == null) {
					sendMessage(-1,"请先登陆");
					return;
				}
				if(StringUtil.isEmpty(friend_username)){
					sendMessage(-1,"对方用户名不能为空!");
					return;
				}
				// Progress notice sent before the request, so a listener sees code 0 and then
				// either 1 or -1.
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple val = doAction();
					// doAction catches its own exceptions and returns null, so a failed request or
					// a failed parse lands here.
					if (val == null) {
						sendMessage(-1, "网络连接失败");
					} else if (isSuccessful(val)) {
						sendMessage(1, val.toString());
					} else {
						Trace.e("发现服务器返回的错误"+val.getError_message());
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
					put("roadmap_name", roadmap_name);
					put("friend_username",friend_username);
				}
			};
			InputStream input = AppHttp.get().post("http://app.example/index.php?a=push&m=roadmap&g=android", params);
			String result = StringUtil.inputStream2String(input);
			result=result.trim(); 
			returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	

}
