/*
 * Opens the share dialog for a free trial lesson and, once a share completes, starts a coin reward
 * request. submit fills a OnekeyShare with the same trial link in the title, page and site fields,
 * picks a cover image, hides two platforms and shows the dialog; no network request is made here.
 * When a share finishes, onComplete hands the platform's name to shareHandler, which starts
 * ChangeCoinsShareRewardAsyncTask with it. Errors and cancels are only logged.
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
import com.melsatec.roadexame.util.Trace;

import java.util.HashMap;

/**
 * 试学分享功能
 */
public class TryLearnShareAsyncTask {

    private AppContext appContext;
    private String try_learn_id;

    public TryLearnShareAsyncTask(AppContext mContext, String try_learn_id) {
        this.appContext = mContext;
        this.try_learn_id = try_learn_id;
    }

    /**
     * Created when the object is built, so it runs on the Looper of the constructing thread;
     * msg.obj carries the platform string set in onComplete.
     */
    private Handler shareHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Trace.e("开始送金币咯...");
            ChangeCoinsShareRewardAsyncTask task = new ChangeCoinsShareRewardAsyncTask(appContext, (String)msg.obj, 4);
            task.submit();
            Trace.e("送金币咯...");
        }
        
    };
    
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
            // Passes the reward request to shareHandler's thread instead of starting it inside the
            // share callback.
            shareHandler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Trace.e("分享到平台" + platform + "退出...");
        }

    };


    @Override
    protected void finalize() {
    }

    public void submit() {
        // 分享功能
        OnekeyShare oks = new OnekeyShare();

        oks.setTitle("免费试学");
        // The link carries the coach id read from the USER_ID setting, with "0" passed as the
        // default, plus try_learn_id; the same URL is built again for setUrl and setSiteUrl.
        oks.setTitleUrl("http://driving-school.example/freetrytolearn.html?coach_id="
                + ConfigDao.get("USER_ID", "0") +"&try_learn_id="+ try_learn_id);
        oks.setText("天下竟有免费的午餐，教练好不好，免费试了就知道！");
        oks.setUrl("http://driving-school.example/freetrytolearn.html?coach_id="
                + ConfigDao.get("USER_ID", "0") +"&try_learn_id="+ try_learn_id);
        oks.setFilePath(null);
        oks.setComment("免费试学，教练好不好，试学才知道！");
        oks.setSite("学车助手");
        oks.setSiteUrl("http://driving-school.example/freetrytolearn.html?coach_id="
                + ConfigDao.get("USER_ID", "0") +"&try_learn_id="+ try_learn_id);
        oks.setSilent(false);
        oks.setDialogMode();
        ConfigDao.get();
        String coach_avatar = ConfigDao.get("COACH_AVATAR","");
        // An empty avatar falls back to the app icon. An avatar starting with http in any letter
        // case is used unchanged. Any other value is treated as a path on the site, so
        // "/upload/a.png" becomes the site host followed by "/upload/a.png".
        if(coach_avatar.equals("")){
            oks.setImageUrl("http://driving-school.example/app.png");
        }
        else{
            if (coach_avatar.toLowerCase().startsWith("http"))
                oks.setImageUrl(coach_avatar);
            else
                oks.setImageUrl("http://driving-school.example"+coach_avatar);
        }
        oks.setCallback(shareListener);

        // 隐藏部分平台
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.addHiddenPlatform(ShortMessage.NAME);
        
        oks.show(appContext);
    }

}
