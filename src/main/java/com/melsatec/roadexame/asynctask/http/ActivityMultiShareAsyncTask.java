/*
 * Opens a one-key share dialog for a fixed product activity with preset title, text, links and
 * image, and receives completion callbacks. submit builds an OnekeyShare, fills its fields and
 * hides the WeChat favorites, SMS, QQ and QZone targets. It then shows the dialog on the app
 * context, all on the caller's thread. On completion the listener posts message 1, carrying the
 * platform's text form, to shareHandler, whose handler body is empty. The error and cancel
 * callbacks have empty bodies.
 */
package com.melsatec.roadexame.asynctask.http;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.melsatec.roadexame.AppContext;

import java.util.HashMap;

public class ActivityMultiShareAsyncTask
{	
	private AppContext appContext;

	public ActivityMultiShareAsyncTask(AppContext mContext) {
		this.appContext = mContext;
	}

	@Override
	protected void finalize() {
	}

	/**
	 * Passed to setCallback in submit; of its three callbacks, only onComplete does anything.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {

		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = platform.toString();
			shareHandler.sendMessage(msg);
		}

		public void onCancel(Platform platform, int action) {

		}
	};

	/**
	 * Created as a field initializer, so the no-argument Handler binds to the Looper of the thread
	 * that constructs this task.
	 */
	private Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

    public void submit() {
	    /*SSDK 开始分享*/
	    OnekeyShare oks = new OnekeyShare();
	    // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用否则可以不提供
	    oks.setTitle("示例新品活动");
	    // titleUrl QQ和QQ空间跳转链接
	    oks.setTitleUrl("http://share.example/activity/newHostIndex.html");
	    // text是分享文本，所有平台都需要这个字段
	    oks.setText("快来参加示例新品活动吧");
	    // url仅在微信（包括好友和朋友圈）中使用
	    oks.setUrl("http://share.example/activity/newHostIndex.html");
	    // filePath是待分享应用程序的本地路径，仅在微信（易信）好友和Dropbox中使用，否则可以不提供
	    oks.setFilePath(null);
	    // comment是我对这条分享的评论，仅在人人网和QQ空间使用，否则可以不提供
	    oks.setComment("精彩不容错过");
	    // site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
	    oks.setSite("示例");
	    // siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
	    oks.setSiteUrl("http://share.example/activity/newHostIndex.html");

	    // With silent mode off, the user sees the edit page before anything is sent.
	    oks.setSilent(false);
	    // 令编辑页面显示为Dialog模式
	    oks.setDialogMode();
	    oks.setImageUrl("http://app.example/app.png");
	    // 分享结果回调
	    oks.setCallback(shareListener);
	    // 隐藏微信收藏
	    oks.addHiddenPlatform(WechatFavorite.NAME);
	    // 隐藏短信
	    oks.addHiddenPlatform(ShortMessage.NAME);
	    // 隐藏qq
	    oks.addHiddenPlatform(QQ.NAME);
	    // 隐藏QQ空间
	    oks.addHiddenPlatform(QZone.NAME);
	    // No platform is fixed, so the user chooses among the targets not hidden above; results
	    // arrive later through shareListener.
	    oks.show(appContext);
	    /*SSDK 结束分享*/

    }

}
