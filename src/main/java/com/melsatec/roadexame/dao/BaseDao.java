/*
 * Base for the data-access classes: it holds the context and offers two table-wide operations on
 * the shared database obtained from DBManager. dataMove copies the rows of three tables from the
 * database opened by the older helper into the current one, clearing the targets first.
 * alterUserId moves the rows of one user id to another across a fixed set of tables.
 */
package com.melsatec.roadexame.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.melsatec.roadexame.util.DBHelperOld;
import com.melsatec.roadexame.util.DBManager;
import com.melsatec.roadexame.util.Trace;

public class BaseDao {
	/**
	 * Context that dataMove uses to open the old database and to look up the installed package's
	 * version code.
	 */
	Context cnt;

	public BaseDao(Context cnt) {
		this.cnt = cnt;
	}

	private void initSpecailTable() {

	}

	private String BackupData() {
		return null;
	}

	/**
	 * Runs in three steps: delete all rows from the target tables, read each source table into the
	 * values matrix (row j, column k), then build one INSERT per row. The deletes run before the
	 * transaction begins, so they stay in effect whatever happens to the inserts. The transaction
	 * is marked successful only if the loops finish, and endTransaction in finally commits or
	 * rolls back accordingly.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void dataMove() {
		SQLiteDatabase sdb = null;
		try {
			// The old helper is opened with the installed package's version code; a
			// NameNotFoundException from this lookup skips the copy and is only logged.
			DBHelperOld dbHelper = new DBHelperOld(cnt, cnt
					.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionCode);
			sdb = dbHelper.getReadableDatabase();
			// sqlite_sequence is copied too, so the target's AUTOINCREMENT counters match the
			// copied rows.
			String[] tablename = { "ex_config", "ex_msg", "sqlite_sequence" };
			String delsql;
			for (String item : tablename) {
				delsql = "delete  from " + item;
				DBManager.get().getDatabase().execSQL(delsql);
			}

			Object[][] values = new Object[100][30];
			String[] colname = new String[30];
			String colNames = "";
			StringBuffer insertsql = new StringBuffer(colNames);
			DBManager.get().getDatabase().beginTransaction();
			for (int i = 0; i < tablename.length; i++) {
				String sql = "select * from " + tablename[i];
				int csnt = 0;
				int j = 0, k = 0, colCount = 0;
				Cursor cursor = sdb.rawQuery(sql, null);
				csnt = cursor.getCount();
				colCount = cursor.getColumnCount();
				while (cursor.moveToNext()) {
					for (k = 0; k < colCount; k++) {
						// Column names are captured once, from the first row; an empty table
						// leaves colname untouched and produces no inserts.
						if (j == 0) {
							colname[k] = cursor.getColumnName(k);
						}
						// Strings, floats and integers are read by their type; nulls and blobs
						// become an empty string, so a null column is reinserted as ''.
						if (Cursor.FIELD_TYPE_STRING == cursor.getType(k))
							values[j][k] = cursor.getString(k);
						else if (Cursor.FIELD_TYPE_FLOAT == cursor.getType(k))
							values[j][k] = cursor.getFloat(k);
						else if (Cursor.FIELD_TYPE_INTEGER == cursor.getType(k))
							values[j][k] = cursor.getInt(k);
						else
							values[j][k] = "";
					}
					j++;
				}

				for (int m = 0; m < j; m++) {
					insertsql = new StringBuffer("insert into ");
					insertsql.append(tablename[i]);
					insertsql.append("(");
					// After at least one row has been read, k equals colCount, so it bounds both
					// the column list and the values list.
					for (int n = 0; n < k; n++) {
						insertsql.append(colname[n]);
						if (n < (k - 1))
							insertsql.append(",");
					}

					insertsql.append(")");
					insertsql.append(" values(");
					// Every value is written as a quoted literal; for example, columns a,b with
					// values 1 and x give insert into t(a,b) values('1','x').
					for (int n = 0; n < k; n++) {
						insertsql.append("'");
						insertsql.append(values[m][n]);
						if (n == (k - 1))
							insertsql.append("')");
						else
							insertsql.append("',");
					}
					DBManager.get().getDatabase().execSQL(insertsql.toString());
				}
			}

			DBManager.get().getDatabase().setTransactionSuccessful();
		} catch (PackageManager.NameNotFoundException e) {
			Trace.e(e.getMessage());
			Trace.logObd("db"+e.getMessage());
		} finally {
			if (sdb != null)
				sdb.close();
			DBManager.get().getDatabase().endTransaction();
		}

	}

	/**
	 * 修改userid
	 * 
	 * @param user_id
	 */

	public void alterUserId(int user_id, int old_user_id) {
		String sql = "";
		sql = "update ex_all_cmd set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_auto set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_auto_cmd set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_cmd set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_compose_detail set user_id=" + user_id
				+ " where user_id=" + old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_config set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_light set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_road set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_sub_classify set user_id=" + user_id
				+ " where user_id=" + old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_sub_item set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
		sql = "update ex_auto_global set user_id=" + user_id + " where user_id="
				+ old_user_id;
		DBManager.get().getDatabase().execSQL(sql);
	}

}
