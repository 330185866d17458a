/*
 * Reads and writes a user's judgment rows in ex_auto and their links to commands in ex_auto_cmd,
 * and a few command rows in ex_all_cmd, all through the shared database from DBManager.get().
 * Reads build a judgment subclass chosen by the type column and copy the row's columns onto it.
 * Queries that join ex_sub_item also attach a KoufenItemBean holding the deduction item's content
 * and score. Single inserts compute s_id inside the SQL as the user's highest s_id plus one, while
 * recovery and the batch inserts keep the ids they are given. Query failures are logged and become
 * false, 0, null or a partial list, but the delete methods let SQLException reach the caller.
 */
package com.melsatec.roadexame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.judgment.CmdJudgRela;
import com.melsatec.roadexame.judgment.DirectionChangeJudgment;
import com.melsatec.roadexame.judgment.DirectionJudgment;
import com.melsatec.roadexame.judgment.MaxRpmJudgment;
import com.melsatec.roadexame.judgment.MaxSpeedJudgment;
import com.melsatec.roadexame.judgment.MinRpmJudgment;
import com.melsatec.roadexame.judgment.MinSpeedJudgment;
import com.melsatec.roadexame.judgment.SubSpeedJudgment;
import com.melsatec.roadexame.util.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JudgDao extends BaseDao {

	/**
	 * The constructor's context; every judgment built here casts it to Kemu3AppContext, so reading
	 * a matching row with a context of another class throws ClassCastException.
	 */
	Context cnt;

	private final String TAG = "JudgDao";

	public JudgDao(Context context) {
		super(context);
		cnt = context;
	}

	private static JudgDao instance = null;

	/**
	 * Lazily creates one shared instance and keeps the context from the first call; contexts
	 * passed on later calls are ignored.
	 */
	public static JudgDao getInstance(Context context) {
		if (instance == null) {
			instance = new JudgDao(context);
		}
		return instance;
	}

	/**
	 * Rewrites the measured fields and deduction item of the row matching the judgment's id and
	 * user id. koufen_id comes from getKoufenItemBean().getId(), so a judgment without a
	 * KoufenItemBean throws NullPointerException before any SQL runs. Returns true even when no
	 * row matched, because execSQL reports no row count.
	 */
	public boolean update(BaseJudgment jude) {

		String sql = "update ex_auto set value = ?,begin_meter=?,  dure_meter=?,begin_time = ?"
				+ " ,dure_time =?,koufen_id = ? " + "where s_id = ? and user_id=?";

		Object[] args = new Object[] { jude.getValue(),
				jude.getBegin_meter(), jude.getDure_meter(),
				jude.getBegin_time(), jude.getDure_time(), jude
				.getKoufenItemBean().getId(), jude.getId(),jude.getUid() };

		try {
			DBManager.get().getDatabase().execSQL(sql, args);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Sets is_hidden on the ex_all_cmd row whose s_id is record.get_id(), for the record's user;
	 * true unless execSQL throws.
	 */
	public boolean hiddenCmd(CommandBean record,int value) {
		String sql = "update ex_all_cmd set is_hidden = ? where s_id = ? and user_id=?";

		Object[] args = new Object[] { value, record.get_id(),record.getUid() };

		try {
			DBManager.get().getDatabase().execSQL(sql, args);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Counts ex_cmd rows whose cmd_no equals the a_no of the ex_all_cmd rows with this record's
	 * no, for the same user. It returns true only for a count of 0. A failed query also gives
	 * false, so the command counts as in use when the check cannot run.
	 */
	public boolean canDelete(CommandBean record) {
		String sql = "select count(*) cnt from ex_cmd road,ex_all_cmd a where road.cmd_no = a.a_no and a.no = ? " +
				 " and road.user_id=a.user_id and a.user_id=?";

		// rawQuery takes only String arguments, so both numbers are converted.
		String[] args = new String[] {String.valueOf(record.getNo()),String.valueOf(record.getUid())};

		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				if (0 == cursor.getInt(cursor.getColumnIndex("cnt"))) {
					return true;
				}
			}
			return false;
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes the ex_all_cmd row by s_id and user id. It always returns true, and any SQLException
	 * passes to the caller.
	 */
	public boolean delRecordById(int id,int user_id) {
		DBManager.get()
				.getDatabase()
				.execSQL(
						"delete from ex_all_cmd where s_id = " + id + " and user_id="+user_id);
		return true;
	}

	/**
	 * 获取一条记录
	 */
	public BaseJudgment findById(int id,int user_id) {
		BaseJudgment commandBean = null;
		String sql = "select a.s_id,a.begin_meter,a.dure_meter,a.begin_time,a.dure_time,a.value,"
				+" a.type, a.reason,a.koufen_id, s.content,s.score,a.user_id from " +
				"ex_auto a, ex_sub_item s where  a.koufen_id = s.s_id and a.s_id =" + id+
				" and a.user_id=s.user_id and a.user_id="+user_id;

		Cursor cursor = null;
		try {
			Log.e("SQL",sql);
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			// Inner join with ex_sub_item: a judgment whose deduction item is missing for this
			// user gives null, the same as an unknown id or a failed query.
			if (cursor.moveToFirst()) {
				// The class follows the type column. Any type without its own class builds a
				// MaxSpeedJudgment.
				commandBean = newJudgment(cursor.getInt(cursor.getColumnIndex("type")));
				if (commandBean == null) {
					commandBean = new MaxSpeedJudgment((Kemu3AppContext) cnt);
				}
				fillBean(commandBean, cursor);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return commandBean;
	}

	/**
	 * Deletes every judgment of the user. It always returns true; an SQLException propagates,
	 * which inside recovery skips setTransactionSuccessful and rolls the delete back.
	 */
	public boolean delAllJudg(int user_id) {
		DBManager.get().getDatabase()
				.execSQL("delete from ex_auto where user_id=" + user_id);
		return true;
	}

	/**
	 * Same as delAllJudg, for the user's command links.
	 */
	public boolean delAllRela(int user_id) {
		DBManager.get().getDatabase()
				.execSQL("delete from ex_auto_cmd where user_id=" + user_id);
		return true;
	}

	public void recovery(List<BaseJudgment> jugds, List<CmdJudgRela> relas) {
		// All existing rows are deleted for the user id of the first element only, so every
		// element must share that user id. A null or empty list leaves the table untouched. The
		// delete shares one transaction with the inserts, so a failed insert keeps the old rows.
		if (jugds != null && jugds.size() > 0) {
			DBManager.get().getDatabase().beginTransaction();
			try {
				delAllJudg(jugds.get(0).getUid());
				// batchInsertJudgs opens a nested transaction and catches its own SQLException.
				// The nested transaction then ends unmarked, which makes this outer one roll back
				// at endTransaction even though setTransactionSuccessful runs.
				batchInsertJudgs(jugds);
				DBManager.get().getDatabase().setTransactionSuccessful();
			} finally {
				DBManager.get().getDatabase().endTransaction();
			}
		}
		if (relas != null && relas.size() > 0) {
			DBManager.get().getDatabase().beginTransaction();
			try {
				delAllRela(relas.get(0).getUid());
				batchInsertRelas(relas);
				DBManager.get().getDatabase().setTransactionSuccessful();
			} finally {
				DBManager.get().getDatabase().endTransaction();
			}
		}
	}

	/**
	 * Inserts each judgment with its own s_id as given, unlike insertCommand. The first
	 * SQLException stops the loop, and since setTransactionSuccessful is skipped, every row
	 * inserted by this call is rolled back.
	 */
	public void batchInsertJudgs(List<BaseJudgment> judgs) {
		String sql = "insert into ex_auto (s_id,value,type,reason,koufen_id,begin_meter," +
				"dure_meter,begin_time,dure_time,user_id) values(?,?,?,?,?,?,?,?,?,?)";

		DBManager.get().getDatabase().beginTransaction();
		try {

			// One array is reused for every row because execSQL binds the values during each call.
			Object[] args = new Object[10];
			for (BaseJudgment detail : judgs) {
				args[0] = detail.getId();
				args[1] = detail.getValue();
				args[2] = detail.getType();
				args[3] = detail.getReason();
				args[4] = detail.getKoufen_id();
				args[5] = detail.getBegin_meter();
				args[6] = detail.getDure_meter();
				args[7] = detail.getBegin_time();
				args[8] = detail.getDure_time();
				args[9] = detail.getUid();
				DBManager.get().getDatabase().execSQL(sql, args);
			}
			DBManager.get().getDatabase().setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "delete method fail");
			e.printStackTrace();
		} finally {
			DBManager.get().getDatabase().endTransaction();
		}
	}

	/**
	 * Reads the user's judgments without joining ex_sub_item, so rows are kept even when their
	 * deduction item is absent. Only koufen_id is set, and no KoufenItemBean is attached. Rows of
	 * an unmapped type are dropped here, whereas findById turns them into a MaxSpeedJudgment.
	 */
	public List<BaseJudgment> findForBack(int user_id) {
		List<BaseJudgment> recordList = new ArrayList<BaseJudgment>();
		String sql = "select a.s_id,a.begin_meter,a.dure_meter,a.begin_time," +
				"a.begin_time,a.dure_time,a.value,a.type, a.reason,a.koufen_id," +
				" a.user_id from ex_auto a where a.user_id="+user_id;

		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BaseJudgment commandBean = null;
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				// Only type codes 1 to 6 and 8 build a judgment. Rows with any other type are
				// skipped.
				switch (type)
				{
					case Constants.DEDU_MAX_SPPED:
						commandBean = new MaxSpeedJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.DEDU_MIN_SPPED:
						commandBean = new MinSpeedJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.DEDU_MAX_RPM:
						commandBean = new MaxRpmJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.DEDU_MIN_RPM:
						commandBean = new MinRpmJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.DEDU_SUB_SPPED:
						commandBean = new SubSpeedJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.KEEP_ORATATION:
						commandBean = new DirectionJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.CHANGCE_ORATATION:
						commandBean = new DirectionChangeJudgment((Kemu3AppContext)cnt);
						break;
				}
				if(commandBean != null) {
					// Unlike fillBean, this reads no content or score columns, which this query
					// does not select.
					fillBeanForBack(commandBean, cursor);
					recordList.add(commandBean);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return recordList;
	}

	/**
	 * Works like batchInsertJudgs for ex_auto_cmd rows, including the rollback of the whole batch
	 * on the first failure and the kept s_id values.
	 */
	public void batchInsertRelas(List<CmdJudgRela> relas) {
		String sql = "insert into ex_auto_cmd (s_id,judg_id,cmd_id,user_id) values(?,?,?,?)";

		DBManager.get().getDatabase().beginTransaction();
		try {

			Object[] args = new Object[4];
			for (CmdJudgRela detail : relas) {
				args[0] = detail.getId();
				args[1] = detail.getJudg_id();
				args[2] = detail.getCmdId();
				args[3] = detail.getUid();
				DBManager.get().getDatabase().execSQL(sql, args);
			}
			DBManager.get().getDatabase().setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "delete method fail");
			e.printStackTrace();
		} finally {
			DBManager.get().getDatabase().endTransaction();
		}
	}

	/**
	 * A type of 0 returns every type; any other value adds a filter. For example, type 3 with user
	 * 5 reads only user 5's rows whose type is 3. The inner join with ex_sub_item drops judgments
	 * whose deduction item is missing, and rows of unmapped types are skipped.
	 */
	public List<BaseJudgment> findAllJude(int type,int user_id) {
		List<BaseJudgment> recordList = new ArrayList<BaseJudgment>();
		String sql = "select a.s_id,a.begin_meter,a.dure_meter,a.begin_time," +
				"a.begin_time,a.dure_time,a.value,a.type, a.reason," +
				"a.koufen_id,s.content,s.score, a.user_id from ex_auto a, ex_sub_item s where a.koufen_id = s.s_id " +
				"and a.user_id=s.user_id and a.user_id="+user_id;

		if(type != 0)
		{
			sql = sql + " and type  ="+type;
		}

		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BaseJudgment commandBean = newJudgment(cursor.getInt(cursor.getColumnIndex("type")));
				if(commandBean != null) {
					fillBean(commandBean, cursor);
					recordList.add(commandBean);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return recordList;
	}

	/** The judgment class for a type column value, or null for a type without one. */
	private BaseJudgment newJudgment(int type) {
		switch (type)
		{
			case Constants.DEDU_MAX_SPPED:
				return new MaxSpeedJudgment((Kemu3AppContext)cnt);
			case Constants.DEDU_MIN_SPPED:
				return new MinSpeedJudgment((Kemu3AppContext)cnt);
			case Constants.DEDU_MAX_RPM:
				return new MaxRpmJudgment((Kemu3AppContext)cnt);
			case Constants.DEDU_MIN_RPM:
				return new MinRpmJudgment((Kemu3AppContext)cnt);
			case Constants.DEDU_SUB_SPPED:
				return new SubSpeedJudgment((Kemu3AppContext)cnt);
			case Constants.KEEP_ORATATION:
				return new DirectionJudgment((Kemu3AppContext)cnt);
			case Constants.CHANGCE_ORATATION:
				return new DirectionChangeJudgment((Kemu3AppContext)cnt);
		}
		return null;
	}

	/**
	 * Copies only ex_auto columns. Each named column must be in the cursor, since getColumnIndex
	 * gives -1 for a missing one and reading index -1 throws.
	 */
	private void fillBeanForBack(BaseJudgment bean,Cursor c) {
		bean.setId(c.getInt(c.getColumnIndex("s_id")));
		bean.setValue(c.getInt(c.getColumnIndex("value")));
		bean.setBegin_meter(c.getInt(c.getColumnIndex("begin_meter")));
		bean.setDure_meter(c.getInt(c.getColumnIndex("dure_meter")));
		bean.setBegin_time(c.getInt(c.getColumnIndex("begin_time")));
		bean.setDure_time(c.getInt(c.getColumnIndex("dure_time")));
		bean.setType((c.getInt(c.getColumnIndex("type"))));
		bean.setReason(c.getString(c.getColumnIndex("reason")));
		bean.setKoufen_id(c.getInt(c.getColumnIndex("koufen_id")));
		bean.setUid(c.getInt(c.getColumnIndex("user_id")));
	}

	/**
	 * Same columns as fillBeanForBack, plus a KoufenItemBean built from the joined content and
	 * score, so only queries joining ex_sub_item can use it.
	 */
	private void fillBean(BaseJudgment bean,Cursor c) {
		bean.setId(c.getInt(c.getColumnIndex("s_id")));
		bean.setValue(c.getInt(c.getColumnIndex("value")));
		bean.setBegin_meter(c.getInt(c.getColumnIndex("begin_meter")));
		bean.setDure_meter(c.getInt(c.getColumnIndex("dure_meter")));
		bean.setBegin_time(c.getInt(c.getColumnIndex("begin_time")));
		bean.setDure_time(c.getInt(c.getColumnIndex("dure_time")));
		bean.setType((c.getInt(c.getColumnIndex("type"))));
		bean.setReason(c.getString(c.getColumnIndex("reason")));
		bean.setKoufen_id(c.getInt(c.getColumnIndex("koufen_id")));
		bean.setUid(c.getInt(c.getColumnIndex("user_id")));
		//扣分项
		KoufenItemBean koufenItemBean = new KoufenItemBean();
		// The item id is stored as the text form of koufen_id; update and insertCommand later read
		// it back through getKoufenItemBean().getId().
		koufenItemBean.setId(String.valueOf(c.getInt(c
				.getColumnIndex("koufen_id"))));
		koufenItemBean.setContent(c.getString(c
				.getColumnIndex("content")));
		koufenItemBean.setScore(c.getInt(c.getColumnIndex("score")));
		koufenItemBean.setUid(c.getInt(c.getColumnIndex("user_id")));
		bean.setKoufenItemBean(koufenItemBean);
	}

	/**
	 * insert record to database
	 *
	 * @return the last inserted row id, or 0 on failure
	 */
	public int insertCommand(BaseJudgment jude) {

		int newid = 0;
		// The s_id subquery gives the user's highest s_id plus one, or 1 when the user has no
		// rows. For example, with existing s_id values 1, 2 and 4, the new row gets 5. The ninth
		// argument fills user_id, the placeholder after that subquery.
		String sql = "insert into ex_auto(value,type,begin_meter,dure_meter,begin_time,dure_time,koufen_id,reason, s_id, user_id) values(?,?,?,?,?,?,?,?," +
				"ifnull((select max(s_id)+1 from ex_auto where user_id="+jude.getUid()+"),1),?)";

		// last_insert_rowid() is SQLite's rowid of the latest insert, which equals the computed
		// s_id only if the table uses s_id as its rowid. Selecting it from ex_auto repeats the
		// same value once per row, and only the first is read.
		String findId = "select last_insert_rowid() id from ex_auto ";
		Cursor cursor = null;

		Object[] args = new Object[] { jude.getValue(),
				jude.getType(), jude.getBegin_meter(), jude.getDure_meter(),
				jude.getBegin_time(), jude.getDure_time(), jude.getKoufenItemBean().getId(), jude
				.getReason(),jude.getUid() };

		try {
			Log.e("SQL",sql);
			DBManager.get().getDatabase().execSQL(sql, args);
			cursor = DBManager.get().getDatabase().rawQuery(findId,null);

			if(cursor.moveToFirst()){
				newid = cursor.getInt(cursor.getColumnIndex("id"));
			}

		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			newid = 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return newid;
	}

	/**
	 * Removes every link of one command for the user; always returns true, and SQLException
	 * propagates.
	 */
	public boolean delJudeByCmdId(int id,int user_id) {
		DBManager.get().getDatabase()
				.execSQL(
						"delete from ex_auto_cmd where cmd_id = " + id + " and user_id="+user_id);
		return true;
	}

	/**
	 * Removes every link of one judgment for the user; always returns true, and SQLException
	 * propagates.
	 */
	public boolean delJudeByJudeId(int id,int user_id) {
		DBManager.get().getDatabase()
				.execSQL(
						"delete from ex_auto_cmd where judg_id = " + id + " and user_id="+user_id);
		return true;
	}

	/**
	 * Replaces a command's links. The old links are deleted before the empty check, so a null or
	 * empty list simply clears them. Each insert computes the next s_id for the user. No
	 * transaction is used, so an SQLException stops the loop and keeps the rows already inserted.
	 */
	public void updateJudgRela(List<BaseJudgment> judgmentlst, int cmdId,int user_id) {
		delJudeByCmdId(cmdId,user_id);
		BaseJudgment c;

		String sql = "insert into ex_auto_cmd(cmd_id,judg_id, s_id, user_id) values(?,?," +
				"ifnull((select max(s_id)+1 from ex_auto_cmd where user_id="+user_id+"),1),?)";

		if (judgmentlst == null || judgmentlst.size() == 0) {
			return;
		}
		try {
			Object[] args = new Object[3];
			args[0] = cmdId;

			int len = judgmentlst.size();

			for (int i = 0; i < len; i++) {
				c = judgmentlst.get(i);
				args[0] = cmdId;
				args[1] = c.getId();
				args[2] = user_id;
				DBManager.get().getDatabase().execSQL(sql, args);
			}
		} catch (SQLException e) {
			Log.e(TAG, "insert method fail");
			e.printStackTrace();
		}

	}

	/**
	 * Mirror of updateJudgRela from the judgment side: deletes the judgment's links, then links it
	 * to each command's get_id(), with the same empty-list and failure behavior.
	 */
	public void updateCmdRela(List<CommandBean> cmdList, int judgId,int user_id) {
		delJudeByJudeId(judgId,user_id);

		CommandBean c;

		String sql = "insert into ex_auto_cmd(judg_id,cmd_id, s_id, user_id) values(?,?," +
				"ifnull((select max(s_id)+1 from ex_auto_cmd where user_id="+user_id+"),1),?)";

		if (cmdList == null || cmdList.size() == 0) {
			return;
		}
		try {
			Object[] args = new Object[3];
			args[0] = judgId;

			int len = cmdList.size();

			for (int i = 0; i < len; i++) {
				c = cmdList.get(i);
				args[0] = judgId;
				args[1] = c.get_id();
				args[2] = user_id;
				DBManager.get().getDatabase().execSQL(sql, args);
			}
		} catch (SQLException e) {
			Log.e(TAG, "insert method fail");
			e.printStackTrace();
		}
	}

	/**
	 * Same effect as delJudeByCmdId, but with bound arguments and no return value.
	 */
	public void deleteAutoRelaByCmdId(int a_id,int user_id) {

		Object[] args = new Object[] { a_id,user_id };
		String sql = "delete from ex_auto_cmd where cmd_id= ? and user_id=?";
		DBManager.get().getDatabase().execSQL(sql, args);
	}

	/**
	 * Each map entry adds " and key = value" with the value's text pasted unquoted, so keys must
	 * be column names and text values need their own quotes. For example, {cmd_id=3} gives "...
	 * where 1 = 1  and cmd_id = 3". The "1 = 1" lets every condition start with "and", and a null
	 * map returns all rows of all users.
	 */
	public List<CmdJudgRela> findRelaByCondition(HashMap<String, Object> conditon) {
		List<CmdJudgRela> recordList = new ArrayList<CmdJudgRela>();
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_auto_cmd where 1 = 1 ");

		if (conditon != null) {
			Iterator<String> iterator = conditon.keySet().iterator();
			String keyString = null;
			while (iterator.hasNext()) {
				keyString = iterator.next();
				sbBuilder.append(" and ");
				sbBuilder.append(keyString);
				sbBuilder.append(" = ");
				sbBuilder.append(conditon.get(keyString));
			}
		}
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase()
					.rawQuery(sbBuilder.toString(), null);
			while (cursor.moveToNext()) {
				CmdJudgRela commandBean = new CmdJudgRela();
				commandBean.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
				commandBean.setCmdId(cursor.getInt(cursor.getColumnIndex("cmd_id")));
				// Loads the linked judgment with a separate query per row; the result is null when
				// findById finds none.
				commandBean.setJudg(findById(cursor.getInt(cursor
						.getColumnIndex("judg_id")),cursor.getInt(cursor.getColumnIndex("user_id"))));
				commandBean.setJudg_id(cursor.getInt(cursor
						.getColumnIndex("judg_id")));
				commandBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
				recordList.add(commandBean);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return recordList;
	}

	/**
	 * Returns the user's link rows with ids only; unlike findRelaByCondition, it loads no judgment
	 * objects.
	 */
	public List<CmdJudgRela> findForUpload(int user_id) {
		List<CmdJudgRela> recordList = new ArrayList<CmdJudgRela>();
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_auto_cmd where 1 = 1 and user_id="+user_id);
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase()
					.rawQuery(sbBuilder.toString(), null);
			while (cursor.moveToNext()) {
				CmdJudgRela commandBean = new CmdJudgRela();
				commandBean.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
				commandBean.setCmdId(cursor.getInt(cursor
						.getColumnIndex("cmd_id")));
				commandBean.setJudg_id(cursor.getInt(cursor
						.getColumnIndex("judg_id")));
				commandBean.setUid(cursor.getInt(cursor
						.getColumnIndex("user_id")));
				recordList.add(commandBean);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return recordList;
	}

	/**
	 * 获取指令关联的评判列表
	 */
	public List<BaseJudgment> findJudgByCmdId(int cmdId,int user_id) {
		List<BaseJudgment> recordList = new ArrayList<BaseJudgment>();
		StringBuilder sbBuilder = new StringBuilder(
				"select a.type, a.s_id, a.value,a.koufen_id,a.begin_meter," +
						"a.dure_meter,a.begin_time,a.dure_time,i.content,i.score,a.user_id" +
						" from ex_auto a,ex_auto_cmd c,ex_sub_item i where i.s_id = a.koufen_id" +
						" and c.judg_id = a.s_id and c.cmd_id = " + cmdId+
						" and i.user_id=a.user_id and c.user_id=a.user_id and a.user_id="+user_id);

		Cursor cursor = null;
		try {

			cursor = DBManager.get().getDatabase()
					.rawQuery(sbBuilder.toString(), null);
			while (cursor.moveToNext()) {
				BaseJudgment commandBean = null;
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				switch (type)
				{
					case Constants.DEDU_MAX_SPPED:
						commandBean = new MaxSpeedJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.DEDU_MIN_SPPED:
						commandBean = new MinSpeedJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.DEDU_MAX_RPM:
						commandBean = new MaxRpmJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.DEDU_MIN_RPM:
						commandBean = new MinRpmJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.DEDU_SUB_SPPED:
						commandBean = new SubSpeedJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.KEEP_ORATATION:
						commandBean = new DirectionJudgment((Kemu3AppContext)cnt);
						break;
					case Constants.CHANGCE_ORATATION:
						commandBean = new DirectionChangeJudgment((Kemu3AppContext)cnt);
						break;
				}
				if(commandBean != null) {
					commandBean.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
					commandBean.setValue(cursor.getInt(cursor.getColumnIndex("value")));
					commandBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
					commandBean.setBegin_meter(cursor.getInt(cursor.getColumnIndex("begin_meter")));
					commandBean.setDure_meter(cursor.getInt(cursor.getColumnIndex("dure_meter")));
					commandBean.setBegin_time(cursor.getInt(cursor.getColumnIndex("begin_time")));
					commandBean.setDure_time(cursor.getInt(cursor.getColumnIndex("dure_time")));
					commandBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
					//扣分项
					KoufenItemBean koufenItemBean = new KoufenItemBean();
					koufenItemBean.setId(String.valueOf(cursor.getInt(cursor
							.getColumnIndex("koufen_id"))));
					koufenItemBean.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					koufenItemBean.setScore(cursor.getInt(cursor.getColumnIndex("score")));
					koufenItemBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
					commandBean.setKoufenItemBean(koufenItemBean);
					recordList.add(commandBean);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return recordList;
	}

	/**
	 * Inserts one ex_all_cmd row with fixed literal values. a_sort is one above the highest a_sort
	 * across all users; in an empty table max() is NULL, so a_sort becomes NULL.
	 */
	public void initGlobalKoufen(int user_id) {
		// s_id is the user's highest s_id in ex_all_cmd plus one, or 1 when the user has no rows.
		String sql = "ifnull((select max(s_id) + 1 from ex_all_cmd where user_id=" + user_id + "),1)";
		DBManager
				.get()
				.getDatabase()
				.execSQL("insert into ex_all_cmd(a_name,a_voice,a_no,a_short,is_compose,a_classify,a_sort,s_id," +
						" user_id) values('全局扣分','全局扣分','qjkf','全局','1','9',(select " +
						"max(a_sort) + 1 from  ex_all_cmd), " + sql + "," + user_id + ")");
	}

	/**
	 * Deletes the judgment and then its links in two separate statements without a transaction. An
	 * SQLException from either one passes to the caller.
	 */
	public void deleteJude(int judgId,int user_id) {
		DBManager
				.get()
				.getDatabase()
				.execSQL(
						"delete from ex_auto where s_id = " + judgId + " and user_id="+user_id);
		DBManager
				.get()
				.getDatabase()
				.execSQL(
						"delete from ex_auto_cmd where judg_id = " + judgId + " and user_id="+user_id);
	}
}
