// Stand-in for the ShareSDK WechatFavorite platform: its name only.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
