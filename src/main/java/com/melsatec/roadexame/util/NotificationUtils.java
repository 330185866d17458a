/*
 * Creates a low-importance notification channel on construction, and builds notifications on that
 * channel with the launcher icon and the current time. The constructor must run before a
 * notification built here is posted. It calls APIs added in Android 8.0, and the annotation only
 * silences lint, so callers must check the SDK level.
 */
package com.melsatec.roadexame.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.melsatec.roadexame_core.R;

/** Android 8.0起前台通知所需的通知渠道 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationUtils extends ContextWrapper {
    /**
     * Changing the id creates a new channel; the old one stays in the system settings.
     */
    public static final String ANDROID_CHANNEL_ID = "com.melsatec.roadexame.location";
    public static final String ANDROID_CHANNEL_NAME = "后台定位";

    public NotificationUtils(Context base) {
        super(base);
        // IMPORTANCE_LOW shows the notification without sound. Creating a channel that already
        // exists does not throw.
        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    public Notification.Builder getAndroidChannelNotification(String title, String body) {
        // Only sets the content; the caller adds any intent and calls build().
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis());
    }
}
