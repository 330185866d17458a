/*
 * Reads and writes coach-scoped student records in the ex_student_info table and their plan links
 * in ex_stu_rela, through the database handle that DBManager.get().getDatabase() returns on every
 * call. Query methods build SQL, run rawQuery, turn each cursor row into a bean through fillBean
 * or fillRelaBean, and close the cursor in finally. So on an SQLException they return null, or
 * whatever part of the list was filled before the failure. Write methods bind bean fields as
 * positional arguments to execSQL, and batchInsertStudent wraps its rows in one transaction. A
 * shared instance comes from getInstance, though the constructor is also public.
 */
package com.melsatec.roadexame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melsatec.roadexame.bean.StuRelaBean;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.util.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentDao extends BaseDao{
	
	private final String TAG="StudentDao"; 
	
	Context cnt;
	
	/**
	 * Shared instance, created lazily by getInstance; once set, it is returned on every later
	 * call.
	 */
	private static StudentDao instance;
		
	private final String TABLE_NAME = "ex_student_info";
	private final String TABLE_NAME2 = "ex_stu_rela";

	/**
	 * The Context of the first call is the one kept in cnt and passed to BaseDao; contexts given
	 * on later calls are ignored.
	 */
	public static StudentDao getInstance(Context cnt) {
		if (instance == null) {
			instance = new StudentDao(cnt);
		}
		return instance;
	}
	
	public StudentDao(Context cnt) {
		super(cnt);
		this.cnt=cnt;
	}
	
	/**
	 * Because the loop runs over every match, when several rows share the mobile number for this
	 * coach the bean from the last row is returned; with no match the result is null.
	 */
	public StudentBean findMobileStudent(String mobile,int coach_id) {
		StudentBean studentBean = null;
		SQLiteDatabase db;
		Cursor cursor = null;
		// The mobile number is bound as an argument, while coach_id, an int, is concatenated, so
		// coach 7 yields "COACH_ID=7". String.valueOf on a null mobile binds the text "null".
		String sql="select * from ex_student_info where MOBILE=? and COACH_ID="+coach_id;
		try {
			db = DBManager.get().getDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(mobile) });
			while (cursor.moveToNext()) {
				studentBean = fillBean(cursor);
			}

		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return studentBean;
	}
	
	public List<StudentBean> findAllStudent(int coach_id) {

		List<StudentBean> recordList = new ArrayList<StudentBean>();
		SQLiteDatabase db;
		Cursor cursor = null;
		// Rows come back sorted by SUBJECT ascending, so a caller can group students by subject in
		// one pass.
		String sql="select * from ex_student_info where COACH_ID="+coach_id+" order by SUBJECT asc";
		try {
			db = DBManager.get().getDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				
				StudentBean studentBean = fillBean(cursor);
				recordList.add(studentBean);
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
	 * Returns the plan link rows for one plan under one coach, each mapped by fillRelaBean; an
	 * empty list means either no links or a failed query.
	 */
	public List<StuRelaBean> findRelaByPlanId(String planId,int coach_id){
		List<StuRelaBean> result = new ArrayList<>();
		SQLiteDatabase db;
		Cursor cursor = null;
		String sql="select * from ex_stu_rela where plan_id = ? and COACH_ID="+coach_id;
		try {
			db = DBManager.get().getDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(planId) });
			while (cursor.moveToNext()) {
				
				StuRelaBean relaBean = fillRelaBean(cursor);
				result.add(relaBean);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Unlike findMobileStudent, only the first matching row is read, via moveToFirst, so duplicate
	 * STUDENT_ID rows resolve to the first row the query yields.
	 */
	public StudentBean findById(String id,int coach_id) {
		StudentBean studentBean = null;
		SQLiteDatabase db;
		Cursor cursor = null;
		String sql="select * from ex_student_info where STUDENT_ID = ? and COACH_ID="+coach_id;
		try {
			db = DBManager.get().getDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				studentBean = fillBean(cursor);
			}

		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return studentBean;
	}
	/**
	 * subject and coach_id are both ints concatenated into the SQL; subject 2 and coach 7 give
	 * "SUBJECT = 2 and COACH_ID=7". No ordering is requested, so row order is whatever SQLite
	 * returns.
	 */
	public List<StudentBean> findBySubject(int subject,int coach_id) {

		List<StudentBean> recordList = new ArrayList<StudentBean>();
		SQLiteDatabase db;
		Cursor cursor = null;
		String sql="select * from ex_student_info where SUBJECT = "+subject+" and COACH_ID="+coach_id;
		try {
			db = DBManager.get().getDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				
				StudentBean studentBean = fillBean(cursor);
				recordList.add(studentBean);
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
	
	public List<StudentBean> findIdStudent(String plan_id,int coach_id) {

		List<StudentBean> recordList = new ArrayList<StudentBean>();
		SQLiteDatabase db;
		Cursor cursor = null;
		// The coach filter applies inside the subquery to ex_stu_rela, not to ex_student_info. A
		// student appears once even if linked to the plan several times, because IN only tests
		// membership.
		String sql= "select * from ex_student_info where STUDENT_ID in (select STUDENT_ID from ex_stu_rela where PLAN_ID = ? and COACH_ID="+coach_id+")";
		try {
			db = DBManager.get().getDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(plan_id) });
			while (cursor.moveToNext()) {
				
				StudentBean studentBean = fillBean(cursor);
				recordList.add(studentBean);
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
	 * Maps one ex_stu_rela row to a StuRelaBean by column name; the cursor must already be
	 * positioned on a row, and it is not advanced here.
	 */
	private StuRelaBean fillRelaBean(Cursor cursor) {
		StuRelaBean relaBean = new StuRelaBean();
		relaBean.setPlan_id(cursor.getString(cursor.getColumnIndex("PLAN_ID")));
		relaBean.setStudent_id(cursor.getString(cursor.getColumnIndex("STUDENT_ID")));
		relaBean.setPlan_rela_id(cursor.getString(cursor.getColumnIndex("PLAN_RELA_ID")));
		relaBean.setStudent_name(cursor.getString(cursor.getColumnIndex("STUDENT_NAME")));
		relaBean.setRemark(cursor.getString(cursor.getColumnIndex("REMARK")));
		relaBean.setCreate_time(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
		relaBean.setCoach_id(cursor.getInt(cursor.getColumnIndex("COACH_ID")));
		return relaBean;
	}

	/**
	 * Copies every listed column of the current ex_student_info row into a new StudentBean.
	 * Columns are looked up by name, so the query must select all of them, as the callers' select
	 * * does; getColumnIndex returns -1 for a name the result lacks.
	 */
	private StudentBean fillBean(Cursor cursor){
		StudentBean studentBean = new StudentBean();
		studentBean.setStudent_id(
				cursor.getString(cursor.getColumnIndex("STUDENT_ID")));
		studentBean.setName(cursor.getString(cursor.getColumnIndex("NAME")));
		studentBean.setMobile(cursor.getString(cursor.getColumnIndex("MOBILE")));
		studentBean.setSubject(cursor.getInt(cursor.getColumnIndex("SUBJECT")));
		studentBean.setStage(
				cursor.getString(cursor.getColumnIndex("STAGE")));
		studentBean.setCoach_id(
				cursor.getInt(cursor.getColumnIndex("COACH_ID")));
		studentBean.setRemark(
				cursor.getString(cursor.getColumnIndex("REMARK")));
		studentBean.setIdcard_no(
				cursor.getString(cursor.getColumnIndex("IDCARD_NO")));

		studentBean.setArchive_no(
				cursor.getString(cursor.getColumnIndex("ARCHIVE_NO")));

		studentBean.setPay_status(
				cursor.getString(cursor.getColumnIndex("PAY_STATUS")));
		studentBean.setEnter_time(
				cursor.getString(cursor.getColumnIndex("ENTER_TIME")));
		studentBean.setStage_finish_time(
				cursor.getString(cursor.getColumnIndex("STAGE_FINISH_TIME")));
		studentBean.setStatus(
				cursor.getString(cursor.getColumnIndex("STATUS")));
		studentBean.setCreate_time(
				cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
		studentBean.setCreate_user(
				cursor.getString(cursor.getColumnIndex("CREATE_USER")));
		studentBean.setUpdate_time(
				cursor.getString(cursor.getColumnIndex("UPDATE_TIME")));
		studentBean.setUpdate_user(
				cursor.getString(cursor.getColumnIndex("UPDATE_USER")));
		// SUBJECT and COACH_ID are read as ints and the two amounts as floats; every other field
		// is read as a string.
		studentBean.setPayed_amount(
				cursor.getFloat(cursor.getColumnIndex("payed_amount")));
		studentBean.setTotal_amount(
				cursor.getFloat(cursor.getColumnIndex("total_amount")));
		studentBean.setAvatar(
				cursor.getString(cursor.getColumnIndex("AVATAR")));
		return studentBean;
	}

	/**
	 * Writes only name, mobile, subject, student id and coach id, so the other columns get their
	 * table defaults. Returns false when execSQL throws SQLException.
	 */
	public boolean insertArrange(StudentBean studentBean) {
		Object[] args = new Object[] { studentBean.getName(),
				studentBean.getMobile(), studentBean.getSubject(),
				studentBean.getStudent_id(),studentBean.getCoach_id() };
		String sql = "insert into ex_student_info (NAME,MOBILE,SUBJECT,STUDENT_ID,COACH_ID) values(?,?,?,?,?)";

		try {
			DBManager.get().getDatabase().execSQL(sql, args);

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	

	/*
	 * insert a batch of students in one transaction
	 */
	public void batchInsertStudent(List<StudentBean> studentBeans) {
		// Fifteen placeholders, matched by position to args[0] through args[14]; STUDENT_ID comes
		// last here.
		String sql = "insert into ex_student_info (NAME,MOBILE,AVATAR,SUBJECT,STAGE,COACH_ID,REMARK,IDCARD_NO,ARCHIVE_NO,PAY_STATUS,PAYED_AMOUNT,TOTAL_AMOUNT,ENTER_TIME,STAGE_FINISH_TIME,STUDENT_ID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		DBManager.get().getDatabase().beginTransaction();//开始事务
		try {
			// One argument array is reused for every student. execSQL binds its values on each
			// call, so overwriting them for the next row does not change rows already inserted.
			Object[] args = new Object[15];
			for (StudentBean detail : studentBeans) {
				// Nullable text fields are replaced by an empty string before conversion, but
				// name, mobile and student id are not, so a null name is stored as the text
				// "null". Numbers are passed as their decimal text, for example subject 2 as "2".
				args[0] = String.valueOf(detail.getName());
				args[1] = String.valueOf(detail.getMobile());
				args[2] = String.valueOf(detail.getAvatar()==null?"":detail.getAvatar());
				args[3] = String.valueOf(detail.getSubject());
				args[4] = String.valueOf(detail.getStage()==null?"":detail.getStage());
				args[5] = String.valueOf(detail.getCoach_id());
				args[6] = String.valueOf(detail.getRemark()==null?"":detail.getRemark());
				args[7] = String.valueOf(detail.getIdcard_no()==null?"":detail.getIdcard_no());
				args[8] = String.valueOf(detail.getArchive_no()==null?"":detail.getArchive_no());
				args[9] = String.valueOf(detail.getPay_status()==null?"":detail.getPay_status());
				args[10] = String.valueOf(detail.getPayed_amount());
				args[11] = String.valueOf(detail.getTotal_amount());
				args[12] = String.valueOf(detail.getEnter_time()==null?"":detail.getEnter_time());
				args[13] = String.valueOf(detail.getStage_finish_time()==null?"":detail.getStage_finish_time());
				args[14] = String.valueOf(detail.getStudent_id());
				DBManager.get().getDatabase().execSQL(sql, args);
			}
			DBManager.get().getDatabase().setTransactionSuccessful();   //设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLException e) {
			// setTransactionSuccessful is skipped when any row fails, so endTransaction in finally
			// rolls back every row of the batch, including those already inserted; the method then
			// returns normally.
			Log.e(TAG, "delete method fail");
			e.printStackTrace();
		}finally {
			DBManager.get().getDatabase().endTransaction();    //处理完成
		}
	}

	/**
	 * Counts every row in ex_student_info, across all coaches, and closes the cursor before
	 * returning.
	 */
	public int printAll() {
		SQLiteDatabase db = DBManager.get().getDatabase();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		int result = c.getCount();
		c.close();
		return result;

	}

	/**
	 * Deletes every row with that name, regardless of coach. Returns true whenever execSQL
	 * returns; an SQLException is not caught here and reaches the caller.
	 */
	public boolean delStudent(String name) {
		DBManager.get().getDatabase().execSQL("delete from ex_student_info where NAME=?", new Object[] { String.valueOf(name) });
		return true;
	}
	
	/**
	 * Removes the student row first and then that student's plan links, as two separate statements
	 * with no surrounding transaction.
	 */
	public boolean delStudentId(String id) {
		DBManager.get().getDatabase().execSQL("delete from ex_student_info where student_id=?", new Object[] { String.valueOf(id) });
		delRelaByStudentId(id);
		return true;
	}
	
	/**
	 * Deletes a single plan link by its PLAN_RELA_ID; an SQLException reaches the caller, as in
	 * the other delete methods.
	 */
	public boolean delRela(String relaId) {
		DBManager.get().getDatabase().execSQL("delete from ex_stu_rela where PLAN_RELA_ID =?", new Object[] { String.valueOf(relaId) });
		return true;
	}

	public boolean delRelaByStudentId(String studentId) {
		DBManager.get().getDatabase().execSQL("delete from ex_stu_rela where STUDENT_ID =?", new Object[] { String.valueOf(studentId) });
		return true;
	}
	
	/*
	 * student info update
	 */
	public boolean update(StudentBean studentBean) {
		if (studentBean == null) {
			return false;
		}
		// The SET values are bound first and the MOBILE key last, matching the placeholder order.
		// Every row with this mobile number is changed, across coaches. Unlike updateAll, a null
		// stage finish time is bound as the text "null".
		Object[] args = new Object[] { String.valueOf(studentBean.getSubject()),
				String.valueOf(studentBean.getStage_finish_time()), String.valueOf(studentBean.getMobile()) };
		String sql = "update ex_student_info set SUBJECT = ?, STAGE_FINISH_TIME = ? where MOBILE = ?";

		try {
			DBManager.get().getDatabase().execSQL(sql, args);

			return true;
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean updateAll(StudentBean studentBean) {
		if (studentBean == null) {
			return false;
		}
		// Filled in the same order and with the same null-to-empty rules as batchInsertStudent, so
		// the fifteenth value, the student id, fills the WHERE placeholder.
		Object[] args = new Object[15];
			args[0] = String.valueOf(studentBean.getName());
			args[1] = String.valueOf(studentBean.getMobile());
			args[2] = String.valueOf(studentBean.getAvatar()==null?"":studentBean.getAvatar());
			args[3] = String.valueOf(studentBean.getSubject());
			args[4] = String.valueOf(studentBean.getStage()==null?"":studentBean.getStage());
			args[5] = String.valueOf(studentBean.getCoach_id());
			args[6] = String.valueOf(studentBean.getRemark()==null?"":studentBean.getRemark());
			args[7] = String.valueOf(studentBean.getIdcard_no()==null?"":studentBean.getIdcard_no());
			args[8] = String.valueOf(studentBean.getArchive_no()==null?"":studentBean.getArchive_no());
			args[9] = String.valueOf(studentBean.getPay_status()==null?"":studentBean.getPay_status());
			args[10] = String.valueOf(studentBean.getPayed_amount());
			args[11] = String.valueOf(studentBean.getTotal_amount());
			args[12] = String.valueOf(studentBean.getEnter_time()==null?"":studentBean.getEnter_time());
			args[13] = String.valueOf(studentBean.getStage_finish_time()==null?"":studentBean.getStage_finish_time());
			args[14] = String.valueOf(studentBean.getStudent_id());
		// The row is found by STUDENT_ID alone. COACH_ID is one of the columns rewritten, so this
		// call can move a student to another coach.
		String sql = "update ex_student_info set NAME = ? , MOBILE = ? ,AVATAR = ? ,SUBJECT =?,STAGE =?,COACH_ID=?,REMARK=?,IDCARD_NO=?,ARCHIVE_NO=?,PAY_STATUS=?, PAYED_AMOUNT=?, TOTAL_AMOUNT=?,ENTER_TIME=?,STAGE_FINISH_TIME=?  where STUDENT_ID = ?";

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
	 * 按科目统计学员人数
	 */
	public Map<String, Integer> getSubjecUserCountMap(int coach_id) {
		Map<String, Integer> map =  new HashMap<>();
		Cursor cursor = null;
		// Keys are read from SUBJECT as strings, so subject 1 with three students gives the entry
		// "1" mapped to 3. Subjects without students for this coach have no key, and a failure
		// leaves the map empty or partly filled.
		String sql = "select SUBJECT,count(1) as SCOUNT from ex_student_info where COACH_ID="+coach_id+" group by SUBJECT";
		try {
			SQLiteDatabase db = DBManager.get().getDatabase();
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				map.put(cursor.getString(cursor.getColumnIndex("SUBJECT")),cursor.getInt(cursor.getColumnIndex("SCOUNT")));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return map;
	}
}
