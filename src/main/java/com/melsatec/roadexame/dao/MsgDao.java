/*
 * Stores and reads rows of the ex_msg table through the shared DBManager database, mapping the
 * columns _id, m_time, m_type, m_content and m_name onto MsgBean objects. New messages are stamped
 * with the current time formatted by StringUtil.getTimeString, and recoveryMsg replaces the whole
 * table with a given list.
 */
package com.melsatec.roadexame.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.bean.MsgBean;
import com.melsatec.roadexame.util.DBManager;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class MsgDao extends BaseDao {
private final String TAG = "MsgDao";
	
	private final String TABLE_NAME = "ex_msg";
	
	private static MsgDao instance;
	
	/**
	 * The instance is created from the first Context passed and reused afterwards.
	 */
	public static MsgDao getInstance(Context cnt){
		if(instance==null){
			instance = new MsgDao(cnt);}
		return instance;}
	
	Context cnt;
	
	 public MsgDao(Context cnt) {
		super(cnt);
		this.cnt = cnt;}
	
	
	 
	/**
	 * 删除消息
	 */

	public void deleteMsg(int id) {

		// The id is concatenated inside quotes, so it is compared as text against _id.
		String sql = "delete  from ex_msg where _id = '"+id+"'";
		try {
			DBManager.get().getDatabase().execSQL(sql);

		} catch (SQLException e) {

			Trace.e("insert fail");
			e.printStackTrace();
		}
	}
	


	 
	/**
	 * 查询所有消息
	 * 
	 * @return
	 */
	public List<MsgBean> findAllMsgs() {
		List<MsgBean> recordList = new ArrayList<MsgBean>();

		String sql = "select * from ex_msg order by  _id asc";
		Cursor cursor = null;
		try {
			cursor = DBManager.get().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {

				MsgBean msgBean = new MsgBean();
				msgBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				msgBean.setTime(cursor.getString(cursor
						.getColumnIndex("m_time")));
				msgBean.setType(cursor.getInt(cursor.getColumnIndex("m_type")));
				msgBean.setContent(cursor.getString(cursor
						.getColumnIndex("m_content")));
				msgBean.setName(cursor.getString(cursor.getColumnIndex("m_name")));
				

				recordList.add(msgBean);
			}
		} catch (SQLException e) {
			Trace.e("getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return recordList;
	}
	 
	/**
	 * 创建消息 
	 */
	public boolean insertMsg(String content, String name) {

	
		// Only time, content and name are supplied; _id and m_type are left to the table.
		Object args[] = new Object[] {StringUtil.getTimeString(System.currentTimeMillis()),content,name };

		String sql = "insert into  ex_msg(m_time,m_content,m_name) VALUES(?,?,?)";

		

			// There is no catch here, so an SQLException propagates and true is returned only
			// after execSQL completes.
			DBManager.get().getDatabase().execSQL(sql, args);
			return true;
		

	
	}
	
	
	
	
	
	/**
	 * 恢复消息
	 */
	 
	public void recoveryMsg(List<MsgBean> lstMsg) {

		String sql = "delete  from ex_msg ";
		try {
			// A failed delete is ignored and the inserts still run.
			DBManager.get().getDatabase().execSQL(sql);

		} catch (SQLException e) {
			// 删除失败时仍继续写入
		}
		
		// The inserts run without a transaction, so an SQLException stops the loop and keeps the
		// rows already inserted. m_type is not written, so restored rows take the column's
		// default.
		try {
			MsgBean c;
			for (int i = 0, len = lstMsg.size(); i < len; i++) {
				c = lstMsg.get(i);
				ContentValues values = new ContentValues();
				values.put("_id", c.get_id());
				values.put("m_content", c.getContent());
				values.put("m_time", c.getTime());
				values.put("m_name", c.getName());
				DBManager.get().getDatabase().insert(TABLE_NAME, null, values);
			}

		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	 
	 

	 
	 
	 
	}
