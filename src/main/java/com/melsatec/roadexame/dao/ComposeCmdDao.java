/*
 * Reads and writes compose command data: header rows in ex_compose and step rows in
 * ex_compose_detail, where each step links a first_id (the compose command's id) to a cmd_id for
 * one user. One lazily created instance is shared through get, and every statement goes to the
 * database held by DBManager. Backup and restore form a pair: findAllComposeForBackup returns a
 * user's detail rows, and recoveryCompose deletes that user's rows and reinserts the list with its
 * saved s_id values. Cancelling a compose sets a flag on the command in ex_all_cmd and removes its
 * detail rows.
 */
package com.melsatec.roadexame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.ComposeCmd;
import com.melsatec.roadexame.bean.ComposeCmdDetail;
import com.melsatec.roadexame.util.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ComposeCmdDao extends BaseDao {
	private final String TAG = "ComposeCmdDao";
	/**
	 * Holds the same context that the constructor also passes to BaseDao.
	 */
	Context cnt;
	/**
	 * Shared instance, created on the first get with that call's context; contexts passed to later
	 * calls are ignored.
	 */
	private static ComposeCmdDao dao;

	public ComposeCmdDao(Context cnt) {
		super(cnt);
		this.cnt = cnt;
	}
	public static ComposeCmdDao get(Context cnt){
		if (dao == null) {
			dao = new ComposeCmdDao(cnt);
		}
		return dao;
	}
	
	/**
	 * 插入合并指令
	 * 
	 * @param compose
	 *            待插入实体
	 * @return 始终为 null
	 */
	public ComposeCmd insertCompose(ComposeCmd compose) {

		// The transaction wraps the single insert; on an SQLException it is never marked
		// successful, so endTransaction in finally rolls it back.
		DBManager.get().getDatabase().beginTransaction();
		Object[] bindArgs = { compose.getCmdNo(), compose.getName(),
				compose.getSource() };
		String sql = "insert into ex_compose(cmd_no,name,source) values(?,?,?)";

		try {
			DBManager.get().getDatabase().execSQL(sql, bindArgs);
			DBManager.get().getDatabase().setTransactionSuccessful();

		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			return null;
		} finally {
			DBManager.get().getDatabase().endTransaction();
		}

		return null;
	}

	/**
	 * 根据id批量插入详细指令
	 * 
	 * @param lstDetails
	 *            待保存的实体列表
	 */
	public void insetComposeDetail(List<ComposeCmdDetail> lstDetails) {
		// s_id is computed in SQL as one more than the highest s_id of the first item's user, or 1
		// when that user has no rows. The user id comes from item 0 and is concatenated into the
		// text, so the list must be non-empty and all items are taken to share that user. Example:
		// with an existing maximum of 7, the rows get 8, then 9, because each insert re-evaluates
		// the subquery.
		String sql = "insert into ex_compose_detail(c_time,first_id,cmd_id, s_id, user_id,compose_type) "
				+ "values(?,?,?,ifnull((select max(s_id)+1 from ex_compose_detail where user_id="
				+ lstDetails.get(0).getUid() + "),1),?,?)";

		// One argument array is reused for every row; each execSQL binds it before the next
		// iteration overwrites it.
		Object[] bindArgs = new Object[5];
		try {
			// Rows are inserted one at a time without a transaction; an SQLException stops the
			// loop and keeps the rows already inserted.
			for (ComposeCmdDetail composeCmdDetail : lstDetails) {
				bindArgs[0] = composeCmdDetail.getTime();
				bindArgs[1] = composeCmdDetail.getFirstId();
				bindArgs[2] = composeCmdDetail.getCmdId();
				bindArgs[3] = composeCmdDetail.getUid();
				bindArgs[4] = composeCmdDetail.getCompose_type();
				DBManager.get().getDatabase().execSQL(sql, bindArgs);
			}

		} catch (SQLException e) {
			Log.e(TAG, "delete method fail");
			e.printStackTrace();

		} finally {

		}
	}
	/**
	 * Unlike insetComposeDetail, this takes s_id from each item's getId, so restored rows keep
	 * their backed-up ids. Its column order also differs from the other insert, and bindArgs
	 * follows this order.
	 */
	public void batInsetComposeDetail(List<ComposeCmdDetail> lstDetails) {
		String sql = "insert into ex_compose_detail(s_id,c_time,cmd_id,first_id,user_id,compose_type) values(?,?,?,?,?,?)";
		Object[] bindArgs = new Object[6];
		try {
			for (ComposeCmdDetail composeCmdDetail : lstDetails) {
				bindArgs[0] = composeCmdDetail.getId();
				bindArgs[1] = composeCmdDetail.getTime();
				bindArgs[2] = composeCmdDetail.getCmdId();
				bindArgs[3] = composeCmdDetail.getFirstId();
				bindArgs[4] = composeCmdDetail.getUid();
				bindArgs[5] = composeCmdDetail.getCompose_type();
				DBManager.get().getDatabase().execSQL(sql, bindArgs);
			}

		} catch (SQLException e) {	
			Log.e(TAG,e.getMessage());
		} finally {

		}
	}

	/**
	 * 批量恢复合并指令
	 * 
	 * @param lstDetails
	 */
	public void recoveryCompose(List<ComposeCmdDetail> lstDetails) {
		//先删除所有
		delAllRecord(lstDetails.get(0).getUid());
		//批量插入数据
		batInsetComposeDetail(lstDetails);
	}
	
	/**
	 * 取消合并指令
	 * 
	 * @param record
	 *            待取消指令合并实体
	 * @return boolean 执行结果标示
	 */
	public boolean cancleCompose(CommandBean record) {

		// The command's s_id is used as the first_id of its detail rows, which delRecordByCmdNo
		// then deletes.
		Object[] bindArgs = { record.get_id(), record.getUid() };
		String sql = "update ex_all_cmd set is_compose = 1 where s_id = ? and user_id=?";

		try {
			DBManager.get().getDatabase().execSQL(sql, bindArgs);
			// Runs only if the flag update succeeded; the two statements are not joined in a
			// transaction.
			delRecordByCmdNo(record.get_id(), record.getUid());
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			return false;
		} finally {

		}

		return true;
	}

	/**
	 * 获取所有合并指令
	 * 
	 * @return List<ComposeCmd> 已合并的指令列表
	 */
	public List<ComposeCmd> findAll() {
		List<ComposeCmd> recordList = new ArrayList<ComposeCmd>();

		ComposeCmd tempData = null;
		Cursor cursor = null;

		final String sql = "select * from ex_compose by  order by s_id asc";
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);

			// Only s_id and name are mapped; the other fields of ComposeCmd keep their defaults.
			while (cursor.moveToNext()) {
				tempData = new ComposeCmd();
				tempData.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
				tempData.setName(cursor.getString(cursor.getColumnIndex("name")));
				recordList.add(tempData);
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
	 * 获取指定条件的合并指令
	 * 
	 * @param condition
	 *            where条件key-value
	 * @return ComposeCmd 第一条匹配的指令，无则为 null
	 */
	public ComposeCmd findByCondition(HashMap<String, Object> condition) {
		ComposeCmd tempData = null;
		Cursor cursor = null;

		// Searches ex_all_cmd rows with a_classify = 3, not the ex_compose table.
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_all_cmd where a_classify =3 ");

		// 处理条件
		Iterator<String> iterator = condition.keySet().iterator();
		String keyString;
		// Each entry adds "and key = value" using the value's toString as is, so string values
		// must carry their own quotes. Example: {user_id: 5} appends " and user_id = 5".
		while (iterator.hasNext()) {
			keyString = iterator.next();
			sbBuilder.append(" and ");
			sbBuilder.append(keyString);
			sbBuilder.append(" = ");
			sbBuilder.append(condition.get(keyString));
		}

		// The ordering picks the first row deterministically, lowest a_sort and then lowest s_id;
		// only that row is mapped.
		sbBuilder.append(" order by  a_sort asc, s_id asc ");
		try {
			cursor = DBManager.get().getDatabase()
					.rawQuery(sbBuilder.toString(), null);

			if (cursor.moveToNext()) {
				tempData = new ComposeCmd();
				tempData.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
				tempData.setName(cursor.getString(cursor.getColumnIndex("name")));
				tempData.setCmdNo(cursor.getString(cursor
						.getColumnIndex("cmd_no")));
				tempData.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return tempData;
	}

	/**
	 * 根据指令id删除合并指令明细
	 * 
	 * @param cmdId
	 *            指令id
	 * @param uid
	 *            用户id
	 * @return boolean 执行结果标示
	 */
	public boolean delRecordByCmdNo(int cmdId, int uid) {
		// Returns true as long as no exception occurs; an SQL error propagates as an exception
		// rather than a false result.
		DBManager.get()
				.getDatabase()
				.execSQL(
						"delete from ex_compose_detail where first_id = '"
								+ cmdId + "' and user_id=" + uid);
		return true;
	}

	/**
	 * 删除 合并指令明细
	 * 
	 * @param uid
	 * @return boolean 执行结果标志
	 */
	public boolean delAllRecord(int uid) {
		// Clears every detail row of the user; recoveryCompose calls it before reinserting a
		// backup.
		DBManager.get().getDatabase()
				.execSQL("delete from ex_compose_detail where user_id=" + uid);
		return true;
	}

	/**
	 * 根据合并指令no获取合并指令详情
	 * 
	 * @param cmdNo
	 *            合并指令no
	 * @return List<ComposeCmdDetail> 合并指令详情列表
	 */
	public List<ComposeCmdDetail> findDetailByNo(String cmdNo, int uid) {
		List<ComposeCmdDetail> recordList = new ArrayList<ComposeCmdDetail>();

		ComposeCmdDetail cmdDetail = null;
		Cursor cursor = null;
		// Both arguments are bound as strings because rawQuery accepts only String selection
		// arguments.
		String[] args = { cmdNo, String.valueOf(uid) };

		final String sql = "select * from ex_compose_detail where first_id = ? and user_id=? order by s_id asc";
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, args);

			while (cursor.moveToNext()) {
				cmdDetail = new ComposeCmdDetail();
				cmdDetail
						.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
				cmdDetail.setCmdId(cursor.getInt(cursor
						.getColumnIndex("cmd_id")));
				cmdDetail.setFirstId(cursor.getInt(cursor
						.getColumnIndex("first_id")));
				cmdDetail.setTime(cursor
						.getInt(cursor.getColumnIndex("c_time")));
				cmdDetail.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
				cmdDetail.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
				cmdDetail.setCompose_type(cursor.getInt(cursor.getColumnIndex("compose_type")));
				recordList.add(cmdDetail);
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
	 * 判断合并指令号是否已存在
	 * 
	 * @param cmdNo
	 *            指令no
	 * @return boolean true 存在，false 不存在
	 */
	public boolean isDuplicate(String cmdNo, int uid) {
		String[] args = { cmdNo, String.valueOf(uid) };
		boolean isDuplicate = false;

		Cursor cursor = null;

		final String sql = "select count(*) from ex_compose_detail where cmd_no = ? and user_id = ?";
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, args);

			// count(*) yields a single row, so this loop runs once, and any count above zero marks
			// a duplicate.
			while (cursor.moveToNext()) {
				int cnt = cursor.getInt(0);

				if (cnt > 0) {
					isDuplicate = true;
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

		return isDuplicate;
	}

	public List<ComposeCmdDetail> findComposeByNo(int cmdId, int uid) {
		List<ComposeCmdDetail> recordList = new ArrayList<ComposeCmdDetail>();

		ComposeCmdDetail cmdDetail = null;
		Cursor cursor = null;
		String[] args = { String.valueOf(cmdId), String.valueOf(uid) };

		// Joins each detail to its command in ex_all_cmd on cmd_id and matching user, aliasing
		// cmd.s_id as cmd_id so it does not clash with com.s_id. Details whose command row is
		// missing drop out of the result.
		final String sql = "select com.s_id,com.c_time,com.first_id,com.compose_type,cmd.a_name,cmd.s_id cmd_id,cmd.a_voice,cmd.file_path, com.user_id from ex_compose_detail com,ex_all_cmd cmd where com.cmd_id = cmd.s_id and com.first_id = ? and com.user_id=cmd.user_id and com.user_id=?  order by com.s_id asc";
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, args);

			while (cursor.moveToNext()) {
				cmdDetail = new ComposeCmdDetail();
				cmdDetail
						.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
				cmdDetail.setTime(cursor
						.getInt(cursor.getColumnIndex("c_time")));
				cmdDetail.setFirstId(cursor.getInt(cursor
						.getColumnIndex("first_id")));
				cmdDetail.setUid(cursor.getInt(cursor
						.getColumnIndex("user_id")));
				cmdDetail.setCompose_type(cursor.getInt(cursor.getColumnIndex("compose_type")));
				// The joined command fields are attached as a CommandBean, so callers get name,
				// voice and file path without a second query.
				CommandBean cmdBean = new CommandBean();
				cmdBean.setName(cursor.getString(cursor
						.getColumnIndex("a_name")));
				cmdBean.setVoice(cursor.getString(cursor
						.getColumnIndex("a_voice")));
				cmdBean.set_id(cursor.getInt(cursor.getColumnIndex("cmd_id")));
				cmdBean.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
				cmdBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
				cmdDetail.setBean(cmdBean);
				recordList.add(cmdDetail);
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
	
	public List<ComposeCmdDetail> findAllComposeForBackup(int user_id) {
		List<ComposeCmdDetail> recordList = new ArrayList<ComposeCmdDetail>();

		ComposeCmdDetail cmdDetail = null;
		Cursor cursor = null;

		// Reads all of a user's detail rows in no set order, including s_id, so that
		// batInsetComposeDetail can restore them with the same ids.
		final String sql = "select * from ex_compose_detail where user_id="+user_id;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);

			while (cursor.moveToNext()) {
				cmdDetail = new ComposeCmdDetail();
				cmdDetail
						.setId(cursor.getInt(cursor.getColumnIndex("s_id")));
				cmdDetail.setTime(cursor
						.getInt(cursor.getColumnIndex("c_time")));
				cmdDetail.setCmdId(cursor.getInt(cursor
						.getColumnIndex("cmd_id")));
				cmdDetail.setFirstId(cursor.getInt(cursor
						.getColumnIndex("first_id")));
				cmdDetail.setCompose_type(cursor.getInt(cursor.getColumnIndex("compose_type")));
				cmdDetail.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
				recordList.add(cmdDetail);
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
}
