/*
 * Backs up a caller-supplied data string to the server on a background thread. submit checks login
 * and posts progress code 0. doAction then posts the string under the data key and parses the
 * trimmed reply into a Simple. submit sorts the result three ways: null as a network failure,
 * success as code 1 with the Simple's string form, and anything else as -1 with the server's error
 * text. The handler, made on the constructing thread, passes each message to processBaseListener
 * and otherwise parses msg.obj as an int for onSuccessful.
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

public class BackupAllDataAsyncTask extends BaseAsyncTask
{	
	public interface onStatusChangeListener extends BaseListener{
		public void onSuccessful(int result);
	}
	private onStatusChangeListener mOnStatusChangeListener;
	private String userData;
	
	public void setOnStatusChangeListener(onStatusChangeListener l)	{
		mOnStatusChangeListener = l;
	}
	
	public BackupAllDataAsyncTask(AppContext mContext, String userData) {
		super(mContext);
		// Ties the handler to the constructing thread's Looper, so onSuccessful runs there.
		this.handler = getHandler();
		this.userData = userData;
	}

    @SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if(handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if(mOnStatusChangeListener == null)
						return;
					if(!processBaseListener(mOnStatusChangeListener, msg))
						mOnStatusChangeListener.onSuccessful(StringUtil.toInt((String)msg.obj));
				}
			};
		}
		return handler;
	}
	
	public void submit() {
		new Thread(){
			public void run() {
				if(mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "正在备份中");
				try	{
					AppHttp.init(mContext);
					Simple val = doAction();
					// Testing for null first keeps the later branches from calling methods on a
					// missing result.
					if(val == null) {
						sendMessage(-1, "网络连接失败");
					} else if(isSuccessful(val)) {
						sendMessage(1, val.toString());
					} else {
						// val is not null here; the server returned an error.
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
	
	protected Simple doAction()	{
		Simple returnValue = null;
		// 设置参数
		HashMap<String, String> params = new HashMap<String, String>(){
			{
				put("data", userData);
			}
		};		
		try {
		   String result = StringUtil.inputStream2String(AppHttp.get().post("http://app.example/index.php?g=android&m=roadmap&a=backup_all_data", params));
		   result = result.trim();
		   // An exception while posting, reading or parsing is caught below and leaves returnValue
		   // null.
		   returnValue = analyseObject(result, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
