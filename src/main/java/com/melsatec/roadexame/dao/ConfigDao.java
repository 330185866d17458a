/*
 * Reads and writes key/value configuration rows of the ex_config table through DBManager's
 * database, and keeps a static list of all rows as a lookup cache. The static get and getConfig
 * methods search that list by key and load it on first use through the shared instance, so
 * get(Context) must have run before them. Successful writes through saveConfig, update and
 * recoveryConfig reload the list afterwards, while delete sets it to null so the next lookup
 * reloads it. Each row holds a key, three string values and an integer type.
 */
package com.melsatec.roadexame.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.util.DBManager;
import com.melsatec.roadexame.util.Trace;

import java.util.LinkedList;
import java.util.List;

public class ConfigDao extends BaseDao {
	private final String TAG = "ConfigDao";
	/**
	 * Single shared instance set by get(Context). The static lookups and the cache reloads in
	 * saveConfig and recoveryConfig go through it, while instances made with the public
	 * constructor still share the same static cache.
	 */
	private static ConfigDao dao = null;
	Context cnt;
	private static String TABLE_NAME = "ex_config";
	/**
	 * Cache of every row, shared by all instances. Null means not loaded yet, and lookups scan it
	 * in list order, so the first row with a matching key wins.
	 */
	private static List<Config> allCofig;

	public ConfigDao(Context cnt) {
		super(cnt);
		this.cnt = cnt;
	}

	/**
	 * Returns null until get(Context) has created the instance.
	 */
	public static ConfigDao get() {
		return dao;
	}

	/**
	 * Only the first call's Context is kept; later calls return that instance and ignore their
	 * argument.
	 */
	public static ConfigDao get(Context cnt) {
		if (dao == null)
			dao = new ConfigDao(cnt);
		return dao;
	}

	public static String get(String key) {
		String val = null;
		// A cleared cache is null, so it is reloaded here.
		if (allCofig == null)
			allCofig = dao.getAllConfig();
		// Linear scan with equals, so a null key never matches, and a row whose value1 is null
		// gives the same null as a missing key.
		for (Config cfg : allCofig) {
			if (cfg.getKey().equals(key)) {
				val = cfg.getValue1();
				break;

			}
		}
		return val;
	}
	/**
	 * Same cache lookup as get(String), but returns the whole row, or null when no key matches.
	 */
	public static Config getConfig(String key) {
		Config  val = null;
		if (allCofig == null)
			allCofig = dao.getAllConfig();
		for (Config cfg : allCofig) {
			if (cfg.getKey().equals(key)) {
				val = cfg;
				break;

			}
		}
		return val;
	}

	public static String get(String key, String _default) {
		String val = get(key);
		// A stored row whose value1 is null also yields the default, e.g. get("k", "5") returns
		// "5" for it.
		if (val == null)
			return _default;
		else
			return val;
	}

	public void delete(String config_name) {
		String sql = "DELETE FROM " + TABLE_NAME + " where c_key=?";
		// String.valueOf turns a null name into the text "null", so delete(null) removes only a
		// row whose key is literally "null".
		DBManager.get().getDatabase().execSQL(sql,
				new Object[] { String.valueOf(config_name) });
		// Nulling the cache instead of removing one entry makes the next get or getConfig reload
		// every row.
		if (allCofig != null)
			allCofig = null;
	}

