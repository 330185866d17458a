/*
 * Stores and reads each user's global exam settings in the ex_auto_global table, one row per sign
 * string with a value, a Y/N status, a group number, a display name and a deduction id (koufenId).
 * One shared instance is built lazily, and building it writes a fixed default set when the user
 * has no rows yet. The read methods scan the user's rows into lists or maps. The bean results also
 * get the deduction item that SubDao finds for their koufenId. Every insert, and update too, sets
 * s_id to one more than the user's current highest s_id, or 1 when the user has none.
 */
package com.melsatec.roadexame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.bean.GlobalBean;
import com.melsatec.roadexame.util.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalDao extends BaseDao {

	/**
	 * Creates the DAO and fills in the default globals when the user has none.
	 * 
	 * @param cnt
	 * @param user_id
	 */
	public GlobalDao(Context cnt, int user_id) {
		super(cnt);
		// Field initializers such as `cnt = null` run right after super(), before this body, so
		// this assignment is not overwritten; the find methods later pass cnt to SubDao.
		this.cnt=cnt;
		// printData returns the user's row count, so defaults are written only for a user with
		// zero rows and existing settings are left untouched.
		if (printData(user_id) == 0) {
			initData(user_id);
		}
	}
	
	/**
	 * Shared by both getInstance overloads: the user id only matters on the call that creates it,
	 * and later calls return that same instance whatever id they pass.
	 */
	private static GlobalDao instance;
	
	/**
	 * Static and read by fiilBean, so each method that calls fiilBean assigns it first.
	 */
	private static SubDao subDao;

	private final String TAG = "GlobalDao";

	Context cnt = null;
	
	public static GlobalDao getInstance(Context cnt,int user_id) {
		if (instance == null) {
			instance = new GlobalDao(cnt,user_id);
		}
		return instance;
	}

	public static GlobalDao getInstance(Context cnt) {
		if (instance == null) {
			ConfigDao.get();
			// Integer.parseInt throws NumberFormatException if the stored USER_ID text is not a
			// number.
			instance = new GlobalDao(cnt,Integer.parseInt(ConfigDao.get("USER_ID","0")));
		}
		return instance;
	}

	/**
	 * Replaces the user's globals with the defaults.
	 * @param user_id 
	 * 
	 */
	public void initData(int user_id) {
		
		// Clears the user's rows so the defaults replace rather than add to them;
		// batchInsertGlobals clears them again by the first bean's uid.
		String delsql = "delete from ex_auto_global where user_id="+user_id;
		DBManager.get().getDatabase().execSQL(delsql);
		
		// The six arrays are parallel and each holds 37 entries; index i across all of them forms
		// one row, e.g. index 0 gives sign "overtime", status "Y", value "20", group 1, koufenId
		// "32". A shorter array would throw ArrayIndexOutOfBoundsException in the loop below.
		String[] sign = { "overtime", "max_1_speed", "min_5_speed",
				"max_2_speed", "min_2_speed", "max_3_speed", "min_3_speed",
				"max_4_speed", "min_4_speed", "auto_1_gears", "auto_2_gears",
				"auto_3_gears", "auto_4_gears", "auto_5_gears",
				"completion_time", "neutral_gear_time", "exam_speed",
				"top_speed", "distance_1", "distance_2", "immobilization_gears",
				"completed_distance", "shift_time", "shift_next",
				"speed_mismatching", "add_gears", "reduce_gears",
				"completed_after_hint", "straight_gears_koufen",
				"average_speed", "rev_max", "car_misfire","straight_speed","car_meter_stoped","road_meter_changed","jumpGear","starting_shake" };
		String[] name = { "超时时间", "1挡最高速度", "5挡最低速度", "2挡最高速度",
				"2挡最低速度", "3挡最高速度", "3挡最低速度", "4挡最高速度", "4挡最低速度",
				"1挡", "2挡", "3挡", "4挡", "5挡", "完成时间",
				"空挡滑行时间不超过", "科目三考试过程中保持",
				"最高速度不超过", "一挡行驶距离不超过", "二挡行驶距离不超过",
				"固定加减挡", "加减挡在规定距离", "换挡后保持时间",
				"换挡后在", "速度不匹配",
				"加挡", "减挡", "所有指令完成后后提示",
				"未按指令平稳加减挡扣分项目", "平均速度不超过", "发动机最高转速不超过","车辆熄火","速度要达到","未在150米内完成靠边停车","未在150米内完成变更车道","行驶中挂错挡","起步时车辆出现闯动" };
		
		String[] status = { "Y", "N", "N", "N", "N", "N", "N", "N", "N", "N",
				"N", "N", "N", "N", "N", "Y", "Y", "Y", "Y", "Y",
				"Y", "Y", "Y", "Y", "Y",
				"N", "N", "Y", "Y","Y","Y","Y","Y","Y","Y","N","Y" };
		
		// Values are stored as plain strings, including compound ones such as "5#40#3" and text
		// such as "加到".
		String[] value = { "20", "20", "35", "30", "5", "40", "15", "55", "25",
				"121", "232", "343", "454", "545", "15", "7", "5#40#3", "60",
				"80", "200", "232", "250", "1", "6", "0",
				"加到", "减到", "1#加减挡完成", "1", "20", "2500" ,"0","32","150","150","0","0"};
		
		int[] group = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3,
				3, 3, 2, 2, 2, 2,
				2, 2, 2, 2, 2, 3, 3, 3,4,3,3,3,3 };
		
		String[] koufenId = { "32", "18", "18", "18", "18", "18", "18", "18",
				"18", "18", "18", "18", "18", "18", "18", "34",
				"53", "21", "51", "52",
				"50", "18", "18", "18","55", "18",
				"18", "48", "50", "38", "12", "84",
				"22","80","59","15","11"};
		
		List<GlobalBean> globallist = new ArrayList<GlobalBean>();
		for (int i = 0; i < sign.length; i++) {
			GlobalBean globalBean = new GlobalBean();
			globalBean.setName(name[i]);
			globalBean.setSign(sign[i]);
			globalBean.setStatus(status[i]);
			globalBean.setValue(value[i]);
			globalBean.setPgroup(group[i]);
			globalBean.setKoufenId(koufenId[i]);
			globalBean.setUid(user_id);
			globallist.add(globalBean);
		}

		// Writes all 37 rows in one transaction, numbering s_id from 1 to 37 in array order.
		batchInsertGlobals(globallist);
	}
	
	/**
	 * 没有的恢复过来
	 */
	public void initDataBack(int user_id,List<GlobalBean> globalList) {
		
		// These 17 rows match the last 17 default signs, but some defaults differ, e.g.
		// completed_distance is "150" here versus "250" in initData, and shift_time is "3" versus
		// "1".
		String[] sign = { "immobilization_gears",
				"completed_distance", "shift_time", "shift_next",
				"speed_mismatching", "add_gears", "reduce_gears",
				"completed_after_hint", "straight_gears_koufen",
				"average_speed", "rev_max", "car_misfire","straight_speed","car_meter_stoped","road_meter_changed","jumpGear","starting_shake" };
		String[] name = {"固定加减挡", "加减挡在规定距离", "换挡后保持时间",
				"换挡后在", "速度不匹配",
				"加挡", "减挡", "所有指令完成后后提示",
				"未按指令平稳加减挡扣分项目", "平均速度不超过", "发动机最高转速不超过","车辆熄火","速度要达到","未在150米内完成靠边停车","未在150米内完成变更车道","行驶中挂错挡","起步时车辆出现闯动" };
		
		String[] status = {"Y", "N", "N", "N", "Y",
				"N", "N", "Y", "Y", "Y", "Y", "Y","Y","Y","Y","N","Y" };
		
		String[] value = {"232", "150", "3", "4", "0",
				"加到", "减到", "1#加减挡完成", "1", "20", "2500" ,"0","32","150","150","0","0"};
		
		int[] group = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3,4,3,3,3,3 };
		
		String[] koufenId = {"50", "18", "18", "18","55", "18",
				"18", "48", "50", "38", "12", "84",
				"22","80","59","15","11"};
		
		for (int i = 0; i < sign.length; i++) {
			
			// Only signs missing from globalList are inserted, so rows the user already has keep
			// their settings. Each insert runs on its own, outside a transaction.
			if(isAdd(sign[i], globalList)) {
				GlobalBean globalBean = new GlobalBean();
				globalBean.setName(name[i]);
				globalBean.setSign(sign[i]);
				globalBean.setStatus(status[i]);
				globalBean.setValue(value[i]);
				globalBean.setPgroup(group[i]);
				globalBean.setKoufenId(koufenId[i]);
				globalBean.setUid(user_id);
				insertGlobal(globalBean);
			}
		}
		
	}
	
	public boolean isAdd(String sign,List<GlobalBean> globalList) {
		for(int j = 0; j < globalList.size(); j ++) {
			// Each bean in globalList needs a non-null sign, since equals is called on it; the
			// method returns true only when no bean carries the sign.
			if(globalList.get(j).getSign().equals(sign)) {
				return false;
			}
		}
		return true;
	}

	public boolean delAllGlobals(int user_id) {
		// No exception handling here, so an SQLException reaches the caller; when the statement
		// succeeds the result is true.
		DBManager.get().getDatabase().execSQL("delete from ex_auto_global where user_id="+user_id);
		return true;
	}

	public boolean insertCommand(GlobalBean global) {
		Object[] args = { global.getStatus(), global.getSign(),
				global.getValue(), global.getPgroup(), global.getName(),
				global.getKoufenId(),global.getUid()};
		String sql = "insert into ex_auto_global(status,sign,value,_group,name ,koufenId,s_id,user_id)"
				+ " values(?,?,?,?,?,?,ifnull((select max(s_id)+1 from ex_auto_global where user_id="+global.getUid()+"),1),?)";
		try {

			DBManager.get().getDatabase().execSQL(sql, args);

		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			// A failed insert is logged and reported as false instead of thrown.
			return false;
		}
		return true;
	}

	public List<GlobalBean> findAllGlobals(int user_id) {
		List<GlobalBean> globalList = new ArrayList<GlobalBean>();
		subDao = SubDao.get(cnt);
		// Ordered by _id, whereas getMap and getGlobalMap order by s_id, which update changes.
		String sql = "select * from ex_auto_global where user_id="+user_id+" order by _id asc";
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase()
					.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				GlobalBean globalBean = new GlobalBean();

				// fiilBean relies on subDao, assigned just above.
				fiilBean(user_id, globalBean, cursor);

				globalList.add(globalBean);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return globalList;
	}


	/**
	 * Fills the bean from the current cursor row and attaches its deduction item.
	 * @param user_id
	 * @param globalBean
	 * @param cursor
	 */
	private void fiilBean(int user_id, GlobalBean globalBean, Cursor cursor) {
		// The bean's id comes from s_id, not from _id.
		globalBean.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
		globalBean.setSign(cursor.getString(cursor.getColumnIndex("sign")));
		globalBean.setValue(cursor.getString(cursor.getColumnIndex("value")));
		globalBean
				.setPgroup(cursor.getInt(cursor.getColumnIndex("_group")));
		globalBean.setName(cursor.getString(cursor.getColumnIndex("name")));
		globalBean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		globalBean.setKoufenId(cursor.getString(cursor.getColumnIndex("koufenId")));
		globalBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));

		// A row with a null koufenId gets no deduction item.
		if (globalBean.getKoufenId() != null) {
			globalBean.setKoufenItemBean(subDao
					.findById(globalBean.getKoufenId(), user_id));
		}
	}

	public int printData(int user_id) {
		// Uses a bound parameter and returns only the row count; the cursor is closed before
		// returning.
		Cursor cursor = DBManager.get().getDatabase().query("ex_auto_global", null, "user_id=?", new String[] {user_id+""}, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size;
	}

	public int printDataGroup(int user_id, int group) {
		// Counts the user's rows in one group, e.g. group 1 has 9 default rows.
		Cursor cursor = DBManager.get().getDatabase().query("ex_auto_global", null,"_group=? and user_id=?",new String[]{group+"", user_id+""},null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size;
	}

	public void batchInsertGlobals(List<GlobalBean> globalBean) {
        // The first bean's uid chooses which rows are deleted and which user's max(s_id) the
        // subquery reads, so an empty list throws IndexOutOfBoundsException. The delete runs
        // before the transaction begins, so it is not undone if the inserts roll back.
        delAllGlobals(globalBean.get(0).getUid());
        // The subquery is evaluated on each execution and sees the rows inserted before it in the
        // same transaction, so after the delete the rows get s_id 1, 2, 3 and so on.
        String sql = "insert into ex_auto_global (status,sign,value,_group,name,koufenId,s_id, user_id)" + " values(?,?,?,?,?,?,ifnull((select max(s_id)+1 from ex_auto_global where user_id="+globalBean.get(0).getUid()+"),1),?)";

        DBManager.get().getDatabase().beginTransaction();
        try {
                for(GlobalBean detail : globalBean) {
                        Object[] args = {detail.getStatus(),detail.getSign(),detail.getValue(),detail.getPgroup(),detail.getName(),detail.getKoufenId(),detail.getUid()};
                        DBManager.get().getDatabase().execSQL(sql, args);
                }
                // Reached only when every insert succeeds. Otherwise endTransaction in the finally
                // block rolls the batch back, and the SQLException is logged, not rethrown.
                DBManager.get().getDatabase().setTransactionSuccessful();
        } catch (SQLException e) {
                Log.e(TAG, "delete method fail");
                e.printStackTrace();
        } finally {
                DBManager.get().getDatabase().endTransaction();
        }
	}
	
	public Map<String, String> getMap(int user_id) {
		Map<String, String> allJudgs = new HashMap<String, String>();
		String sql = "select * from ex_auto_global where user_id="+user_id+" order by s_id asc";
		Cursor cursor = null;
		
		try {
			cursor = DBManager.get().getDatabase()
					.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String value = cursor.getString(cursor.getColumnIndex("value"));
				String key = cursor.getString(cursor.getColumnIndex("sign"));
				// If two rows share a sign, the one with the higher s_id is read later and its
				// value wins.
				allJudgs.put(key, value);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return allJudgs;
	}
	
	public ArrayList<String> getSignList(int user_id) {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select * from ex_auto_global where user_id="+user_id+" order by _id asc";
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase()
					.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				cursor.getString(cursor.getColumnIndex("value"));
				String key = cursor.getString(cursor.getColumnIndex("sign"));
				// Returns the signs in _id order; duplicates are kept.
				list.add(key);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * @param user_id 用户id
	 * @return
	 */
	public Map<String, GlobalBean> getGlobalMap(int user_id) {
		subDao = SubDao.get(cnt);
		Map<String, GlobalBean> allJudgs = new HashMap<String, GlobalBean>();
		String sql = "select * from ex_auto_global where user_id="+user_id+" order by s_id asc";
		Cursor cursor = null;
		subDao = new SubDao(cnt);
		try {
			cursor = DBManager.get().getDatabase()
					.rawQuery(sql, null);
			while (cursor.moveToNext()) {
	
				String key = cursor.getString(cursor.getColumnIndex("sign"));
				
				GlobalBean globalBean = new GlobalBean();
				fiilBean(user_id, globalBean, cursor);
				// As in getMap, a repeated sign keeps only the bean from the row with the higher
				// s_id.
				allJudgs.put(key, globalBean);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return allJudgs;
	}

	public void recoveryGlobal(List<GlobalBean> lstGlb) {
		// Rows are deleted for the first bean's uid, so the list must not be empty.
		DBManager.get().getDatabase().execSQL("delete from ex_auto_global where user_id="+lstGlb.get(0).getUid());
		
		try {
			int len = lstGlb.size();
			for (int i = 0; i < len; i++) {
				GlobalBean global = lstGlb.get(i);
				// insertGlobal logs and swallows its own SQLException, so a failing row is skipped
				// and the loop goes on. Restored rows are renumbered 1..n in list order rather
				// than keeping their earlier s_id.
				insertGlobal(global);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void insertGlobal(GlobalBean global) {
		// Same statement and s_id numbering as insertCommand, but failure is only logged and
		// nothing is returned.
		String sql = "insert into ex_auto_global (status,sign,value,_group,name,koufenId,s_id, user_id)"
				+ " values(?,?,?,?,?,?,ifnull((select max(s_id)+1 from ex_auto_global where user_id="+global.getUid()+"),1),?)";

		try {
			Object[] args = { global.getStatus(), global.getSign(),
					global.getValue(), global.getPgroup(), global.getName(),
					global.getKoufenId(),global.getUid()};

			DBManager.get().getDatabase().execSQL(sql, args);

		} catch (SQLException e) {
			Log.e(TAG, "insertGlobal method fail");
			e.printStackTrace();
		}
	}

	public boolean update(GlobalBean global) {
		if (global != null && global.getSign() != null) {
			Object[] obj = { global.getStatus(), global.getValue(),
					global.getPgroup(), global.getName(),global.getKoufenId(),global.getSign(),global.getUid()};

			// 操作语句
			String sql = "update ex_auto_global set status = ?,  value = ?,_group = ?,  name = ? ,koufenId = ? ,s_id = ifnull((select max(s_id)+1 from ex_auto_global where user_id="+global.getUid()+"),1) where sign = ? and user_id=?";

			try {

				DBManager.get().getDatabase().execSQL(sql, obj);

			} catch (SQLException e) {
				Log.e(TAG, "save method fail");
				e.printStackTrace();
				return false;
			}
			return true;
		}
		// A null bean or null sign returns false without touching the database.
		return false;
	}
}
