// Stand-in for the Umeng push registrar: the id the push agent registers the device under.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return PushAgent.token(context);
    }
}
