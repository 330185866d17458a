/*
 * Loads the product list for OBD purchase, either from the cache or from the server. submit sends
 * a progress message, then either reads the cached OBDList or posts with no parameters and parses
 * the reply with analyseList. On the UI thread the Handler saves each non-empty list under
 * CACHE_KEY before handing it to the listener, so the next call with the cache enabled can skip
 * the network.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.OBDList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

public class BuyOBDListAsyncTask extends BaseAsyncTask{
	private int localNo;
	
	private int pageNo;
	
	private int pageSize;
	
	/**
	 * One fixed key, so every instance shares a single cached list.
	 */
	private String CACHE_KEY = "localOBDList_cache_";
	private onStatusChangeListener mOnStatusChangeListener;
	
	public interface onStatusChangeListener extends BaseListener{
		void onSuccessful(OBDList obj);
	}
	
	public void setOnStatusChangeListener(onStatusChangeListener l){
		this.mOnStatusChangeListener = l;
	}
	
	
	
	
	
	public BuyOBDListAsyncTask(AppContext mContext) {
		super(mContext);
		this.handler = getHandler();
		// Prepares AppCache so that both the handler and the worker thread can call
		// AppCache.get().
		AppCache.init(mContext);
	}

	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if(handler == null){
			handler = new Handler (){
				public void handleMessage(Message msg){
					
					if(mOnStatusChangeListener == null ) return;
						
						if(processBaseListener(mOnStatusChangeListener, msg)) return;
						
						// This branch is reached only for ON_SUCCESSFUL, so obj is the OBDList
						// sent by submit.
						OBDList list = (OBDList) msg.obj;
						if(list !=null && list.getList().size() > 0){
							// Only non-empty lists are cached, so an empty reply never overwrites
							// a good cached list; a list read from the cache is saved again here.
							AppCache.get().saveObject(list, CACHE_KEY);
						}
						
							mOnStatusChangeListener.onSuccessful((OBDList)msg.obj);
					
						
				}
			};
		}
		return handler;
	}

	@Override
	public void submit() {
		new Thread(){
			public void run(){
				
				//显示消息
				sendMessage(ON_PROGRESS, "正在获取商品列表");
				
				// Cache is used only after enableCache or setRefresh(false) and when AppCache
				// reports it readable; otherwise the server is asked.
				if (!isRefresh() && AppCache.get().isReadDataCache(CACHE_KEY)) { // 判断缓存

					OBDList obj = (OBDList) AppCache.get().readObject(
							CACHE_KEY);
					
					// The cached object is sent as a success without an isSuccessful check.
					sendMessage(ON_SUCCESSFUL, obj);	
						return;
					}
					//从服务器获取，并回调
				try {
					AppHttp.init(mContext);
					
					OBDList obj = doAction();
					if(isSuccessful(obj)){
						sendMessage(ON_SUCCESSFUL, obj);
					}else{
						Trace.e("发现服务器返回的错误"+ obj.getError_message());
						sendMessage(ON_ERROR, obj.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(ON_ERROR, "系统运行异常");
				}
			}
				
		}.start();
	}
	
	@Override
	protected OBDList doAction() {
		OBDList returnValue = new OBDList();
		try {
			
			String url = "http://api.drivingapp.example/index.php?g=android&m=order&a=get_products_parts_list";
			// The list endpoint takes no form parameters, so null is passed as params.
			String result = StringUtil.inputStream2String(AppHttp.get().post(url,null));
			result = result.trim();
			
			// analyseList sets an element class from the OBDList and fills its list from the
			// decoded content array.
			returnValue = analyseList(result, OBDList.class);
			
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}


	
	
}
