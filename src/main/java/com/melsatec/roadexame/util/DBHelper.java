/*
 * Defines the SQLite helper that owns the app's local database file, kept at a fixed absolute path
 * under the device data directory. On first open, onCreate builds the tables and seeds them from
 * string resources and literal rows, giving each seeded row an s_id that counts up from 1 through
 * max(s_id)+1 subqueries. On a version bump, onUpgrade brings an older file to the same shape by
 * first probing sqlite_master for each table or column, and only then issuing CREATE or ALTER plus
 * backfill updates, so a step whose target already exists is skipped. Both paths share the private
 * seeding helpers and the Context held in cnt for resource lookups.
 */
package com.melsatec.roadexame.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame_core.R;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	private static final int VERSION = 3; // 数据库版本
	public static final String DB_NAME = "baidutts.so";
	/**
	 * Resolves to the data directory followed by a fixed package folder, a res subfolder and
	 * DB_NAME. Because the super constructor receives this absolute path instead of a bare name,
	 * SQLiteOpenHelper opens the file there rather than in the default databases directory.
	 */
	public final static String db_path = Environment.getDataDirectory().getAbsolutePath() + "/data/com.melsatec.roadexame/res/"
			+ DB_NAME;
	/**
	 * Set by the constructor and read by initRoadCmd, initSub3, initSub2 and addSub2 to load
	 * string arrays, so it must be a Context whose resources hold those arrays.
	 */
	Context cnt = null;

	public DBHelper(Context context, int version) {
		// The version passed in here is what SQLiteOpenHelper compares with the version stored in
		// the file: no schema yet leads to onCreate, and a lower stored version leads to
		// onUpgrade.
		super(context, db_path, null, version);
		cnt = context;
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so an exception from any execSQL rolls back
	 * every step and leaves the stored version unchanged. oldVersion and newVersion are not read;
	 * each step checks the live schema instead, so the same body serves any starting version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		System.out.println("数据库升级中...start");
		//新增路段create_id字段
		if (!checkColumnExists2(sqLiteDatabase, "ex_road", "create_id")) {
			// Each ALTER that follows is guarded by checkColumnExists2, so a column that is
			// already present is never added a second time.
			String sql = "alter table ex_road add column create_id varchar(200)";
			sqLiteDatabase.execSQL(sql);
		}
		
		// 新增ex_auto全局信息
		if (!tabbleIsExist(sqLiteDatabase, "ex_auto_global")) {
			// Guarded twice, by tabbleIsExist and by IF NOT EXISTS; either guard alone keeps an
			// existing table untouched.
			String cmd_create = "create table  IF NOT EXISTS ex_auto_global(_id integer primary key AutoIncrement,name varchar(200)  not null,sign varchar(200)  ,value varchar(200)  ,koufenId varchar(200)  ,_group  integer,status varchar(200),s_id integer not null,user_id integer)";
			sqLiteDatabase.execSQL(cmd_create);
		}

		// 灯光指令增加用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_light", "user_id")) {
			String sql = "alter table ex_light add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			// Backfills existing rows with the user id that ex_config stores under key USER_ID,
			// taking the first match through limit 0,1. With no such row the subquery is NULL and
			// ifnull turns it into 0, the same value seeded rows carry in onCreate.
			String updsql2 = "update ex_light set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}

		// 灯光指令增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_light", "s_id")) {
			String sql = "alter table ex_light add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			// Existing rows get s_id equal to their own _id, so rows with _id 1..n end up with
			// s_id 1..n. This matches the sequence that onCreate's seeding produces.
			String updsql = "update ex_light set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		//新增用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_road", "user_id")) {
			String sql = "alter table ex_road add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql2 = "update ex_road set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}

		//线路增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_road", "s_id")) {
			String sql = "alter table ex_road add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql = "update ex_road set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		//新增用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_cmd", "user_id")) {
			String sql = "alter table ex_cmd add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql2 = "update ex_cmd set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}

		//增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_cmd", "s_id")) {
			String sql = "alter table ex_cmd add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql = "update ex_cmd set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		// Unlike the user_id steps, no backfill follows, so existing rows keep NULL in address.
		if (!checkColumnExists2(sqLiteDatabase, "ex_cmd", "address")) {
			String sql = "alter table ex_cmd add column address varchar(200)";
			sqLiteDatabase.execSQL(sql);
		}

		//新增用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_all_cmd", "user_id")) {
			String sql = "alter table ex_all_cmd add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql2 = "update ex_all_cmd set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}
		//增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_all_cmd", "s_id")) {
			String sql = "alter table ex_all_cmd add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql = "update ex_all_cmd set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		//新增用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_compose_detail", "user_id")) {
			String sql = "alter table ex_compose_detail add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql2 = "update ex_compose_detail set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}
		//增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_compose_detail", "s_id")) {
			String sql = "alter table ex_compose_detail add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql = "update ex_compose_detail set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		//增加compose_type
		if (!checkColumnExists2(sqLiteDatabase, "ex_compose_detail", "compose_type")) {
			// The default of 0 applies to rows that already exist as well as to later inserts, so
			// no separate update is needed.
			String sql = "alter table ex_compose_detail add column compose_type integer default 0";
			sqLiteDatabase.execSQL(sql);
		}

		//新增用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_sub_classify", "user_id")) {
			String sql = "alter table ex_sub_classify add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql2 = "update ex_sub_classify set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}

		//增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_sub_classify", "s_id")) {
			String sql = "alter table ex_sub_classify add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql = "update ex_sub_classify set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		//新增用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_sub_item", "user_id")) {
			String sql = "alter table ex_sub_item add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql2 = "update ex_sub_item set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}

		//增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_sub_item", "s_id")) {
			String sql = "alter table ex_sub_item add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql = "update ex_sub_item set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		//新增用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_auto", "user_id")) {
			String sql = "alter table ex_auto add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql2 = "update ex_auto set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}

		//增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_auto", "s_id")) {
			String sql = "alter table ex_auto add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql = "update ex_auto set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		//新增用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_auto_cmd", "user_id")) {
			String sql = "alter table ex_auto_cmd add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql2 = "update ex_auto_cmd set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}

		//增加同步ID
		if (!checkColumnExists2(sqLiteDatabase, "ex_auto_cmd", "s_id")) {
			String sql = "alter table ex_auto_cmd add column s_id integer";
			sqLiteDatabase.execSQL(sql);

			String updsql = "update ex_auto_cmd set s_id=_id";
			sqLiteDatabase.execSQL(updsql);
		}

		//增加用户编号
		if (!checkColumnExists2(sqLiteDatabase, "ex_config", "user_id")) {
			String sql = "alter table ex_config add column user_id integer";
			sqLiteDatabase.execSQL(sql);

			// ex_config backfills from itself. The subquery reads only c_key and c_value1, which
			// exist before this ALTER, so running it right after the column is added still finds
			// the stored id.
			String updsql2 = "update ex_config set user_id=ifnull((select c_value1 from ex_config where c_key='USER_ID' limit 0,1),0)";
			sqLiteDatabase.execSQL(updsql2);
		}

		// 增加移动距离和移动类型
		if (!checkColumnExists2(sqLiteDatabase, "ex_cmd", "move_distance")) {
			// Only move_distance is probed. move_type is added in the same branch, so the code
			// assumes the two columns are always added together; both default to 0 for existing
			// rows.
			String sql = "alter table ex_cmd add column move_distance integer default 0";
			sqLiteDatabase.execSQL(sql);

			sql = "alter table ex_cmd add column move_type integer default 0";
			sqLiteDatabase.execSQL(sql);
		}

		// Runs on every upgrade with no guard. It is idempotent: once no row has the old code, the
		// update changes nothing.
		updateKm3Ano(sqLiteDatabase);

		//建立ex_student_info 表 如果之前没有此表
		String schedule = "create table if not exists ex_student_info (ID INTEGER PRIMARY KEY autoincrement,STUDENT_ID varchar(200),NAME varchar(100),MOBILE varchar(50),AVATAR varchar(200),SUBJECT integer,STAGE varchar(500),COACH_ID integer,REMARK varchar(100),IDCARD_NO varchar(100),ARCHIVE_NO varchar(100),PAY_STATUS varchar(100),payed_amount number(20),total_amount number(20),ENTER_TIME varchar(50),STAGE_FINISH_TIME varchar(50),STATUS varchar(50),CREATE_TIME varchar(100),CREATE_USER varchar(100),UPDATE_TIME varchar(100),UPDATE_USER varchar(100))";
		// The CREATE text already includes STAGE_FINISH_TIME, so the column check further down
		// only adds it to tables that were created before that column existed.
		if (!tabbleIsExist(sqLiteDatabase, "ex_student_info")) {
			sqLiteDatabase.execSQL(schedule);
		}

		//新增 ex_plan_info表，如果之前没有此表
		String ex_plan_info = "create table if not exists ex_plan_info (ID INTEGER PRIMARY KEY autoincrement,PLAN_ID varchar(200),EXAM_DATE varchar(50),SUBJECT integer,EXAM_ADDR varchar(100),REMARK varchar(200),ALARM_TIME varchar(100),STATUS varchar(50),COACH_ID integer,CREATE_TIME varchar(100),CREATE_USER varchar(100),UPDATE_TIME varchar(100),UPDATE_USER varchar(100))";
		if (!tabbleIsExist(sqLiteDatabase, "ex_plan_info")) {
			sqLiteDatabase.execSQL(ex_plan_info);
		}

		//新增 ex_stu_rela表，如果之前没有此表
		String ex_stu_rela = "create table if not exists ex_stu_rela (ID INTEGER PRIMARY KEY autoincrement,PLAN_RELA_ID varchar(200),PLAN_ID varchar(200),STUDENT_ID varchar(200),STUDENT_NAME varchar(200),REMARK varchar(200),COACH_ID integer,STATUS varchar(50),CREATE_TIME varchar(100),CREATE_USER varchar(100),UPDATE_TIME varchar(100),UPDATE_USER varchar(100))";
		if (!tabbleIsExist(sqLiteDatabase, "ex_stu_rela")) {
			sqLiteDatabase.execSQL(ex_stu_rela);
		}

		// ex_msg is created with m_name in initMsg, so this branch only fires for files whose
		// ex_msg predates that column.
		if (!checkColumnExists2(sqLiteDatabase, "ex_msg", "m_name")) {
			String sql = "alter table ex_msg add column m_name TEXT";
			sqLiteDatabase.execSQL(sql);
		}
		
		//增加训练阶段完成时间
		if (!checkColumnExists2(sqLiteDatabase, "ex_student_info", "STAGE_FINISH_TIME")) {
			// Placed after the table creation above, so on a file that just received
			// ex_student_info the check finds the column in the new CREATE text and nothing runs.
			String sql = "alter table ex_student_info add column STAGE_FINISH_TIME varchar(50)";
			sqLiteDatabase.execSQL(sql);
		} 
		
		System.out.println("数据库升级中...end");
	}

	/**
	 * Returns false as soon as ex_light has at least one row named 灯光指令十二, and true otherwise. Any
	 * exception, for example a missing table, is swallowed and also yields true. initLight seeds
	 * that name as its twelfth row, so a freshly created file answers false.
	 */
	public boolean light_num(SQLiteDatabase sqLiteDatabase) {
		try {
			String sql = "select count(*) as c from ex_light where l_name ='灯光指令十二' ";
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			try {
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						return false;
					}
				}
			} finally {
				// The finally block closes the cursor on the early return path too.
				cursor.close();
			}
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * 通过表名、字段名判断表或字段是否存在
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	private boolean checkColumnExists2(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			Log.e("DBHelper", "checkColumnExists2... begin");
			// Matches the table's stored CREATE text in sqlite_master against %columnName% with
			// LIKE, so a hit means the name appears anywhere in that text. LIKE also treats '_' as
			// a one-character wildcard and ignores ASCII case, so '%s_id%' would accept s1id as
			// well. SQLite appends a column's definition to that text on ALTER TABLE ADD COLUMN,
			// so columns added by earlier upgrades are seen.
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { tableName,
					"%" + columnName + "%" });
			// No row means either that the table is absent or that the name does not appear in its
			// text; both cases leave result false.
			if (null != cursor && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			// Errors are only logged, and the method then reports false, which makes the caller go
			// ahead with its ALTER.
			Log.e("DBHelper", "checkColumnExists2..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 判断表是否存在
	 * @param sqLiteDatabase
	 * @return
	 */
	public boolean tabbleIsExist(SQLiteDatabase sqLiteDatabase, String tableName) {
		boolean result = false;
		// A null name returns false before any query is run.
		if (tableName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			// The name is trimmed, so " ex_msg " still matches. The type='table' filter means a
			// view or index with that name does not count.
			Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { tableName.trim() });
			try {
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {

		}
		// Any query error is swallowed in the catch above, so result stays false and the caller
		// treats the table as absent.
		return result;
	}

	/**
	 * 创建自动扣分表
	 * @param sqLiteDatabase
	 */
	private void createAutoTable(SQLiteDatabase sqLiteDatabase) {
		// s_id is NOT NULL, so every insert into ex_auto must supply it, as initAuto does.
		String cmd_create = "create table  IF NOT EXISTS ex_auto(_id integer primary key AutoIncrement,reason varchar(100) ,value integer not null,begin_meter integer,dure_meter integer,begin_time integer,dure_time integer,koufen_id integer not null,type integer,remark   varchar(100),s_id integer not null,user_id integer default 0)";
		Log.e("SQL", cmd_create);
		sqLiteDatabase.execSQL(cmd_create);
		String rela_create = "create table  IF NOT EXISTS ex_auto_cmd(_id integer primary key AutoIncrement,cmd_id integer not null,judg_id integer not null,s_id integer not null,user_id integer default 0)";
		Log.e("SQL", rela_create);
		sqLiteDatabase.execSQL(rela_create);
		// Seeds ex_auto right after creating it. ex_auto_cmd is seeded separately, by initAutoCmd
		// called from onCreate, and that call needs this method to have run first.
		initAuto(sqLiteDatabase);
	}

	private void initAuto(SQLiteDatabase sqLiteDatabase) {
		// 行驶速度超过 限速30
		String s1 = "insert into ex_auto (value,type,reason,koufen_id,begin_meter,dure_meter, s_id, user_id) values(30,'1','行驶速度超过',64, 0,100, 1, 0)";
		sqLiteDatabase.execSQL(s1);
		// 减速未达到30
		s1 = "insert into ex_auto (value,type,reason,koufen_id,begin_time,dure_time, s_id, user_id) values(30,'5','减速',64,3,5, (select max(s_id)+1 from ex_auto), 0)";
		sqLiteDatabase.execSQL(s1);
		// 方向偏移角度大于 2 18
		s1 = "insert into ex_auto (value,type,reason,koufen_id,begin_meter,dure_meter, s_id, user_id) values(2,'6','方向偏移角度大于',18,50,150, (select max(s_id)+1 from ex_auto), 0)";
		sqLiteDatabase.execSQL(s1);
		// 方向偏移角度小于 6 59
		s1 = "insert into ex_auto (value,type,reason,koufen_id,begin_meter,dure_meter,s_id, user_id) values(6,'8','方向偏移角度小于',59,0,150, (select max(s_id)+1 from ex_auto), 0)";
		sqLiteDatabase.execSQL(s1);
		// 方向偏移角度小于 30 56
		s1 = "insert into ex_auto (value,type,reason,koufen_id,begin_meter,dure_meter,s_id, user_id) values(30,'8','方向偏移角度小于',56,0,150, (select max(s_id)+1 from ex_auto), 0)";
		sqLiteDatabase.execSQL(s1);
	}

	private void initAutoCmd(SQLiteDatabase sqLiteDatabase) {
		// Same pattern as initAuto: a literal 1 first, then max+1, giving s_id 1..8. Its judg_id
		// values 1..5 fall in the same range as the five s_ids seeded into ex_auto.
		String s1 = "insert into ex_auto_cmd (judg_id,cmd_id, s_id, user_id) values(1,8,1, 0)";
		sqLiteDatabase.execSQL(s1);

		s1 = "insert into ex_auto_cmd (judg_id,cmd_id, s_id, user_id) values(1,9,(select max(s_id)+1 from ex_auto_cmd), 0)";
		sqLiteDatabase.execSQL(s1);

		s1 = "insert into ex_auto_cmd (judg_id,cmd_id, s_id, user_id) values(1,14,(select max(s_id)+1 from ex_auto_cmd), 0)";
		sqLiteDatabase.execSQL(s1);

		s1 = "insert into ex_auto_cmd (judg_id,cmd_id, s_id, user_id) values(2,11,(select max(s_id)+1 from ex_auto_cmd), 0)";
		sqLiteDatabase.execSQL(s1);

		s1 = "insert into ex_auto_cmd (judg_id,cmd_id, s_id, user_id) values(3,3,(select max(s_id)+1 from ex_auto_cmd), 0)";
		sqLiteDatabase.execSQL(s1);

		s1 = "insert into ex_auto_cmd (judg_id,cmd_id, s_id, user_id) values(4,5,(select max(s_id)+1 from ex_auto_cmd), 0)";
		sqLiteDatabase.execSQL(s1);

		s1 = "insert into ex_auto_cmd (judg_id,cmd_id, s_id, user_id) values(4,13,(select max(s_id)+1 from ex_auto_cmd), 0)";
		sqLiteDatabase.execSQL(s1);

		s1 = "insert into ex_auto_cmd (judg_id,cmd_id, s_id, user_id) values(5,12,(select max(s_id)+1 from ex_auto_cmd), 0)";
		sqLiteDatabase.execSQL(s1);
	}

	/** 修改科目二指令的简称 */
	private void updKm2Short(SQLiteDatabase sqLiteDatabase) {
		// Matches on a_no codes written by initRoadCmd; rows with any other code keep the a_short
		// they were given. This first statement covers two codes at once.
		String sqlString = "update  ex_all_cmd set a_short = '坡' where a_no = 'spqbhddtc' or a_no = 'spqb'";
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = '直' where a_no = 'zjzw' ";
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = '倒' where a_no = 'dcrk' ";
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = '停' where a_no = 'cfwtc' ";
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = 'S' where a_no = 'qxxs' ";
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = '完' where a_no = 'ksjs' ";
		sqLiteDatabase.execSQL(sqlString);
	}

	private void updateKm3Ano(SQLiteDatabase sqLiteDatabase) {
		// bmjjd => jjd
		String sqlString = "update  ex_all_cmd set a_no = 'jjd' where a_no = 'bmjjd'";
		sqLiteDatabase.execSQL(sqlString);
	}
	/** 添加“叮”指令 */
	private void addDing(SQLiteDatabase db) {
		String sqlString = "insert into ex_all_cmd (a_name,a_voice,a_no,a_classify,is_compose,a_sort,is_ding, s_id, user_id)";
		// max(s_id)+1 needs at least one row to be present already. On an empty table the subquery
		// is NULL and the NOT NULL s_id rejects the insert, which is why initRoadCmd calls this
		// after its loop.
		sqlString += "values(?,?,?,?,?,?,?,(select max(s_id) +1 from ex_all_cmd),0)";

		// Bound in order to the seven placeholders: name and voice share one value, a_no is d,
		// a_classify is 3, a_sort is 100, and the two flags come from Constants.
		Object[] argsObject = new Object[] { "叮", "叮", "d", 3, Constants.IS_NOT_COMPOSE, 100, Constants.IS_DING };
		db.execSQL(sqlString, argsObject);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		Trace.d("SQLDBHelper onCreate");
		//建立ex_student_info 表
		String schedule = "create table if not exists ex_student_info (ID INTEGER PRIMARY KEY autoincrement,STUDENT_ID varchar(200),NAME varchar(100),MOBILE varchar(50),AVATAR varchar(200),SUBJECT integer,STAGE varchar(500),COACH_ID integer,REMARK varchar(100),IDCARD_NO varchar(100),ARCHIVE_NO varchar(100),PAY_STATUS varchar(100),payed_amount number(20),total_amount number(20),ENTER_TIME varchar(50),STAGE_FINISH_TIME varchar(50),STATUS varchar(50),CREATE_TIME varchar(100),CREATE_USER varchar(100),UPDATE_TIME varchar(100),UPDATE_USER varchar(100))";
		// Runs only when the file has no schema yet, inside the helper's transaction. IF NOT
		// EXISTS keeps this harmless even though initLight creates ex_config again.
		sqLiteDatabase.execSQL(schedule);

		//建立ex_plan_info 表
		String ex_plan_info = "create table if not exists ex_plan_info (ID INTEGER PRIMARY KEY autoincrement,PLAN_ID varchar(200),EXAM_DATE varchar(50),SUBJECT integer,EXAM_ADDR varchar(100),REMARK varchar(200),ALARM_TIME varchar(100),STATUS varchar(50),COACH_ID integer,CREATE_TIME varchar(100),CREATE_USER varchar(100),UPDATE_TIME varchar(100),UPDATE_USER varchar(100))";
		sqLiteDatabase.execSQL(ex_plan_info);

		//建立ex_stu_rela 表
		String ex_stu_rela = "create table if not exists ex_stu_rela (ID INTEGER PRIMARY KEY autoincrement,PLAN_RELA_ID varchar(200),PLAN_ID varchar(200),STUDENT_ID varchar(200),STUDENT_NAME varchar(200),REMARK varchar(200),COACH_ID integer,STATUS varchar(50),CREATE_TIME varchar(100),CREATE_USER varchar(100),UPDATE_TIME varchar(100),UPDATE_USER varchar(100))";
		sqLiteDatabase.execSQL(ex_stu_rela);

		//创建道路信息表
		String cmd_create = "create table  IF NOT EXISTS ex_road(_id integer primary key AutoIncrement,name varchar(100)  not null,address varchar(200)  ,count integer  ,downloadcnt integer ,user_id integer,is_open integer,status  integer,create_id varchar(200),s_id integer not null)";
		// ex_road and ex_auto_global are created empty; no seeding step fills them.
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "create table  IF NOT EXISTS ex_auto_global(_id integer primary key AutoIncrement,name varchar(200)  not null,sign varchar(200)  ,value varchar(200)  ,koufenId varchar(200)  ,_group  integer ,status varchar(20),s_id integer not null,user_id integer)";
		sqLiteDatabase.execSQL(cmd_create);
		//创建道路经纬度信息表
		cmd_create = "create table  IF NOT EXISTS ex_cmd(_id integer primary key AutoIncrement,road_id integer  default 1,sequence integer  default 1,latitude  varchar(100) not null,longitude  varchar(100) not null,bdlatitude  varchar(100) ,bdlongitude  varchar(100) ,orentation  number(20) ,move_distance  integer ,move_type  integer ,cmd_id  integer not null,s_id integer,user_id integer default 0,address varchar(200) )";
		sqLiteDatabase.execSQL(cmd_create);

		cmd_create = "CREATE TABLE IF NOT EXISTS user_info(_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,a  TEXT,b  TEXT DEFAULT 0,c  TEXT DEFAULT 0,e  TEXT DEFAULT '430AFCA217B71CDF',money  TEXT DEFAULT 'D89062CBDCF8ADT',score  TEXT DEFAULT '4B81C900BDAAGDF',total  TEXT DEFAULT 'CDEFFERT56RT54F',money2 TEXT DEFAULT '430AFCA217BEFAA',score2 TEXT DEFAULT 'F5F25F74EERFTYG',total2 TEXT DEFAULT 'FF861EFA6AB49UH',f TEXT TEXT DEFAULT '81C900BDFAHJUIL',g TEXT TEXT DEFAULT '71F5F25F74EPPOE',h TEXT NOT NULL DEFAULT 1)";
		sqLiteDatabase.execSQL(cmd_create);
		// Seeds a single row that sets only a, b and c; every other column takes its declared
		// default, and h is NOT NULL with a default of 1.
		cmd_create = "insert into user_info(a,b,c) values('0','6282D67C2DD6268D','0')";
		sqLiteDatabase.execSQL(cmd_create);
		//配置表
		cmd_create = "create table  IF NOT EXISTS ex_config(_id integer primary key AutoIncrement,c_key TEXT  not null,c_value1 TEXT,c_value2 TEXT,c_value3 TEXT,c_type  INTEGER DEFAULT 1,user_id INTEGER DEFAULT 0)";
		// The calls that follow depend on their order. initSub2 must run after initSub3, because
		// its first max(s_id)+1 needs rows that initSub3 already inserted. initAutoCmd must run
		// after createAutoTable, which creates ex_auto_cmd.
		sqLiteDatabase.execSQL(cmd_create);

		//初始化灯光指令
		initLight(sqLiteDatabase);
		//初始化所有指令
		initRoadCmd(sqLiteDatabase);
		//消息表
		initMsg(sqLiteDatabase);
		//创建复合指令表
		initComposeDetail(sqLiteDatabase);
		//初始化科目三信息
		initSub3(sqLiteDatabase);
		//初始化科目二信息
		initSub2(sqLiteDatabase);
		//创建自动扣分表
		createAutoTable(sqLiteDatabase);
		//初始化扣分判断规则
		initAutoCmd(sqLiteDatabase);
	}

	// 初始化考试用指令
	private void initRoadCmd(SQLiteDatabase db) {
		String cmd_create = "create table  IF NOT EXISTS ex_all_cmd(_id integer primary key AutoIncrement,a_name TEXT  not null,a_voice TEXT not null ,a_type TEXT default 0,is_compose INTEGER default 1,is_hidden INTEGER default 1,a_short  TEXT,a_sort  INTEGER default 0,a_no TEXT,remark TEXT,is_ding INTEGER default 0,file_path  varchar(400) ,color  varchar(10) ,answer  varchar(400) ,a_classify  INTEGER,s_id integer not null,user_id integer default 0)";
		db.execSQL(cmd_create);
		// The three arrays are read in parallel by index, so cmd_list_voice and cmd_list_tips need
		// at least as many entries as cmd_list. Entries are spliced between single quotes, so they
		// must not contain one.
		String[] cmdList = cnt.getResources().getStringArray(R.array.cmd_list);
		String[] cmdVoice = cnt.getResources().getStringArray(R.array.cmd_list_voice);
		String[] cmdTips = cnt.getResources().getStringArray(R.array.cmd_list_tips);
		for (int i = 0; i < cmdList.length; i++) {
			StringBuilder sb = new StringBuilder(
					"insert into ex_all_cmd(a_name,a_voice,answer,a_no,a_classify,a_short,is_compose,a_sort,s_id, user_id) values('");
			sb.append(cmdList[i]);
			sb.append("','");
			sb.append(cmdVoice[i]);
			sb.append("','");
			sb.append(cmdTips[i]);
			sb.append("','");
			// a_no is whatever StringUtil.getPYIndexStr returns for the command name; updKm2Short
			// and updateKm3Ano later match rows by these codes.
			sb.append(StringUtil.getPYIndexStr(cmdList[i], false));
			sb.append("','");
			// The first eighteen entries (i from 0 to 17) get a_classify 3 and the rest get 2; the
			// value is quoted but stored as an integer through affinity.
			if (i <= 17)
				sb.append(3);
			else
				sb.append(2);
			sb.append("','");

			// Sets a_short from substrings of the name, or leaves it as an empty string. For i=0
			// with a name containing 上车准备, the statement becomes
			// values('name','voice','tip','code','3','上','1','0',1,0).
			if (cmdList[i].contains("驶回原车道")) {
				sb.append("回'");
			} else if (cmdList[i].contains("减挡操作")) {
				sb.append("减'");
			} else if (cmdList[i].contains("上车准备")) {
				sb.append("上'");
			} else {
				sb.append("'");
			}
			sb.append(",'");
			sb.append("1");
			sb.append("','");
			sb.append(i);
			sb.append("',");
			// The first command gets s_id 1 and each later one gets max+1, so s_id runs from 1 to
			// the length of cmd_list.
			if (i == 0)
				sb.append("1,");
			else
				sb.append("(select max(s_id) +1 from ex_all_cmd),");
			sb.append("0");
			sb.append(")");
			db.execSQL(sb.toString());
			// Runs after every insert rather than once after the loop. The updates are idempotent,
			// so the final table is the same as it would be with a single run at the end.
			updKm2Short(db);
		}
		// Appends the ding command after all resource commands, so its s_id is one past the last
		// of them.
		addDing(db);
	}

	// 初始化灯光指令
	private void initLight(SQLiteDatabase sqLiteDatabase) {
		String cmd_create = "create table  IF NOT EXISTS ex_config(_id integer primary key AutoIncrement,c_key TEXT  not null,c_value1 TEXT,c_value2 TEXT,c_value3 TEXT,c_type  INTEGER DEFAULT 1,user_id INTEGER DEFAULT 0)";
		sqLiteDatabase.execSQL(cmd_create);
		// Repeats the statement above; IF NOT EXISTS turns the second execution into a no-op.
		sqLiteDatabase.execSQL(cmd_create);
		// Seeds the km2 key in ex_config with value 1 for user 0.
		cmd_create = "insert into ex_config(c_key,c_value1, user_id) values('km2','1', 0)";
		sqLiteDatabase.execSQL(cmd_create);

		//灯光
		cmd_create = "create table  IF NOT EXISTS ex_light(_id integer primary key AutoIncrement,l_name TEXT  not null,l_content TEXT,l_explain TEXT,filepath TEXT,l_type  INTEGER DEFAULT 1,s_id INTEGER not null,user_id INTEGER DEFAULT 0)";
		sqLiteDatabase.execSQL(cmd_create);
		// The first light row gets a literal s_id of 1, and each following one gets max+1, giving
		// twelve rows with s_id 1..12.
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令一','" + StringUtil.getLight1() + "',1,0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令二','" + StringUtil.getLight2() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令三','" + StringUtil.getLight3() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令四','" + StringUtil.getLight4() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令五','" + StringUtil.getLight5() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令六','" + StringUtil.getLight6() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令七','" + StringUtil.getLight7() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令八','" + StringUtil.getLight8() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		// Rows nine to twelve reuse the content of lights four, five, two and seven.
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令九','" + StringUtil.getLight4() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令十','" + StringUtil.getLight5() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令十一','" + StringUtil.getLight2() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
		cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令十二','" + StringUtil.getLight7() + "',(select max(s_id)+1 from ex_light),0)";
		sqLiteDatabase.execSQL(cmd_create);
	}

	// 初始消息表
	private void initMsg(SQLiteDatabase sqLiteDatabase) {
		// Created with m_name already present; onUpgrade adds that column only for older files.
		String alterString = "create table  IF NOT EXISTS ex_msg(_id integer primary key AutoIncrement,m_content TEXT ,m_read INTEGER,m_time TEXT,m_type  INTEGER DEFAULT 1,m_name TEXT)";
		sqLiteDatabase.execSQL(alterString);
	}

	// 创建复合指令表
	private void initComposeDetail(SQLiteDatabase sqLiteDatabase) {
		// Created empty. compose_type defaults to 0 here, matching what onUpgrade adds for older
		// files.
		String sql = "CREATE TABLE IF NOT EXISTS  ex_compose_detail (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,c_name  TEXT,c_time  INTEGER,c_status  INTEGER,first_id  INTEGER,cmd_id  INTEGER,compose_type  INTEGER default 0,s_id integer not null,user_id integer default 0)";
		sqLiteDatabase.execSQL(sql);
	}

	/** 初始化科目三信息 */
	private void initSub3(SQLiteDatabase sqLiteDatabase) {
		String sql = "CREATE TABLE IF NOT EXISTS  ex_sub_classify (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,c_name  TEXT,remark  TEXT,short  TEXT,type  INTEGER default 3,is_display  INTEGER default 1,cmd_no  TEXT,s_id integer not null,user_id integer default 0)";
		sqLiteDatabase.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS  ex_sub_item (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,content  TEXT,score INTEGER,count INTEGER default 0,remark TEXT,short_name TEXT,code INTEGER,is_auto INTEGER default 0,classify_id  INTEGER,s_id integer not null,user_id integer default 0)";
		sqLiteDatabase.execSQL(sql);
		// Each classify entry must be non-empty, because substring(0, 1) takes its first character
		// as short and throws on an empty string.
		String[] arrClassify = cnt.getResources().getStringArray(R.array.classify_sub3);
		for (int i = 0; i < arrClassify.length; i++) {
			StringBuilder sb = new StringBuilder(
					"insert into ex_sub_classify(c_name,short,type, s_id, user_id) values('");
			sb.append(arrClassify[i]);
			sb.append("','");
			sb.append(arrClassify[i].substring(0, 1));
			sb.append("',");
			sb.append("3,");
			// On a fresh table only the first classify row can use a literal s_id; each later row
			// takes max+1, giving 1..n.
			if (i == 0)
				sb.append("1,");
			else
				sb.append("(select max(s_id)+1 from ex_sub_classify),");
			sb.append("0");
			sb.append(")");

			sqLiteDatabase.execSQL(sb.toString());
		}

		// itemList.get(i) holds the items of the i-th classify entry. The same index, plus one, is
		// written as classify_id.
		List<String[]> itemList = StringUtil.getSubItem3(cnt);
		int len = itemList.size();
		// j tracks the first item across all groups, so only the very first item inserted gets the
		// literal s_id 1, and every other item, in any group, takes max+1.
		int j = 0;
		for (int i = 0; i < len; i++) {
			String[] arr = itemList.get(i);
			for (String item : arr) {
				StringBuilder sb = new StringBuilder(
						"insert into ex_sub_item(content,classify_id,score, s_id, user_id) values('");
				sb.append(item);
				sb.append("','");
				// classify_id is i+1, not read back from the insert. It equals the _id of the
				// matching classify row only because the autoincrement table was empty before, so
				// the ids start at 1.
				sb.append((i + 1));
				sb.append("',");
				// Not quoted, so the value from StringUtil.getScoreFromItem is spliced into the
				// statement as a bare SQL literal.
				sb.append(StringUtil.getScoreFromItem(item));
				sb.append(",");

				if (j == 0) {
					j++;
					sb.append("1,");
				} else {
					sb.append("(select max(s_id)+1 from ex_sub_item),");
				}

				sb.append("0");
				sb.append(")");
				sqLiteDatabase.execSQL(sb.toString());
			}
		}
	}

	/** 初始化科目二信息 */
	private void initSub2(SQLiteDatabase sqLiteDatabase) {
		String[] arrClassify = cnt.getResources().getStringArray(R.array.classify_sub2);
		for (int i = 0; i < arrClassify.length; i++) {
			// Uses max(s_id)+1 even for its first row, which works only because initSub3 has
			// already inserted rows; those rows continue the s_id sequence after them.
			sqLiteDatabase.execSQL("insert into ex_sub_classify(c_name,short,type, s_id, user_id) values('"
					+ arrClassify[i] + "','" + arrClassify[i].substring(0, 1) + "',2,(select max(s_id)+1 from ex_sub_classify),0)");
		}

		List<String[]> itemList = StringUtil.getSubItem2(cnt);
		int len = itemList.size();
		for (int i = 0; i < len; i++) {
			String[] arr = itemList.get(i);
			for (String item : arr) {
				// classify_id is i+10, not looked up from the inserted rows. It equals their _id
				// only when exactly nine classify rows come before them; with nine subject-three
				// groups, group 0 here maps to _id 10.
				sqLiteDatabase.execSQL("insert into ex_sub_item(content,classify_id,score,s_id, user_id) values('"
						+ item + "','" + (i + 10) + "','" + StringUtil.getScoreFromItem(item) + "',(select max(s_id)+1 from ex_sub_item),0)");
			}
		}
	}

	private void addSub2(SQLiteDatabase sqLiteDatabase) {
		String[] arrClassify = cnt.getResources().getStringArray(R.array.classify_sub2);
		List<String[]> itemList = StringUtil.getSubItem2(cnt);
		for (int i = 0; i < arrClassify.length; i++) {
			ContentValues values = new ContentValues();
			values.put("c_name", arrClassify[i]);
			values.put("short", arrClassify[i].substring(0, 1));
			values.put("type", 2);
			// Uses the row id returned by insert as classify_id for this group's items, instead of
			// a computed offset.
			long id = sqLiteDatabase.insert("ex_sub_classify", null, values);
			// Pairs classify entry i with itemList.get(i), so the item list needs at least as many
			// groups as classify_sub2 has entries.
			String[] arr = itemList.get(i);
			for (String item : arr) {
				sqLiteDatabase.execSQL("insert into ex_sub_item(content,classify_id,score) values('" + item + "','"
						+ id + "','" + StringUtil.getScoreFromItem(item) + "')");
			}
		}
	}
}
