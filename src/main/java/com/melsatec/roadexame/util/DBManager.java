/*
 * Keeps one process-wide SQLiteDatabase, opened through the SQLiteOpenHelper passed to
 * initDataBase. get returns null until initDataBase has run, and each call to initDataBase builds
 * a new instance that opens the database again.
 */
package com.melsatec.roadexame.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager {

    public static String DB_PATH;

    private static final int BUFFER_SIZE = 1024;

    private static DBManager dbmanager;
    private SQLiteDatabase database = null;
    private SQLiteOpenHelper sqLiteOpenHelper;
    private Context context;

    private DBManager(Context context, SQLiteOpenHelper sqLiteOpenHelper) {
        Trace.d("DBManager");
        // getWritableDatabase may create or upgrade the database through the helper's callbacks,
        // on the calling thread.
        this.database = sqLiteOpenHelper.getWritableDatabase();// 打开或者创建这个数据库

        this.context = context;
        this.sqLiteOpenHelper = sqLiteOpenHelper;
    }

    public static DBManager get() {
        if (dbmanager == null) {
            Trace.w("dbmanager is null");
        }
        return dbmanager;
    }

    public static void initDataBase(Context context, SQLiteOpenHelper sqLiteOpenHelper) {
        dbmanager = new DBManager(context, sqLiteOpenHelper);
    }

    /**
     * 获取数据库
     * 
     * @return 返回一个Database类
     */
    public SQLiteDatabase getDatabase() {
        Trace.d("getDatabase()");
        if (database == null) {
            Trace.w("database is null");
        }
        return database;
    }

    /**
     * 获取最新插入数据后的ID
     * 
     * @param tableName
     * @return
     */
    public int getLastId(String tableName) {
        int strid = 0;
        // last_insert_rowid() belongs to the connection, not the table, so every row carries the
        // rowid of the latest insert on any table. The FROM clause yields one row per table row,
        // and an empty table therefore gives 0.
        Cursor cursor = database.rawQuery("select last_insert_rowid() from " + tableName, null);
        if (cursor.moveToFirst()) {
            strid = cursor.getInt(0);
        }
        cursor.close();
        return strid;
    }
}
