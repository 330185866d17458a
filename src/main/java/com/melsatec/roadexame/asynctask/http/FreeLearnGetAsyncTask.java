/*
 * Fetches the free-learning list for one coach, either from the local cache or by posting the
 * coach id to the server, and delivers it to a listener. submit() does the work on a new thread
 * and reports each outcome through sendMessage with code 0 (progress text), 1 (result object) or
 * -1 (error text). The handler built in the constructor receives these messages on the thread that
 * created it. On that thread it writes non-empty lists to the cache under a per-coach key and then
 * calls onSuccessful.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.FreeLearnList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取路线列表
 */
public class FreeLearnGetAsyncTask extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;
	/**
	 * Prefix only. The constructor appends the coach id, so coach 7 gets the key
	 * "FreeLearnListnearby_cache_7" and each coach has its own cache entry.
	 */
	private String CACHE_KEY = "FreeLearnListnearby_cache_";

	private int coachID;

	/**
	 * 状态事件监听器
	 */
	public interface onStatusChangeListener extends BaseListener {
		/**
		 * 返回结果
		 * 
		 * @param list
		 *            list
		 */
		public void onSuccessful(FreeLearnList list);
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public FreeLearnGetAsyncTask(AppContext mContext, int coachID) {
		super(mContext);

		// The handler is built before CACHE_KEY gets its suffix. This is harmless because
		// handleMessage reads the field each time a message arrives, by which point the key is
		// complete.
		handler = getHandler();
		this.coachID = coachID;
		CACHE_KEY = CACHE_KEY + coachID;
		AppCache.init(mContext);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			// The no-argument Handler binds to the Looper of the thread running the constructor,
			// so listener callbacks run there and not on the worker thread from submit().
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 如果监听器为空，就不进行处理
					if (mOnStatusChangeListener == null) {
						return;
					}
					// A false return means processBaseListener did not consume the message, and
					// msg.obj is treated as the list. Lists read from the cache also pass through
					// here and are saved again under the same key. Empty lists reach the listener
					// but are never cached.
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						FreeLearnList list = (FreeLearnList) msg.obj;
						if (list != null && list.getList().size() > 0) {
							AppCache.get()
									.saveObject(list, CACHE_KEY);
						}
						mOnStatusChangeListener
								.onSuccessful((FreeLearnList) msg.obj);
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
				// This progress message is sent before the cache check, so the listener gets it
				// even when the cache answers.
				sendMessage(0, "正在获取路线列表");

				// 首次判断有无数据缓存，有则直接读取缓存，无则进行数据请求，同时写入缓存
				if (!isRefresh
						&& AppCache.get().isReadDataCache(CACHE_KEY)) {
					FreeLearnList obj = (FreeLearnList) AppCache
							.get().readObject(
									CACHE_KEY);
					sendMessage(1, obj);

				} else {
					try {
						AppHttp.init(mContext);
						FreeLearnList obj = doAction();

						// There are three outcomes. A successful list is delivered, a server or
						// parse error text is forwarded, and a null result from an empty response
						// falls through to the generic network-failure message.
						if (isSuccessful(obj)) {
							sendMessage(1, obj);
						} else if (obj != null
								&& !StringUtil.isEmpty(obj.getError_message())) {
							Trace.e("发现服务器返回的错误" + obj.getError_message());
							sendMessage(-1, obj.getError_message());
						} else {
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMessage(-1, "系统运行异常");
					}
				}
			}
		}.start();
	}

	@Override
	protected FreeLearnList doAction() {
		FreeLearnList returnValue = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("coach_id",
							String.valueOf(coachID));
				}
			};

			String result = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://app.drivingschool.example/index.php?g=android&m=try_learn&a=get",
									params));
			result = result.trim(); // 去除首尾空白
			// An empty or blank response leaves returnValue null, and submit() then reports a
			// connection failure.
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseList(
						result, FreeLearnList.class);
			}
		} catch (Exception e) {
			// If an exception occurs before a list was parsed, a fresh list is created so that the
			// error text can still be returned instead of null.
			if (returnValue == null) {
				returnValue = new FreeLearnList();
			}
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
}
