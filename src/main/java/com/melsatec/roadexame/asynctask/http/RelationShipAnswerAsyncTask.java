/*
 * Sends a user's answer to a relationship request on a background thread and reports back through
 * a Handler. The constructor stores the relationship id and answer. submit checks for a logged-in
 * user and runs StringUtil.isEmpty on both values, then posts progress. doAction posts both values
 * as strings and parses the reply into a Simple. On success the Simple's text is posted with code
 * 1, and the Handler hands the listener StringUtil.toInt of that text.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.Simple;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class RelationShipAnswerAsyncTask extends BaseAsyncTask {

	public interface onStatusChangeListener extends BaseListener {
		void onSuccessful(int relationship_id);
	}

	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener listener) {
		this.mOnStatusChangeListener = listener;
	}

	private int relationship_id;
	private int relationship_answer;

	public RelationShipAnswerAsyncTask(AppContext context,
			int relationship_id, int relationship_answer) {
		super(context);
		this.handler = this.getHandler();
		this.relationship_id = relationship_id;
		this.relationship_answer = relationship_answer;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					// The result reaches the listener as an int: the String in msg.obj goes
					// through StringUtil.toInt.
					if (!processBaseListener(mOnStatusChangeListener, msg)) {
						mOnStatusChangeListener.onSuccessful(StringUtil
								.toInt((String) msg.obj));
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
				if (mContext.getLoginUser() == null) {
					sendMessage(-1, "请先登陆");
					return;
				}
				// The ints are boxed to Integer to pass them to StringUtil.isEmpty; login, id and
				// answer are checked in that order and the first failure stops the task.
				if (StringUtil.isEmpty(Integer.valueOf(relationship_id))) {
					sendMessage(-1, "未设置relationship_id");
					return;
				}
				if (StringUtil.isEmpty(Integer.valueOf(relationship_answer))) {
					sendMessage(-1, "未设置relationship_answer");
					return;
				}
				sendMessage(0, "操作进行中");
				try {
					AppHttp.init(mContext);
					Simple rs = doAction();
					// null means doAction caught an exception, so any request or parse failure
					// posts this message.
					if (rs == null) {
						sendMessage(-1, "网络连接失败，请稍后重试");
					} else if (isSuccessful(rs)) {
						sendMessage(1, rs.toString());
					} else {
						Trace.e("发现服务器返回的错误" + rs.getError_message());
						sendMessage(-1, rs.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	/**
	 * 具体的执行方法
	 */
	@Override
	protected Simple doAction() {
		Simple returnValue = null;
		try {
			HashMap<String, String> paras = new HashMap<String, String>() {
				{
					// Both ints are sent as text, e.g. id 42 and answer 1 become "42" and "1".
					put("relationship_id", String.valueOf(relationship_id));
					put("relationship_answer",
							String.valueOf(relationship_answer));
				}
			};
			String json = StringUtil
					.inputStream2String(AppHttp
							.get()
							.post("http://api.drivingtest.example/index.php?g=android&m=user_relactionship&a=answer_relationship",
									paras));
			json = json.trim();
			returnValue = this.analyseObject(json, Simple.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