	/**
	 * getConfigByKey never returns null, so a null key means no row. Then the config is inserted
	 * and false is returned. The insert and a successful update reload the cache.
	 */
	public boolean update(Config config) {
		Config oldConfig = getConfigByKey(config.getKey());
		Object[] args;
		if (oldConfig.getKey() == null) {
			insertConfig(config);
			allCofig = getAllConfig();
			return false;
		} else {

			args = new Object[] { config.getValue1(), config.getValue2(),
					config.getValue3(), config.getType(), config.getKey() };
		}
		boolean bResult = true;
		// Writes every value column and the type by key, and reports success from the absence of
		// an SQLException rather than from a row count.
		String sql = "update ex_config set c_value1 = ?,  c_value2 = ?, c_value3 = ?, c_type = ? where  c_key = ?";
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
			allCofig = getAllConfig();
		} catch (SQLException e) {
			bResult = false;
			Log.e(TAG, "save method fail");
			e.printStackTrace();
		}
		return bResult;
	}

	public Config getConfigByKey(String key) {
		// Starts as an empty Config, so a missing row yields an object with a null key instead of
		// null, which update relies on.
		Config config = new Config();
		Log.d("cwy", "key is " + key);

		String sql = "select * from ex_config where c_key =?";
		Cursor cursor = DBManager.get().getDatabase()
				.rawQuery(sql, new String[] { String.valueOf(key) });

		try {
			if (cursor.moveToNext()) {
				config = new Config();
				// The key is taken from the argument rather than the c_key column, since the query
				// matched it exactly.
				config.setKey(key);
				config.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				config.setValue1(cursor.getString(cursor
						.getColumnIndex("c_value1")));
				config.setValue2(cursor.getString(cursor
						.getColumnIndex("c_value2")));
				config.setValue3(cursor.getString(cursor
						.getColumnIndex("c_value3")));
				config.setType(cursor.getInt(cursor.getColumnIndex("c_type")));
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return config;
	}

	public List<Config> getAllConfig() {
		List<Config> result = new LinkedList<Config>();

		Config config;
		// There is no ORDER BY, so the cache order, and which of two same-key rows a lookup finds
		// first, is whatever order SQLite returns.
		String sql = "select * from ex_config";
		Cursor cursor = DBManager.get().getDatabase().rawQuery(sql, null);

		try {
			while (cursor.moveToNext()) {
				config = new Config();
				config.setKey(cursor.getString(cursor.getColumnIndex("c_key")));
				config.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				config.setValue1(cursor.getString(cursor
						.getColumnIndex("c_value1")));
				config.setValue2(cursor.getString(cursor
						.getColumnIndex("c_value2")));
				config.setValue3(cursor.getString(cursor
						.getColumnIndex("c_value3")));
				config.setType(cursor.getInt(cursor.getColumnIndex("c_type")));
				result.add(config);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Uses the same column mapping as getAllConfig but filters on c_type; rows whose c_type is
	 * NULL are also dropped, because NULL <> 2 is not true in SQL.
	 */
	public List<Config> getAllConfigForBack() {
		List<Config> result = new LinkedList<Config>();

		Config config;
		// type 2 marks private configs, which are left out
		String sql = "select * from ex_config where c_type <> 2";
		Cursor cursor = DBManager.get().getDatabase().rawQuery(sql, null);

		try {
			while (cursor.moveToNext()) {
				config = new Config();
				config.setKey(cursor.getString(cursor.getColumnIndex("c_key")));
				config.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				config.setValue1(cursor.getString(cursor
						.getColumnIndex("c_value1")));
				config.setValue2(cursor.getString(cursor
						.getColumnIndex("c_value2")));
				config.setValue3(cursor.getString(cursor
						.getColumnIndex("c_value3")));
				config.setType(cursor.getInt(cursor.getColumnIndex("c_type")));
				result.add(config);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	public void initOldCmd() {
		// Each ex_cmd row gets the a_no of the ex_all_cmd row whose a_name equals its command; a
		// command with no match gets cmd_no NULL.
		String update = "UPDATE   ex_cmd set cmd_no = (select a_no from ex_all_cmd where a_name = ex_cmd.command)";
		DBManager.get().getDatabase().execSQL(update);
	}

	/**
	 * value2, value3 and type keep Config's defaults, and when the key exists the update
	 * overwrites those columns too.
	 */
	public int saveConfig(String key, String value) {
		Config config = new Config();
		config.setKey(key);
		config.setValue1(value);
		return saveConfig(config);
	}

	public int savePrivateConfig(String key, String value) {
		Config config = new Config();
		config.setKey(key);
		config.setValue1(value);
		config.setType(Constants.CONFIG_PRIVATE);
		return saveConfig(config);
	}

	public int saveConfig(Config config) {
		String sql = "select * from " + TABLE_NAME + " where c_key=?";
		Cursor c = DBManager.get().getDatabase().rawQuery(sql,
				new String[] { String.valueOf(config.getKey()) });
		// Only whether any row has the key matters, and the cursor is closed right after counting.
		int count = c.getCount();
		int val;
		c.close();

		if (count > 0) {
			val = updateConfigByName(config);

		} else {
			val = insertConfig(config);
		}
		// val is a row count from the update or a row id from the insert. SQLiteDatabase.insert
		// returns -1 on failure, so a failed insert or an update of zero rows leaves the cache as
		// it was.
		if (val > 0) {

			allCofig = dao.getAllConfig();
		}
		return val;

	}

	/**
	 * Returns the number of rows changed, or 0 when none matched or the update threw. The match is
	 * by key, so every row with that key is changed.
	 */
	private int updateConfigByName(Config config) {
		int nRet = 0;
		ContentValues cv = new ContentValues();
		cv.put("c_value1", config.getValue1());
		cv.put("c_value2", config.getValue2());
		cv.put("c_value3", config.getValue3());
		cv.put("c_type", config.getType());

		String[] args = { config.getKey() };
		try {
			nRet = DBManager.get().getDatabase()
					.update(TABLE_NAME, cv, "c_key=?", args);
		} catch (Exception e) {
			Trace.e(e.getMessage());
		}

		if (nRet == 0) {
			return 0;
		} else
			return nRet;
	}

	private int updateConfig(Config config) {
		Trace.e("updateConfig by key");
		ContentValues cv = new ContentValues();
		cv.put("c_key", config.getKey());
		cv.put("c_value1", config.getValue1());
		cv.put("c_value2", config.getValue2());
		cv.put("c_type", config.getType());

		String[] args = { String.valueOf(config.getId()) };
		int nRet = DBManager.get().getDatabase()
				.update(TABLE_NAME, cv, "_id=?", args);

		if (nRet == 0) {
			return 0;
		} else
			return config.getId();
	}

	/**
	 * Inserts without checking for an existing key, and writes the new id back into config; the
	 * long id is narrowed to int.
	 */
	private int insertConfig(Config config) {
		Trace.e("insertConfig" + config.getKey() + "  |  " + config.getValue1());
		ContentValues cv = new ContentValues();
		cv.put("c_key", config.getKey());
		cv.put("c_value1", config.getValue1());
		cv.put("c_value2", config.getValue2());
		cv.put("c_value3", config.getValue3());
		cv.put("c_type", config.getType());
		long id = DBManager.get().getDatabase().insert(TABLE_NAME, null, cv);
		config.setId((int) id);
		return (int) id;
	}

	/**
	 * Inserts each config whose key does not contain "shift", e.g. "shift_start" is skipped.
	 * Existing rows are not checked or replaced, and the cache is not reloaded.
	 */
	public void shareConfig(List<Config> lstCfg) {
		int len;
		try {
			len = lstCfg.size();
			for (int i = 0; i < len; i++) {
				Config config = lstCfg.get(i);
				if (config.getKey().indexOf("shift") < 0)
					insertConfig(config);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}

	}

	public void recoveryConfig(List<Config> lstCfg) {
		// Rows with c_type 2 survive, and every other row is replaced by the given list.
		String sql = "delete from " + TABLE_NAME + " where c_type <> 2";
		DBManager.get().getDatabase().execSQL(sql);
		if (allCofig != null)
			allCofig.clear();
		int len;
		try {
			len = lstCfg.size();

			for (int i = 0; i < len; i++) {
				Config config = lstCfg.get(i);

				insertConfig(config);
			}
			// Reloading after all inserts makes the cache match the table, including the kept type
			// 2 rows.
			allCofig = dao.getAllConfig();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}

	}

}
