/*
 * Fetches the logged-in user's own entry in the area ranking for a coach and city on a background
 * thread. submit first requires a logged-in user. doAction then posts the coach and city
 * parameters and parses a single CoachCardBean with analyseObject. Outcomes go through sendMessage
 * codes (0 progress, 1 result, -1 error text) to the handler from getHandler, which passes any
 * message that processBaseListener does not consume to onSuccessful. Unlike the list tasks, this
 * task does not cache its result.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.util.AppCache;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 获取我在区域排行榜中的信息
 * 
 */
public class RankingMyAreaGetAsyncTask extends BaseAsyncTask {

	public RankingMyAreaGetAsyncTask(AppContext mContext, int coachID,
			int city_code, String city_name) {
		super(mContext);
		// Created in the constructor so messages from the worker thread are delivered on the
		// constructing thread's Looper.
		handler = getHandler();

		this.coachID = coachID;
		this.city_code = city_code;
		this.city_name = city_name;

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
						mOnStatusChangeListener
								.onSuccessful((CoachCardBean) msg.obj);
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
				// Without a logged-in user, no request is made and only this error is reported.
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "用户没有登陆吧?");
					return;
				}
				sendMessage(0, "正在获取数据");
				try {
					AppHttp.init(mContext);
					CoachCardBean obj = doAction();
					if (isSuccessful(obj)) {
						sendMessage(1, obj);
					} else {
						// A null object or one with an empty error message gets the generic
						// network failure text instead of the server's text.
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

	@Override
	protected CoachCardBean doAction() {

		// A fresh bean is returned when the request fails, so the catch below always has an object
		// to hold the error message.
		CoachCardBean returnValue = new CoachCardBean();
		try {

			HashMap<String, String> params = new HashMap<String, String>() {
				{
					// The ints are sent as decimal strings, for example coachID 15 becomes "15";
					// city_name is sent as given.
					put("coach_id", String.valueOf(coachID));
					put("city_code", String.valueOf(city_code));
					put("city_name", city_name);
				}
			};

			String result = StringUtil.inputStream2String(AppHttp.get().post(
					"http://api.drivingapp.example/index.php?g=android&m=card&a=get_my_board_info", params));
			result = result.trim();
			// An empty trimmed reply is not parsed, and the empty bean goes back to submit
			// unchanged.
			if (!StringUtil.isEmpty(result)) {
				returnValue = analyseObject(result, CoachCardBean.class);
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
		void onSuccessful(CoachCardBean obj);
	}

}
