/*
 * Loads one article by id, taking it from the cache unless a refresh is requested and otherwise
 * posting the id to the server. submit() runs on a new thread and passes progress (0), result (1)
 * or error (-1) messages to the handler. The handler runs on the constructing thread, caches every
 * delivered article under a per-id key and then calls the listener. An id of 0 is rejected before
 * either the cache or the network is touched.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Article;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class GetArticleAsyncTask extends BaseAsyncTask {

	private onStatusChangeListener mOnStatusChangeListener;
	/**
	 * The constructor appends the article id. For example, id 42 gives "article_cache_42".
	 */
	private String CACHE_KEY = "article_cache_";

	private int articleId;

	/**
	 * 状态事件监听器
	 */
	public interface onStatusChangeListener extends BaseListener {
		/**
		 * 返回结果
		 * 
		 * @param object
		 *            article
		 */
		public void onSuccessful(Article object);
	}

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}

	public GetArticleAsyncTask(AppContext mContext, int articleId) {
		super(mContext);

		// getHandler() runs before the key suffix is added, but the handler reads CACHE_KEY only
		// when a message arrives, so it uses the completed key.
		handler = getHandler();
		this.articleId = articleId;
		CACHE_KEY += articleId;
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
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						// Unlike the list tasks, every delivered article is saved with no
						// emptiness check. An article served from the cache is written back under
						// the same key.
						AppCache.get().saveObject((Article) msg.obj, CACHE_KEY);
						mOnStatusChangeListener.onSuccessful((Article) msg.obj);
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
				// Id 0 is the one value treated as invalid. It yields an error message and no
				// request.
				if (articleId == 0) { // 参数错误
					sendMessage(-1, "参数错误...");
				} else {
					// 如果存在缓存
					if (!isRefresh && AppCache.get().isReadDataCache(CACHE_KEY)) {
						Article obj = (Article) AppCache.get().readObject(
								CACHE_KEY);
						sendMessage(1, obj);
					}
					else {
						// The progress message is sent only when a network request follows, so
						// cache hits go straight to the result.
						sendMessage(0, "正在获取详情");
						try {
							AppHttp.init(mContext);
							Article obj = doAction();
							// Any unsuccessful result is reported using its own error text, which
							// doAction sets when an exception occurs.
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
			}
		}.start();
	}

	@Override
	protected Article doAction() {
		// The article is created up front so that the catch block always has an object to carry
		// the error text.
		Article returnValue = new Article();
		try {
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("article_id", String.valueOf(articleId));
				}
			};
			String result = StringUtil.inputStream2String(AppHttp
					.get()
					.post("http://app.drivingschool.example/index.php?a=get_artilce&m=article&g=android",
							params));
			result = result.trim(); // 去除首尾空白
			// A successful parse replaces the placeholder article. If parsing throws, the
			// placeholder is returned with the error text set.
			returnValue = analyseObject(result,
					Article.class);
		} catch (Exception e) {
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}
}
