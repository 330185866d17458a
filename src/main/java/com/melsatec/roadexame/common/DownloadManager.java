/*
 * Downloads a file from a URL into a fixed external-storage directory while a progress dialog is
 * shown, and reports through an optional listener. Callers take the shared instance from
 * getDownloadManager, set the file name, URL and listener, then call start, which shows the dialog
 * on the calling thread and streams the data on a new thread into a temp file that is renamed to
 * the final name at end of stream. The download thread writes the shared fields progress,
 * tmpFileSize and apkFileSize and posts messages to mHandler, which copies them into the dialog's
 * views. Cancelling the dialog sets interceptFlag, which the copy loop checks after each chunk.
 * When the target file already exists, start reports it as complete without connecting.
 */
package com.melsatec.roadexame.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadManager {

    /**
     * Message codes the download thread posts to mHandler; NOSDCARD and OVER both dismiss the
     * dialog, and UPDATE refreshes the bar and the size text.
     */
    private static final int DOWN_NOSDCARD = 0;

    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;
    // 默认下载路径
    public final static String DEFAULT_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/kemu3/Download/";

    /**
     * onStart, onProgress, onComplete and onError are called from the download thread, while
     * onCancel is called from the dialog's click and cancel handlers.
     */
    public interface DownloadListener {
        void onError();

        void onStart(int length);

        void onComplete(String path);

        void onProgress(int progress);

        void onCancel();
    }

    private Context mContext;
    private DownloadListener downloadListener;
    // 下载的URL
    private String apkUrl = "";
    // 保存路径
    private String savePath = "";
    // 存APK文件路径
    private String apkFilePath = "";
    //下载的临时文件路径
    private String tmpFilePath = "";
    //下载的APK名字
    private String apkName;
    //已下载大小
    private String tmpFileSize;
    //apk大小
    private String apkFileSize;
    /**
     * Set by either cancel path in the dialog, read by the copy loop, and cleared by
     * getDownloadManager so an earlier cancel does not stop the next download.
     */
    private boolean interceptFlag;
    private Dialog downloadDialog;
    /**
     * Percent of bytes received against the reported length, e.g. 1,048,576 of 5,242,880 bytes
     * gives 20.
     */
    private int progress;
    private ProgressBar mProgress;
    // 提示信息显示
    private TextView mProgressText;
    /**
     * The shared instance uses the Context passed to the latest getDownloadManager call.
     */
    private static DownloadManager updateManager;

    public DownloadManager(Context context) {
        this.mContext = context;
    }

    /**
     * Returns one shared instance created on first use; each call rebinds the context and clears
     * interceptFlag, while the name, URL and listener keep whatever was set earlier until
     * replaced.
     */
    public static DownloadManager getDownloadManager(Context context) {
        if (updateManager == null) {
            updateManager = new DownloadManager(context);
        }
        updateManager.mContext = context;
        updateManager.interceptFlag = false;
        return updateManager;
    }

    /**
     * Used as the final file name in the download directory, and its part before the first dot
     * names the temp file; it must be set before start(), whose split throws on a null name.
     */
    public void setFileName(String fileName) {
        this.apkName = fileName;

    }

    //根据文件名判断下载目录中是否已存在该文件
    public static boolean checkFileExists(String fileName) {
        String tmpPath = DEFAULT_PATH;
        String filePath = tmpPath + fileName;
        File ApkFile = new File(filePath);
        if (ApkFile.exists())
            return true;
        else
            return false;

    }

    //根据文件名获取其在下载目录中的路径
    public static String getFilePath(String fileName) {
        String tmpPath = DEFAULT_PATH;
        String filePath = tmpPath + fileName;
        return filePath;
    }

    /**
     * Defaults to "", for which new URL throws MalformedURLException; that path dismisses the
     * dialog and calls onError.
     */
    public void setUrl(String url) {
        this.apkUrl = url;
    }

    /**
     * Created along with the instance, so it runs on that thread's Looper; it reads fields the
     * download thread wrote just before posting.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    mProgressText.setText(tmpFileSize + "/" + apkFileSize);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    break;
                case DOWN_NOSDCARD:
                    downloadDialog.dismiss();
                    Toast.makeText(mContext, "无法下载安装文件，请检查SD卡是否挂载", 3000).show();
                    break;
            }
        }
    };

    /**
     * Both the Cancel button and a back-key cancel do the same three steps: dismiss, set
     * interceptFlag and notify onCancel; touches outside the dialog are ignored.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在下载数据...");
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout must contain the update_progress bar and the update_progress_text view, or
        // the later setProgress and setText calls have no target.
        View v = inflater.inflate(R.layout.update_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mProgressText =  (TextView) v.findViewById(R.id.update_progress_text);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                interceptFlag = true;
                if (downloadListener != null) {
                    downloadListener.onCancel();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                interceptFlag = true;
                if (downloadListener != null) {
                    downloadListener.onCancel();
                }
            }
        });
        downloadDialog = builder.create();
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    /**
     * Shows the dialog before starting the thread, so it must be called from the UI thread; the
     * fields it fills are read by mHandler.
     */
    public void start() {
        showDownloadDialog();
        new Thread() {
            public void run() {
                FileOutputStream fos = null;
                InputStream is = null;
                HttpURLConnection conn = null;
                try {
                    // Temp name from the part before the first dot: "map.zip" gives
                    // "kemu3App_map.tmp", "a.b.apk" gives "kemu3App_a.tmp", and a name without a
                    // dot is used whole.
                    String tmpApk = "kemu3App_" + apkName.split("\\.")[0] + ".tmp";
                    // Cleared so a path from a previous run is not reused; it stays empty only
                    // when storage is not mounted.
                    apkFilePath = "";
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemu3/Download/";
                        File file = new File(savePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        apkFilePath = savePath + apkName;
                        tmpFilePath = savePath + tmpApk;
                    }
                    // Reached with an empty path only when storage was not mounted: a toast is
                    // shown through the handler and onError fires.
                    if (apkFilePath == null || apkFilePath == "") {
                        mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                        if (downloadListener != null) {
                            downloadListener.onError();
                        }
                        return;
                    }
                    // A file already at the target path counts as done: no connection is made and
                    // onComplete receives that path.
                    File ApkFile = new File(apkFilePath);
                    if (ApkFile.exists()) {
                        downloadDialog.dismiss();
                        if (downloadListener != null) {
                            downloadListener.onComplete(apkFilePath);
                        }
                        return;
                    }
                    File tmpFile = new File(tmpFilePath);
                    // Opening the stream truncates any temp file left by an earlier cancelled run,
                    // so each download starts from zero bytes.
                    fos = new FileOutputStream(tmpFile);
                    URL url = new URL(apkUrl);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length, and that value
                    // reaches onStart unchanged.
                    int length = conn.getContentLength();
                    if (downloadListener != null) {
                        downloadListener.onStart(length);
                    }
                    is = conn.getInputStream();
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Sizes are shown in MB with two decimals, e.g. a length of 5,242,880 bytes
                    // gives "5.00MB".
                    apkFileSize = df.format((float) length / 1024 / 1024) + "MB";
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
                        progress = (int) (((float) count / length) * 100);
                        if (downloadListener != null) {
                            downloadListener.onProgress(progress);
                        }
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                        // End of stream: onComplete and the dialog dismissal happen only if
                        // renaming the temp file succeeds, otherwise the loop just ends.
                        if (numread <= 0) {
                            if (tmpFile.renameTo(ApkFile)) {
                                mHandler.sendEmptyMessage(DOWN_OVER);
                                if (downloadListener != null) {
                                    downloadListener.onComplete(apkFilePath);
                                }
                            }
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!interceptFlag);// 点击取消就停止下载.
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DOWN_OVER);
                    if (downloadListener != null) {
                        downloadListener.onError();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DOWN_OVER);
                    if (downloadListener != null) {
                        downloadListener.onError();
                    }
                } finally {
                    // Runs on every exit, including the early returns, where the streams and
                    // connection are still null and nothing is closed.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Stored on the shared instance, so it stays active for later downloads until replaced; null
     * disables callbacks, since every call site checks it.
     */
    public void setDownloadListener(DownloadListener l) {
        this.downloadListener = l;
    }

}
