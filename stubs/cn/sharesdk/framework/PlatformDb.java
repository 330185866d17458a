// Stand-in for the ShareSDK account store of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId, token;

    public String getUserId() { return userId; }

    public String getToken() { return token; }
}
