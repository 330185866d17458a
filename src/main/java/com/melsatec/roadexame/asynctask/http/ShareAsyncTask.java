/*
 * Opens the one-key share dialog with a download link that carries the stored user id, and rewards
 * coins after a share succeeds. submit builds an OnekeyShare, limits it to one platform when one
 * was given, hides two platforms and registers shareListener. On success, onComplete posts message
 * 1 carrying the platform name to shareHandler. The handler then submits a
 * ChangeCoinsShareRewardAsyncTask and stores today's date under SHARE_DATE. Errors and cancels are
 * only logged, so no reward is given and no date is stored for them.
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
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.ResourceUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 
 * <p>
 * Title: ShareAsyncTask
 * </p>
 * <p>
 * Description: 分享内容到第三方平台并送金币处理类
 * </p>
 * 
 */
public class ShareAsyncTask {

	private AppContext appContext = null;
	/**
	 * Platform name passed to setPlatform; when null or empty, the dialog offers every platform
	 * not hidden in submit.
	 */
	private String platform = null;

	public ShareAsyncTask(AppContext mContext,String platform) {
		this.appContext = mContext;
		this.platform = platform;
	}

	@Override
	protected void finalize() {
	}

	// 实现分享到第三方平台成功后更新服务器信息

	private PlatformActionListener shareListener = new PlatformActionListener() {
		public void onError(Platform platform, int arg1, Throwable arg2) {
			// 失败的回调，arg:平台对象，arg1:表示当前的动作，arg2:异常信息
			Trace.e("分享到平台" + platform + "错误...");
		}

		public void onComplete(Platform platform, int arg1,
				HashMap<String, Object> arg2) {
			// 分享成功的回调
			Trace.e("分享到平台" + platform + "成功...");
			// The reward goes through shareHandler instead of running here, so the coin task and
			// the config write run on the looper thread that built this object.
			Message msg=new Message();
			msg.what=1;
			msg.obj=platform.toString();
			shareHandler.sendMessage(msg);
		}

		public void onCancel(Platform platform, int arg1) {
			// 取消分享的回调
			Trace.e("分享到平台" + platform + "退出...");
		}
	};
	
	private Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			Trace.e("开始送金币咯...");
			ChangeCoinsShareRewardAsyncTask task=new ChangeCoinsShareRewardAsyncTask(
					appContext,(String)msg.obj,0);
			task.submit();
			// The date is stored as yyyy-MM-dd once the reward task has been submitted, not after
			// it finishes.
			ConfigDao.get(appContext).saveConfig("SHARE_DATE", DateUtil.getFormatDate("yyyy-MM-dd"));
			Trace.e("送金币咯...");
			
		}
	};
	
	public void submit() {
		OnekeyShare oks = new OnekeyShare();
		if(!StringUtil.isEmpty(this.platform)){
			oks.setPlatform(this.platform);
		}
		// title标题，微信、QQ和QQ空间等平台使用
		
		oks.setTitle("我在用【示例学车】练车,效果不错,学员再也不紧张了");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://app.example/download.html?coach_id="+ConfigDao.get("USER_ID","0"));
		// text是分享文本，所有平台都需要这个字段
		oks.setText(appContext.getString(ResourceUtil.getStringId(appContext, "share_content"))+"下载地址http://app.example/download.html?coach_id="+ConfigDao.get("USER_ID","0"));
		// url在微信、Facebook等平台中使用
		oks.setUrl("http://app.example/download.html?coach_id="+ConfigDao.get("USER_ID","0"));
		// filePath是待分享应用程序的本地路径，仅在微信中使用
		oks.setFilePath(null);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(appContext.getString(ResourceUtil.getStringId(appContext, "share")));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("示例学车");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://app.example/download.html?coach_id="+ConfigDao.get("USER_ID","0"));
		// 是否直接分享(true则直接分享)
		oks.setSilent(false);
		oks.setDialogMode();
		// imageUrl是网络图片链接
		oks.setImageUrl("http://app.example/app.png");
		// Without this callback no success is seen, so no coins are given and SHARE_DATE is never
		// written.
		oks.setCallback(shareListener);
		// Hidden platforms stay out of the dialog even when no single platform was set.
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.addHiddenPlatform(ShortMessage.NAME);

		// 启动分享
		oks.show(appContext);

	}
}
