/*
 * Fetches the insurance list for one coach id on a background thread and delivers it to a listener
 * on the Handler's thread, caching results that are not empty. submit sends code 0, then code 1
 * with the SafeList when isSuccessful accepts it, or otherwise code -1 with the server's error
 * text or a generic network message. handleMessage lets processBaseListener handle a message
 * first. For any other message it saves the list under CACHE_KEY in AppCache and calls
 * onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.SafeList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**   
 * 获取投保列表的接口
 */
public class SafeGetAsyncTask  extends BaseAsyncTask {
	
	public interface onStatusChangeListener extends BaseListener{
		void onSuccessful(SafeList safeList);
	}
	
	private onStatusChangeListener mOnStatusChangeListener;
	private String CACHE_KEY = "SafeListListnearby_cache_";
	private int coachID;
	public SafeGetAsyncTask(AppContext mContext,int coachID) {
		super(mContext);
		this.handler = this.getHandler();
		this.coachID = coachID;
		// AppCache is initialised here so the handler can later save into it without further
		// setup.
		AppCache.init(mContext);
	}

	public void setOnStatusChangeListener(onStatusChangeListener listener){
		this.mOnStatusChangeListener =  listener;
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
						SafeList safeList = (SafeList) msg.obj;
						// Only a list with at least one entry is cached, so an empty reply does
						// not overwrite an earlier saved list; the listener is still called with
						// that empty list.
						if(safeList != null && safeList.getList().size() > 0){
							AppCache.get().saveObject(safeList, CACHE_KEY);
						}
						mOnStatusChangeListener.onSuccessful((SafeList) msg.obj);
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
				sendMessage(0,"正在获取数据");
				try {
					AppHttp.init(mContext);
					SafeList obj = doAction();
					if (isSuccessful(obj)) {
						sendMessage(1,obj);
					} else if(obj != null && !StringUtil.isEmpty(obj.getError_message())){
						Trace.e("发现服务器返回的错误"+obj.getError_message());
						sendMessage(-1, obj.getError_message());
					}else{
						Trace.e("网络连接失败！");
						sendMessage(-1, "网络连接失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1,"系统运行异常");
				}
			}
		}.start();
	}

	@Override
	protected SafeList doAction() {
		// Starts as an empty SafeList rather than null, so an empty reply or a failed request
		// still yields an object. On an exception its error message is set, and submit then
		// reports that message with code -1.
		SafeList returnValue = new SafeList();
		try {
			HashMap<String ,String> params = new HashMap<String, String>(){
				{
					put("coach_id", String.valueOf(coachID));
				}
			};
			
			String result = StringUtil.inputStream2String(AppHttp.get().post("http://app.example/index.php?g=android&m=insurance&a=get_insure_list",params));
			result = result.trim();
			if(!StringUtil.isEmpty(result)){
				returnValue = this.analyseList(result, SafeList.class);
			}
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

}
