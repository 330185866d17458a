/*
 * Reads and writes command rows in the ex_all_cmd table through the shared database from
 * DBManager, with nearly every statement limited to one user id and rows picked out by the pair
 * s_id and user_id. Read methods turn cursor rows into CommandBean objects, mostly through
 * fillBean, and findCmdByCondition and findNotComposeCmd also attach related data fetched from
 * ComposeCmdDao and JudgDao. Write methods edit, hide, reorder, insert and delete rows, and the
 * insert paths give a new row the user's largest s_id plus one. The recovery methods delete one
 * group of classify values and then re-insert a supplied list in one transaction, and batInsertCmd
 * keeps the ids and sort values it is given. Most read and update methods catch SQLException, log
 * it and fall back to false, null or an empty list, while the delete methods, addDing and
 * initGlobalKoufen let it reach the caller.
 */
package com.melsatec.roadexame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.util.DBManager;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ComandDao extends BaseDao {
	
	/**
	 * Lazily created shared instance; the Context from the first getInstance call is kept, and
	 * later calls get the same object whatever Context they pass.
	 */
	private static ComandDao instance = null;
	
	private final String TAG = "ComandDao";
	ComposeCmdDao composeDao;
	/**
	 * Kept so that findCmdByCondition and findNotComposeCmd can look up ComposeCmdDao and JudgDao
	 * with the same Context.
	 */
	Context cnt;

	/**
	 * The constructor is public, so callers may also build separate instances next to the one held
	 * by getInstance.
	 */
	public ComandDao(Context cnt) {
		super(cnt);
		this.cnt = cnt;
		composeDao = new ComposeCmdDao(cnt);
	}

	public static ComandDao getInstance(Context cnt) {
		if (instance == null) {
			instance = new ComandDao(cnt);
		}
		return instance;
	}

	/**
	 * Rewrites only the editable columns of one row; a_sort, a_classify, a_type, a_no, is_compose
	 * and is_ding stay as they are. The args order must match the placeholders: seven values for
	 * the set clause, then s_id and user_id. Since execSQL reports no row count, true is returned
	 * whenever the statement runs, even if no row matched.
	 */
	public boolean update(CommandBean record) {
		Object[] args = { record.getVoice(), record.getName(),
				record.getBackgroundColor(), record.getShortName(),
				record.getFilePath(), record.getIsHidden(), record.getAnswer(),
				record.get_id(), record.getUid() };
		String sql = "update ex_all_cmd set a_voice = ?,a_name=?,  color=?,a_short = ? ,file_path =?,is_hidden = ?, answer=? where s_id = ? and user_id=?";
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
	 * 
	 * 功能描述: 设置是否被隐藏<br>
	 * 参数说明: record 实体值<br>
	 * 参数说明: value 设置成的值<br>
	 */
	public boolean hiddenCmd(CommandBean record, int value) {
		// The value is stored as given, with no check of its range; true means only that the
		// statement ran without error.
		Object[] args = { value, record.get_id(), record.getUid() };
		String sql = "update ex_all_cmd set is_hidden = ? where s_id = ? and user_id=?";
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
	 * 
	 * 功能描述:此方法返回该命令是否可以被删除，如果该命令被其他约束，命令则不能被删除
	 * 参数说明record
	 */
	public boolean canDelete(CommandBean record) {
		// Counts rows in ex_cmd whose cmd_id points at this command for this user; only a count of
		// zero makes it deletable. A count(*) query always yields one row, so the empty-cursor
		// branch is a fallback, and an SQLException also gives false, which blocks the delete.
		String sql = "select count(*) cnt from ex_cmd road,ex_all_cmd a where road.cmd_id = a.s_id and a.s_id = ? and a.user_id=?";
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase()
					.rawQuery(sql, new String[] { String.valueOf(record.get_id()), String.valueOf(record.getUid()) });
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(cursor.getColumnIndex("cnt"));
				if (count == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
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
	 * Writes type into is_compose; the find methods later compare that column with
	 * Constants.IS_COMPOSE and with 2, so the value chosen here decides how a command is listed.
	 */
	public boolean updateCompose(CommandBean record, int type) {
		Object[] args = { type, record.get_id(), record.getUid() };
		String sql = "update ex_all_cmd set is_compose = ? where s_id = ? and user_id=?";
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
	 * 
	 * 功能描述:删除记录<br>
	 * 参数说明: id 删除记录的 id<br>
	 */
	public boolean delRecordById(int id, int user_id) {
		// No exception handling here, so an SQLException reaches the caller and true is returned
		// whenever the statement runs, even if no row had that id.
		DBManager.get().getDatabase()
				.execSQL("delete from ex_all_cmd where s_id = " + id + " and user_id="+user_id);
		return true;
	}

	/**
	 * 
	 * 功能描述: 更新record 的排序 <br>
	 * 参数说明:from 移动的那一条 record，<br>
	 *： to 被插入的那一条 ，<br>
	 * ：toArrow 大于0时两者之间的记录排序加1，否则减1<br>
	 */
	public boolean updateSeq(CommandBean from, CommandBean to, int toArrow) {
		// The old sort of the moved row is captured first because the shift below can change that
		// row's stored value before it is overwritten; the beans in memory are never changed.
		int from_sort_old = from.getSort();
		String sql1 = "update ex_all_cmd set a_sort = ? where s_id = ? and user_id=?";
		String sql2;
		Object[] args1 = { to.getSort(), from.get_id(), from.getUid() };
		Object[] args2;

		// Moving up (toArrow > 0) expects to.getSort() <= from's old sort. Example: from at 5, to
		// at 2: rows sorted 2 to 5 gain one (2, 3, 4 become 3, 4, 5, and from briefly becomes 6),
		// then sql1 sets from to 2. If the range is reversed, BETWEEN matches nothing and only
		// sql1 takes effect.
		if (toArrow > 0) {
			sql2 = "update ex_all_cmd set a_sort = a_sort +1 where a_sort between  ? and ? and user_id=?";
			args2 = new Object[] { to.getSort(), from_sort_old, to.getUid() };

		} else {
			// Moving down starts one past from's old sort so the moved row itself is not shifted.
			// Example: from at 2, to at 5: rows 3 to 5 drop to 2 to 4, then sql1 puts from at 5.
			sql2 = "update ex_all_cmd set a_sort = a_sort - 1 where a_sort between  ? and ? and user_id=?";
			args2 = new Object[] { from_sort_old + 1, to.getSort(), to.getUid() };
		}
		try {
			Log.d("cwy", "sql1 is " + sql1 + "target sort is " + args1[0]
					+ "from id is " + args1[1]);
			Log.d("cwy", "sql2 is " + sql2 + "low sort is " + args2[0]
					+ "high sort is " + args2[1]);
			// The shift must run before sql1; in the reverse order the moved row, already at its
			// target, would be caught by the BETWEEN range and shifted again. The shift uses to's
			// user id while sql1 uses from's, so both beans are expected to belong to the same
			// user.
			DBManager.get().getDatabase().execSQL(sql2, args2);
			DBManager.get().getDatabase().execSQL(sql1, args1);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 
	 * 功能描述: 根据id 返回该记录<br>
	 * 参数说明: id 所求记录的id<br>
	 */
	public CommandBean findById(int id, int uid) {
		// Returns null both when no row matches and when the query fails, so callers cannot tell
		// the two apart.
		CommandBean commandBean = null;
		String sql = "select * from ex_all_cmd where s_id =" + id+" and user_id="+uid;
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				commandBean = new CommandBean();
				// Reads the same columns as fillBean, in the same way.
				commandBean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
				commandBean.setName(cursor.getString(cursor
						.getColumnIndex("a_name")));
				commandBean.setVoice(cursor.getString(cursor
						.getColumnIndex("a_voice")));
				commandBean.setAnswer(cursor.getString(cursor
						.getColumnIndex("answer")));
				commandBean.setNo(cursor.getString(cursor.getColumnIndex("a_no")));
				commandBean.setType(cursor.getInt(cursor.getColumnIndex("a_type")));
				commandBean.setShortName(cursor.getString(cursor
						.getColumnIndex("a_short")));
				commandBean.setIsCompose(cursor.getInt(cursor
						.getColumnIndex("is_compose")));
				commandBean.setSort(cursor.getInt(cursor.getColumnIndex("a_sort")));
				commandBean.setIsHidden(cursor.getInt(cursor
						.getColumnIndex("is_hidden")));
				commandBean.setIsDing(cursor.getInt(cursor.getColumnIndex("is_ding")));
				commandBean.setClassify(cursor.getInt(cursor
						.getColumnIndex("a_classify")));
				commandBean.setFilePath(cursor.getString(cursor
						.getColumnIndex("file_path")));
				commandBean.setBackgroundColor(cursor.getString(cursor
						.getColumnIndex("color")));
				commandBean.setUid(cursor.getInt(cursor
						.getColumnIndex("user_id")));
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
	 * 
	 * 功能描述: 根据 classify 类型，返回命令集合<br>
	 * 参数说明: classify 代表不同的命令类型<br>
	 */
	public List<CommandBean> findAllCmd(int classify, int uid) {
		// Rows come back ordered by a_sort, with s_id breaking ties; no match gives an empty list,
		// never null.
		List<CommandBean> recordList = new ArrayList<CommandBean>();
		String sql = "select * from ex_all_cmd where a_classify =" + classify
				+ " and user_id="+uid
				+ " order by  a_sort asc, s_id asc ";
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CommandBean commandBean = new CommandBean();
				fillBean(commandBean, cursor);
				// Sets classify again from the argument, which equals the row value because the
				// query filters on it.
				commandBean.setClassify(classify);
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
	 * Copies every mapped column of the current cursor row into the bean. getColumnIndex returns
	 * -1 for a column that is absent, and reading index -1 throws, so the cursor must come from a
	 * select * on ex_all_cmd.
	 */
	private static void fillBean(CommandBean commandBean, Cursor cursor) {
		commandBean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
		commandBean.setName(cursor.getString(cursor.getColumnIndex("a_name")));
		commandBean.setVoice(cursor.getString(cursor.getColumnIndex("a_voice")));
		commandBean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
		commandBean.setNo(cursor.getString(cursor.getColumnIndex("a_no")));
		commandBean.setType(cursor.getInt(cursor.getColumnIndex("a_type")));
		commandBean.setShortName(cursor.getString(cursor
				.getColumnIndex("a_short")));
		commandBean.setIsCompose(cursor.getInt(cursor
				.getColumnIndex("is_compose")));
		commandBean.setSort(cursor.getInt(cursor.getColumnIndex("a_sort")));
		commandBean.setIsHidden(cursor.getInt(cursor
				.getColumnIndex("is_hidden")));
		commandBean.setIsDing(cursor.getInt(cursor.getColumnIndex("is_ding")));
		commandBean.setClassify(cursor.getInt(cursor
				.getColumnIndex("a_classify")));
		commandBean.setFilePath(cursor.getString(cursor
				.getColumnIndex("file_path")));
		commandBean.setBackgroundColor(cursor.getString(cursor
				.getColumnIndex("color")));
		commandBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
	}

	/**
	 * 
	 * 功能描述: 根据judge id 返回命令集合<br>
	 * 参数说明: judge id<br>
	 */
	public List<CommandBean> getCmdByJudeId(int judgId, int user_id) {
		// Unlike findAllCmd, classify comes from the row and is not overridden.
		List<CommandBean> recordList = new ArrayList<CommandBean>();
		// user_id filters both the ex_auto_cmd rows and the ex_all_cmd rows. No order is applied.
		String sql = "select * from ex_all_cmd where s_id in ( select cmd_id from ex_auto_cmd  a where a.judg_id = "
				+ judgId + " and a.user_id="+user_id + ") and user_id=?";
		Cursor cursor = null;
		try {
			// The judge id and the inner user id are concatenated into the text, while the outer
			// user id is bound through the one placeholder.
			cursor = DBManager.get().getDatabase().rawQuery(sql, new String[]{String.valueOf(user_id)});
			while (cursor.moveToNext()) {
				CommandBean commandBean = new CommandBean();
				fillBean(commandBean, cursor);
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
	 * 
	 * 功能描述: 查询 a_classify 不为 2 的命令，用于备份<br>
	 */
	public List<CommandBean> findAllCmdForCovery(int uid) {
		// Filled field by field rather than through fillBean, but with the same columns; together
		// with findAllCmd2ForCovery it covers every classify value of the user, ordered by sort
		// then id.
		List<CommandBean> recordList = new ArrayList<CommandBean>();
		String sql = "select * from ex_all_cmd   where a_classify <> 2 and user_id="+uid
				+ " order by  a_sort asc, s_id asc ";
		Cursor cursor = null;

		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CommandBean commandBean = new CommandBean();
				commandBean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
				commandBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
				commandBean.setName(cursor.getString(cursor
						.getColumnIndex("a_name")));
				commandBean.setVoice(cursor.getString(cursor
						.getColumnIndex("a_voice")));
				commandBean.setAnswer(cursor.getString(cursor
						.getColumnIndex("answer")));
				commandBean.setNo(cursor.getString(cursor.getColumnIndex("a_no")));
				commandBean.setType(cursor.getInt(cursor.getColumnIndex("a_type")));
				commandBean.setShortName(cursor.getString(cursor
						.getColumnIndex("a_short")));
				commandBean.setIsCompose(cursor.getInt(cursor
						.getColumnIndex("is_compose")));
				commandBean.setSort(cursor.getInt(cursor.getColumnIndex("a_sort")));
				commandBean.setIsHidden(cursor.getInt(cursor
						.getColumnIndex("is_hidden")));
				commandBean.setIsDing(cursor
						.getInt(cursor.getColumnIndex("is_ding")));
				commandBean.setClassify(cursor.getInt(cursor
						.getColumnIndex("a_classify")));
				commandBean.setFilePath(cursor.getString(cursor
						.getColumnIndex("file_path")));
				commandBean.setBackgroundColor(cursor.getString(cursor
						.getColumnIndex("color")));
				// An empty result gives an empty list, which recoveryCmd cannot accept because it
				// reads the first element.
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
	
	public List<CommandBean> findAllCmd2ForCovery(int uid) {
		List<CommandBean> recordList = new ArrayList<CommandBean>();
		// The counterpart of findAllCmdForCovery; its list is meant for recoveryCmd2, which
		// deletes and restores the same classify 2 rows.
		String sql = "select * from ex_all_cmd   where a_classify = 2 and user_id="+uid
				+ " order by  a_sort asc, s_id asc ";
		Cursor cursor = null;

		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CommandBean commandBean = new CommandBean();
				// Same as the method above, but only for classify 2.
				commandBean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
				commandBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
				commandBean.setName(cursor.getString(cursor
						.getColumnIndex("a_name")));
				commandBean.setVoice(cursor.getString(cursor
						.getColumnIndex("a_voice")));
				commandBean.setAnswer(cursor.getString(cursor
						.getColumnIndex("answer")));
				commandBean.setNo(cursor.getString(cursor.getColumnIndex("a_no")));
				commandBean.setType(cursor.getInt(cursor.getColumnIndex("a_type")));
				commandBean.setShortName(cursor.getString(cursor
						.getColumnIndex("a_short")));
				commandBean.setIsCompose(cursor.getInt(cursor
						.getColumnIndex("is_compose")));
				commandBean.setSort(cursor.getInt(cursor.getColumnIndex("a_sort")));
				commandBean.setIsHidden(cursor.getInt(cursor
						.getColumnIndex("is_hidden")));
				commandBean.setIsDing(cursor
						.getInt(cursor.getColumnIndex("is_ding")));
				commandBean.setClassify(cursor.getInt(cursor
						.getColumnIndex("a_classify")));
				commandBean.setFilePath(cursor.getString(cursor
						.getColumnIndex("file_path")));
				commandBean.setBackgroundColor(cursor.getString(cursor
						.getColumnIndex("color")));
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
	 * 
	 * 功能描述: 按照条件查找命令 <br>
	 * 参数说明:是key-value对：<br>
	 * 键为字段名 值为数字<br>
	 * 同时还返回Judgment<br>
	 */
	public List<CommandBean> findCmdByCondition(HashMap<String, Object> conditon) {
		// Each map entry becomes "and key = value" with both parts appended as text, so keys must
		// be column names and values must render as SQL literals. An empty map leaves only "1 =
		// 1", which returns every row of every user; the map's iteration order does not matter
		// because all terms are ANDed.
		ComposeCmdDao composeCmdDao = ComposeCmdDao.get(cnt);
		List<CommandBean> recordList = new ArrayList<CommandBean>();
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_all_cmd where 1 = 1 ");
		Iterator<String> iterator = conditon.keySet().iterator();
		String keyString = null;
		while (iterator.hasNext()) {
			keyString = iterator.next();
			sbBuilder.append(" and ");
			sbBuilder.append(keyString);
			sbBuilder.append(" = ");
			sbBuilder.append(conditon.get(keyString));
		}
		sbBuilder.append(" order by  a_sort asc, s_id asc ");
		Cursor cursor = null;
		String sql = sbBuilder.toString();
		

		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CommandBean commandBean = new CommandBean();
				fillBean(commandBean, cursor);

				// 组合命令附带其所包含的命令
				if (commandBean.getIsCompose() == Constants.IS_COMPOSE) {
					// Runs a further query for each compose row while the outer cursor is still
					// open, so the cost grows with the number of rows returned.
					commandBean.setComposeList(composeCmdDao.findComposeByNo(
							commandBean.get_id(), commandBean.getUid()));
				}

				// Every row, compose or not, gets its judgments from JudgDao, looked up by the
				// same id and user id pair.
				commandBean.setLstJudgments(JudgDao.getInstance(cnt).findJudgByCmdId(
						commandBean.get_id(), commandBean.getUid()));

				recordList.add(commandBean);
				// Prints each bean to standard output as well as returning it.
				System.out.println(commandBean.toString());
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
	 * 
	 * 功能描述: 返回该分类下的非组合命令<br>
	 */
	public List<CommandBean> findNotComposeCmd(int classify, int uid) {
		// Rows with is_compose equal to 2 are left out, yet the rest still get their compose list
		// when they match Constants.IS_COMPOSE. No order by is given, so row order is whatever
		// SQLite returns.
		ComposeCmdDao composeCmdDao = ComposeCmdDao.get(cnt);
		List<CommandBean> recordList = new ArrayList<CommandBean>();
		String sql = "select * from ex_all_cmd where is_compose <>  2 and a_classify =  "
				+ classify + " and user_id="+uid;
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CommandBean commandBean = new CommandBean();
				fillBean(commandBean, cursor);

				// 组合命令附带其所包含的命令
				if (commandBean.getIsCompose() == Constants.IS_COMPOSE) {
					// Same per-row lookup as in findCmdByCondition, but no judgments are attached
					// here.
					commandBean.setComposeList(composeCmdDao.findComposeByNo(
							commandBean.get_id(), commandBean.getUid()));
				}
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
	 * The twelve args fill the placeholders in column order with a_sort and s_id skipped, because
	 * those two come from subqueries; the user id is bound for user_id and also concatenated into
	 * the s_id subquery. is_compose is not listed, so it takes the table default.
	 */
	public int insertCommand(CommandBean cmd) {
		Object[] args = { cmd.getName(), cmd.getShortName(), cmd.getVoice(),
				cmd.getNo(), cmd.getClassify(), cmd.getType(),
				cmd.getIsDing(), cmd.getBackgroundColor(), cmd.getFilePath(),
				cmd.getIsHidden(), cmd.getUid(), cmd.getAnswer()};
		

		// a_sort takes the largest value over all users plus one, but s_id takes the largest value
		// for this user plus one. If the user has no rows yet, s_id starts at 1.
		String sql = "insert into ex_all_cmd(a_sort,a_name,a_short,a_voice,a_no,a_classify,a_type,is_ding,color,file_path,is_hidden, s_id, user_id, answer)"
				+ " values( ( (SELECT max(a_sort) FROM ex_all_cmd) + 1),?,?,?,?,?,?,?,?,?,?,(select ifnull(max(s_id),0)+1 from ex_all_cmd where user_id="+cmd.getUid()+"),?,?)";
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
			// The new row holds the user's highest s_id; the bean takes it as its id.
			Cursor cursor = DBManager.get().getDatabase().rawQuery("select max(s_id) from ex_all_cmd where user_id=?", new String[]{String.valueOf(cmd.getUid())});
			if (cursor.moveToFirst()) {
				cmd.set_id(cursor.getInt(0));
			}
			// Closed by hand here instead of in a finally block.
			cursor.close();
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
		}
		// Returns 1 even when the insert failed; failures only show up in the log, and the bean
		// keeps its id.
		return 1;
	}

	/**
	 * 
	 * 功能描述: 用传入的命令列表恢复命令（先删除分类为 3 或 9 的命令）<br>
	 */
	public void recoveryCmd(List<CommandBean> lst) {
		
		// An empty list throws here, because the user id comes from the first element. The delete
		// runs in the same transaction as the batch insert, so if the batch insert rolls back, the
		// deleted rows are restored. Every bean in the list is inserted with its own uid and
		// classify, whatever was deleted.
		DBManager.get().getDatabase().beginTransaction();
		try {
			// Deletes classify 3 and 9, which also removes the row made by addDing (classify 3)
			// and the one made by initGlobalKoufen (classify 9), so the list must carry them if
			// they are to survive.
			delAllRecord(lst.get(0).getUid());
			batInsertCmd(lst);
			DBManager.get().getDatabase().setTransactionSuccessful();
		} finally {
			DBManager.get().getDatabase().endTransaction();
		}
		
	}
	/**
	 * Same flow as recoveryCmd, but deletes only classify 2 rows before the batch insert; an empty
	 * list throws inside the try, and the finally still ends the transaction.
	 */
	public void recoveryCmd2(List<CommandBean> lst) {		
		DBManager.get().getDatabase().beginTransaction();
		try {
			delAllRecord2(lst.get(0).getUid());
			batInsertCmd(lst);
			DBManager.get().getDatabase().setTransactionSuccessful();
		} finally {
			DBManager.get().getDatabase().endTransaction();
		}
	}

	/**
	 * Static, so it works without an instance. If several ding rows exist for the user, only the
	 * first row SQLite returns is used; none gives null.
	 */
	public static CommandBean getDingCommand(int user_id) {
		CommandBean commandBean = null;
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_all_cmd where is_ding=1 and user_id="+user_id);
		String sql = sbBuilder.toString();
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				commandBean = new CommandBean();
				fillBean(commandBean, cursor);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return commandBean;
	}

	/**
	 * Updates file_path on every ding row of the user when at least one exists, otherwise inserts
	 * one through addDing. The cursor is closed before writing, and the finally only closes it if
	 * that has not happened.
	 */
	public static void updateDingVoice(String path, int user_id) {
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_all_cmd where  is_ding = 1 and user_id="+user_id);
		String sql = sbBuilder.toString();
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.close();
				sql = "update ex_all_cmd set file_path=? where is_ding = 1 and user_id="+user_id;
				DBManager.get().getDatabase().execSQL(sql, new Object[] { path });
			} else {
				cursor.close();
				addDing(path, user_id);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

	}

	/**
	 * Inserts a ding row with fixed name, voice, number, classify 3 and sort 100, and an s_id one
	 * above the user's largest (1 for a user with no rows). Columns not listed take their table
	 * defaults; an SQLException reaches updateDingVoice, which logs it.
	 */
	private static void addDing(String filePath, int user_id) {
		String sqlString = "insert into ex_all_cmd (a_name,a_voice,a_no,a_classify,is_compose,a_sort,is_ding,file_path,s_id, user_id)";
		sqlString += "values(?,?,?,?,?,?,?,?,(select ifnull(max(s_id),0)+1 from ex_all_cmd where user_id="+user_id+"),?)";
		Object argsObject[] = { "叮", "叮", "d", 3, Constants.IS_NOT_COMPOSE, 100, Constants.IS_DING, filePath, user_id};
		DBManager.get().getDatabase().execSQL(sqlString, argsObject);
	}

	/**
	 * 
	 * 功能描述: 批量插入命令<br>
	 */
	public void batInsertCmd(List<CommandBean> lst) {
		// Unlike insertCommand, every value including a_sort and s_id comes from the bean, so
		// restored rows keep their ids and order, and a duplicate id is not prevented here.
		String sql = "insert into ex_all_cmd(a_sort,a_name,a_short,a_voice,a_no,a_classify,a_type,is_hidden,is_compose,is_ding,color,file_path,s_id, user_id, answer)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		DBManager.get().getDatabase().beginTransaction();
		try {
			// One args array is reused for all rows; that works because execSQL binds the values
			// on each call before the next row overwrites them.
			Object[] args = new Object[15];
			int len = lst.size();
			CommandBean c = null;
			for (int i = 0; i < len; i++) {
				c = lst.get(i);
				args[0] = c.getSort();
				args[1] = c.getName();
				args[2] = c.getShortName();
				args[3] = c.getVoice();
				args[4] = c.getNo();
				args[5] = c.getClassify();
				args[6] = c.getType();
				args[7] = c.getIsHidden();
				args[8] = c.getIsCompose();
				args[9] = c.getIsDing();
				args[10] = c.getBackgroundColor();
				args[11] = c.getFilePath();
				args[12] = c.get_id();
				args[13] = c.getUid();
				args[14] = c.getAnswer();
				// The first failing row throws out of the loop; the catch logs it and skips
				// setTransactionSuccessful, so none of the rows in this call are committed, and
				// inside recoveryCmd the outer transaction fails too.
				DBManager.get().getDatabase().execSQL(sql, args);
			}
			DBManager.get().getDatabase().setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "insert method fail");
			e.printStackTrace();
		} finally {
			DBManager.get().getDatabase().endTransaction();
		}
	}

	/**
	 * 
	 * 功能描述: 删除分类为 3 或 9 的命令<br>
	 */
	public boolean delAllRecord(int uid) {
		// Exceptions are not caught, and true is returned whenever the statement runs, whatever
		// the number of rows removed.
		DBManager.get().getDatabase()
				.execSQL("delete from ex_all_cmd where (a_classify = 3 or a_classify = 9) and user_id="+uid);
		return true;
	}
	
	/**
	 * Same as delAllRecord but only for classify 2, matching the rows listed by
	 * findAllCmd2ForCovery.
	 */
	public boolean delAllRecord2(int uid) {
		DBManager.get().getDatabase()
				.execSQL("delete from ex_all_cmd where (a_classify = 2) and user_id="+uid);
		return true;
	}

	/**
	 * 功能描述: 检查名为cmdName的命令是否存在<br>
	 * 参数说明: cmdName 命令名称<br>
	 */
	public boolean ifCmdExist(String cmdName, int user_id) {
		// Matches the exact name within one user, with both values bound as parameters.
		String sql = "select count(*) cnt from ex_all_cmd  where a_name = ? and user_id=?";
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, new String[]{cmdName, String.valueOf(user_id)});
			if (cursor.moveToFirst()) {
				int result = cursor.getInt(cursor.getColumnIndex("cnt"));
				if (result > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			// A failed query also gives false, the same answer as a missing name, so a caller may
			// go on to create a duplicate.
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * 功能描述: 返回根据章节或科目返回对象，无记录时返回 null<br>
	 */
	public CommandBean findByClassify(int a_classify, int user_id) {
		// Without an order by, the row returned when several share the classify is whichever
		// SQLite yields first.
		CommandBean commandBean = null;
		String sql = "select * from ex_all_cmd where a_classify = "
				+ a_classify + " and user_id="+user_id;
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				commandBean = new CommandBean();
				commandBean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
				commandBean.setName(cursor.getString(cursor
						.getColumnIndex("a_name")));
				commandBean.setVoice(cursor.getString(cursor
						.getColumnIndex("a_voice")));
				commandBean.setAnswer(cursor.getString(cursor
						.getColumnIndex("answer")));
				commandBean.setNo(cursor.getString(cursor.getColumnIndex("a_no")));
				commandBean.setType(cursor.getInt(cursor.getColumnIndex("a_type")));
				commandBean.setShortName(cursor.getString(cursor
						.getColumnIndex("a_short")));
				commandBean.setIsCompose(cursor.getInt(cursor
						.getColumnIndex("is_compose")));
				commandBean.setSort(cursor.getInt(cursor.getColumnIndex("a_sort")));
				commandBean.setIsHidden(cursor.getInt(cursor
						.getColumnIndex("is_hidden")));
				commandBean.setIsDing(cursor.getInt(cursor.getColumnIndex("is_ding")));
				commandBean.setClassify(cursor.getInt(cursor
						.getColumnIndex("a_classify")));
				commandBean.setFilePath(cursor.getString(cursor
						.getColumnIndex("file_path")));
				commandBean.setBackgroundColor(cursor.getString(cursor
						.getColumnIndex("color")));
				commandBean.setUid(cursor.getInt(cursor
						.getColumnIndex("user_id")));
				Trace.d("-->" + commandBean.getName() + "/"
						+ commandBean.getBackgroundColor());
			} else {
				// The finally block still runs on this early return and closes the cursor.
				return null;
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// A caught SQLException leaves commandBean null, so null also stands for a failed query.
		return commandBean;
	}
	
	/**
	 * 
	 * 功能描述: 返回分类为 2 或 3 的命令<br>
	 */
	public List<CommandBean> getKemu2AndKemu3(int uid) {
		List<CommandBean> recordList = new ArrayList<CommandBean>();
		// Rows come back in no set order; is_hidden and a_classify are not copied into the beans.
		String sql = "select * from ex_all_cmd where (a_classify=2 or a_classify=3) and user_id="+uid;
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CommandBean commandBean = new CommandBean();
				commandBean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
				commandBean.setName(cursor.getString(cursor
						.getColumnIndex("a_name")));
				commandBean.setVoice(cursor.getString(cursor
						.getColumnIndex("a_voice")));
				commandBean.setAnswer(cursor.getString(cursor
						.getColumnIndex("answer")));
				commandBean.setNo(cursor.getString(cursor.getColumnIndex("a_no")));
				commandBean.setType(cursor.getInt(cursor.getColumnIndex("a_type")));
				commandBean.setShortName(cursor.getString(cursor
						.getColumnIndex("a_short")));
				commandBean.setIsCompose(cursor.getInt(cursor
						.getColumnIndex("is_compose")));
				commandBean.setSort(cursor.getInt(cursor.getColumnIndex("a_sort")));
				commandBean.setIsDing(cursor.getInt(cursor.getColumnIndex("is_ding")));
				commandBean.setFilePath(cursor.getString(cursor
						.getColumnIndex("file_path")));
				commandBean.setBackgroundColor(cursor.getString(cursor
						.getColumnIndex("color")));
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
	 * 
	 * 功能描述: 初始化“全局扣分”命令<br>
	 */
	public void initGlobalKoufen(int user_id) {
		// Each call inserts another row; nothing checks for an existing one. The same rules apply
		// as in insertCommand: s_id is per user, a_sort is across all users, and s_id starts at 1 when
		// the user has no rows. An SQLException reaches the caller.
		String s = "(select ifnull(max(s_id),0)+1 from ex_all_cmd where user_id="+user_id+"),";
		// The user id goes both into the s_id subquery and as the last value. Classify 9 puts this
		// row among those removed by delAllRecord during recoveryCmd.
		DBManager.get().getDatabase().execSQL("insert into ex_all_cmd(a_name,a_voice,a_no,a_short,is_compose,a_classify,a_sort, s_id, user_id)" +
				" values('全局扣分','全局扣分','qjkf','全局','1','9',(select max(a_sort) + 1 from  ex_all_cmd),"+s+user_id+")");
	}

}
