/*
 * Places a goods order for the logged-in user. The five order details go as form fields to the
 * server, and the reply is parsed into a Simple. submit runs this on a worker thread after the
 * login check. The Handler passes the listener progress, the error text, or the success string.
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

public class BuyGoodsAsyncTask extends BaseAsyncTask{
	
	/**
	 * Sent as goods_name, address, name, phone and comment, in the same order as the constructor
	 * parameters.
	 */
	private String goodsName,address,name,phone,comment;
	
	private onStatusChangeListener mOnStatusChangeListener;
	
	public interface onStatusChangeListener extends BaseListener{
		void onSuccessful(String obj);
	}
	
	public void setOnStatusChangeListener(onStatusChangeListener l){
		this.mOnStatusChangeListener = l;
	}
	
	public BuyGoodsAsyncTask(AppContext mContext,String goodsName, String address, String name , String phone ,String comment) {
		super(mContext);
		// Built before the fields are set, on the constructing thread, so callbacks return to that
		// thread's Looper.
		this.handler = getHandler();
		this.goodsName = goodsName;
		this.address = address;
		this.name = name;
		this.phone = phone;
		this.comment = comment;
		
	}

	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if(handler == null){
			handler = new Handler (){
				public void handleMessage(Message msg){
					if(mOnStatusChangeListener == null ) return;
						if(processBaseListener(mOnStatusChangeListener, msg)) return;
						// The success payload is already a String, because submit sends
						// val.toString() rather than the Simple itself.
						mOnStatusChangeListener.onSuccessful((String)msg.obj);
					
						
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
				
				sendMessage(ON_PROGRESS, "操作进行中");
				
				try {
					// Initialises the HTTP helper before doAction calls AppHttp.get().
					AppHttp.init(mContext);
					
					Simple val = doAction();
					if(isSuccessful(val)){
						// The listener receives the Simple's string form; for a Simple,
						// analyseObject stored the raw content text as its result.
						sendMessage(ON_SUCCESSFUL, val.toString());
					}else{
						Trace.e("发现服务器返回的错误"+ val.getError_message());
						sendMessage(ON_ERROR, val.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(ON_ERROR, "系统运行异常");
				}
			}
				
		}.start();
	}
	
	@Override
	protected Simple doAction() {
		Simple returnValue = new Simple();
		try {
			
			HashMap<String, String> params = new HashMap<String, String>(){{
				put("goods_name", goodsName);
				put("address", address);
				put("name", name);
				put("phone", phone);
				put("comment", comment);
			}};
			
			String url = "http://api.drivingapp.example/index.php?g=android&m=order&a=buy";
			
			
			String result = StringUtil.inputStream2String(AppHttp.get().post(url,params));
			result = result.trim();
			
			returnValue = analyseObject(result, Simple.class);
			
		} catch (Exception e) {
			// Network or parse failures keep the empty Simple and give it a fixed error message,
			// which submit then reports through ON_ERROR.
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	

}
