// Stand-in for a ShareSDK platform: signs in as the device's own account (ANDROID_ID, fresh token).
package cn.sharesdk.framework;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    private final Context context;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public PlatformDb getDb() { return db; }

    public void setPlatformActionListener(PlatformActionListener listener) { this.listener = listener; }

    public void showUser(String account) {
        db.userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        db.token = UUID.randomUUID().toString().replace("-", "");
        // Nothing is asked of any server: onComplete fires at once with an empty map, unlike the
        // real SDK.
        if (listener != null) listener.onComplete(this, 8, new HashMap<String, Object>());
    }

    @Override
    public String toString() { return name; }
}
