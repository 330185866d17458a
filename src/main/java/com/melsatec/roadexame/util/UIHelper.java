/*
 * Static shortcuts for Android UI tasks: showing toasts, starting activities, opening location
 * settings, dialing, copying to the clipboard, reading the device number, pinning a launcher
 * shortcut, opening QQ chats or groups, and sizing a ListView to its rows. Each method works only
 * on the Context or Activity passed in and keeps no state. Both QQ methods share one private
 * launcher that turns a missing handler app into a toast.
 */
package com.melsatec.roadexame.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class UIHelper {

    public static void ToastMessage(Context cont, String msg) {
        ToastHelper.ToastMessage(cont, msg);
    }

    public static void ToastMessage(Context cont, String msg, boolean voice) {
        ToastHelper.ToastMessage(cont, msg, voice);
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        // The bundle's entries are copied into the intent's extras.
        activity.startActivity(new Intent(activity, cls).putExtras(bundle));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls).putExtras(bundle), requestCode);
    }

    /** GPS未开启时打开定位设置页；打不开时返回false */
    public static boolean openGps(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Returns at once when GPS is already on; a missing LocationManager falls through to
        // opening the settings page.
        if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return true;
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            // true here means only that the settings page opened, not that the user turned GPS on.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getTextColor(Activity activity, int colorId) {
        return ContextCompat.getColor(activity, colorId);
    }

    public static void call(Activity activity, String tel) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets no label, and the toast tells the user the copy happened.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastMessage(context, "已复制到剪贴板");
    }

    /** 本机号码，取不到时为空串 */
    public static String getPhoneNumber(Context context) {
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            if (number == null) return "";
            // Strips a leading +86 country code; any failure, such as a denied permission, goes
            // through the catch and yields an empty string.
            return number.startsWith("+86") ? number.substring(3) : number;
        } catch (Exception e) {
            return "";
        }
    }

    /** 在桌面创建本应用的快捷方式 */
    public static void createShortCut(Activity activity, int iconId, int nameId) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        String name = activity.getString(nameId);
        // From Android 8.0 the pinned-shortcut API is used, with the app name doubling as the
        // shortcut id, and the user is asked to confirm the pin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfo info = new ShortcutInfo.Builder(activity, name).setShortLabel(name)
                    .setIcon(Icon.createWithResource(activity, iconId)).setIntent(launch.setAction(Intent.ACTION_MAIN)).build();
            activity.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
        } else {
            // Older launchers take a broadcast instead, where duplicate set to false asks the
            // launcher not to add a second copy.
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconId));
            activity.sendBroadcast(shortcut);
        }
    }

    private static void startQq(Activity activity, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            ToastMessage(activity, "未安装手机QQ或安装的版本不支持");
        }
    }

    /** 用key加入QQ群 */
    public static void joinQQGroup(Activity activity, String key) {
        // The key is appended unescaped at the end of the fixed URI.
        startQq(activity, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    /** 与QQ号qq对话 */
    public static void startQqMessage(Activity activity, String qq) {
        // The QQ number is placed unescaped as the uin parameter.
        startQq(activity, "mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
    }

    /** 按各行高度之和设置ListView高度(放在ScrollView中时) */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter the height is left unchanged.
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height whatever the list's width.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three rows 100 px tall with 2 px dividers
        // give 304.
        params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
