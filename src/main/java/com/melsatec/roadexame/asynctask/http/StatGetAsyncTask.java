/*
 * Fetches a statistics list for a coach and caches each non-empty result. submit runs doAction on
 * a worker thread after sending code 0. It then sends code 1 with the StatList, or -1 with either
 * the server's error text or a generic network message. Before calling onSuccessful, the handler
 * writes a non-empty list to AppCache under a fixed key, so the cache is only written on success
 * and on the handler's thread.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.StatList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.io.InputStream;
import java.util.HashMap;

/**
 * <p>
 * Title: StatGetAsyncTask
 * </p>
 * <p>
 * Description: 获取统计数据
 * </p>
 */
public class StatGetAsyncTask extends BaseAsyncTask {
	// 事件监听器定义.
	public interface onStatusChangeListener extends BaseListener {
		public abstract void onSuccessful(StatList list);
	}

	/**
	 * The key is fixed, so each fetch replaces the earlier cached list whatever the coach or _id.
	 */
	private String CACHE_KEY ="ClassSizeListnearby_cache_";

	public StatGetAsyncTask(AppContext mContext, int coachID, String _id, String infofrom) {
		super(mContext);
		handler = getHandler();
		this.coachID = coachID;
		this._id=_id;
		this.infofrom=infofrom;
		// Must happen before any message is handled, because handleMessage calls AppCache.get() on
		// success.
		AppCache.init(mContext);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (processBaseListener(mOnStatusChangeListener, msg)) {
						// do nothing;
					} else {
						StatList list=(StatList) msg.obj;
						// A null or empty list leaves the earlier cache as it was, but the
						// listener still receives it.
						if(list!=null&&list.getList().size()>0){
							AppCache.get().saveObject(list, CACHE_KEY);
						}
						mOnStatusChangeListener.onSuccessful((StatList) msg.obj);	
					}
				} 
			};
		}
		return handler;
	}

	private int coachID = 0;
	
	private String _id = "";
	
	/**
	 * All three defaults are replaced in the constructor, and the coach id is sent as a decimal
	 * string.
	 */
	private String infofrom = "0";
	

	public void submit() {
		new Thread() {
			public void run() {
				sendMessage(0, "正在获取数据");
				try {
					AppHttp.init(mContext);
					StatList obj = doAction();
					if (isSuccessful(obj)) {
						sendMessage(1, obj);
					} else { 
						// The server's own message is used when present. A null result or a blank
						// message falls back to the generic network text.
						if(obj!=null&&!StringUtil.isEmpty(obj.getError_message())){
							Trace.e("发现服务器返回的错误"+obj.getError_message());
							sendMessage(-1, obj.getError_message());	
						}else{
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	@Override
	protected StatList doAction() {
		StatList returnValue = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("coach_id", String.valueOf(coachID));
					put("_id", _id);
					put("infofrom", infofrom);
				}
			};
			InputStream input = AppHttp.get().post("http://app.example/index.php?g=android&m=stat&a=get",
					params);
			String result = StringUtil.inputStream2String(input);
			result = result.trim();
			// An empty reply skips parsing and returns null, which submit reports as a network
			// failure.
			if (!StringUtil.isEmpty(result)){
				returnValue = analyseList(result, StatList.class); 
			}
		} catch (Exception e) {
			if (returnValue != null) {
				returnValue.setError_message("网络访问失败,请稍候再试.");
			}
			e.printStackTrace();
		}
		return returnValue;
	}

}
