/*
 * Creates and seeds the SQLite database that holds road routes, spoken route commands, the command
 * catalogue, light-instruction presets, scoring categories and items, automatic scoring rules and
 * a single user_info row. SQLiteOpenHelper calls onCreate once for a database that does not yet
 * exist, and onCreate builds every table in a fixed order because later steps read or link to rows
 * written by earlier ones. Seed text comes from string-array resources read through the stored
 * Context and from StringUtil helpers. onUpgrade only logs, and the other private helpers add
 * columns or rows to tables that already exist.
 */
package com.melsatec.roadexame.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame_core.R;

import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework opens the file, compares versions and decides whether
 * onCreate or onUpgrade runs.
 */
public class DBHelperOld extends SQLiteOpenHelper{

	/**
	 * The constructors store this so that onCreate and its helpers can read the R.array resources.
	 * It must be set before the framework calls onCreate.
	 */
	Context cnt;

	private static final int VERSION = 1;
	/**
	 * Database name that the two-argument constructor passes to SQLiteOpenHelper.
	 */
	private static final String DB_NAME = "ex_cmd";

	/**
	 * Opens the database under DB_NAME with the default cursor factory and the version given by
	 * the caller.
	 */
	public DBHelperOld(Context context, int version) {
		super(context, DB_NAME, null, version);
		this.cnt = context;
	}

	public DBHelperOld(Context context, String name,
                       SQLiteDatabase.CursorFactory factory, int version) {
		// This constructor uses its version argument and keeps the context for onCreate's resource
		// reads.
		super(context, name, factory, version); 
		this.cnt = context;
		Trace.d("SQLDBHelperOld constructor");
	}

	/**
	 * Only logs, so raising the version runs no schema change. The helpers below that add columns
	 * are not called from here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
		Trace.d("SQLDBHelperOld onUpgrade");
	}




	/**
	 * Reports whether sqlite_master has an entry named tableName whose CREATE text contains
	 * columnName. The LIKE test works on plain text, so a column whose name only contains
	 * columnName also counts: for example, "sub" matches ex_all_cmd through speed_sub. Any
	 * exception is logged and gives false, and the cursor is closed in every case.
	 */
	private boolean checkColumnExists2(SQLiteDatabase db, String tableName
			, String columnName)
	{
		boolean result = false ;
		Cursor cursor = null ;
		try{
			Log.e("DBHelper", "checkColumnExists2... begin");
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?"
					, new String[]{tableName , "%" + columnName + "%"});
			// A single returned row is enough to answer true. The query selects whole rows, so no
			// count has to be read.
			if(null != cursor && cursor.moveToFirst())
			{
				result = true ;
			}
		}catch(Exception e)
		{
			Log.e("DBHelper", "checkColumnExists2..." + e.getMessage()) ;
		}  finally
		{
			if(null != cursor && !cursor.isClosed())
			{
				cursor.close() ;
			}
		}


