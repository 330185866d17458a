/*
 * Opens the share dialog for one time-limited coupon and, after a share succeeds, asks the server
 * for a coin reward. submit builds the title, text, link and image from stored config and the
 * logged-in user, then shows the OnekeyShare dialog with two platforms hidden. shareListener
 * receives the platform callbacks, and only onComplete acts on them. It passes the platform's text
 * through shareHandler, which starts a ChangeCoinsShareRewardAsyncTask with it.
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
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

public class LimitTimeShareAsyncTask {

	private AppContext appContext;
	private String limit_coupon_id;

	public LimitTimeShareAsyncTask(AppContext mContext,
			String limit_coupon_id) {
		this.appContext = mContext;
		this.limit_coupon_id = limit_coupon_id;
	}

	@Override
	protected void finalize() {
	}

	public void submit() {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle("限时优惠");
		// The configured coach name wins. If it is empty, the user's real name is used, and the
		// username only when the real name is empty too.
		String coach_name = ConfigDao.get().get("COACH_NAME", "");
		if (coach_name.equals("")) {
			if (!StringUtil.isEmpty(appContext.getLoginUser().getRealname())) {
				coach_name = appContext.getLoginUser().getRealname();
			} else {
				coach_name = appContext.getLoginUser().getUsername();
			}

		}
		// The share text appends 教练 after the name, so every occurrence is removed first.
		// "Zhang教练" becomes "Zhang", and the text reads "学车就找Zhang教练…" without the word appearing
		// twice.
		if(coach_name.indexOf("教练") != -1){
			coach_name = coach_name.replace("教练", "");
		}
		// The stored USER_ID fills coach_id and falls back to "0" when unset. The same link is
		// built for the title URL, the URL and the site URL.
		oks.setTitleUrl("http://api.drivingschool.example/display-page.html?coach_id="
				+ ConfigDao.get().get("USER_ID", "0") + "&limit_coupon_id="
				+ this.limit_coupon_id);
		oks.setText("学车就找" + coach_name + "教练，限时优惠，不可错过哦!");
		oks.setUrl("http://api.drivingschool.example/display-page.html?coach_id=" + ConfigDao.get().get("USER_ID", "0")
				+ "&limit_coupon_id=" + this.limit_coupon_id);
		oks.setFilePath(null);
		oks.setComment("学车限时优惠，学车联系我！");

		// site是分享此内容的网站名称
		oks.setSite("学车宝典");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://api.drivingschool.example/display-page.html?coach_id=" + ConfigDao.get().get("USER_ID", "0")
				+ "&limit_coupon_id=" + this.limit_coupon_id);
		oks.setSilent(false);
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();

		String coach_avatar = ConfigDao.get().get("COACH_AVATAR", "");
		// An empty avatar uses the default app image. A value starting with http, in any case, is
		// used as is. Anything else is treated as a path on the API host, so "/a.jpg" becomes the
		// host followed by "/a.jpg".
		if (coach_avatar.equals("")) {
			oks.setImageUrl("http://api.drivingschool.example/app.png");
		} else {
			if (coach_avatar.toLowerCase().startsWith("http")) {
				oks.setImageUrl(coach_avatar);
			} else {
				oks.setImageUrl("http://api.drivingschool.example" + coach_avatar);
			}
		}
		oks.setCallback(shareListener);
		oks.addHiddenPlatform(WechatFavorite.NAME); // 移除微信收藏
		oks.addHiddenPlatform(ShortMessage.NAME); // 移除短信
		oks.show(appContext);
	}

	private PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Trace.e("分享到平台" + platform + "错误...");
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			Trace.e("分享到平台" + platform + "成功...");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = platform.toString();
			// Sending through shareHandler runs the reward request on the thread whose Looper the
			// Handler was bound to when this object was built.
			shareHandler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Trace.e("分享到平台" + platform + "退出...");
		}
	};

	/**
	 * Because this Handler is created during field initialisation, the object must be constructed
	 * on a thread that has a Looper.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Trace.e("开始送金币咯...");
			ChangeCoinsShareRewardAsyncTask applyAsyncTask = new ChangeCoinsShareRewardAsyncTask(
					appContext, (String) msg.obj,
					3);
			applyAsyncTask.submit();
			Trace.e("送金币咯...");
		}
	};


}
