/*
 * Loads one page of local route maps for a given local number, from AppCache when allowed and
 * otherwise by posting the paging values to the server. The constructor stores those values and
 * builds a cache key from them. On a worker thread, submit first reports status 0. It then sends
 * the cached RoadmapList, or calls doAction and sends 1 with the list or -1 with its error text.
 * The Handler delivers these to the listener and, on success, writes non-empty lists back under
 * the same key.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.RoadmapList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取本地路线列表（分页），结果按 local_no/page_no/page_size 缓存。
 *
 * 窗体通过接口方式获取异步执行状态，需先给异步线程添加状态响应对象（setOnStatusChangeListener），
 * 再调用 submit() 执行。
 */
public class GetLocalRoadmapListAsyncTask extends BaseAsyncTask {
	private String CACHE_KEY = "localroadmaplist_cache_";
	private int localNo;
	private int pageNo;
	private int pageSize;
	private onStatusChangeListener mOnStatusChangeListener;

	public GetLocalRoadmapListAsyncTask(AppContext mContext, int local_no,
			int page_no, int page_size) {
		super(mContext);
		handler = getHandler();
		this.localNo = local_no;
		this.pageNo = page_no;
		this.pageSize = page_size;
		// For local_no 3, page_no 1 and page_size 20 the key becomes
		// localroadmaplist_cache_3-1-20, so each page is cached separately.
		CACHE_KEY = CACHE_KEY + local_no + "-" + page_no + "-" + page_size;
		AppCache.init(mContext);
	}

	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(RoadmapList info);
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null)
						return;
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						RoadmapList list = (RoadmapList) msg.obj;
						// Empty lists are not cached. This also runs for results read from the
						// cache, which are saved again under the same key.
						if (list != null && list.getList().size() > 0) {
							AppCache.get().saveObject(list, CACHE_KEY);
						}

						mOnStatusChangeListener.onSuccessful((RoadmapList) msg.obj);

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
				sendMessage(0, "正在获取文章列表");

				// The cache is read only when isRefresh is false and AppCache reports the key as
				// readable; the return skips the network call.
				if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {
					RoadmapList obj = (RoadmapList) AppCache.get()
							.readObject(CACHE_KEY);

					sendMessage(1, obj);

					return;
				}

				try {
					AppHttp.init(mContext);
					RoadmapList obj=doAction();

					if (isSuccessful(obj)) {
						sendMessage(1, obj);

					} else {
						Trace.e("发现服务器返回的错误" + obj.getError_message());
						sendMessage(-1,
								obj.getError_message());
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	@SuppressWarnings("serial")
	@Override
	protected RoadmapList doAction() {
		// Starts as an empty list so that a caught exception can still carry an error message back
		// to submit.
		RoadmapList returnValue = new RoadmapList();
		String result = null;
		try {

			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("local_no", String.valueOf(localNo));
					put("page_no", String.valueOf(pageNo));
					put("page_size", String.valueOf(pageSize));
				}
			};

			result = StringUtil.inputStream2String(AppHttp.get()
					.post("http://api.example/index.php?a=get_local_list&m=roadmap&g=android", params));

			result = result.trim();
			returnValue = analyseList(result, RoadmapList.class);

		} catch (Exception e) {
			// Any failure while posting, reading or parsing, including a null response string that
			// makes trim throw, ends here with a generic network error.
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}

		return returnValue;
	}

}
