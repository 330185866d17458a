/*
 * Logs a user in with WeChat: an authorization code is traded for an access token and openid,
 * which are then posted to the app server to get a UserInfo. submit() does the work on a new
 * thread and reports through sendMessage, with -1 for errors, 0 for progress text and 1 with the
 * UserInfo. The Handler passes each message to processBaseListener and casts any message it leaves
 * unhandled to UserInfo. getAccessTokenByCode fills the access_token and openid fields, and
 * doAction reads them, so the two must run in that order.
 */
package com.melsatec.roadexame.asynctask.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.AppHttp;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.util.HttpUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class WechatLoginAsyncTask extends BaseAsyncTask
{
	/**
	 * Authorization code given to the constructor; submit stops with an error when it is null or
	 * empty.
	 */
	private String wx_code;
	/**
	 * Messages are dropped while this is null, so set it before calling submit.
	 */
	private onStatusChangeListener mOnStatusChangeListener;
	public void setOnStatusChangeListener(onStatusChangeListener onStatusChangeListener)
	{
		mOnStatusChangeListener = onStatusChangeListener;
	}

	public WechatLoginAsyncTask(AppContext mContext, String wx_code)
	{
		super(mContext);
		// The no-argument Handler binds to the Looper of the thread that builds it, so construct
		// this task on a thread that has one, normally the main thread.
		handler = this.getHandler();
		this.wx_code = wx_code;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected Handler getHandler()
	{
		if (handler == null)
		{

			handler = new Handler()
			{

				@Override
				public void handleMessage(Message msg)
				{
					if (mOnStatusChangeListener == null)
						return;
					// Base listener events such as errors and progress are handled by
					// processBaseListener; whatever it leaves unhandled must be the code-1 success
					// message, whose obj is the UserInfo.
					if (!processBaseListener(mOnStatusChangeListener, msg))
					{
						mOnStatusChangeListener.onSuccessful((UserInfo) msg.obj);
					}
				}
			};
		}
		return handler;
	}

	public void submit()
	{
		new Thread()
		{

			public void run()
			{
				// A logged-in user blocks a second login before any network call.
				if (mContext.getLoginUser() != null)
				{
					sendMessage(-1, "用户已经登陆吧?");
					return;
				}
				if (StringUtil.isEmpty(wx_code))
				{
					sendMessage(-1, "微信认证错误");
					return;
				}
				sendMessage(0, "正在校验数据");
				try
				{
					getAccessTokenByCode(wx_code);
					// Both fields stay unset when the token response is null or lacks these keys.
					if (access_token == null || openid == null)
					{
						sendMessage(-1, "微信认证错误");
						return;
					}
					sendMessage(0, "正在初始化用户信息");
					// AppHttp is initialised here because doAction calls AppHttp.get().
					AppHttp.init(mContext);
					UserInfo userinfo = doAction();
					if (isSuccessful(userinfo))
					{
						sendMessage(1, userinfo);
					}
					else
					{
						Trace.e("发现服务器返回的错误"+userinfo.getError_message());
						sendMessage(-1, userinfo.getError_message());
					}
				}
				catch (Exception e)
				{
					// Any exception, including a JSON parse failure, ends as a generic runtime
					// error message.
					e.printStackTrace();
					sendMessage(-1, "系统运行异常");
				}
			}

		}.start();
	}

	private String access_token;
	private String openid;
	/**
	 * Builds the OAuth token request from the app id, secret, code and grant type
	 * authorization_code; a null HTTP result leaves both fields unchanged.
	 */
	private void getAccessTokenByCode(String code)
	{
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constants.WX_APP_ID + "&secret=" + Constants.WX_SECRET + "&code=" + code
						+ "&grant_type=authorization_code";
		String result = HttpUtil.httpsGet(url);
		if(result != null)
		{
			JSONObject json = JSON.parseObject(result);
			access_token = json.getString("access_token");
			 openid = json.getString("openid");
		}
		
	}

	@Override
	protected UserInfo doAction()
	{
		UserInfo returnValue = new UserInfo();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>()
			{
				{
					put("openid", openid);
					put("access_token", access_token);
				}
			};

			// The response is trimmed and parsed into UserInfo by analyseObject; on an exception
			// the empty UserInfo carries a network-failure message, so submit reports it through
			// its failure branch.
			String username = StringUtil.inputStream2String(AppHttp.get().post("http://app.example/index.php?a=wechat&m=user&g=android", params));
			username = username.trim();
			returnValue = analyseObject(username, UserInfo.class);
		}
		catch (Exception e)
		{
			returnValue.setError_message("网络访问失败,请稍候再试.");
			e.printStackTrace();
		}
		return returnValue;
	}

	public static interface onStatusChangeListener extends BaseListener
	{
		public void onSuccessful(UserInfo returnValue);
	}


}
