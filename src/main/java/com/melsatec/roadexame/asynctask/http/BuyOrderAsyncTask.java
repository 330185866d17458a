/*
 * Creates an order for up to three products for the logged-in user. doAction turns the parallel
 * productId and amount lists into a JSON array of entries, each with the shared remark, and posts
 * it as one data field. The reply is parsed into an Order. submit runs this on a worker thread and
 * reports progress, the error text, or the Order through the Handler.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Order;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class BuyOrderAsyncTask extends BaseAsyncTask{
	
	/**
	 * Parallel to amount: entry i of each list describes one order line.
	 */
	private ArrayList<Integer> productId = new ArrayList<Integer>();
	
	private ArrayList<Integer> amount = new ArrayList<Integer>();
	
	private String remark;
	
	private onStatusChangeListener mOnStatusChangeListener;
	
	

	public interface onStatusChangeListener extends BaseListener{
		void onSuccessful(Order obj);
	}
	
	public void setOnStatusChangeListener(onStatusChangeListener l){
		this.mOnStatusChangeListener = l;
	}
	
	public BuyOrderAsyncTask(AppContext mContext,ArrayList<Integer> productId , ArrayList<Integer> amount , String remark) {
		super(mContext);
		this.handler = getHandler();
		// The caller's lists are stored by reference, replacing the empty defaults, so changes the
		// caller makes before doAction runs are seen.
		this.productId = productId;
		this.remark = remark;
		this.amount = amount;
		
	}

	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if(handler == null){
			handler = new Handler (){
				public void handleMessage(Message msg){
					if(mOnStatusChangeListener == null ) return;
						if(processBaseListener(mOnStatusChangeListener, msg)) return;
						// Only success messages reach here, so obj is the Order sent by submit.
						mOnStatusChangeListener.onSuccessful((Order)msg.obj);
					
						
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
				
				// Login is checked before this progress message, so a logged-out user sees only
				// the error.
				sendMessage(ON_PROGRESS, "正在创建安全通道");
				
				try {
					AppHttp.init(mContext);
					
					Order val = doAction();
					if(isSuccessful(val)){
						sendMessage(ON_SUCCESSFUL, val);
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
	protected Order doAction() {
		Order returnValue = new Order();
		try {
			
			// The number of entries follows amount.size(), capped at three, and any further
			// entries are ignored. If productId is shorter, get throws, and the catch below
			// reports a network failure. Example: amount [2,1], productId [5,9] and remark "x"
			// give two maps, {product_id:5, amount:2, remark:"x"} and {product_id:9, amount:1,
			// remark:"x"}.
			final LinkedList<HashMap> datalist = new LinkedList<HashMap>();
			if(amount.size()>= 1){
				HashMap<String, Object> order1 = new HashMap<String, Object>(){{
					put("product_id", productId.get(0));
					put("remark", remark);
					put("amount", amount.get(0));
				}};
				datalist.add(order1);
				
				if(amount.size()>= 2){
					HashMap<String, Object> order2 = new HashMap<String, Object>(){{
						put("product_id", productId.get(1));
						put("remark", remark);
						put("amount", amount.get(1));
					}};
					datalist.add(order2);
					
					if(amount.size()>= 3){
						HashMap<String, Object> order3 = new HashMap<String, Object>(){{
							put("product_id", productId.get(2));
							put("remark", remark);
							put("amount", amount.get(2));
						}};
						datalist.add(order3);
					}
				}
			}
				
			
			
			
			HashMap<String, String> params = new HashMap<String, String>(){{
				// fastjson serialises the whole list into one JSON array string, sent as the
				// single form field data.
				put("data", JSON.toJSONString(datalist));
			}};
			
			String url = "http://api.drivingapp.example/index.php?g=android&m=order&a=partscreate";
			String result = StringUtil.inputStream2String(AppHttp.get().post(url,params));
			result = result.trim();
			
			// The reply uses the same error and content shape, and content becomes the Order.
			returnValue = analyseObject(result, Order.class);
			
		} catch (Exception e) {
			// A null list, a size mismatch, or a network or parse failure all end here, leaving
			// the empty Order with a fixed error message.
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	

}
