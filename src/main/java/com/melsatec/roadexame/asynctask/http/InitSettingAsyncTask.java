/*
 * Downloads system settings from the server and delivers the SettingList to a listener, saving any
 * non-empty list on the device under the fixed key system_setting. The constructor creates the
 * Handler, initializes AppCache and calls enableCache. submit needs no logged-in user. It sends
 * progress code 0, runs doAction on a new thread, and sends code 1 with the list or -1 with the
 * list's error message. Saving happens in handleMessage, on the Handler's thread, before
 * onSuccessful is called.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.SettingList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class InitSettingAsyncTask extends BaseAsyncTask {
	private onStatusChangeListener mOnStatusChangeListener;
	private String CACHE_KEY = "system_setting";
 
 
	public InitSettingAsyncTask(AppContext mContext) {
		super(mContext);
		handler = getHandler();
		AppCache.init(mContext);
		enableCache();
	}

	
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(SettingList obj);
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {

					if (mOnStatusChangeListener == null)
						return;
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						SettingList list = (SettingList) msg.obj;
						// Empty lists are still delivered to the listener but are not cached.
						if (list != null && list.getList().size() > 0) {
							AppCache.get().saveObject(
									list,
									CACHE_KEY);
						}
						mOnStatusChangeListener.onSuccessful((SettingList)msg.obj);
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

				sendMessage(0, "正在获取配置参数");

				try {
					AppHttp.init(mContext);
					SettingList obj = doAction();
					if (isSuccessful(obj)) {
						sendMessage(1, obj);
						return;
					}

					// Any result that isSuccessful rejects is reported with its own error message,
					// which doAction's catch sets to a fixed text when the request throws.
					Trace.e("发现服务器返回的错误" + obj.getError_message());
					sendMessage(-1, obj.getError_message());
					return;
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}

		}.start();
	}

	@Override
	protected SettingList doAction() {
		// Pre-built so a request that throws still yields an object with an error message.
		SettingList returnValue = new SettingList();

		try {
			
			// No form fields are added; an empty parameter map is posted.
			HashMap<String,String> params = new HashMap<String,String>(){{
				
			}};
			String result = StringUtil.inputStream2String (AppHttp.get().post("http://api.example/index.php?a=get_setting&m=setting&g=android", params));
			result = result.trim();
			 returnValue = analyseList(result, SettingList.class);
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
				e.printStackTrace();
			}


		return returnValue;
	}

}
