/*
 * Fetches one page of the driving-school ranking list for a coach on a background thread; no city
 * is sent. submit calls doAction, which posts the coach id and paging values and parses the reply
 * with analyseList. The result or error text travels through sendMessage codes (0 progress, 1
 * result, -1 error) to the handler from getHandler. A non-empty list is stored in AppCache under
 * CACHE_KEY before the listener's onSuccessful runs.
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
 * 获取驾校排行榜列表
 * 
 */
public class RankingSchoolGetAsyncTask extends BaseAsyncTask {

	public RankingSchoolGetAsyncTask(AppContext mContext, int coachID,
			int pageno, int pagesize) {
		super(mContext);
		// Obtained here so the handler is tied to the constructing thread's Looper, not to the
		// thread started in submit.
		handler = getHandler();

		this.coachID = coachID;
		this.pageno = pageno;
		this.pagesize = pagesize;

		// Must run before any result arrives, because the handler saves lists through
		// AppCache.get().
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
						// A list is cached only when it holds at least one entry; the listener is
						// notified in either case.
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
						// When the object is null or carries no server message, the generic
						// network failure text is sent instead.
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

	private int pageno;
	private int pagesize;
	private int coachID;

	@Override
	protected CoachCardInfoList doAction() {

		CoachCardInfoList returnValue = new CoachCardInfoList();
		try {

			HashMap<String, String> params = new HashMap<String, String>() {
				{
					// Values are sent as decimal strings, for example pagesize 20 becomes "20".
					put("coach_id", String.valueOf(coachID));
					put("pageno", String.valueOf(pageno));
					put("pagesize", String.valueOf(pagesize));
				}
			};

			String result = StringUtil.inputStream2String(AppHttp.get().post(
					"http://api.drivingapp.example/index.php?g=android&m=card&a=get_school_board_list", params));
			result = result.trim();
			// A blank reply leaves the fresh, message-less list, which submit reports with the
			// generic network text if isSuccessful rejects it.
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseList(result, CoachCardInfoList.class);
			}

		} catch (Exception e) {
			// Request and parse exceptions both end here and are reported with this fixed text.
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
