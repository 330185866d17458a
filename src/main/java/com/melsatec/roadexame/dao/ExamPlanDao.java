/*
 * Reads and writes a coach's exam plans in the ex_plan_info table and the plan-to-student links in
 * ex_stu_rela, all through the database returned by DBManager.get().getDatabase(). The query
 * methods walk a Cursor row by row, copy named columns into ExamPlanBean or StuRelaBean objects,
 * and close the cursor in a finally block. Coach ids are concatenated into the SQL as ints, while
 * string keys such as plan id and exam date are bound as arguments. The single-row writes report
 * an SQLException as false. The batch link writers group their inserts in one transaction.
 */
package com.melsatec.roadexame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.bean.ExamPlanBean;
import com.melsatec.roadexame.bean.StuRelaBean;
import com.melsatec.roadexame.util.DBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamPlanDao extends BaseDao{


    private final String TAG = "ExamPlanDao";

    private final String TABLE_NAME = "ex_plan_info";

    private final String TABLE_NAME2 = "ex_stu_rela";

    /**
     * Created on the first getInstance call with that call's context; later calls return the same
     * object and ignore the context they pass.
     */
    private static ExamPlanDao instance;
    Context cnt;

    /**
     * Public, so callers can also build separate instances alongside the shared one; each keeps
     * its own cnt.
     */
    public ExamPlanDao(Context cnt) {
        super(cnt);
        this.cnt=cnt;
    }

    /**
     * 获取ExamPlanDao实例对象
     * @return
     */
    public static ExamPlanDao getInstance(Context cnt){
        if(null == instance){
            instance = new ExamPlanDao(cnt);
        }
        return instance ;
    }

    /**
     * Returns every plan row for the coach, with eight columns copied per row. For coach_id 7 the
     * query ends "where COACH_ID=7". The result is an empty list when nothing matches; on an
     * SQLException it holds only the rows read before the failure.
     */
    public List<ExamPlanBean> findAllPlan(int coach_id) {
        List<ExamPlanBean> recordList = new ArrayList<ExamPlanBean>() ;
        String sql = "select * from " + TABLE_NAME + " where COACH_ID=" + coach_id;
        Cursor cursor = null;
        try {
            cursor = DBManager.get().getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ExamPlanBean examPlanBean = new ExamPlanBean() ;
                examPlanBean.setPlan_id(cursor.getString(cursor.getColumnIndex("PLAN_ID")));
                examPlanBean.setSubject(cursor.getInt(cursor.getColumnIndex("SUBJECT")));
                examPlanBean.setExam_addr(cursor.getString(cursor.getColumnIndex("EXAM_ADDR")));
                examPlanBean.setExam_date(cursor.getString(cursor.getColumnIndex("EXAM_DATE")));
                examPlanBean.setCoach_id(cursor.getInt(cursor.getColumnIndex("COACH_ID")));
                examPlanBean.setCreate_time(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
                examPlanBean.setAlarm_time(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));
                examPlanBean.setRemark(cursor.getString(cursor.getColumnIndex("REMARK")));
                recordList.add(examPlanBean) ;
            }
        } catch (SQLException e) {
            Log.e(TAG, "getCount method fail") ;
            e.printStackTrace();
        }
        finally {
            // The null check covers rawQuery throwing before cursor is assigned, so the finally
            // block never dereferences null.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return recordList ;
    }


    /**
     * 更新考试计划信息
     */
    public boolean updatePlanAll(ExamPlanBean examPlanBean) {
        // A null bean returns false before any SQL runs.
        if(examPlanBean == null){return  false ;}
        String sql = "update " + TABLE_NAME + " set  EXAM_DATE = ? ,EXAM_ADDR = ? ," +
                "SUBJECT =?,REMARK =?,ALARM_TIME=?," +
                "COACH_ID=?  where PLAN_ID = ?" ;
        // Every value is bound as text through String.valueOf. A null remark or alarm time is
        // stored as an empty string.
        Object[] bindArgs = new Object[]{ String.valueOf(examPlanBean.getExam_date()), String.valueOf(examPlanBean.getExam_addr())
                , String.valueOf(examPlanBean.getSubject()), (examPlanBean.getRemark()==null?"":examPlanBean.getRemark()),(examPlanBean.getAlarm_time()==null?"":examPlanBean.getAlarm_time())
                ,String.valueOf(examPlanBean.getCoach_id()),String.valueOf(examPlanBean.getPlan_id())};
        try {
            // Returns true whenever execSQL does not throw, even if no row has that PLAN_ID,
            // because execSQL reports no count of changed rows.
            DBManager.get().getDatabase().execSQL(sql, bindArgs);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail") ;
            e.printStackTrace();
            return false ;
        }
    }

    /**
     * 按考试日期、科目和教练查询考试计划
     */
    public ExamPlanBean getExamPlan(String time,int subject,int coach_id) {
        // Only the first matching row is used, and only PLAN_ID, SUBJECT, EXAM_ADDR and EXAM_DATE
        // are copied; the bean's other fields stay unset. Returns null when no row matches.
        ExamPlanBean examPlanBean = null ;
        String sql = "select * from " + TABLE_NAME + " where EXAM_DATE=? and SUBJECT=" + subject+" and "+
                "COACH_ID="+ coach_id ;
        Cursor cursor = null;
        // This rawQuery sits outside the try, so an SQLException from the query itself reaches the
        // caller; only failures while reading rows are logged. A null time is bound as the text
        // "null" by String.valueOf.
        cursor =  DBManager.get().getDatabase().rawQuery(sql, new String[]{String.valueOf(time)});
        try {
            if(cursor.moveToNext()){
                examPlanBean=new ExamPlanBean();
                examPlanBean.setPlan_id(cursor.getString(cursor.getColumnIndex("PLAN_ID")));
                examPlanBean.setSubject(cursor.getInt(cursor.getColumnIndex("SUBJECT")));
                examPlanBean.setExam_addr(cursor.getString(cursor.getColumnIndex("EXAM_ADDR")));
                examPlanBean.setExam_date(cursor.getString(cursor.getColumnIndex("EXAM_DATE")));
            }
        } catch (SQLException e) {
            Log.e(TAG, "getCount method fail") ;
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return examPlanBean ;
    }

    /**
     * 按计划ID和教练查询考试计划
     */
    public ExamPlanBean getExamPlanId(String plan_id,int coach_id) {
        // Same single-row lookup as getExamPlan but keyed by PLAN_ID. COACH_ID is also copied, so
        // five fields are set. Returns null when the plan does not exist for that coach.
        ExamPlanBean examPlanBean = null ;
        String sql = "select * from " + TABLE_NAME + " where PLAN_ID=? and " +
                "COACH_ID="+ coach_id ;
        Cursor cursor = null;
        cursor =  DBManager.get().getDatabase().rawQuery(sql, new String[]{String.valueOf(plan_id)});
        try {
            if(cursor.moveToNext()){
                examPlanBean=new ExamPlanBean();
                examPlanBean.setPlan_id(cursor.getString(cursor.getColumnIndex("PLAN_ID")));
                examPlanBean.setSubject(cursor.getInt(cursor.getColumnIndex("SUBJECT")));
                examPlanBean.setExam_addr(cursor.getString(cursor.getColumnIndex("EXAM_ADDR")));
                examPlanBean.setExam_date(cursor.getString(cursor.getColumnIndex("EXAM_DATE")));
                examPlanBean.setCoach_id(cursor.getInt(cursor.getColumnIndex("COACH_ID")));
            }
        } catch (SQLException e) {
            Log.e(TAG, "getCount method fail") ;
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return examPlanBean ;
    }




    /**
     * Lists all of a coach's plans on one exam date, copying the same eight columns as
     * findAllPlan. Returns an empty list when none match or when the query fails at the start.
     */
    public List<ExamPlanBean> findTimePlans(String time, int coach_id) {
        List<ExamPlanBean> recordList = new ArrayList<ExamPlanBean>() ;
        String sql = "select * from " + TABLE_NAME + " where EXAM_DATE=? and COACH_ID=" + coach_id;
        Cursor cursor = null;
        try {
            cursor = DBManager.get().getDatabase().rawQuery(sql, new String[]{String.valueOf(time)});
            while (cursor.moveToNext()) {
                ExamPlanBean examPlanBean = new ExamPlanBean() ;
                examPlanBean.setPlan_id(cursor.getString(cursor.getColumnIndex("PLAN_ID")));
                examPlanBean.setSubject(cursor.getInt(cursor.getColumnIndex("SUBJECT")));
                examPlanBean.setExam_addr(cursor.getString(cursor.getColumnIndex("EXAM_ADDR")));
                examPlanBean.setExam_date(cursor.getString(cursor.getColumnIndex("EXAM_DATE")));
                examPlanBean.setCreate_time(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
                examPlanBean.setAlarm_time(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));
                examPlanBean.setCoach_id(cursor.getInt(cursor.getColumnIndex("COACH_ID")));
                examPlanBean.setRemark(cursor.getString(cursor.getColumnIndex("REMARK")));
                recordList.add(examPlanBean) ;
            }
        } catch (SQLException e) {
            Log.e(TAG, "getCount method fail") ;
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return recordList ;
    }

    /**
     * Loads the student links of one plan for one coach. STUDENT_NAME and COACH_ID are written by
     * the batch inserts but not read back here. CREATE_TIME is copied, which batchInsertRela later
     * uses to tell existing links from new ones.
     */
    public List<StuRelaBean> findRelaPlans(String plan_id, int coach_id) {
        List<StuRelaBean> recordList = new ArrayList<StuRelaBean>() ;
        String sql = "select * from " + TABLE_NAME2 + " where PLAN_ID=? and COACH_ID=" + coach_id;
        Cursor cursor = null;
        try {
            cursor = DBManager.get().getDatabase().rawQuery(sql, new String[]{String.valueOf(plan_id)});
            while (cursor.moveToNext()) {
                StuRelaBean relaBean = new StuRelaBean() ;
                relaBean.setPlan_rela_id(cursor.getString(cursor.getColumnIndex("PLAN_RELA_ID")));
                relaBean.setPlan_id(cursor.getString(cursor.getColumnIndex("PLAN_ID")));
                relaBean.setStudent_id(cursor.getString(cursor.getColumnIndex("STUDENT_ID")));
                relaBean.setRemark(cursor.getString(cursor.getColumnIndex("REMARK")));
                relaBean.setCreate_time(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
                recordList.add(relaBean) ;
            }
        } catch (SQLException e) {
            Log.e(TAG, "getCount method fail") ;
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return recordList ;
    }





    /**
     * The bindArgs order must match the column list: date, address, subject, remark, plan id,
     * coach id, alarm time, create time. Subject and coach id are bound as numbers, not text.
     * CREATE_TIME is the current epoch milliseconds, and PLAN_ID must come from the caller.
     */
    public boolean insertPlan(ExamPlanBean examPlanBean) {
        Object[] bindArgs = new Object[]{examPlanBean.getExam_date(),examPlanBean.getExam_addr(),examPlanBean.getSubject()
                ,(examPlanBean.getRemark()==null?"":examPlanBean.getRemark()),examPlanBean.getPlan_id(), examPlanBean.getCoach_id(), examPlanBean.getAlarm_time()==null?"":examPlanBean.getAlarm_time(),
                new Date().getTime()};
        String sql = "insert into "+ TABLE_NAME + " (EXAM_DATE,EXAM_ADDR,SUBJECT,REMARK"
                +",PLAN_ID,COACH_ID,ALARM_TIME"
                +",CREATE_TIME"+
                ") values(?,?,?,?,?,?,?,?)";

        try {
            DBManager.get().getDatabase().execSQL(sql, bindArgs);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail") ;
            e.printStackTrace();
            return false ;
        }
    }


    /**
     * Splits the list by create time. Beans that have one are sent to batchUpdateRela, and beans
     * without one are inserted. For three beans whose create times are [set, null, null], one
     * update and two inserts run. The updates run first and outside the transaction, so they stay
     * even if the inserts roll back.
     */
    public void batchInsertRela(List<StuRelaBean> stuRelaBeans) {
        List<StuRelaBean> addRea=new ArrayList<>();
        List<StuRelaBean> updRea=new ArrayList<>();
        // 已有创建时间的记录做更新，其余做新增
        for(StuRelaBean stuRelaBean:stuRelaBeans){
            if(stuRelaBean.getCreate_time()!=null){
                updRea.add(stuRelaBean);
            }else{
                addRea.add(stuRelaBean);
            }
        }
        batchUpdateRela(updRea);
        String sql = "insert into "+ TABLE_NAME2 + " (PLAN_ID,STUDENT_ID,REMARK"
                +",PLAN_RELA_ID,COACH_ID,STUDENT_NAME,CREATE_TIME"+
                ") values(?,?,?,?,?,?,?)";
        // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every insert from this call. The exception is only logged, so the caller is not told.
        DBManager.get().getDatabase().beginTransaction();
        Object[] bindArgs ;
        try {
            // One array is reused for every row; all seven slots are overwritten on each pass, so
            // no value carries over from the previous bean.
            bindArgs = new Object[7] ;
            for(StuRelaBean stuRelaBean : addRea) {
                bindArgs[0]=stuRelaBean.getPlan_id();
                bindArgs[1]=stuRelaBean.getStudent_id();
                bindArgs[2]=stuRelaBean.getRemark();
                bindArgs[3]=stuRelaBean.getPlan_rela_id();
                bindArgs[4]=stuRelaBean.getCoach_id();
                bindArgs[5]=stuRelaBean.getStudent_name();
                // A link inserted here gets a create time. Once it is reloaded through
                // findRelaPlans and passed back in, it takes the update path instead of being
                // inserted again.
                bindArgs[6]=new Date().getTime();
                DBManager.get().getDatabase().execSQL(sql, bindArgs);
            }

            DBManager.get().getDatabase().setTransactionSuccessful();
        }
        catch (SQLException e) {
            Log.e(TAG, "delete method fail") ;
            e.printStackTrace();
        } finally {
            DBManager.get().getDatabase().endTransaction();
        }
    }

    /**
     * Inserts every bean as a new link whatever its create time, within one transaction that rolls
     * back entirely on an SQLException.
     */
    public void batchInsertRelaAdd(List<StuRelaBean> stuRelaBeans) {
        String sql = "insert into "+ TABLE_NAME2 + " (PLAN_ID,STUDENT_ID,REMARK"
                +",PLAN_RELA_ID,COACH_ID,STUDENT_NAME,CREATE_TIME"+
                ") values(?,?,?,?,?,?,?)";
        DBManager.get().getDatabase().beginTransaction();
        Object[] bindArgs ;
        try {
            bindArgs = new Object[7] ;
            for(StuRelaBean stuRelaBean : stuRelaBeans) {
                bindArgs[0]=stuRelaBean.getPlan_id();
                bindArgs[1]=stuRelaBean.getStudent_id();
                bindArgs[2]=stuRelaBean.getRemark();
                bindArgs[3]=stuRelaBean.getPlan_rela_id();
                bindArgs[4]=stuRelaBean.getCoach_id();
                bindArgs[5]=stuRelaBean.getStudent_name();
                bindArgs[6]=new Date().getTime();
                DBManager.get().getDatabase().execSQL(sql, bindArgs);
            }

            DBManager.get().getDatabase().setTransactionSuccessful();
        }
        catch (SQLException e) {
            Log.e(TAG, "delete method fail") ;
            e.printStackTrace();
        } finally {
            DBManager.get().getDatabase().endTransaction();
        }
    }

    /**
     * Changes only REMARK and UPDATE_TIME, matched on plan_rela_id; SQLite column names ignore
     * case, so this matches PLAN_RELA_ID. There is no transaction here, so a failure stops the
     * loop: earlier updates stay and later beans are skipped. An empty list runs nothing.
     */
    public void batchUpdateRela(List<StuRelaBean> stuRelaBeans) {
        String sql =   "update  "+TABLE_NAME2+" set REMARK = ?, UPDATE_TIME =? where plan_rela_id = ?" ;

        try{
            Object[] bindArgs = new Object[3] ;
            for(StuRelaBean stuRelaBean : stuRelaBeans) {
                bindArgs[0]=stuRelaBean.getRemark();
                bindArgs[1]=System.currentTimeMillis();
                bindArgs[2]= stuRelaBean.getPlan_rela_id() ;
                DBManager.get().getDatabase().execSQL(sql, bindArgs);
            }
        }
        catch (SQLException e) {
            Log.e(TAG, "update method fail") ;
            e.printStackTrace();
        }
    }


    /**
     * Writes only five columns; STUDENT_NAME and CREATE_TIME are not set here, unlike in the batch
     * inserts.
     */
    public boolean insertRela(StuRelaBean stuRelaBean) {
        Object[] bindArgs = new Object[]{stuRelaBean.getPlan_id(),stuRelaBean.getStudent_id(),stuRelaBean.getRemark()
                ,stuRelaBean.getPlan_rela_id(),stuRelaBean.getCoach_id()};
        String sql = "insert into "+ TABLE_NAME2 + " (PLAN_ID,STUDENT_ID,REMARK"
                +",PLAN_RELA_ID,COACH_ID"+
                ") values(?,?,?,?,?)";

        try {
            DBManager.get().getDatabase().execSQL(sql, bindArgs);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail") ;
            e.printStackTrace();
            return false ;
        }
    }


    /**
     * 删除考试计划及其关联学员
     * @param plan_id
     * @return
     */
    public boolean delPlan(String plan_id){
        // Deletes the plan row and then every link with that PLAN_ID for any coach, as two
        // separate statements with no transaction. Nothing is caught, so an SQLException reaches
        // the caller. If the second delete fails, the plan row is already gone. The method returns
        // true only after both statements have run.
        String sql = "delete from "+ TABLE_NAME + " where PLAN_ID=?" ;
        DBManager.get().getDatabase().execSQL(sql, new Object[]{String.valueOf(plan_id)});
        String sql2="delete from "+ TABLE_NAME2 + " where PLAN_ID=?" ;
        DBManager.get().getDatabase().execSQL(sql2, new Object[]{String.valueOf(plan_id)});
        return true ;
    }





}
