// Stand-in for the Umeng push registrar: the device is never registered, so there is no id.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
