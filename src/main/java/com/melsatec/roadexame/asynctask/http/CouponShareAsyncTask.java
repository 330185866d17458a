/*
 * Opens a one-key share dialog advertising a coach's coupon link, and on a completed share starts
 * a coin reward request. submit fills an OnekeyShare with a title, text, links and an image built
 * from the coach name and the configured user ID, attaches shareListener and shows the dialog.
 * shareListener only logs errors and cancels. On completion it posts the platform's text to
 * shareHandler, which starts ChangeCoinsShareRewardAsyncTask with that text and the value 2.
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

public class CouponShareAsyncTask {
	private AppContext appContext;
	/**
	 * Appended to every share link as the coupon_id query value.
	 */
	private String coupon_id;

	// 分享回调
	private PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Trace.e("分享到平台" + arg0 + "错误...");
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			Trace.e("分享到平台" + arg0 + "成功...");
			// Instead of starting the reward here, the platform text is posted to shareHandler so
			// the reward task is created on the handler's thread.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = arg0.toString();
			shareHandler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Trace.e("分享到平台" + arg0 + "退出...");
		}
	};
	// 分享成功后发放金币奖励
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Trace.e("开始送金币咯...");
			// The message code is not checked; every message that arrives starts one reward task.
			ChangeCoinsShareRewardAsyncTask task = new ChangeCoinsShareRewardAsyncTask(
					appContext, (String) msg.obj, 2);
			task.submit();
			Trace.e("送金币咯...");
		}
	};

	public CouponShareAsyncTask(AppContext mContext, String coupon_id) {
		this.appContext = mContext;
		this.coupon_id=coupon_id;
	}

	@Override
	protected void finalize() {

	}

	public void submit() {
		// 分享信息
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("学车优惠券，快去抢吧");
		// The name falls back from the COACH_NAME config entry to the login user's real name, then
		// to the username, so a logged-in user is needed when COACH_NAME is empty.
		String name = ConfigDao.get().get("COACH_NAME", "");
		if (name.equals("")) {
			if (!StringUtil.isEmpty(appContext.getLoginUser().getRealname())) {
				name = appContext.getLoginUser().getRealname();
			} else {
				name = appContext.getLoginUser().getUsername();
			}
		}
		// Strips the word because the share text appends it again: "王教练" becomes "王", and the text
		// reads "王教练送你…".
		if (name.indexOf("教练") != -1) {
			name = name.replace("教练", "");
		}
		// 标题链接
		oks.setTitleUrl("http://app.drivecoach.example/sale-datatime.html?coach_id="
				+ ConfigDao.get("USER_ID", "0") + "&coupon_id="
				+ coupon_id);
		// 分享文本
		oks.setText(name + "教练送你一个学车优惠券！快来报名学车吧！");
		// The same link, with coach_id taken from the USER_ID config entry and defaulting to "0",
		// serves as the title link, share URL and site URL.
		oks.setUrl("http://app.drivecoach.example/sale-datatime.html?coach_id="
				+ ConfigDao.get("USER_ID", "0") + "&coupon_id="
				+ coupon_id);
		oks.setFilePath(null);
		oks.setComment("送你一个学车优惠券！快来报名学车吧！");
		oks.setSite("示例驾考");
		oks.setSiteUrl("http://app.drivecoach.example/sale-datatime.html?coach_id="
				+ ConfigDao.get("USER_ID", "0") + "&coupon_id="
				+ coupon_id);

		oks.setSilent(false);
		oks.setDialogMode();

		oks.setImageUrl("http://app.drivecoach.example/bonus.png");

		// Routes a completed share to the coin reward path. Errors and cancels only log.
		oks.setCallback(shareListener);
		// These two platforms are hidden from the share picker.
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.addHiddenPlatform(ShortMessage.NAME);

		// 启动分享GUI
		oks.show(appContext);
	}
}
