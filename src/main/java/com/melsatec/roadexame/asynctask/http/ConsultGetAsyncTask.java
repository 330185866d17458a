/*
 * Loads the consultation list for one coach, delivers it to a listener and caches non-empty
 * results. Unlike the other request tasks, submit does not check for a logged-in user: its worker
 * thread posts 0, calls doAction, then posts 1 with the list or -1 with an error text.
 * handleMessage runs on the constructing thread and saves the list through AppCache before calling
 * onSuccessful; it does neither when processBaseListener returns true. doAction starts from an
 * empty SecondCarList rather than null, so a network exception yields an object carrying its own
 * error message.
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

public class ConsultGetAsyncTask extends BaseAsyncTask {
	/**
	 * The key does not include coachID, so lists for every coach are saved under the same cache
	 * entry.
	 */
	private String CACHE_KEY = "SecondCarListList" + "nearby" + "_cache_";
	private int coachID;

	public ConsultGetAsyncTask(AppContext mContext, int coachID) {
		super(mContext);
		handler = getHandler();
		this.coachID = coachID;
		// AppCache.init has to run before handleMessage calls AppCache.get() to save a list, which
		// is why it sits in the constructor.
		AppCache.init(mContext);
	}

	public static interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(SecondCarList secondCar);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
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
						SecondCarList neshops = (SecondCarList) msg.obj;
						// Empty lists are not saved, so an empty reply does not overwrite whatever
						// is already stored under CACHE_KEY.
						if (neshops != null && neshops.getList().size() > 0) {
							AppCache.get().saveObject(neshops, CACHE_KEY);// 保存缓存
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
			public void run() {
				sendMessage(0, "正在获取数据");
				try {
					AppHttp.init(mContext);
					SecondCarList obj = doAction();
					if (isSuccessful(obj)) {
						sendMessage(1, obj);
					} else if (obj != null && !StringUtil.isEmpty(obj.getError_message())) {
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
		}.start();
	}

	@Override
	protected SecondCarList doAction() {
		// Because this starts non-null, a caught exception returns the object with its error
		// message set; unless isSuccessful accepts it, submit then sends that text with -1 instead
		// of the generic connection-failure text.
		SecondCarList returnValue = new SecondCarList();
		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("coach_id", String.valueOf(coachID));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp.get()
					.post("http://api.example/index.php?g=android&m=second_car_consul&a=get_consul_list", params));
			result = result.trim();
			// An empty body returns the blank SecondCarList unchanged, with no error message set.
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseList(result, SecondCarList.class);
			}
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
}
