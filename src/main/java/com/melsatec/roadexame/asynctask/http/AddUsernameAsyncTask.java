/*
 * Submits a username for the logged-in user on a background thread and hands the returned UserInfo
 * to a listener. submit rejects a missing login or an empty username and posts code 0. doAction
 * then posts the username and parses the trimmed reply into a UserInfo. Success sends the UserInfo
 * object itself with code 1, not a string, and the handler casts it back for onSuccessful. Failure
 * sends -1 with the object's error message.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class AddUsernameAsyncTask extends BaseAsyncTask
{	
	public interface onStatusChangeListener extends BaseListener
	{
		public void onSuccessful(UserInfo userInfo);
	}
	
	private onStatusChangeListener mOnStatusChangeListener;
	private String username;
	
	public void setOnStatusChangeListener(onStatusChangeListener l)	{
		mOnStatusChangeListener = l;
	}
	
	public AddUsernameAsyncTask(AppContext mContext,String username) {
		super(mContext);
		this.handler = getHandler();
        this.username=username;
	}

    @SuppressLint("HandlerLeak") 
	protected Handler getHandler() {
		if(handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if(mOnStatusChangeListener == null)
						return;
					if(!processBaseListener(mOnStatusChangeListener, msg))
						mOnStatusChangeListener.onSuccessful((UserInfo)msg.obj);
				}
			};
		}
		return handler;
	}
	
	public void submit(){
		new Thread(){
			public void run() {
				if(mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				// An empty username stops here with -1, and no request is made.
				if(StringUtil.isEmpty(username)) {
					sendMessage(-1, "请正确填写用户名");
					return;
				}
				sendMessage(0, "操作进行中");
				try	{
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
					if(isSuccessful(userinfo))
						sendMessage(1, userinfo);
					else{
					    Trace.e("发现服务器返回的错误"+userinfo.getError_message());
					    sendMessage(-1, userinfo.getError_message());
					}
				} 
				catch (Exception e)
				{					
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}				
			}
		}.start();
	}
	
	protected UserInfo doAction()	{
		// Starts as an empty UserInfo, so a request that throws still returns an object carrying
		// an error message.
		UserInfo returnValue = new UserInfo();
		// 设置参数
		HashMap<String, String> params = new HashMap<String, String>(){
			{
				put("username",username);
			}
		};
		
		try {
		   String result = StringUtil.inputStream2String(AppHttp.get().post("http://app.example/index.php?g=android&m=user&a=add_username", params));
		   result = result.trim();
		   returnValue = analyseObject(result, UserInfo.class);
		} catch (Exception e) {
			// This text is what submit then sends with code -1.
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
}
