// Stand-in for the QQ connect SDK: signs in as the device's own account (openid from ANDROID_ID, fresh token).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private String openId, accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() { return accessToken != null; }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    public String getOpenId() { return openId; }

    public String getAccessToken() { return accessToken; }

    public int login(Activity activity, String scope, IUiListener listener) {
        openId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        accessToken = UUID.randomUUID().toString().replace("-", "");
        try {
            listener.onComplete(new JSONObject().put("openid", openId).put("access_token", accessToken));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), e.getMessage()));
        }
        return 0;
    }
}
