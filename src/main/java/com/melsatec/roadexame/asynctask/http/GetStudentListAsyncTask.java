/*
 * Loads one page of a coach's student list, from the on-device cache or the server, and delivers
 * the UserList to a listener. submit rejects users who are not logged in or whose type is not
 * Constants.USER_TEACHER. It then reads the cache when isRefresh is false and AppCache reports the
 * entry readable, and otherwise calls doAction over HTTP. On the Handler's thread, handleMessage
 * writes each non-empty result back under the same per-page key before calling onSuccessful, so a
 * later non-refresh request for that page can be served from the cache.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserList;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class GetStudentListAsyncTask extends BaseAsyncTask {
	private onStatusChangeListener mOnStatusChangeListener;
	private String CACHE_KEY = "studentlist_cache_";
	private int pageNo;
	private  int pageSize;
	public GetStudentListAsyncTask(AppContext mContext, int page_no, int page_size){
		super(mContext);
		
		handler = getHandler();
		pageNo = page_no;
		pageSize = page_size;
		// one cache entry per page
		CACHE_KEY = CACHE_KEY + "-" + page_no + "-" + page_size;
		// The task starts in refresh mode, so by default submit takes the server branch rather
		// than the cache.
		setRefresh(true);
		AppCache.init(mContext);
	}
	
	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	public interface onStatusChangeListener extends BaseListener {
		public void onSuccessful(UserList obj);
	}
	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					

					if (mOnStatusChangeListener == null)
						return;
					if (!processBaseListener(mOnStatusChangeListener, msg)){
						UserList list = (UserList) msg.obj;
						// Null or empty lists are passed on but not cached, so an earlier
						// non-empty copy of the page stays stored.
						if (list != null && list.getList().size() > 0) {
							AppCache.get().saveObject(
									list,
									CACHE_KEY);
						}
						mOnStatusChangeListener.onSuccessful((UserList) msg.obj);
					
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
										
					if(mContext.getLoginUser()==null){
						sendMessage(-1, "用户没有登陆吧?");
						return;
					}
				// Only teacher accounts continue; getLoginUser is called a second time here and
				// must still return non-null.
				if(mContext.getLoginUser().getUsertype()!=Constants.USER_TEACHER){
					sendMessage(-1, "您是学员,不可能有教练的吧?");
					return;
				}
					sendMessage(0, "正在获取学员数据");
					// The cached object is sent as success code 1 without any server call and
					// without checking isSuccessful.
					if(!isRefresh&&AppCache.get().isReadDataCache(CACHE_KEY)){
						UserList obj =(UserList) AppCache.get().readObject(CACHE_KEY);
						sendMessage(1, obj);
						return;
					}else{
						try {
							AppHttp.init(mContext);
							UserList obj  = doAction();
							if (isSuccessful(obj)) {
								sendMessage(1, obj);
								return;
							}
							if(obj!=null&&!StringUtil.isEmpty(obj.getError_message())){
								Trace.e("发现服务器返回的错误"+obj.getError_message());
								sendMessage(-1, obj.getError_message());
								return;
							}
							Trace.e("网络连接失败！");
							sendMessage(-1, "网络连接失败！");
							return;
						} catch (Exception e) {
							e.printStackTrace();
							sendMessage(-1, "系统运行异常");
						}
					
					}
			}

		}.start();
	}

	@Override
	protected UserList doAction() {
		UserList returnValue = null;
		
		try {
			
			HashMap<String,String> params = new HashMap<String,String>(){{
				
				// Both paging values go as decimal strings; for example, page 1 with size 10
				// becomes "1" and "10".
				put("page_no", String.valueOf(pageNo));
				put("page_size", String.valueOf(pageSize));
			}};
			
			String result = StringUtil.inputStream2String (AppHttp.get().post("http://api.example/index.php?a=get_studentlist&m=user&g=android", params));
			result = result.trim();
			if(!StringUtil.isEmpty(result)){
				returnValue = analyseList(result,UserList.class);
				
			}
		} catch (Exception e) {
			if (returnValue != null) {
				returnValue.setError_message("网络访问失败,请稍候再试.");
			}
			e.printStackTrace();
		}
		return returnValue;
	}

}
