/*
 * Fetches the second-hand car list for one coach with a background HTTP POST and delivers it to a
 * listener. submit posts progress code 0 from a worker thread and calls doAction. It then posts
 * code 1 with the parsed list, or -1 with an error text. On the handler's thread, messages not
 * consumed by processBaseListener are treated as the result. A non-empty list is saved to AppCache
 * under a fixed key before onSuccessful receives it.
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
 * 获取我的二手车列表
 */
public class MySecondCarGetAsyncTask extends BaseAsyncTask {

	/**
	 * The key is the same for every instance, so each successful non-empty fetch overwrites the
	 * previously cached list.
	 */
	private String CACHE_KEY = "SecondCarListListnearby_cache_";
	private onStatusChangeListener mOnStatusChangeListener;
	private int coachID;

	/**
	 * @param mContext
	 */
	public MySecondCarGetAsyncTask(AppContext mContext,int coachid) {
		super(mContext);
		this.handler = getHandler();
		coachID = coachid;
		// AppCache is set up here because the handler writes to it when a result arrives.
		AppCache.init(mContext);
	}

	/**
	 * 设置回调
	 *
	 * @param l
	 */
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		this.mOnStatusChangeListener = l;
	}

	/*
	 * 获取handler，成功时缓存非空列表
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}

					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						SecondCarList list = (SecondCarList) msg.obj;
						// An empty list is not cached, so an earlier cached list stays; the
						// listener still receives the empty or null result.
						if (list != null && list.getList().size() > 0) {
							AppCache.get().saveObject(list, CACHE_KEY);
						}
						mOnStatusChangeListener.onSuccessful((SecondCarList) msg.obj);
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
				// Unlike the delete task there is no login check; only the coach id given at
				// construction is sent.
				sendMessage(0, "正在获取数据");
				try {
					AppHttp.init(mContext);
					SecondCarList obj = doAction();
					if (isSuccessful(obj)) {
						sendMessage(1, obj);
					} else {
						if (obj == null
								|| StringUtil.isEmpty(obj.getError_message())) {
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
						} else {
							Trace.e("发现服务器返回的错误" + obj.getError_message());
							sendMessage(-1,
									obj.getError_message());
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
	protected SecondCarList doAction() {
		// Starting from an empty list means an empty response body returns an empty list instead
		// of null.
		SecondCarList returnValue = new SecondCarList();
		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("coach_id",String.valueOf(coachID));
				}
			};

			String str = "http://app.example/index.php?g=android&m=second_car&a=get_mycar_list";
			String result = StringUtil.inputStream2String(AppHttp.get().post(str, params)).trim();
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseList(result,SecondCarList.class);
			}
		} catch (Exception e) {
			// Setting the message makes submit take the server-error branch and show this text
			// instead of the generic network failure.
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 *
	 * 自定义回调<br/>
	 */
	public static interface onStatusChangeListener extends BaseListener {

		/**
		 * 处理二手车列表结果
		 *
		 * @param result
		 */
		public void onSuccessful(SecondCarList result);

	}

}
