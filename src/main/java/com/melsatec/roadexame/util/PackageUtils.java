/*
 * Starts another installed app by package name through its launch intent, or shows a toast when
 * there is none.
 */
package com.melsatec.roadexame.util;

import android.app.Activity;
import android.content.Intent;

public class PackageUtils {

    /** 按包名启动其他应用，未安装时提示 */
    public static void runApp(Activity activity, String packageName) {
        // Also null for an installed app without a launcher activity, which gets the same toast.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastHelper.ToastMessage(activity, "未安装该应用");
            return;
        }
        activity.startActivity(intent);
    }
}
