/*
 * Asks the server to reset a user's password. The constructor stores the username and an MD5
 * digest of the new password, submit runs the request on a new background thread, and results come
 * back to the listener through a Handler. The worker sends code 0 as progress, code 1 with the
 * Simple result's string form on success, and code -1 with a message on every failure.
 * handleMessage offers each message to processBaseListener first and calls onSuccessful only when
 * that helper does not take it.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.MD5Util;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**   
 * 找回密码接口
 */
public class RenewPasswordAsyncTask extends BaseAsyncTask {
	public interface onStatusChangeListener extends BaseListener{
		void onSuccessful();
	}
	
	private onStatusChangeListener mOnStatusChangeListener;
	public void setOnStatusChangeListener(onStatusChangeListener listener){
		this.mOnStatusChangeListener =  listener;
	}
	private String username;
	private String newpassword;
	/**
	 * Only the digest is kept, so the plain password never reaches doAction; if hashing throws,
	 * the exception is printed and newpassword stays null.
	 */
	public RenewPasswordAsyncTask(AppContext mContext,String username,String newpassword) {
		super(mContext);
		this.handler = this.getHandler();
		this.username = username;
		try {
			this.newpassword = MD5Util.md5Digest(newpassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
					if(!processBaseListener(mOnStatusChangeListener,msg)){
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
			public void run() {
				// An empty username stops the request before any progress message is sent.
				if(StringUtil.isEmpty(username)){
					sendMessage(-1, "请正确填写用户名");
					return;
				}
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple val = doAction();
					// doAction returns null when the post, the reading or the parsing throws, and
					// that case is reported as a connection error.
					if(val == null){
						sendMessage(-1, "网络连接异常");
					}else if(isSuccessful(val)){
						sendMessage(1,val.toString());
					}else{
						Trace.e("发现服务器返回的错误"+val.getError_message());
						sendMessage(-1, val.getError_message());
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
			HashMap<String ,String> params = new HashMap<String, String>(){
				{
			        put("username", username);
			        put("newpassword", newpassword);
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get().post("http://app.example/index.php?g=android&m=user&a=renewpassword",params));
			result = result.trim();
			returnValue = this.analyseObject(result, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

}