		return result ;
	}

	// 判断表是否存在
	public boolean tabbleIsExist(SQLiteDatabase sqLiteDatabase,String tableName){
		boolean result = false;
		if(tableName == null){
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' " +
					"and name = ? ";
		
			Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{tableName.trim()});
			// count(*) always yields exactly one row, so the branch decides only on whether the
			// count is above zero.
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count > 0){
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Inserts three fixed scoring items whose classify_id values 4 and 9 point at ex_sub_classify
	 * rows by id. Those rows must already exist for the links to mean anything.
	 */
	private void addSubItem(SQLiteDatabase sqb){
		String insert = "insert into ex_sub_item(content,classify_id,score) values('发动机转速过高，扣100分',4,100)";
		sqb.execSQL(insert);
		insert = "insert into ex_sub_item(content,classify_id,score) values('动机熄火一次，扣10分',4,10)";
		sqb.execSQL(insert);
		insert = "insert into ex_sub_item(content,classify_id,score) values('未在规定距离内停车熄火，扣10分',9,10)";
		sqb.execSQL(insert);
	}




	// 创建自动加减分表
	private void createAutoTable(SQLiteDatabase sqLiteDatabase) {
		// ex_auto holds one threshold rule per row: value is the limit and type selects the kind
		// of check. begin/dure meter and time bound the rule by distance or time, and koufen_id
		// points at the deduction to apply.
		String cmd_create = "create table  IF NOT EXISTS ex_auto(_id integer primary key AutoIncrement,reason varchar(100) ," +
				"value integer not null,begin_meter integer,dure_meter integer," +
				"begin_time integer,dure_time integer," +
				"koufen_id integer not null,type integer,remark   varchar(100))";
		Log.e("SQL",cmd_create);
		sqLiteDatabase.execSQL(cmd_create);
		
		// Link table between commands (cmd_id) and ex_auto rules (judg_id). onCreate fills it
		// afterwards through initAutoCmd.
		String rela_create = "create table  IF NOT EXISTS ex_auto_cmd(_id integer primary key AutoIncrement," +
				"cmd_id integer not null,judg_id integer not null)";
		Log.e("SQL",rela_create);
		sqLiteDatabase.execSQL(rela_create);
		initAuto(sqLiteDatabase);
	}
	/**
	 * Seeds six rules. The type values are quoted, but SQLite's integer affinity stores them as
	 * numbers. Only the last rule sets begin_meter 150 and dure_meter 50.
	 */
	private void initAuto(SQLiteDatabase sqLiteDatabase){
		String s1 = "insert into ex_auto (value,type,reason,koufen_id) values(30,'1','最高速度大于',33)";
		sqLiteDatabase.execSQL(s1);
		s1 = "insert into ex_auto (value,type,reason,koufen_id) values(30,'5','减速',33)";
		sqLiteDatabase.execSQL(s1);
		
		s1 = "insert into ex_auto (value,type,reason,koufen_id) values(5,'6','方向偏移角度大于',14)";
		sqLiteDatabase.execSQL(s1);
		
		s1 = "insert into ex_auto (value,type,reason,koufen_id) values(2500,'3','发动机转速超过',24)";
		sqLiteDatabase.execSQL(s1);
		
		s1 = "insert into ex_auto (value,type,reason,koufen_id) values(200,'4','发动机转速低于',25)";
		sqLiteDatabase.execSQL(s1);
		
		s1 = "insert into ex_auto (value,type,reason,koufen_id,begin_meter,dure_meter) values(1,'1','最高速度大于',48,150,50)";
		sqLiteDatabase.execSQL(s1);
	}
	/**
	 * Links rules to command ids. On a fresh table, rule ids are the ex_auto insert order, so
	 * judg_id 1 is the first speed rule from initAuto.
	 */
	private void initAutoCmd(SQLiteDatabase sqLiteDatabase){
		String s1 = "insert into ex_auto_cmd (judg_id,cmd_id)" +
				" values(1,7)";
		sqLiteDatabase.execSQL(s1);
		s1 = "insert into ex_auto_cmd (judg_id,cmd_id) values(1,8)";
		sqLiteDatabase.execSQL(s1);
		s1 = "insert into ex_auto_cmd (judg_id,cmd_id) values(1,10)";
		sqLiteDatabase.execSQL(s1);
		s1 = "insert into ex_auto_cmd (judg_id,cmd_id) values(1,14)";
		sqLiteDatabase.execSQL(s1);
		
		s1 = "insert into ex_auto_cmd (judg_id,cmd_id) values(2,10)";
		sqLiteDatabase.execSQL(s1);
		
		s1 = "insert into ex_auto_cmd (judg_id,cmd_id) values(6,15)";
		sqLiteDatabase.execSQL(s1);
		
		s1 = "insert into ex_auto_cmd (judg_id,cmd_id) values(3,2)";
		sqLiteDatabase.execSQL(s1);
		// The same two-slot array is reused for every insert. Slot 1 holds the command id and slot
		// 0 holds the rule id, matching the column order (judg_id, cmd_id).
		Object[] args = new Object[2];
		s1 = "insert into ex_auto_cmd (judg_id,cmd_id) values(?,?)";
		// Links rules 4 and 5 to commands 1 through 19 except 15, which is 18 commands times 2 =
		// 36 rows. For example, i = 1 inserts (4,1) and then (5,1).
		for(int i = 1; i < 20;i++){
			if(15 != i){
					try {
						args[1] = i;
						args[0] = 4;
						sqLiteDatabase.execSQL(s1, args);
						args[0] = 5;
						sqLiteDatabase.execSQL(s1, args);
				  }catch (Exception e){
				  	break;
			  }


			}
		}
	}
	
	
	
	/**
	 * Adds the type, short, score, count and is_auto columns, then inserts the second
	 * classification set through addSub2, then derives values. SQLite rejects adding a column that
	 * already exists, so this applies only to tables created without these columns.
	 */
	private void updSub(SQLiteDatabase sqLiteDatabase){
		String upd = "ALTER TABLE `ex_sub_classify` ADD `type` number(1) default 3";
		sqLiteDatabase.execSQL(upd);
		upd = "ALTER TABLE `ex_sub_classify` ADD `short` text";
		sqLiteDatabase.execSQL(upd);
		upd = "ALTER TABLE `ex_sub_item` ADD `score` number(3)";
		sqLiteDatabase.execSQL(upd);
		upd = "ALTER TABLE `ex_sub_item` ADD `count` number(10) ";
		sqLiteDatabase.execSQL(upd);
		upd = "ALTER TABLE `ex_sub_item` ADD `is_auto` number(1)";
		sqLiteDatabase.execSQL(upd);
		addSub2(sqLiteDatabase);
		// Sets each classification's short label to the first character of its name.
		String updScoreString = "update ex_sub_classify set short  =  substr(c_name,1,1)";
		sqLiteDatabase.execSQL(updScoreString);
		
		// Scores are derived from the item text. The order matters because any text containing
		// "100" also contains "10". For example, "…扣100分" is first set to 10 and then overwritten
		// with 100 by the last statement.
		updScoreString = "update ex_sub_item  set score = 5 where content like '%5%'";
		sqLiteDatabase.execSQL(updScoreString);
		updScoreString = "update ex_sub_item  set score = 10 where content like '%10%'";
		sqLiteDatabase.execSQL(updScoreString);
		updScoreString = "update ex_sub_item  set score = 100 where content like '%100%'";
		sqLiteDatabase.execSQL(updScoreString);
		
	}
	
	/**
	 * Adds two columns to ex_compose_detail. The table as built by initComposeDetail already has
	 * both, so this applies only to a table created without them.
	 */
	private void addFilePath(SQLiteDatabase sqLiteDatabase){
		String upd = "ALTER TABLE `ex_compose_detail` ADD `file_path` varchar(500)";
		sqLiteDatabase.execSQL(upd);
		upd = "ALTER TABLE `ex_compose_detail` ADD `is_ding` INTEGER";
		sqLiteDatabase.execSQL(upd);
	}
	
	
	/**
	 * Adds short_name and code to ex_sub_item. initSub3 already defines both for a freshly created
	 * table.
	 */
	private void addSub(SQLiteDatabase sqLiteDatabase){
		String upd = "ALTER TABLE `ex_sub_item` ADD `short_name` varchar(100)";
		sqLiteDatabase.execSQL(upd);
		upd = "ALTER TABLE `ex_sub_item` ADD `code` INTEGER";
		sqLiteDatabase.execSQL(upd);
	}
	/**
	 * Adds the per-command subject, file and colour columns. initRoadCmd already creates
	 * ex_all_cmd with all six, and SQLite rejects adding a duplicate column.
	 */
	private void updCmdKoufen(SQLiteDatabase sqLiteDatabase){
		
		String upd = "ALTER TABLE `ex_all_cmd` ADD `speed_sub` varchar(400)";
		sqLiteDatabase.execSQL(upd);
		upd = "ALTER TABLE `ex_all_cmd` ADD `orentation_sub` varchar(400)";
		sqLiteDatabase.execSQL(upd);
		
		upd = "ALTER TABLE `ex_all_cmd` ADD `obd_sub` varchar(400)";
		sqLiteDatabase.execSQL(upd);
		
		upd = "ALTER TABLE `ex_all_cmd` ADD `zh_sub` varchar(400)";
		sqLiteDatabase.execSQL(upd);
		
		upd = "ALTER TABLE `ex_all_cmd` ADD `file_path` varchar(400)";
		sqLiteDatabase.execSQL(upd);
		upd = "ALTER TABLE `ex_all_cmd` ADD `color` varchar(10)";
		sqLiteDatabase.execSQL(upd);
	}
	
	/**
	 * Adds orentation to ex_cmd. onCreate already includes this column in its CREATE statement.
	 */
	private void updCmdOrentation(SQLiteDatabase sqLiteDatabase){
		
		String upd = "ALTER TABLE `ex_cmd` ADD `orentation` number(20)";
		sqLiteDatabase.execSQL(upd);
	}
	
	/**
	 * Sets one-character short labels for commands matched by their a_no code. A code with no row
	 * updates nothing.
	 */
	private void updKm2Short(SQLiteDatabase sqLiteDatabase){
		String sqlString = "update  ex_all_cmd set a_short = '坡' where a_no = 'spqbhddtc' or a_no = 'spqb'" ;
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = '直' where a_no = 'zjzw' ";
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = '倒' where a_no = 'dcrk' ";
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = '停' where a_no = 'cfwtc' ";
		sqLiteDatabase.execSQL(sqlString);
		sqlString = "update  ex_all_cmd set a_short = 'S' where a_no = 'qxxs' ";
		sqLiteDatabase.execSQL(sqlString);
	}
	
	/**
	 * Unlike the catalogue inserts, this row binds its values as arguments. It is marked with
	 * Constants.IS_NOT_COMPOSE, and its sort value of 100 places it after the resource commands as
	 * long as there are fewer than 100 of them.
	 */
	private void addDing(SQLiteDatabase sqLiteDatabase) {
    	// 添加 叮 指令
		String sqlString = "insert into ex_all_cmd (a_name,a_voice,a_no,a_classify,is_compose,a_sort,remark)" ;
		sqlString += "values(?,?,?,?,?,?,?)";
		Object[] argsObject = {"叮","叮","d",3,Constants.IS_NOT_COMPOSE,100,"r"};
		sqLiteDatabase.execSQL(sqlString,argsObject);
		
	}
    
    /**
     * Appends three more light presets whose contents come from StringUtil's light generators.
     */
    private void addLight(SQLiteDatabase sqLiteDatabase) {
		
		String cmd_create = null;

		{
			cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令七','"+StringUtil.getLight4()+"')";
			sqLiteDatabase.execSQL(cmd_create);

			cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令八','"+StringUtil.getLight2()+"')";
			sqLiteDatabase.execSQL(cmd_create);
			
			cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令九','"+StringUtil.getLight1()+"')";
			sqLiteDatabase.execSQL(cmd_create);
			
		}
		
	}
	
    /**
     * Removes two config keys and adds a 'km2' entry. Nothing here checks whether a 'km2' row
     * already exists.
     */
    private void initConfig(SQLiteDatabase sqLiteDatabase) {
		
		String deleteConfig = null;
		{
			deleteConfig = "delete from  ex_config where _id = 3 and c_key = 'hgfs'";
			sqLiteDatabase.execSQL(deleteConfig);
			// 删除直路通知
			deleteConfig = "delete from  ex_config where c_key = 'zlts'";
			sqLiteDatabase.execSQL(deleteConfig);
			
			deleteConfig = "insert into ex_config(c_key,c_value1) values('km2','1')";
			sqLiteDatabase.execSQL(deleteConfig);
		}
		
	}

	/**
	 * Runs only when the database file is new. Order matters: ex_all_cmd must be filled before
	 * alterCmd copies codes from it, ex_sub_classify must be filled by initSub3 before initSub2
	 * (whose item links assume those ids), and ex_auto must exist before initAutoCmd links to it.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String cmd_create = "create table  IF NOT EXISTS ex_road(_id integer primary key AutoIncrement,name varchar(100)  not null," +
				"status  integer)";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create = "create table  IF NOT EXISTS ex_cmd(_id integer primary key AutoIncrement,road_id integer  default 1," +
				"sequence integer  default 1,latitude  varchar(100) not null," +
				"longitude  varchar(100) not null," +
				"bdlatitude  varchar(100) ," +
				"bdlongitude  varchar(100) ," +
				"orentation  number(20) ," +
				"command  varchar(100) not null,voice  varchar(100) not null" + 

				")";
		sqLiteDatabase.execSQL(cmd_create);
		
		// Each column default is an opaque fixed token and is left as given.
		cmd_create  = "CREATE TABLE IF NOT EXISTS user_info(" +
				"_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "a  TEXT,b  TEXT DEFAULT 0,c  TEXT DEFAULT 0,"
				+ "e  TEXT DEFAULT '430AFCA217B71CDF',"
				+ "money  TEXT DEFAULT 'D89062CBDCF8ADT'," +
				"score  TEXT DEFAULT '4B81C900BDAAGDF'," +
				"total  TEXT DEFAULT 'CDEFFERT56RT54F'," +
				"money2 TEXT DEFAULT '430AFCA217BEFAA'," +
				"score2 TEXT DEFAULT 'F5F25F74EERFTYG'," +
				"total2 TEXT DEFAULT 'FF861EFA6AB49UH'," +
				"f TEXT TEXT DEFAULT '81C900BDFAHJUIL'," +
				"g TEXT TEXT DEFAULT '71F5F25F74EPPOE',"
				+ "h TEXT NOT NULL DEFAULT 1" +
				")";
		sqLiteDatabase.execSQL(cmd_create);
		// Seeds exactly one user_info row. Only a, b and c are set, so every other column takes
		// its default from the CREATE statement.
		cmd_create  = "insert into user_info(a,b,c) values('"
				+"0','6282D67C2DD6268D','0')";
		sqLiteDatabase.execSQL(cmd_create);
		
		// IF NOT EXISTS makes this, and the two identical statements in initLight, create the
		// table once; the later ones do nothing.
		cmd_create = "create table  IF NOT EXISTS ex_config(_id integer primary key AutoIncrement,c_key TEXT  not null," +
				"c_value1 TEXT,c_value2 TEXT,c_value3 TEXT," +
				"c_type  INTEGER DEFAULT 1" +
				")";
		sqLiteDatabase.execSQL(cmd_create);
		// 创建灯光表
		initLight(sqLiteDatabase);
		
		initRoadCmd(sqLiteDatabase);
		
		alterCmd(sqLiteDatabase);
    	
    	initMsg(sqLiteDatabase);
    	
    	initComposeDetail(sqLiteDatabase);
    	
		initSub3(sqLiteDatabase);
		
		initSub2(sqLiteDatabase);
		
		createAutoTable(sqLiteDatabase);

		initAutoCmd(sqLiteDatabase);

	}
	
	/**
	 * Builds the command catalogue. R.array.cmd_list and R.array.cmd_list_voice are read by the
	 * same index, so the voice array must be at least as long as the name array or the loop
	 * throws. After the loop it adds the "叮" row and then applies the short labels.
	 */
	private void initRoadCmd(SQLiteDatabase db) {
		String cmd_create = "create table  IF NOT EXISTS ex_all_cmd(_id integer primary key AutoIncrement," +
				"a_name TEXT  not null,a_voice TEXT not null ," +
				"a_type TEXT default 0," +
				"is_compose INTEGER default 1," +
				"is_hidden INTEGER default 1," +
				"a_short  TEXT," +
				"a_sort  INTEGER default 0," +
				"a_no TEXT,a_city TEXT,a_user_id TEXT,remark TEXT," +
				"speed_sub  varchar(400) ," +
				"orentation_sub  varchar(400) ," +
				"obd_sub  varchar(400) ," +
				"zh_sub  varchar(400) ," +
				"file_path  varchar(400) ," +
				"color  varchar(10) ," +
				"a_classify  INTEGER" +
				")";
		
		db.execSQL(cmd_create);
		
		String [] arr = cnt.getResources().getStringArray(R.array.cmd_list);
		String [] arrVoice = cnt.getResources().getStringArray(R.array.cmd_list_voice);
		
		for (int i = 0; i < arr.length; i++) {
			
			StringBuilder sb = new StringBuilder(
					"insert into ex_all_cmd(a_name,a_voice,a_no,a_classify,a_short,is_compose,a_sort) values('");
			sb.append(arr[i]);
			sb.append("','");
			sb.append(arrVoice[i]);
			sb.append("','");
			// a_no is the value that StringUtil.getPYIndexStr returns for the name. alterCmd and
			// updKm2Short later match rows on this code.
			sb.append(StringUtil.getPYIndexStr(arr[i],false));
			sb.append("','");
			// Entries 0 through 19 get classify 3 and the rest get 2. For example, i = 19 gives 3
			// and i = 20 gives 2. updateCmdTable applies the same split with _id > 20, since _id =
			// i + 1 on a fresh table.
			if(i <= 19){ 
				sb.append(3);
			}else{
				sb.append(2);
			}
			sb.append("','");
			// Two commands get a fixed short label chosen by a substring of their name. All others
			// get an empty string.
			if(arr[i].contains("驶回原车道")){
				sb.append("回'");
			}else if(arr[i].contains("减挡操作")){
				sb.append("减'");
			}else{
				sb.append("'");
			}
			// 是否可合成  1 可合成        0 不可合成
			sb.append(",'");
			sb.append("1");
			// 排序
			sb.append("','");
			// The sort value is the resource index, so the catalogue order follows the array
			// order.
			sb.append(i);
			
			sb.append("')");
			db.execSQL(sb.toString());
		}
		addDing(db);
		updKm2Short(db);
	}

	// 创建灯光表
    private void initLight(SQLiteDatabase sqLiteDatabase) {
		
		// Besides the light table, this also ensures ex_config exists and seeds its 'km2' entry.
		String cmd_create = "create table  IF NOT EXISTS ex_config(_id integer primary key AutoIncrement," +
				"c_key TEXT  not null," +
				"c_value1 TEXT,c_value2 TEXT,c_value3 TEXT," +
				"c_type  INTEGER DEFAULT 1" +
				")";
		sqLiteDatabase.execSQL(cmd_create);

		cmd_create = "create table  IF NOT EXISTS ex_config(_id integer primary key AutoIncrement," +
				"c_key TEXT  not null," +
				"c_value1 TEXT,c_value2 TEXT,c_value3 TEXT," +
				"c_type  INTEGER DEFAULT 1" +
				")";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create = "insert into ex_config(c_key,c_value1) values('km2','1')";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create = "create table  IF NOT EXISTS ex_light(_id integer primary key AutoIncrement," +
				"l_name TEXT  not null," +
				"l_content TEXT,l_explain TEXT," +
				"l_type  INTEGER DEFAULT 1" +
				")";
		sqLiteDatabase.execSQL(cmd_create);
		
		// Nine presets are inserted. Their contents repeat StringUtil's four light generators; for
		// example, presets four and six through nine all use getLight4.
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令一','"+StringUtil.getLight1()+"');";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令二','"+StringUtil.getLight2()+"')";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令三','"+StringUtil.getLight3()+"');";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令四','"+StringUtil.getLight4()+"')";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令五','"+StringUtil.getLight3()+"')";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令六','"+StringUtil.getLight4()+"')";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令七','"+StringUtil.getLight4()+"')";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令八','"+StringUtil.getLight4()+"')";
		sqLiteDatabase.execSQL(cmd_create);
		
		cmd_create ="insert into ex_light(l_name,l_content) values('灯光指令九','"+StringUtil.getLight4()+"')";
		sqLiteDatabase.execSQL(cmd_create);
    	
	}
    
    /**
     * ex_cmd is created without cmd_no, so this adds it and fills it by matching each command's
     * text to a catalogue name. On a fresh database ex_cmd is empty, so the update changes no
     * rows, and a command with no match gets NULL.
     */
    private void alterCmd(SQLiteDatabase sqLiteDatabase) {
    	String alterString = "ALTER TABLE `ex_cmd` ADD `cmd_no` VARCHAR(40)";
    	sqLiteDatabase.execSQL(alterString);
    	String update = "UPDATE   ex_cmd set cmd_no = (select a_no from ex_all_cmd where a_name = ex_cmd.command)";
    	sqLiteDatabase.execSQL(update);
    }
    
    /**
     * Creates the message table with no seed rows.
     */
    private void initMsg(SQLiteDatabase sqLiteDatabase){
    	
		String alterString = "create table  IF NOT EXISTS ex_msg(_id integer primary key AutoIncrement," +
				"m_content TEXT ," +
				"m_read INTEGER," +
				"m_time TEXT," +
				"m_type  INTEGER DEFAULT 1" +
				")";
		sqLiteDatabase.execSQL(alterString);
		
    }
    /**
     * Creates the compose-detail table with no seed rows. It already includes file_path and
     * is_ding.
     */
    private void  initComposeDetail(SQLiteDatabase sqLiteDatabase){
		String sql = "CREATE TABLE IF NOT EXISTS  ex_compose_detail ("
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "c_name  TEXT," +
				"c_voice  TEXT," +
				"c_time  INTEGER," +
				"c_seq  INTEGER," +
				"c_status  INTEGER," +
				"file_path  TEXT," +
				"is_ding  INTEGER," +
				"cmd_no  TEXT)";
		sqLiteDatabase.execSQL(sql);
    }
    /**
     * Creates the classification and item tables and fills them with the third set. Item links use
     * i + 1, which relies on this being the first insert into a new AUTOINCREMENT table, so that
     * group i's classification has id i + 1.
     */
    private void initSub3(SQLiteDatabase sqLiteDatabase) {
		String sql = "CREATE TABLE IF NOT EXISTS  ex_sub_classify ("
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "c_name  TEXT," +

				"remark  TEXT,"+
				"short  TEXT,"+
				"type  INTEGER default 3,"+
				"is_display  INTEGER default 1,"+
				"cmd_no  TEXT)";
		sqLiteDatabase.execSQL(sql);

    	sql = "CREATE TABLE IF NOT EXISTS  ex_sub_item ("
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "content  TEXT," +
				"score INTEGER," +
				"count INTEGER default 0," +
				"remark TEXT," +
				"short_name TEXT," +
				"code INTEGER," +
				"is_auto INTEGER default 0," +
				"classify_id  INTEGER)";
		sqLiteDatabase.execSQL(sql);
		String [] arrClassify = cnt.getResources().getStringArray(R.array.classify_sub3);
		
		for (int i = 0; i < arrClassify.length; i++) {
			sqLiteDatabase.execSQL("insert into ex_sub_classify(c_name,short,type)" +
					" values('" + arrClassify[i] + "','" + arrClassify[i].substring(0, 1) + "',3)");
		}
		
		List<String[]> itemList = StringUtil.getSubItem3(cnt);
		int len = itemList.size();
		for (int i = 0; i < len; i++) {
			String[] arr = itemList.get(i);
			for (String item : arr) {
				sqLiteDatabase.execSQL("insert into ex_sub_item(content,classify_id,score) " +
						"values('" + item + "','" + (i + 1) + "','" + StringUtil.getScoreFromItem(item) + "')");
			}
		}
    	
	}

    /**
     * Adds the second set with type 2. Items link to classify_id i + 10, which matches the actual
     * ids only if initSub3 inserted exactly nine classifications before this.
     */
    private void initSub2(SQLiteDatabase sqLiteDatabase) {
		String [] arrClassify = cnt.getResources().getStringArray(R.array.classify_sub2);
		
		for (int i = 0; i < arrClassify.length; i++) {
			sqLiteDatabase.execSQL("insert into ex_sub_classify(c_name,short,type)" +
					" values('" + arrClassify[i] + "','" + arrClassify[i].substring(0, 1) + "',2)");
		}
		
		List<String[]> itemList = StringUtil.getSubItem2(cnt);
		int len = itemList.size();
		for (int i = 0; i < len; i++) {
			String[] arr = itemList.get(i);
			for (String item : arr) {
				sqLiteDatabase.execSQL("insert into ex_sub_item(content,classify_id,score) " +
						"values('" + item + "','" + (i + 10) + "','" + StringUtil.getScoreFromItem(item) + "')");
			}
		}
	}
    
    /**
     * Unlike initSub2, this links each item to the id that insert returns for its classification,
     * so it does not depend on how many rows already exist. itemList must have at least one group
     * per classification name, otherwise get(i) throws.
     */
    private void addSub2(SQLiteDatabase sqLiteDatabase) {
		String [] arrClassify = cnt.getResources().getStringArray(R.array.classify_sub2);
		
		List<String[]> itemList = StringUtil.getSubItem2(cnt);
		for (int i = 0; i < arrClassify.length; i++) {
			ContentValues values = new ContentValues();
			values.put("c_name", arrClassify[i]);
			values.put("short", arrClassify[i].substring(0, 1));
			values.put("type", 2);
			long id = sqLiteDatabase.insert("ex_sub_classify",null,values);
			String[] arr = itemList.get(i);
			for (String item : arr) {
				sqLiteDatabase.execSQL("insert into ex_sub_item(content,classify_id,score) " +
						"values('" + item + "','" + id + "','" + StringUtil.getScoreFromItem(item) + "')");
			}
		}
    }
   
    /**
     * Adds four catalogue columns and then fills them. a_sort copies _id so the existing order is
     * kept, and rows with _id above 20 get classify 2, matching the i <= 19 split in initRoadCmd.
     */
    private void updateCmdTable(SQLiteDatabase sqLiteDatabase) {
		
		String alterString1 = "ALTER TABLE `ex_all_cmd` ADD `is_compose` INTEGER  default 1";
		String alterString2 = "ALTER TABLE `ex_all_cmd` ADD `is_hidden` INTEGER  default 1";
		String alterString3 = "ALTER TABLE `ex_all_cmd` ADD `a_short` TEXT ";
		String alterString4 = "ALTER TABLE `ex_all_cmd` ADD `a_sort` INTEGER  default 0";
		sqLiteDatabase.execSQL(alterString1);
		sqLiteDatabase.execSQL(alterString2);
		sqLiteDatabase.execSQL(alterString3);
		sqLiteDatabase.execSQL(alterString4);
		String upd = "update  ex_all_cmd set a_sort  = _id ";
		sqLiteDatabase.execSQL(upd);
		upd = "update  ex_all_cmd set a_short  = '回' where a_no = 'shycd'";
		sqLiteDatabase.execSQL(upd);
		upd = "update  ex_all_cmd set a_short  = '减' where a_no = 'jdcz'";
		sqLiteDatabase.execSQL(upd);
		upd = "update  ex_all_cmd set a_classify  = 2 where _id > 20 ";
		sqLiteDatabase.execSQL(upd);
		
	}
    
    
    /**
     * Appends a catalogue entry with classify 9. Its sort value comes from a subquery, so it lands
     * after the current last entry: for example, a maximum a_sort of 100 gives it 101. On an empty
     * table the maximum is NULL, and so is the result.
     */
    private void initGlobalKoufen(SQLiteDatabase sqLiteDatabase) {
    	
		StringBuilder sb = new StringBuilder(
				"insert into ex_all_cmd(a_name,a_voice,a_no,a_short,is_compose,a_classify,a_sort) values('");
		sb.append("全局扣分");
		sb.append("','");
		sb.append("全局扣分");
		sb.append("','");
		sb.append("qjkf");
		sb.append("','");
		sb.append("全局");
		// 是否可合成  1 可合成        0 不可合成
		sb.append("','");
		sb.append("1");
		sb.append("','");
		sb.append("9");
		// 排序
		sb.append("',");
		sb.append("(select max(a_sort) + 1 from  ex_all_cmd)) ");
	
		sqLiteDatabase.execSQL(sb.toString());
	}

}
