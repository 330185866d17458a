/*
 * Fetches one page of an article category, serving it from the cache unless a refresh is
 * requested. The category, page number and page size form both the request parameters and the
 * cache key, so each page is cached separately. submit() works on a new thread and sends progress
 * (0), result (1) or error (-1) messages. The handler, created on the constructing thread, stores
 * non-empty pages in the cache and then passes the list to the listener.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.ArticleList;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取文章列表
 */
public class GetArticleListAsyncTask extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;
	/**
	 * Suffixed in the constructor. For example, category 3, page 1 and size 20 give
	 * "articlelist_cache_3-1-20".
	 */
	private String CACHE_KEY = "articlelist_cache_";

	private int cateId;
	private int pageNo;
	private int pageSize;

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
		public void onSuccessful(ArticleList list);
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public GetArticleListAsyncTask(AppContext mContext, int cate_id, int page_no,
			int page_size) {
		super(mContext);

		// The handler exists before the key is completed, but it reads CACHE_KEY at delivery time,
		// so it sees the full key.
		handler = getHandler();
		cateId = cate_id;
		pageNo = page_no;
		pageSize = page_size;
		// The leading int is concatenated with "-", so the expression builds a string rather than
		// adding numbers.
		CACHE_KEY += cate_id + "-" + page_no + "-" + page_size;
		AppCache.init(mContext);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 如果监听器为空，就不进行处理
					if (mOnStatusChangeListener == null) {
						return;
					}
					// When processBaseListener does not consume the message, msg.obj is the page.
					// Only pages with at least one entry are cached, so an empty page never
					// creates a cache entry. Pages read from the cache pass through here too and
					// are saved again.
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						ArticleList list = (ArticleList) msg.obj;
						if (list != null && list.getList().size() > 0) {
							AppCache.get().saveObject(list, CACHE_KEY);
						}
						mOnStatusChangeListener
								.onSuccessful((ArticleList) msg.obj);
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
				// This is sent before the cache check, so the listener sees progress even on a
				// cache hit.
				sendMessage(0, "正在获取文章列表");

				// 首次判断有无数据缓存，有则直接读取缓存，无则进行数据请求，同时写入缓存
				if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {
					ArticleList obj = (ArticleList) AppCache.get().readObject(
							CACHE_KEY);
					sendMessage(1, obj);

				} else {
					try {
						AppHttp.init(mContext);
						ArticleList obj = doAction();

						// Failures are reported with the list's own error text, which doAction
						// fills in on an exception.
						if (isSuccessful(obj)) {
							sendMessage(1, obj);
						} else {
							Trace.e("发现服务器返回的错误" + obj.getError_message());
							sendMessage(-1, obj.getError_message());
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
	protected ArticleList doAction() {
		// The list is created before the request so that the catch block has an object to attach
		// the error text to.
		ArticleList returnValue = new ArticleList();
		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					// Server parameter names: "category", "page_no" and "page_size".
					put("category", String.valueOf(cateId));
					put("page_no", String.valueOf(pageNo));
					put("page_size", String.valueOf(pageSize));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp
					.get()
					.post("http://app.drivingschool.example/index.php?a=get_article_list&m=article&g=android",
							params));
			result = result.trim(); // 去除首尾空白
			returnValue = analyseList(result,
					ArticleList.class);
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
}
