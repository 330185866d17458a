/*
 * Fetches one coach's time-limited offers, serves them from a per-coach cache when it can, and
 * delivers the list to a listener. submit runs on a new thread and posts status 0. It then either
 * reads the cached list and posts it as status 1, or calls doAction for an HTTP post and posts the
 * parsed list, or an error text as -1. The Handler from getHandler runs on the constructing thread
 * and saves each non-empty list under CACHE_KEY before calling onSuccessful, so a later submit
 * without refresh can reuse it.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.LimitTimeList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class LimitTimeGetAsyncTask extends BaseAsyncTask {

	private String CACHE_KEY = "LimitTimeListnearby_cache_";

	private int coachID;
	
	private onStatusChangeListener mOnStatusChangeListener;

	// 函数说明：设置监听器
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}

	// 构造函数
	public LimitTimeGetAsyncTask(AppContext mContext, int coachID) {
		super(mContext);
		this.handler = this.getHandler();
		this.coachID = coachID;
		// Makes the cache key per coach: coach 42 gives "LimitTimeListnearby_cache_42", so two
		// coaches never share a cached list.
		CACHE_KEY = CACHE_KEY + coachID;
		// AppCache.get() is used both in submit's thread and in the Handler, so it is initialised
		// here before either of them runs.
		AppCache.init(mContext);
	}

	// 函数说明：判断和初始化Handle
	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (LimitTimeGetAsyncTask.this.mOnStatusChangeListener == null) {
						return;
					}
					if (!LimitTimeGetAsyncTask.this.processBaseListener(
							LimitTimeGetAsyncTask.this.mOnStatusChangeListener,
							msg)) {
						LimitTimeList limitTimeList = (LimitTimeList) msg.obj;
						// Null or empty lists are not cached, so a coach with no offers is fetched
						// again next time. A list served from the cache also passes through here
						// and is saved again.
						if(limitTimeList != null && limitTimeList.getList().size() > 0 ){
							AppCache.get().saveObject(limitTimeList,
									CACHE_KEY );
						}
						LimitTimeGetAsyncTask.this.mOnStatusChangeListener.onSuccessful((LimitTimeList) msg.obj);
					}
				}
			};
		}
		return this.handler;
	}

	@Override
	public void submit() {
		new Thread() {
			@Override
			public void run() {
				sendMessage(0, "正在获取路线列表");
				// isRefresh comes from the base class; when it is set, the cache is skipped and
				// the server is always asked.
				if (!isRefresh
						&& AppCache.get().isReadDataCache(CACHE_KEY)) {
					LimitTimeList limitTimeList = (LimitTimeList) AppCache
							.get().readObject(CACHE_KEY);
					sendMessage(1, limitTimeList);
					return;
				}
				try {
					AppHttp.init(mContext);
					LimitTimeList limitTimeList = doAction();
					if (isSuccessful(limitTimeList)) {
						sendMessage(1,
								limitTimeList);
					} else if (limitTimeList != null
							&& !StringUtil.isEmpty(limitTimeList
									.getError_message())) {
						Trace.e("发现服务器返回的错误"
								+ limitTimeList.getError_message());
						sendMessage(-1,
								limitTimeList.getError_message());
					} else {
						Trace.e("网络连接失败！");
						sendMessage(-1, "网络连接失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	// 函数说明：执行方法
	@SuppressWarnings("serial")
	@Override
	protected LimitTimeList doAction() {
		LimitTimeList returnValue = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params = new HashMap<String, String>() {
				{
					put("coach_id", String.valueOf(coachID));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get().post(
					"http://api.drivingschool.example/index.php?g=android&m=time_limit&a=get", params));
			result = result.trim();
			// An empty reply leaves returnValue null, and submit reports that as a network
			// failure.
			if (!StringUtil.isEmpty(result)) {
				returnValue = this.analyseList(result,
						LimitTimeList.class);
			}
		} catch (Exception e) {
			// On any exception the caller still gets an object carrying an error message, so
			// submit takes its server-error branch and shows this text rather than the generic
			// one.
			if (returnValue == null) {
				returnValue = new LimitTimeList();
			}
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	public interface onStatusChangeListener extends BaseListener {
		public abstract void onSuccessful(LimitTimeList result);
	}
}
