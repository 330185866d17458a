// Stand-in for UpdateAppUtils: shows the offer (title, content, update and, unless forced, later button) over the app;
// "update" downloads the APK through Android's DownloadManager under the save name and opens the installer when done.
package update;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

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

    /** The application, which the library takes at start through its own provider. */
    static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update() {
        final String url = apkUrl, name = updateConfig.getApkSaveName() + ".apk";
        AlertDialog.Builder b = new AlertDialog.Builder(app()).setTitle(updateTitle).setMessage(updateContent)
                .setCancelable(false)
                .setPositiveButton(uiConfig.getUpdateBtnText(), (d, w) -> download(url, name));
        if (!updateConfig.isForce()) b.setNegativeButton(uiConfig.getCancelBtnText(), null);
        b.show();
    }

    static void download(String url, String name) {
        final Application app = app();
        final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id = dm.enqueue(new DownloadManager.Request(Uri.parse(url)).setTitle(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, name));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                app.unregisterReceiver(this);
                app.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(dm.getUriForDownloadedFile(id), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
