/*
 * Fetches one page of the area ranking list for a coach and city on a background thread and hands
 * it to an onStatusChangeListener. submit calls doAction, which posts the coach, city and paging
 * parameters and parses the reply with analyseList. Results and errors travel through sendMessage
 * codes (0 progress text, 1 result, -1 error text) to the handler from getHandler. Before
 * onSuccessful is called, a non-empty list is saved to AppCache under CACHE_KEY.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取区域排行榜列表
 * 
 */
public class RankingAreaGetAsyncTask extends BaseAsyncTask {

	public RankingAreaGetAsyncTask(AppContext mContext, int coachID,
			int city_code, String city_name, int pageno, int pagesize) {
		super(mContext);
		// Built here so the handler binds to the constructing thread's Looper rather than to the
		// worker thread.
		handler = getHandler();

		this.coachID = coachID;
		this.city_code = city_code;
		this.city_name = city_name;
		this.pageno = pageno;
		this.pagesize = pagesize;
		// Initialized up front because the handler writes through AppCache.get() when a result
		// arrives.
		AppCache.init(mContext);
	}

	// 缓存
	private String CACHE_KEY = "ClassSizeListListnearby_cache_";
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
						CoachCardInfoList list = (CoachCardInfoList) msg.obj;
						// Only pages with at least one entry are written to the cache; an empty
						// page still reaches onSuccessful.
						if (list != null && list.getList().size() > 0) {
							AppCache.get().saveObject(list, CACHE_KEY);
						}
						mOnStatusChangeListener
								.onSuccessful((CoachCardInfoList) msg.obj);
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
					CoachCardInfoList obj = doAction();
					if (isSuccessful(obj)) {
						sendMessage(1, obj);
					} else {
						// An object that is null or has no error message falls back to the generic
						// network failure text, so the listener never receives an empty error.
						if (obj != null
								&& !StringUtil.isEmpty(obj.getError_message())) {
							Trace.e("发现服务器返回的错误" + obj.getError_message());
							sendMessage(-1, obj.getError_message());
						} else {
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

	private int coachID;
	private int city_code;
	private String city_name;
	private int pageno;
	private int pagesize;

	@Override
	protected CoachCardInfoList doAction() {

		CoachCardInfoList returnValue = new CoachCardInfoList();
		try {

			HashMap<String, String> params = new HashMap<String, String>() {
				{
					// Integers are sent as decimal strings, for example pageno 2 becomes "2". The
					// anonymous map reads the fields at the moment doAction runs.
					put("coach_id", String.valueOf(coachID));
					put("city_code", String.valueOf(city_code));
					put("pageno", String.valueOf(pageno));
					put("pagesize", String.valueOf(pagesize));
					put("city_name", city_name);
				}
			};

			String result = StringUtil.inputStream2String(AppHttp.get().post(
					"http://api.drivingapp.example/index.php?g=android&m=card&a=get_area_board_list", params));
			result = result.trim();
			// An empty reply skips parsing and returns the fresh object with no error message. If
			// isSuccessful rejects it, submit reports the generic network text.
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseList(result, CoachCardInfoList.class);
			}

		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 异步任务监听接口,继承基本接口
	 * 
	 */
	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(CoachCardInfoList obj);
	}
}
