/*
 * Uploads new signature text and hands the user info from the reply to the listener. submit stops
 * when no user is logged in or the signature is empty. Otherwise, on a worker thread, it calls
 * doAction and sends code 1 with the UserInfo object itself, or -1 with its error message.
 * doAction starts from an empty UserInfo, so a request that throws still returns an object that
 * carries an error message.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.io.InputStream;
import java.util.HashMap;

/**
 * <p>
 * Title: SignatureAsyncTask
 * </p>
 * <p>
 * Description: 更新签名
 * </p>
 */
public class SignatureAsyncTask extends BaseAsyncTask{

	// 事件监听器定义.
	public interface onStatusChangeListener extends BaseListener {
		public abstract void onSuccessful(UserInfo userinfo);
	}
	private onStatusChangeListener mOnStatusChangeListener;

	public void setOnStatusChangeListener(onStatusChangeListener l) {
		mOnStatusChangeListener = l;
	}
	private String signature=null;

	
	public SignatureAsyncTask(AppContext mContext, String signature) {
		super(mContext);
		handler = getHandler();
		this.signature=signature;
		
	}


	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (mOnStatusChangeListener == null) {
						return;
					}
					if (processBaseListener(mOnStatusChangeListener, msg)) {
						// do nothing;
					} else {
						// Unlike the roadmap tasks, code 1 carries the parsed object rather than
						// text, so this cast matches submit's sendMessage(1, userinfo).
						mOnStatusChangeListener.onSuccessful((UserInfo) msg.obj);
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
				if (mContext.getLoginUser() == null) {
					sendMessage(-1,"请先登陆");
					return;
				}
				// An empty signature is refused before the network is touched, with code -1.
				if(StringUtil.isEmpty(signature)){
					sendMessage(-1,"签名数据未填写");
					return;
				}
				sendMessage(0, "数据上传中");
				try {
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
					if (isSuccessful(userinfo)) {
						sendMessage(1, userinfo);
					} else {
						Trace.e("发现服务器返回的错误"+userinfo.getError_message());
						sendMessage(-1, userinfo.getError_message());
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}
		}.start();
	}

	@Override
	protected UserInfo doAction() {
		// Starts non-null so the catch block has an object to write the failure message on.
		UserInfo returnValue = new UserInfo();
		try {
			HashMap<String, String> params = new HashMap<String, String>(){{
				put("signature", signature);
			}};
			InputStream input = AppHttp.get().post("http://app.example/index.php?a=signature&m=user&g=android", params);
			String result = StringUtil.inputStream2String(input);
			returnValue = analyseObject(result.trim(), UserInfo.class);
		} catch (Exception e) {
			// When isSuccessful rejects this object, this text is what submit forwards with code
			// -1.
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

}
