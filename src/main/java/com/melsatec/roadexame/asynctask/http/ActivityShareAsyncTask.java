/*
 * Shares an anniversary activity aimed at WeChat and uses the coach avatar from config as the
 * share image. submit builds the OnekeyShare with fixed text and links, resolves the image address
 * from the COACH_AVATAR setting, attaches shareListener and shows the dialog on the calling
 * thread. The listener logs every outcome through Trace. On completion it also posts message 1,
 * carrying the platform's text, to shareHandler, whose body is empty.
 */
package com.melsatec.roadexame.asynctask.http;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class ActivityShareAsyncTask
{	
	private AppContext appContext;

	public ActivityShareAsyncTask(AppContext mContext) {
		this.appContext = mContext;
	}

	@Override
	protected void finalize() {
	}

	/**
	 * Each callback logs its outcome; only onComplete also posts a message.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			Trace.e("分享到平台" + platform + "错误...");
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Trace.e("分享到平台" + platform + "成功...");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = platform.toString();
			shareHandler.sendMessage(msg);
		}

		public void onCancel(Platform platform, int action) {
			Trace.e("分享到平台" + platform + "退出...");
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this task.
	 */
	private Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

    public void submit() {
	    /*SSDK 开始分享*/
	    OnekeyShare oks = new OnekeyShare();
	    // Fixes the share target to WeChat instead of letting the user choose.
	    oks.setPlatform(Wechat.NAME);
	    // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用否则可以不提供
	    oks.setTitle("示例活动");
	    // titleUrl QQ和QQ空间跳转链接
	    oks.setTitleUrl("http://share.example/activity/newHostIndex.html");
	    // text是分享文本，所有平台都需要这个字段
	    oks.setText("示例周年庆活动");
	    // url仅在微信（包括好友和朋友圈）中使用
	    oks.setUrl("http://share.example/activity/newHostIndex.html");
	    // filePath是待分享应用程序的本地路径，仅在微信（易信）好友和Dropbox中使用，否则可以不提供
	    oks.setFilePath(null);
	    // comment是我对这条分享的评论，仅在人人网和QQ空间使用，否则可以不提供
	    oks.setComment("");
	    // site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
	    oks.setSite("样例学车");
	    // siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
	    oks.setSiteUrl("http://share.example/activity/newHostIndex.html");

	    oks.setSilent(false);
	    // 令编辑页面显示为Dialog模式
	    oks.setDialogMode();
	    // 教练头像为空时用默认图标，相对路径补全站点地址
	    String avar;
	    ConfigDao.get();
		avar = ConfigDao.get("COACH_AVATAR", "");
		if(avar.equals("")){
			oks.setImageUrl("http://app.example/app.png");
		}else if(avar.toLowerCase().startsWith("http")){
			oks.setImageUrl(avar);
		}else{
			oks.setImageUrl("http://app.example"+avar);
		}
	    // 分享结果回调
	    oks.setCallback(shareListener);
	    // 隐藏微信收藏
	    oks.addHiddenPlatform(WechatFavorite.NAME);
	    // 隐藏短信
	    oks.addHiddenPlatform(ShortMessage.NAME);
	    // Results come back later through shareListener, not as a return value.
	    oks.show(appContext);
	    /*SSDK 结束分享*/

    }

}
