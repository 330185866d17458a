/*
 * Downloads an APK from a configured URL to external storage, shows progress in a notification,
 * and opens the installer when done. onStartCommand resolves the URL and target file, posts an
 * initial notification and starts updateRunnable on a new thread. That thread calls
 * downloadUpdateFile, which streams the response to the file and refreshes the progress
 * notification in 5% steps. The thread then sends one message to updateHandler, which runs on the
 * service's thread and shows the result. A success result launches the package installer, and both
 * success and failure stop the service. latestEventInfo rebuilds the notification with reflection
 * on old platforms or with Notification.Builder on newer ones.
 */
package com.melsatec.roadexame.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.LogUtils;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private Context mContext;
    /**
     * Path under the external storage root where kemu3.apk is written.
     */
    private String mSavePath = "/download/kemu3/";
    private String url = "";
    private File updateDir = null;
    private File updateFile = null;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    /**
     * downloadCount is the last progress step shown, in percent. currentSize is a resume offset
     * used for a Range header. totalSize counts bytes written, and updateTotalSize holds the
     * reported content length.
     */
    int downloadCount = 0;
    int currentSize = 0;
    long totalSize = 0;
    int updateTotalSize = 0;
    RemoteViews contentView;

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    // 点击安装PendingIntent
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // This MIME type makes ACTION_VIEW open the package installer for the saved
                    // file.
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                    updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);

                    updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
                    latestEventInfo("小柚驾考",
                            "下载完成,点击安装。",
                            updatePendingIntent,
                            R.drawable.ic_launcher);

                    // Posts with ID 0. On API 16 and above, latestEventInfo has already posted its
                    // rebuilt notification under ID 1.
                    updateNotificationManager.notify(0, updateNotification);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(installIntent);
                    // 停止服务
                    stopSelf();
                    break;
                case DOWNLOAD_FAIL:
                    // 下载失败
                    latestEventInfo("小柚驾考",
                            "下载失败",
                            updatePendingIntent,
                            R.drawable.ic_launcher);
                    updateNotificationManager.notify(0, updateNotification);
                    stopSelf();
                default:
                    break;
            }

            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 读取下载地址
        url = ConfigDao.get("DOWNLOAD_URL", "");
        mContext = this;
        // 判断SD卡是否存在
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // When storage is not mounted, updateDir stays null. The download thread then throws on
        // updateDir.exists(), catches it and reports DOWNLOAD_FAIL.
        if (sdCardExist) {
            updateDir = new File(Environment.getExternalStorageDirectory(), mSavePath);
            updateFile = new File(updateDir.getPath(), "kemu3.apk");
        }

        // 创建通知
        updateNotificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        updateNotification = new Notification();
        // 设置下载过程中，点击通知栏，回到主界面
        updateIntent = new Intent(this, MainActivity.class);
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        // 设置通知栏显示内容
        updateNotification.icon = R.drawable.ic_launcher;
        updateNotification.tickerText = "开始下载";
        latestEventInfo("小柚驾考",
                "0%",
                updatePendingIntent,
                R.drawable.ic_launcher);

        updateNotificationManager.notify(0, updateNotification);

        // 下载地址为空时停止服务
        if (url == null) {
            stopSelf();
        }
        // 开启一个新的线程去下载，以免阻塞UI线程
        new Thread(new updateRunnable()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void latestEventInfo(String title,
                                 String content,
                                 PendingIntent updatePendingIntent,
                                 int icon) {
        LogUtils.d("正在下载: " + content);

        // Below API 16, setLatestEventInfo is called through reflection on the existing
        // notification. Newer levels replace updateNotification with a freshly built one, so later
        // writes to contentView apply to the new object.
        if (Build.VERSION.SDK_INT < 16) {
            Class noti = updateNotification.getClass();

            try {
                @SuppressWarnings("unchecked")
                Method m2 = noti.getDeclaredMethod("setLatestEventInfo",
                        Context.class, CharSequence.class, CharSequence.class,
                        PendingIntent.class);
                m2.invoke(updateNotification, mContext, title, content,
                        updatePendingIntent);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            try {
                NotificationManager notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String id = this.getPackageName();
                // On API 26 and above, a channel named after the title is created under the
                // package name. Creating an existing channel again only updates it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(
                            id, title, NotificationManager.IMPORTANCE_MAX);
                    notifiManager.createNotificationChannel(channel);
                }

                updateNotification = new Notification.Builder(mContext)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setContentIntent(updatePendingIntent)
                        .setSmallIcon(icon)
                        .setWhen(System.currentTimeMillis())
                        .build();
                // The rebuilt notification is posted under ID 1.
                notifiManager.notify(1, updateNotification);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    class updateRunnable implements Runnable {
        /**
         * The message is obtained once, when the runnable is constructed, and is sent at most once
         * per run.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            // Success is assumed first. If zero bytes arrive, nothing is sent, so no result
            // notification or stopSelf() follows.
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }

                long downloadSize = downloadUpdateFile(url, updateFile);
                if (downloadSize > 0) {
                    // 下载成功

                    LogUtils.d("下载成功");
                    updateHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                // 下载失败
                LogUtils.d("下载失败");
                updateHandler.sendMessage(message);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {

        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");

            // Only a positive currentSize adds a Range header, so the server is asked for the
            // bytes from that offset on.
            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
            }
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            // getContentLength() is -1 when the server sends no length.
            updateTotalSize = httpConnection.getContentLength();
            // A 404 is rejected here. Other error codes make getInputStream() throw, and both
            // cases reach the caller's catch block as DOWNLOAD_FAIL.
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = httpConnection.getInputStream();
            fos = new FileOutputStream(saveFile, false);
            byte[] buffer = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 每增加5%刷新一次通知
                if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount) {
                    downloadCount += 5;
                    latestEventInfo("正在下载",
                            (int) (totalSize * 100 / updateTotalSize) + "%",
                            updatePendingIntent,
                            R.drawable.ic_launcher);
                    // A custom layout carries the title, the percent text and a 0–100 progress bar
                    // on the notification just built.
                    updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_upadte);
                    updateNotification.contentView.setTextViewText(R.id.notificationTitle, "小柚驾考");
                    updateNotification.contentView.setTextViewText(R.id.notificationdown, "正在下载..." + downloadCount + "%");
                    updateNotification.contentView.setProgressBar(R.id.notificationProgress, 100, downloadCount, false);
                    // Progress refreshes go to ID 0, the same ID used at start and for the result.
                    updateNotificationManager.notify(0, updateNotification);
                }
            }
        } finally {
            // Closing in finally releases the connection and both streams on success or on
            // exception.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // totalSize is a field that accumulates across calls, so the result counts every byte this
        // service instance has written.
        return totalSize;
    }
}
