// Stand-in for UpdateAppUtils: keeps the offer; with no dialog or downloader here, update() only logs it.
package update;

import android.util.Log;

import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static UpdateAppUtils instance;
    private String apkUrl;
    private CharSequence updateTitle, updateContent;
    private UiConfig uiConfig;
    private UpdateConfig updateConfig;

    public static synchronized UpdateAppUtils getInstance() {
        if (instance == null) instance = new UpdateAppUtils();
        return instance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) { this.apkUrl = apkUrl; return this; }
    public UpdateAppUtils updateTitle(CharSequence title) { updateTitle = title; return this; }
    public UpdateAppUtils updateContent(CharSequence content) { updateContent = content; return this; }
    public UpdateAppUtils uiConfig(UiConfig config) { uiConfig = config; return this; }
    public UpdateAppUtils updateConfig(UpdateConfig config) { updateConfig = config; return this; }

    public void update() {
        Log.i("UpdateAppUtils", updateTitle + ": " + apkUrl);
    }
}
