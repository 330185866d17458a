/*
 * Builds a ShareSDK one-key share dialog for a coach's admission card, shows it, and turns each
 * completed share into a coin reward request. submit fills the OnekeyShare from stored config and
 * the logged-in user, registers shareListener, and shows the dialog. onComplete posts the platform
 * name to shareHandler, and its handleMessage starts a ChangeCoinsShareRewardAsyncTask with that
 * name. Errors and cancels are only logged, so only completed shares lead to a reward request.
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

public class CardShareAsyncTask  {
	private String card_id;
	private AppContext appContext;
    public CardShareAsyncTask(
            final AppContext mContext,
            final String card_id
    ) {
    	appContext = mContext;
    	this.card_id = card_id;
    }
    protected void finalize() {
    }
    public void submit() {
    	final OnekeyShare oks = new OnekeyShare();
		ConfigDao.get();
		// The name comes from the COACH_NAME setting if set, else the login user's real name, else
		// the username. getLoginUser is dereferenced directly, so submit needs a logged-in user.
		String coach_name = ConfigDao.get("COACH_NAME","");
		if(coach_name.equals("")){
			//未配置教练名时使用真实姓名，没有则使用用户名
			if(!StringUtil.isEmpty(appContext.getLoginUser().getRealname())){
				coach_name = appContext.getLoginUser().getRealname();
			}else{
				coach_name = appContext.getLoginUser().getUsername();
			}
		}
		// Every occurrence of the title word is removed, because the title and text add it back
		// once; a stored name that already ends in it would otherwise show it twice.
		if(coach_name.indexOf("教练") != -1){
			coach_name = coach_name.replace("教练", "");
		}
	    oks.setTitle(coach_name + "教练的招生名片");
	    // The same card link, built from USER_ID (default "0") and card_id, is used for the title
	    // URL, the URL and the site URL.
	    oks.setTitleUrl("http://app.example/admission-card.html?coach_id=" + ConfigDao.get("USER_ID","0") + "&card_id="+card_id);
	    oks.setText("我是" + coach_name + "教练，价格优惠，技术过硬，合格率高，欢迎咨询。");
	    oks.setUrl("http://app.example/admission-card.html?coach_id=" + ConfigDao.get("USER_ID","0") + "&card_id="+card_id);
	    oks.setFilePath(null);
	    oks.setComment("学车价格优惠，想学车的朋友可以直接找我。");
	    oks.setSite("示例驾考");
	    oks.setSiteUrl("http://app.example/admission-card.html?coach_id=" + ConfigDao.get("USER_ID","0") + "&card_id="+card_id);
		oks.setSilent(false);
        oks.setDialogMode();
		ConfigDao.get();
	    String coach_avatar = ConfigDao.get("COACH_AVATAR","");
	    // An empty value uses the default app image, and a value starting with "http" in any
	    // letter case is used as is. Anything else is treated as a path and gets the site host put
	    // in front, so "/upload/a.png" becomes the host followed by that path.
	    if(coach_avatar.equals("")){
	    	oks.setImageUrl("http://app.example/app.png");
        }else if(coach_avatar.toLowerCase().startsWith("http")){
        	oks.setImageUrl(coach_avatar);
        }else{
        	oks.setImageUrl("http://app.example" + coach_avatar);
        }
		oks.setCallback(shareListener);
		// These two platforms are left out of the dialog's list.
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.addHiddenPlatform(ShortMessage.NAME);
		oks.show(appContext);  
    }
    private PlatformActionListener shareListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			Trace.e("分享到平台"+platform+"错误...");
		}
		public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
			Trace.e("分享到平台"+platform+"成功...");
			Message msg = new Message();
			// what is set to 1, but handleMessage never reads it; only obj, the platform's
			// toString text, is used.
			msg.what = 1;
			msg.obj = platform.toString();
			shareHandler.sendMessage(msg);
		}
		public void onCancel(Platform platform, int action) {
			Trace.e("分享到平台"+platform+"退出...");
		}
	};
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//发送成功通知后台加金币
			Trace.e("开始送金币咯...");
			// The Handler was built with the default constructor, so this runs on the looper of
			// the thread that created this object, not inside the share callback.
			final ChangeCoinsShareRewardAsyncTask task = new ChangeCoinsShareRewardAsyncTask(appContext,(String)msg.obj, 1);
			task.submit();
			Trace.e("送金币咯...");
		}
	};
}
