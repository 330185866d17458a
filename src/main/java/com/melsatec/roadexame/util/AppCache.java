/*
 * Caches Serializable objects as files in the app's private storage and reads them back, through
 * one shared instance that init creates and get returns. saveObject writes an object with Java
 * serialization, and readObject checks that the file exists before deserializing it. When a read
 * hits an InvalidClassException, the file is deleted, so later reads report a plain miss.
 * isCacheDataFailure judges freshness only by the file's modification time, so each save restarts
 * the 24-hour window.
 */
package com.melsatec.roadexame.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppCache {
    private Context context;
    private static AppCache appCache;
    private final static String TAG = "AppCache";
    // 24小时
    private final static int CACHE_TIME = 60 * 60 * 24 * 1000;

    /**
     * Only the Context from the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static AppCache init(Context context) {
        if (appCache == null) {
            appCache = new AppCache(context);
        }
        return appCache;
    }

    /**
     * Returns null until init has been called once.
     */
    public static AppCache get() {
        return appCache;
    }

    private AppCache(Context context) {
        super();
        this.context = context;
    }

    /**
     * 保存对象
     * 
     * @param ser
     * @param file
     */
    public boolean saveObject(Serializable ser, String file) {
        boolean isSuccess = true;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            Log.d(TAG, "准备将缓存写入文件" + file);
            // MODE_PRIVATE truncates any existing file of the same name, so a save replaces the
            // previous cached object.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
        } catch (Exception e) {
            Log.d(TAG, "文件缓存写入失败" + e);
            isSuccess = false;
            e.printStackTrace();
        } finally {
            // The object stream is closed before the file stream it wraps; exceptions from either
            // close are swallowed, so the return value reflects only the open, write and flush
            // steps.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * 判断缓存文件是否存在
     * 
     * @param cachefile
     * @return
     */
    private boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        // getFileStreamPath resolves the name in the same private directory that openFileOutput
        // and openFileInput use.
        File data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;
    }

    /**
     * 删除缓存文件
     * 
     * @param file
     */
    public void deleteObject(String file) {
        if (isExistDataCache(file)) {
            File data = context.getFileStreamPath(file);
            data.delete();
        }
    }

    /**
     * 读取对象
     * 
     * @param file
     * @return
     */
    public Serializable readObject(String file) {
        // A missing file and a failed read both give null, so callers cannot tell them apart.
        if (!isExistDataCache(file)) {
            Log.d(TAG, "缓存文件" + file + "不存在!");
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(file);// 获得文件输入流

            // 使用Serializable读取
            // 获得缓存文件对象输入流
            ois = new ObjectInputStream(fis);
            Serializable serialize=(Serializable) ois.readObject();
            // 返回本地的缓存文件对象
            return serialize;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "对象读取失败,文件不存在");
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(file);
                data.delete();
                Log.d(TAG, "反序列化失败 - 删除缓存文件" + file);
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        Log.d(TAG, "对象读取失败");
        return null;
    }

    /**
     * 判断缓存是否已经存在
     * 
     * @param cachefile
     * @return
     */
    public boolean isReadDataCache(String cachefile) {
        Log.d(TAG, "判断缓存文件" + cachefile + "是否存在 ");
        // Deserializes the whole object just to test it, so an unreadable file counts as absent,
        // and an incompatible one is deleted as a side effect.
        return readObject(cachefile) != null;
    }

    /**
     * 判断缓存是否失效
     * 
     * @param cachefile
     * @return
     */
    public boolean isCacheDataFailure(String cachefile) {
        boolean failure = false;
        File data = context.getFileStreamPath(cachefile);
        // A missing file and a file older than CACHE_TIME both count as expired; one modified 25
        // hours ago gives 90,000,000 > 86,400,000 and is expired, while exactly 24 hours is not.
        if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > CACHE_TIME) {
            failure = true;
        } else if (!data.exists()) {
            failure = true;
        }
        return failure;
    }
}
