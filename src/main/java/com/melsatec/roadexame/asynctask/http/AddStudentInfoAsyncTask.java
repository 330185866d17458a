/*
 * Uploads a student-info payload string on a background thread and reports with the same codes as
 * the other request tasks: 0 while in progress, 1 with the Simple's string form, and -1 with an
 * error text. doAction posts the payload under the data key and parses the trimmed reply into a
 * Simple. It returns null when the reply is empty or the request throws. The handler, built on the
 * constructing thread, passes messages to processBaseListener and otherwise parses msg.obj as an
 * int for onSuccessful.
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

public class AddStudentInfoAsyncTask extends BaseAsyncTask
{	
	public interface onStatusChangeListener extends BaseListener
	{
		public void onSuccessful(int result);
	}
	
	private onStatusChangeListener mOnStatusChangeListener;
	private String data;
	
	public void setOnStatusChangeListener(onStatusChangeListener l)	{
		mOnStatusChangeListener = l;
	}
	
	public AddStudentInfoAsyncTask(AppContext mContext,String params) {
		super(mContext);
		// Ties the handler to the constructing thread's Looper, where listener calls will run.
		this.handler = getHandler();
		this.data=params;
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
	
	public void submit(){
		new Thread(){
			public void run() {
				// Only login is checked; the payload itself is sent without any check.
				if(mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				sendMessage(0, "操作进行中");
				try	{
					AppHttp.init(mContext);
					Simple val = doAction();
					if(isSuccessful(val))
						sendMessage(1, val.toString());
					else{
						if (StringUtil.isEmpty(val)){
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
							}else{
							Trace.e("发现服务器返回的错误"+val.getError_message());
						    sendMessage(-1, val.getError_message());
						}
					}
				} 
				catch(Exception e){					
					e.printStackTrace();
					// Any exception on this thread that escapes doAction becomes the generic
					// system error with code -1.
					sendMessage(-1, "系统运行异常");
				}				
			}
		}.start();
	}
	
	protected Simple doAction()	{
		Simple returnValue=null;
		// 设置参数
		HashMap<String, String> params = new HashMap<String, String>(){
			{
				put("data",data);
			}
		};		
		try {
		   String result = StringUtil.inputStream2String(AppHttp.get().post("http://app.example/index.php?g=android&m=student&a=add", params));
		   result = result.trim();
		   // An empty reply leaves returnValue null instead of parsing it.
		   if(!StringUtil.isEmpty(result)){
			  returnValue = analyseObject(result, Simple.class);
		   }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
