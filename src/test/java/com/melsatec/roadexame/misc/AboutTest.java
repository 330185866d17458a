/*
 * Robolectric tests of the update check on the about page. With the installed version, the check
 * shows an up-to-date toast. With versionCode lowered, the server's offer appears in a dialog
 * whose confirm button queues a download, and the download-complete broadcast starts the package
 * installer. UpdateService started on its own must stop itself and leave a failure notification.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.service.UpdateService;
import com.melsatec.roadexame.ui.activity.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 44: checking for updates from the about page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void currentVersionIsReportedUpToDate() {
        // Coach.main prepares the device at a fixed location and starts the app. The about page is
        // then reached through the main tab and settings, as a user would reach it.
        Activity main = Coach.main();
        Ui.register();
        Ui.tab(main, 3);
        Activity settings = Ui.follow(main, R.id.ll_center_setting);
        Activity about = Ui.follow(settings, R.id.rl_center_about);
        about.findViewById(R.id.btn_check_update).performClick();
        // The check answers asynchronously, so 2 s of run time lets the toast appear.
        Host.run(2000);
        assertEquals("当前已是最新版本!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderInstalledVersionGetsTheServersUpdateOffer() throws Exception {
        PackageInfo installed = shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName());
        // Lowering the version the package manager reports for this app makes the server's 5.19
        // newer, so the check offers it instead of showing the toast.
        installed.versionCode = 355;
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_check_update).performClick();
        // Waits up to 10 s for the offer dialog to appear.
        assertTrue(Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle());
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("最新版本：5.19\n"));
        assertEquals("以后再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(200);
        DownloadManager dm = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued with the download manager is taken as the one the confirm
        // button made.
        DownloadManager.Request download = shadowOf(dm).getRequest(0);
        assertEquals("http://download.example/roadexame-5.19.apk", shadowOf(download).getUri().toString());
        assertTrue(shadowOf(download).getDestination().getPath().endsWith("/kemu3.apk"));
        // when it is done, the installer opens on it
        shadowOf(download).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The shadow download is marked successful before the broadcast, and id 0 names the
        // request read back above.
        Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Waits up to 2 s for the activity the completion starts, and returns its intent.
        Intent install = Host.runUntilStarted(2000);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateServiceEndsWhenItsDownloadFails() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, with no screen
        // involved.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        assertTrue(Ui.await(() -> shadowOf(service).isStoppedBySelf(), 5000));
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 must carry the failure text in its EXTRA_TEXT.
        assertEquals("下载失败", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
