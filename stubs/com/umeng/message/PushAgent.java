// Stand-in for the Umeng push agent: enable registers the device (its token made from ANDROID_ID);
// the host hands pushed messages in through receive(), as the push service would.
package com.umeng.message;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private Context context;
    private boolean pushCheck;
    private int notified;
    private UmengMessageHandler messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        instance.context = context.getApplicationContext();
        return instance;
    }

    static String token(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(("umeng" + id).getBytes()).toString().replace("-", "");
    }

    public void setPushCheck(boolean pushCheck) { this.pushCheck = pushCheck; }

    public void onAppStart() { }

    public void enable(IUmengRegisterCallback callback) { callback.onRegistered(token(context)); }

    public void setMessageHandler(UmengMessageHandler handler) { messageHandler = handler; }

    /** A message pushed to this device: the handler set builds its notification, which is posted. */
    public void receive(String title, String text) {
        UMessage msg = new UMessage();
        msg.title = title;
        msg.text = text;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(++notified, messageHandler.getNotification(context, msg));
    }
}
