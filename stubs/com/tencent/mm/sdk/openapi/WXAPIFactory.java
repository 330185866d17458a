// Stand-in for the old WeChat SDK factory: sign-in answers as the device's own account, replying to <app>.wxapi.WXEntryActivity;
// its one-time code is the device's ANDROID_ID, '_' and a fresh part.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return req -> {
            if (!(req instanceof SendAuth.Req)) return false;
            context.startActivity(new Intent()
                    .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("_wxapi_sendauth_resp_code", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                            + "_" + UUID.randomUUID().toString().replace("-", ""))
                    .putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state)
                    .putExtra("_wxapi_baseresp_errcode", 0));
            return true;
        };
    }
}
