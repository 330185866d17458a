/*
 * Binds a Bluetooth address to the logged-in user. submit checks login and the address on a worker
 * thread, posts the address, and parses the reply into a UserInfo. The Handler forwards progress,
 * the error text, or the UserInfo to the listener.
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

public class BindBluetoothAsyncTask extends BaseAsyncTask{
	private String bluetooth_addr;
	private onStatusChangeListener mOnStatusChangeListener;
	
	public interface onStatusChangeListener extends BaseListener{
		void onSuccessful(UserInfo obj);
	}
	
	public void setOnStatusChangeListener(onStatusChangeListener l){
		this.mOnStatusChangeListener = l;
	}
	
	public BindBluetoothAsyncTask(AppContext mContext , String bluetooth_addr ) {
		super(mContext);
		// Created here so the Handler binds to the constructing thread's Looper, not the worker
		// thread's.
		this.handler = getHandler();
		this.bluetooth_addr = bluetooth_addr;
	}

	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if(handler == null){
			handler = new Handler (){
				public void handleMessage(Message msg){
					// Messages are dropped when no listener is set; setting one after submit only
					// catches later messages.
					if(mOnStatusChangeListener == null ) return;
						if(processBaseListener(mOnStatusChangeListener, msg)) return;
						mOnStatusChangeListener.onSuccessful((UserInfo)msg.obj);
					
						
				}
			};
		}
		return handler;
	}

	@Override
	public void submit() {
		new Thread(){
			public void run(){
				//是否登录
				if(mContext.getLoginUser() == null ){
					sendMessage(ON_ERROR, "请先登陆");
					return;
				}
				//参数是否合法
				if( StringUtil.isEmpty(bluetooth_addr)){
					sendMessage(ON_ERROR, "蓝牙地址不正确");
					return;
				}
				
				sendMessage(ON_PROGRESS, "正在绑定OBD设备");
				
				try {
					// Must run before doAction, which reaches the client through AppHttp.get().
					AppHttp.init(mContext);
					
					UserInfo userinfo = doAction();
					if(isSuccessful(userinfo)){
						sendMessage(ON_SUCCESSFUL, userinfo);
					}else{
						Trace.e("发现服务器返回的错误"+ userinfo.getError_message());
						sendMessage(ON_ERROR, userinfo.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(ON_ERROR, "系统运行异常");
				}
			}
				
		}.start();
	}
	
	@Override
	protected UserInfo doAction() {
		UserInfo returnValue = new UserInfo();
		try {
			
			// Double-brace initialisation builds an anonymous HashMap subclass holding the one
			// form field.
			HashMap<String, String> params = new HashMap<String, String>(){{
				put("bluetooth_addr", bluetooth_addr);
			}};
			
			String url = "http://api.drivingapp.example/index.php?g=android&m=user&a=bindbluetooth";
			String result = StringUtil.inputStream2String(AppHttp.get().post(url,params));
			result = result.trim();
			
			returnValue = analyseObject(result, UserInfo.class);
			
		} catch (Exception e) {
			// Any failure in the request, reading or parsing reuses the fresh UserInfo, so submit
			// still gets an object carrying an error message.
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	

}
