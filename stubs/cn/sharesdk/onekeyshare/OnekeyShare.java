// Stand-in for ShareSDK OnekeyShare: the share service can't be reached, so show() logs the share under tag SHARE.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    /** The share grid, in order; without a fixed platform the first one not hidden is taken. */
    private static final String[] GRID = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, WechatFavorite.NAME, ShortMessage.NAME};
    private final List<String> hidden = new ArrayList<>();
    private String platform, title, titleUrl, text, imageUrl, filePath, url, comment, site, siteUrl;
    private boolean silent, dialogMode;
    private PlatformActionListener callback;

    public void setSilent(boolean silent) { this.silent = silent; }
    public void setDialogMode() { dialogMode = true; }
    public void addHiddenPlatform(String name) { hidden.add(name); }
    public void setPlatform(String platform) { this.platform = platform; }
    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public void setUrl(String url) { this.url = url; }
    public void setComment(String comment) { this.comment = comment; }
    public void setSite(String site) { this.site = site; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    /**
     * Unlike the library, no platform menu opens; silent, dialogMode, titleUrl, filePath, comment
     * and site are stored but never read.
     */
    public void show(Context context) {
        String name = platform;
        // With all six hidden and no platform set, name stays null and is passed on as null.
        for (int i = 0; name == null && i < GRID.length; i++)
            if (!hidden.contains(GRID[i])) name = GRID[i];
        Log.i("SHARE", "platform=" + name + " title=" + title + " text=" + text + " url=" + url + " image=" + imageUrl);
        if (callback != null) callback.onComplete(ShareSDK.getPlatform(context, name), 0, new HashMap<String, Object>());
    }
}
