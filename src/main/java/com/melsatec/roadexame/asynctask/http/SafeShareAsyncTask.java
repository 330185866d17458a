/*
 * Opens the OnekeyShare dialog to share an insurance page link for the current coach and a coupon
 * id, and asks for a coin reward once a share completes. submit builds the title from the coach's
 * name, the links from the stored USER_ID and limit_coupon_id, and the image from the stored
 * avatar, then registers shareListener. onComplete forwards the platform's string form through
 * shareHandler, which starts ChangeCoinsShareRewardAsyncTask; errors and cancels are only logged.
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

public class SafeShareAsyncTask {
	private AppContext appContext;
	private String limit_coupon_id;
	public SafeShareAsyncTask(AppContext mContext,String limit_coupon_id) {
		this.appContext = mContext;
		this.limit_coupon_id = limit_coupon_id;
	}
	@Override
	protected void finalize() {
	}
	
	/** 发起分享回调 */
	private PlatformActionListener shareListener = new PlatformActionListener() {

		public void onError(Platform platform, int action, Throwable t) {
			// 操作失败
			Trace.e("分享到平台" + platform + "错误...");
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
			Trace.e("分享到平台" + platform + "成功...");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = platform.toString();
			shareHandler.sendMessage(msg);
		}

		public void onCancel(Platform platform, int action) {
			// 操作取消
			Trace.e("分享到平台" + platform + "退出...");
		}
	};
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs this object. The reward task therefore starts on that thread rather than inside
	 * the share callback.
	 */
	private Handler shareHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Trace.e("开始送金币咯...");
			ChangeCoinsShareRewardAsyncTask task = new ChangeCoinsShareRewardAsyncTask(appContext, (String) msg.obj, 3);
			task.submit();
			Trace.e("送金币咯...");
		}
	};
	
	public void submit(){
		OnekeyShare oks = new OnekeyShare();
		/// 标题
		ConfigDao.get();
		String coachName = ConfigDao.get("COACH_NAME", "");
		// When no COACH_NAME is stored, the login user's real name is used, or the username if the
		// real name is empty. The suffix 教练 is added unless the name already contains it, so a
		// real name Wang gives a title that starts with Wang教练.
		if(coachName.equals("")){
			if(!StringUtil.isEmpty(appContext.getLoginUser().getRealname())){
				if(appContext.getLoginUser().getRealname().indexOf("教练") != -1){
					coachName = appContext.getLoginUser().getRealname();
				}else{
					coachName = appContext.getLoginUser().getRealname() + "教练";
				}
			}else{
				String username = appContext.getLoginUser().getUsername();
				if(username != null && username.indexOf("教练") != -1){
					coachName = username;
				}else{
					coachName = username + "教练";
				}
			}
		}
		coachName += "给你分享了一个不过包赔险";
		oks.setTitle(coachName);
		// 标题链接
		oks.setTitleUrl("http://app.example/insurance.html?coach_id=" + ConfigDao.get("USER_ID", "0") + "&limit_coupon_id=" + limit_coupon_id);
		// 内容
		oks.setText("挂科有钱赔，重学赔学费，再也不用担心考试了。");
		// 分享链接
		oks.setUrl("http://app.example/insurance.html?coach_id=" + ConfigDao.get("USER_ID", "0") + "&limit_coupon_id=" + limit_coupon_id);
		oks.setFilePath(null);
		// 评论
		oks.setComment("挂科有钱赔，重学赔学费，再也不用担心考试了。");
		// 分享此内容的网站名称
		oks.setSite("示例驾考");
		// 分享此内容的网站地址
		oks.setSiteUrl("http://app.example/insurance.html?coach_id=" + ConfigDao.get("USER_ID", "0") + "&limit_coupon_id=" + limit_coupon_id);

		oks.setSilent(false);
		// 对话框风格
		oks.setDialogMode();
		ConfigDao.get();
		String coachAvatar = ConfigDao.get("COACH_AVATAR", "");
		if(coachAvatar.equals("")){
			oks.setImageUrl("http://app.example/app.png"); 
		}else{
			// A stored avatar that starts with http, in any letter case, is used as it is. Any
			// other value, such as /a.jpg, is treated as a path and prefixed with the site host.
			if(coachAvatar.toLowerCase().startsWith("http")){
				oks.setImageUrl(coachAvatar); 
			}else{
				oks.setImageUrl("http://app.example" + coachAvatar); 				
			}
		}
		// 分享结果回调
		oks.setCallback(shareListener);
		// 设置不显示某些平台
		oks.addHiddenPlatform(WechatFavorite.NAME);
		// Besides the WechatFavorite platform hidden above, the ShortMessage platform is also left
		// out of the share menu.
		oks.addHiddenPlatform(ShortMessage.NAME);
		// 显示分享菜单
		oks.show(appContext);
	}
}
