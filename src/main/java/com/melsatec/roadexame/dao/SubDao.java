/*
 * Stores and reads a user's deduction classifies (ex_sub_classify), their items (ex_sub_item) and
 * light text (ex_light) through the database returned by DBManager. Every query and update is
 * scoped by user_id, and rows are addressed by s_id, a number counted separately for each user
 * rather than the table's own key. The insert methods compute the next s_id inside the insert
 * statement, while recovery writes explicit s_id values after clearing the user's rows. Most
 * methods catch SQLException, log it and return an empty list, null or false; the two delete
 * methods let it reach the caller.
 */
package com.melsatec.roadexame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.bean.KoufenClassifyBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.util.DBManager;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SubDao extends BaseDao{

	/**
	 * Lazily created shared instance; it keeps the Context of the first call to get, and later
	 * calls return it whatever Context they pass.
	 */
	private static SubDao dao;
	Context cnt;
	private final String TAG = "SubDao";
	
	public SubDao(Context cnt) {
		super(cnt);
		this.cnt = cnt;
	}
	
	public static  SubDao get(Context cnt){
		if(dao==null)
			dao = new SubDao(cnt);
		return dao;
	}

	/**
	 * 扣分项或分类保存
	 */
	public void insertItem(String content, String isItem, int classifyId
			, int uid) {
		// The subquery gives the next per-user s_id: max(s_id)+1 within this user's rows, or 1
		// when the user has none. For example, a user holding s_id 1, 2 and 5 gets 6.
		String sql = "insert into ex_sub_classify(c_name,s_id,user_id) values(?,(select ifnull(max(s_id),0)+1 from ex_sub_classify where user_id=" + uid + "),?)";
		Object[] args = new Object[]{content, uid};
		
		// Only the string "1" selects the item table; null or any other value inserts a classify,
		// and classifyId is then unused.
		if("1".equals(isItem)){
			sql = "insert into ex_sub_item(content,classify_id,s_id, user_id) values(?,?,(select ifnull(max(s_id),0)+1 from ex_sub_item where user_id=" + uid + "),?)";
			args = new Object[]{content, classifyId, uid};
		}
		// A failed insert is only logged, so the caller cannot tell whether the row was written.
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			Trace.e("save method fail");
			e.printStackTrace();
		}
	}
	
	/**
	 * 扣分项保存
	 */
	public void insertItem(KoufenItemBean bean) {
		// The new s_id is counted among this user's items across all classifies, not within
		// classifyId.
		String sql = "insert into ex_sub_item(content,classify_id,score,short_name,code,s_id,user_id) values(?,?,?,?,?,(select ifnull(max(s_id),0)+1 from ex_sub_item where user_id=" + bean.getUid() + "),?)";
		Object[] args = new Object[]{bean.getContent(), bean.getClassifyId(),  bean.getScore(), bean.getShortName(), bean.getCode(), bean.getUid()};
		
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			Trace.e("save method fail");
			e.printStackTrace();
		}
	}
	
	/**
	 * 扣分分类保存
	 */
	public void insertClassify(KoufenClassifyBean bean) {
		// Classify s_id follows the same max+1 rule, counted only among this user's classifies.
		String sql = "insert into ex_sub_classify(c_name,short,type,s_id,user_id) values(?,?,?,(select ifnull(max(s_id),0)+1 from ex_sub_classify where user_id="+bean.getUid()+"),?)";
		Object[] args = new Object[]{bean.getName(), bean.getShortName(), bean.getType(), bean.getUid()};
		
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			Trace.e("save method fail");
			e.printStackTrace();
		}
	}
	
	public void updClassify(KoufenClassifyBean bean) {
		// The bean's _id is matched against s_id, so it must carry the per-user number that
		// findAllClassify puts there.
		String sql = "update ex_sub_classify set c_name =?,short = ?  where s_id = ? and user_id=?";
		Object[] args = new Object[]{bean.getName(), bean.getShortName(), bean.get_id(), bean.getUid()};
		
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			Trace.e("save method fail");
			e.printStackTrace();
		}
	}
	
	public void updItem(KoufenItemBean bean) {
		String sql = "update ex_sub_item set content =?,score = ?,short_name = ?,code = ? where s_id = ? and user_id = ?";
		Object[] args = new Object[]{bean.getContent(), bean.getScore(), bean.getShortName(), bean.getCode(), bean.getId(), bean.getUid()};
		
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			Trace.e("save method fail");
			e.printStackTrace();
		}
	}
	
	public void updateClickCount(KoufenItemBean bean){
		// The stored count is the bean's count plus one, not the column plus one, so the bean must
		// hold the current value: a bean showing 3 writes 4 whatever the row holds. The bean
		// itself is left at 3.
		String sql = "update ex_sub_item set count = "+(bean.getCount()+1)+" where s_id = ? and user_id=?";
		Object[] args = new Object[]{bean.getId(), bean.getUid()};
		
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			Trace.e("save method fail");
			e.printStackTrace();
		}
	}
	
	/**
	 * 扣分项或分类名称修改
	 */
	public void updateItem(String content, String id, String isItem, int uid) {
		// Both tables take the same argument order (text, s_id, user), so only the statement
		// changes when isItem is "1".
		String sql = "update  ex_sub_classify set c_name = ?  where s_id = ? and user_id=?";
		Object[] args = new Object[]{content, id, uid};
		if("1".equals(isItem)){
			sql = "update  ex_sub_item set content = ? where s_id = ? and user_id=?";
		}
		try {
			Log.d("cwy", "sql is " + sql);
			DBManager.get().getDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			Trace.e("save method fail" + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 灯光修改
	 */
	public boolean update(LightBean record) {
		String sql = "update ex_light set l_content = ? where s_id = ? and user_id=?";
		Object[] args = new Object[]{record.getContent(), record.get_id(), record.getUid()};
		
		// Returns true whenever execSQL does not throw, even if no row matched s_id and user_id.
		try {
			DBManager.get().getDatabase().execSQL(sql, args);
			return true;
		} catch (SQLException e) {
			Trace.e("save method fail");
			e.printStackTrace();
		}
		return false;
	}
	
	public List<KoufenClassifyBean> findAllClassify(int type, int uid) {
		List<KoufenClassifyBean> recordList = new ArrayList<KoufenClassifyBean>();
		// Classifies come back in s_id order, filtered to one type; the result is empty, never
		// null, on no match or on error.
		String sql = "select * from ex_sub_classify where type = " + type + " and user_id=" + uid + " order by s_id asc";
		
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				KoufenClassifyBean bean = new KoufenClassifyBean();
				bean.setName(cursor.getString(cursor.getColumnIndex("c_name")));
				bean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
				bean.setShortName(cursor.getString(cursor.getColumnIndex("short")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
				recordList.add(bean);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return recordList;
	}
	
	/**
	 * Each classify's items are loaded with a second query, keyed on classify_id and user_id, while
	 * this cursor is still open.
	 */
	public List<KoufenClassifyBean> findAllClassifyAndItem(int uid) {
		List<KoufenClassifyBean> recordList = new ArrayList<KoufenClassifyBean>();
		// Unlike findAllClassify, no type filter is applied, so classifies of every type are
		// returned with their items.
		String sql = "select * from ex_sub_classify where user_id=" + uid + " order by s_id asc";
		
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				KoufenClassifyBean bean = new KoufenClassifyBean();
				bean.setName(cursor.getString(cursor.getColumnIndex("c_name")));
				bean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
				bean.setShortName(cursor.getString(cursor.getColumnIndex("short")));
				bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				bean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("classify_id", bean.get_id());
				param.put("user_id", uid);
				List<KoufenItemBean> items = findByCondition(param);
				bean.setItems(items);
				recordList.add(bean);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return recordList;
	}
	
	public List<KoufenItemBean> findHotItems(int kemu, int uid) {
		List<KoufenItemBean> recordList = new ArrayList<KoufenItemBean>();
		// The c.type condition in the WHERE clause drops any item whose classify row is missing,
		// since the joined type is then NULL. Only items clicked at least once appear, most
		// clicked first, newer s_id first on ties.
		StringBuilder sbBuilder = new StringBuilder(
				"select s.* from ex_sub_item s left join ex_sub_classify c on s.classify_id=c.s_id and s.user_id=c.user_id where s.count>0 and c.type=" + kemu
						+ " and c.user_id=" + uid
						+ " order by count desc,s_id desc");

		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sbBuilder.toString(), null);
			while (cursor.moveToNext()) {
				KoufenItemBean bean = fillBean(cursor);
				recordList.add(bean);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return recordList;
	}
	
	/**
	 * Maps one row of ex_sub_item onto a bean; the cursor must be positioned on a row and the
	 * query must return all the columns read here.
	 */
	private KoufenItemBean fillBean(Cursor cursor){
		KoufenItemBean bean;
		bean = new KoufenItemBean();
		bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
		// s_id is read as an int and stored as a String id, the form that findById and the delete
		// methods take back.
		bean.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("s_id"))));
		bean.setClassifyId(cursor.getInt(cursor
				.getColumnIndex("classify_id")));
		bean.setScore(cursor.getInt(cursor.getColumnIndex("score")));
		bean.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		bean.setShortName(cursor.getString(cursor.getColumnIndex("short_name")));
		bean.setCode(cursor.getString(cursor.getColumnIndex("code")));
		// Only the value 1 means auto; 0, any other number, or a NULL read as 0, gives false.
		bean.setAuto(cursor.getInt(cursor.getColumnIndex("is_auto")) == 1);
		bean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
		
		return bean;
		
	}
	
	public List<KoufenItemBean> getAllKoufenItemBean(int typeId, int uid) {
		List<KoufenItemBean> recordList = new ArrayList<KoufenItemBean>();
		// Rows come back in whatever order the database returns them, as no ORDER BY is added.
		String sql = "select * from ex_sub_item where 1 = 1 and classify_id = " + typeId + " and user_id=" + uid;


		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				KoufenItemBean bean = fillBean(cursor);
				recordList.add(bean);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return recordList;
	}
	
	/**
	 * Each map entry adds one equality test on its key as a column, with the value's string form
	 * written into the SQL text. A null or empty map applies no filter, so items of every user are
	 * returned.
	 */
	public List<KoufenItemBean> findByCondition(HashMap<String, Object> condition) {
		List<KoufenItemBean> recordList = new ArrayList<KoufenItemBean>();
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_sub_item where 1 = 1 ");

		if (condition != null) {
			// each entry becomes "and <column> = <value>"
			for (Iterator<String> iterator = condition.keySet()
					.iterator(); iterator.hasNext();) {
				String keyString = iterator.next();
				sbBuilder.append(" and ").append(keyString).append(" = ")
						.append(condition.get(keyString));
			}
		}
		// Sorted by the table's _id column rather than s_id, so order follows the rows as they
		// were inserted.
		sbBuilder.append(" order by   _id asc ");

		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sbBuilder.toString(), null);
			while (cursor.moveToNext()) {
				KoufenItemBean bean = fillBean(cursor);
				recordList.add(bean);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return recordList;
	}
	
	/**
	 * Returns null when no row matches; if several did, only the first is mapped.
	 */
	public KoufenItemBean findById(String id, int uid) {
		KoufenItemBean bean = null;
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_sub_item where 1 = 1 and s_id = ? and user_id=" + uid);
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sbBuilder.toString(), new String[]{String.valueOf(id)});
			if (cursor.moveToFirst()) {
				bean = fillBean(cursor);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return bean;
	}
	
	public KoufenClassifyBean findClassifyById(String id, int uid) {
		KoufenClassifyBean bean = null;
		StringBuilder sbBuilder = new StringBuilder(
				"select * from ex_sub_classify where 1 = 1 and s_id = ? and user_id=" + uid);
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sbBuilder.toString(), new String[]{String.valueOf(id)});
			if (cursor.moveToFirst()) {
				// Only s_id, name and user are filled here; short name, type and items keep the
				// bean's defaults.
				bean = new KoufenClassifyBean();
				bean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
				bean.setName(cursor.getString(cursor.getColumnIndex("c_name")));
				bean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return bean;
	}
	
	public List<String> findNameByCondition(int classifyid, int uid) {
		List<String> recordList = new ArrayList<String>();
		StringBuilder sbBuilder = new StringBuilder(
				"select content from ex_sub_item where classify_id =  " + classifyid + " and user_id=" + uid);
		sbBuilder.append(" order by  s_id asc ");

		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sbBuilder.toString(), null);
			while (cursor.moveToNext()) {
				recordList.add(cursor.getString(cursor.getColumnIndex("content")));
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return recordList;
	}
	
	public boolean delRecordById(String id, int uid) {
		// Always returns true; a failing statement throws SQLException to the caller instead.
		DBManager.get().getDatabase().execSQL(
				"delete from ex_sub_item where s_id = ? and user_id=" + uid, new Object[]{id});
		return true;
	}
	
	public boolean delClassifyById(String id, int uid) {
		// Items of the classify are deleted first, so none are left pointing at a classify that no
		// longer exists.
		DBManager.get().getDatabase().execSQL(
				"delete from ex_sub_item where classify_id = ? and user_id=" + uid, new Object[]{id});
		DBManager.get().getDatabase().execSQL(
				"delete from ex_sub_classify where s_id = ? and user_id=" + uid, new Object[]{id});
		return true;
	}
	
	/**
	 * 返回原始结果
	 */
	public void recovery(List<KoufenClassifyBean> lstBeans){
		
		// Unlike the insert methods, these statements take s_id from the beans, so restored rows
		// keep the numbers they carried.
		String insertClassify = "insert into ex_sub_classify(c_name,short,type,s_id,user_id) values(?,?,?,?,?)";
		String insertItemString = "insert into ex_sub_item(content,score,short_name,code,classify_id,s_id,user_id) values (?,?,?,?,?,?,?)";
		// Everything up to setTransactionSuccessful is one transaction; the deletes and inserts
		// commit together or not at all.
		DBManager.get().getDatabase().beginTransaction();
		Object[] argItem = new Object[7];
		try {
			// The list must not be empty: the user id for both deletes is read from its first
			// element, and every bean is expected to belong to that same user.
			DBManager.get().getDatabase().execSQL(
					"delete from ex_sub_item where user_id=" + lstBeans.get(0).getUid());
			// Both deletes run inside the transaction, so a rollback of the inserts below
			// also brings the deleted rows back.
			DBManager.get().getDatabase().execSQL(
					"delete from ex_sub_classify where user_id=" + lstBeans.get(0).getUid());
			KoufenClassifyBean c;
			int len1 = lstBeans.size();
			// The two argument arrays are refilled for each row and reused; execSQL reads their
			// values at each call.
			Object[] args = new Object[5];
			for (int i=0; i<len1; i++) {
				c = lstBeans.get(i);
				args[0] = c.getName();
				args[1] = c.getShortName();
				args[2] = c.getType();
				args[3] = c.get_id();
				args[4] = c.getUid();
				DBManager.get().getDatabase().execSQL(insertClassify, args);
				List<KoufenItemBean> lstItem = c.getItems();
				
				// A classify whose getItems returns null would end the loop with an exception, so
				// each bean needs an item list, even an empty one.
				for (KoufenItemBean item : lstItem) {
					argItem[0] = item.getContent();
					argItem[1] = item.getScore();
					argItem[2] = item.getShortName();
					argItem[3] = item.getCode();
					argItem[4] = item.getClassifyId();
					argItem[5] = item.getId();
					argItem[6] = item.getUid();
					DBManager.get().getDatabase().execSQL(insertItemString, argItem);
				}
			}
			// Reached only when every statement succeeded; after an SQLException this is skipped
			// and endTransaction rolls everything back.
			DBManager.get().getDatabase().setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "insert method fail");
			e.printStackTrace();
		} finally{
			// Runs on every path, committing or rolling back; exceptions other than SQLException
			// still end the transaction and then reach the caller.
			DBManager.get().getDatabase().endTransaction();
		}
	}
}
