/*
 * Loads one page of second-hand cars for a coach and area code on a background thread and delivers
 * the parsed SecondCarList to a listener. submit sends status 0 and calls doAction, which posts
 * the paging and filter values and parses the reply with analyseList. The result then becomes
 * status 1 with the list or -1 with a message. On the handler's thread a non-empty list is written
 * to AppCache before onSuccessful is called.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.SecondCarList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 请求提交异步线程类
 * 
 */
public class SecondCarGetAsyncTask extends BaseAsyncTask {
	/**
	 * 状态改变无错接口
	 * 
	 * 
	 * 
	 */
	public interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(SecondCarList result);
	}

	private onStatusChangeListener mOnStatusChangeListener;
	private int coachID;
	private int pageno;
	private int pagesize;
	private String car_area_code;
	/**
	 * This fixed key is shared by all pages and area codes, so the cache holds the last non-empty
	 * page received.
	 */
	private String CACHE_KEY = "SecondCarListListnearby_cache_";

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public SecondCarGetAsyncTask(AppContext mContext, int coachID,int pageno, int pagesize ,String car_area_code) {
		super(mContext);
		// Creating the handler here binds it to the constructing thread's Looper, which is the
		// thread where the cache write and onSuccessful run.
		handler = getHandler();
		this.coachID = coachID;
		this.pageno = pageno;
		this.pagesize = pagesize;
		this.car_area_code = car_area_code;
		AppCache.init(mContext);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						SecondCarList list = (SecondCarList) msg.obj;
						if (list != null) {
							// An empty page is never cached, so it cannot overwrite an earlier
							// list.
							if (list.getList().size() > 0) {
								AppCache.get().saveObject(list, CACHE_KEY);
							}
						}
						mOnStatusChangeListener.onSuccessful((SecondCarList) msg.obj);
					}
				}
			};
		}
		return handler;
	}

	@Override
	public void submit() {
		new Thread() {
			@Override
			public void run() {
				sendMessage(0, "正在获取数据");
				try {
					AppHttp.init(mContext);
					final SecondCarList obj = doAction();
					// A null result and a result with a blank error text both give the
					// network-failure message. When doAction's catch has set its text and
					// isSuccessful rejects the list, the last branch shows that text instead.
					if (isSuccessful(obj)) {
						sendMessage(1, obj);
					} else if (obj==null || StringUtil.isEmpty(obj.getError_message())) {
						Trace.e("网络连接失败！");
						sendMessage(-1, "网络连接失败！");
					} else {
						Trace.e("发现服务器返回的错误" + obj.getError_message());
						sendMessage(-1, obj.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	@Override
	protected SecondCarList doAction() {
		SecondCarList returnValue = new SecondCarList();
		try {
			HashMap<String,String> params = new HashMap<String,String>(){
				{
					put("coach_id", String.valueOf(coachID));
					put("pagesize", String.valueOf(pagesize));
					// Page number and size are sent as decimal strings; for example, pageno 2 and
					// pagesize 20 become "2" and "20".
					put("pageno", String.valueOf(pageno));
					put("car_area_code", car_area_code);
				};
			};
			String result = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://server.example/index.php?g=android&m=second_car&a=get_car_list",params));
			result = result.trim();
			if (!StringUtil.isEmpty(result)) {
				// The empty starting list is replaced only for a non-blank body; otherwise it is
				// returned without an error text.
				returnValue = analyseList(result, SecondCarList.class);
			}
			
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
}
