/*
 * Opens the share dialog for a news item and, when a share completes, starts a coin reward task
 * for the platform used. submit fills the share fields from the news bean and stored settings. It
 * chooses a preview image, hides two platforms and shows the dialog. The share listener's
 * onComplete forwards the platform's text to shareHandler as a Message. The handler then creates
 * and submits the reward task with the app context.
 */
package com.melsatec.roadexame.asynctask.http;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.bean.NewsBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 分享有礼
 */
public class NewsShareAsyncTask{
	private AppContext appContext;
	private NewsBean newsBean;
	
	
	/**
	 * Errors and cancellations are only logged; only completion leads to a reward.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			Trace.e("分享到平台"+platform+"错误...");
		}
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
			Trace.e("分享到平台"+platform+"成功...");
			// Sending through shareHandler moves the reward start onto the thread whose Looper the
			// handler was bound to when this object was built.
			Message msg = new Message();
			msg.what =1;
			msg.obj =platform.toString();
			shareHandler.sendMessage(msg);
		}
		@Override
		public void onCancel(Platform platform, int i) {
			Trace.e("分享到平台"+platform+"退出...");
		}
	};

	// 分享成功后发放分享奖励金币
	private  Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Trace.e("开始送金币哟...");
			// The platform text becomes the reward task's second argument, with a fixed third
			// argument of 3.
			ChangeCoinsShareRewardAsyncTask task = new ChangeCoinsShareRewardAsyncTask(appContext,(String)msg.obj,3);
			task.submit();
			Trace.e("送金币哟...");
		}
	};

	@Override
	protected void finalize() {
	}

	public NewsShareAsyncTask(AppContext mContext , NewsBean b) {
		appContext=mContext;
		this.newsBean=b;
	}

	public void submit() {
		OnekeyShare oks = new OnekeyShare();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(newsBean.getTitle());
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://app.example/headlines.html?coach_id="+ ConfigDao.get("USER_ID", "0") +"&news_id="+newsBean.getId());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(newsBean.getIntroduce());
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://app.example/headlines.html?coach_id="+ ConfigDao.get("USER_ID", "0") +"&news_id="+newsBean.getId());
		// filePath是待分享应用程序的本地路径，仅在微信（易信）好友和Dropbox中使用
		oks.setFilePath(null);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(newsBean.getIntroduce());
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("示例应用");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://app.example/headlines.html?coach_id="+ ConfigDao.get("USER_ID", "0") +"&news_id="+newsBean.getId());

		// 启动分享GUI
		oks.setSilent(false);// 否则他会直接分享，并不出现分享列表。
		oks.setDialogMode();// 使分享列表在对话框中出现。
		ConfigDao.get();
		// An empty stored avatar falls back to the app's default image.
		String avatar = ConfigDao.get("COACH_AVATAR", "");
		if (avatar.equals("")) {
			oks.setImageUrl("http://app.example/app.png");
		} else {
			// The check is case-insensitive, so an absolute address is used as is. A relative path
			// such as "/upload/a.jpg" gets the site host prepended.
			if (avatar.toLowerCase().startsWith("http")) {
				oks.setImageUrl(avatar);
			} else {
				oks.setImageUrl("http://app.example" + avatar);
			}
		}
		// The callback must be set before show so completion reaches shareListener.
		oks.setCallback(shareListener);// 添加分享结果回调
		oks.addHiddenPlatform(WechatFavorite.NAME);// 不出现收藏
		oks.addHiddenPlatform(ShortMessage.NAME);// 不出现短信
		oks.show(appContext);// 显示分享菜单
	}
}
