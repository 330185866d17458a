// Stand-in for blankj utilcode LogUtils: logs to android.util.Log, tagged with the caller's class.
package com.blankj.utilcode.util;

import android.util.Log;

import java.util.Arrays;

public final class LogUtils {
    public static void d(Object... contents) { Log.d(tag(), text(contents)); }

    public static void e(Object... contents) { Log.e(tag(), text(contents)); }

    private static String tag() {
        String c = new Throwable().getStackTrace()[2].getClassName();
        return c.substring(c.lastIndexOf('.') + 1);
    }

    private static String text(Object[] contents) {
        return contents != null && contents.length == 1 ? String.valueOf(contents[0]) : Arrays.toString(contents);
    }
}
