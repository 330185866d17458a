/*
 * Turns sharing of a roadmap on or off and passes the share id from the reply to the listener.
 * submit checks login on a worker thread, sends code 0, then runs doAction's GET request. It sends
 * code 1 with the reply's string form, or -1 with a network or server error text. For code 1 the
 * handler turns that text into an int before calling onSuccessful.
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
 * Title: ShareRoadmapStatusAsyncTask
 * </p>
 * <p>
 * Description: 考试路线分享状态及分享码
 * </p>
 */
public class ShareRoadmapStatusAsyncTask extends BaseAsyncTask{
	// 事件监听器定义.
	public interface onStatusChangeListener extends BaseListener {
		public abstract void onSuccessful(int share_id);
	}
	
	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	/**
	 * The default is always replaced by the constructor argument.
	 */
	private boolean isShare=true;
	private int roadmapId=0;
	
	public ShareRoadmapStatusAsyncTask(AppContext mContext, int roadmapId,boolean isShare) {
		super(mContext);
		handler = getHandler();
		this.isShare=isShare;
		this.roadmapId=roadmapId;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (processBaseListener(mOnStatusChangeListener, msg)) {
						// do nothing;
					} else {
						// msg.obj is the val.toString() text from submit, so the share id is
						// whatever StringUtil.toInt makes of Simple's string form.
						mOnStatusChangeListener.onSuccessful(
								StringUtil.toInt((String)msg.obj));
					}
				}
			};
		}
		return handler;
	}

	public void submit() {
		new Thread() {
			public void run() {
				if (mContext.getLoginUser() == null) {
					sendMessage(-1,"请先登陆");
					return;
				}
				// No input check besides login; any roadmapId, including 0, is sent as given.
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple val = doAction();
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
					// true is sent as share_status "1" and false as "0". The id is sent as a
					// decimal string, so 42 becomes "42".
					put("share_status", isShare? "1":"0");
					put("roadmap_id",String.valueOf(roadmapId));
				}
			};
			// A GET with query parameters, unlike the POST used to send a roadmap to a friend.
			InputStream input = AppHttp.get().http_get("http://app.example/index.php?g=android&m=roadmap&a=share_roadmap", params);
			String result = StringUtil.inputStream2String(input);
			result=result.trim(); 
			returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	

}
