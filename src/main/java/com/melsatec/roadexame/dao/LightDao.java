/*
 * Reads and writes rows of the ex_light table, where each row is keyed by s_id within a user_id,
 * through the shared database from DBManager.get().getDatabase(). Queries map the columns s_id,
 * l_name, l_content, filepath and user_id onto LightBean objects, and update and single-row delete
 * match on both s_id and user_id. The restore paths first delete rows and then re-insert the given
 * list inside one transaction. The insert paths compute the next s_id with a max(s_id)+1 subquery
 * per user, and delAllDao clears this table along with ten others.
 */
package com.melsatec.roadexame.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.util.DBManager;
import com.melsatec.roadexame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LightDao extends BaseDao {
    private final String TAG = "LightDao";
    private final String TABLE_NAME = "ex_light";

    private static LightDao instance;

    /**
     * Creates the instance lazily from the first Context passed; once it exists, later Context
     * arguments are ignored.
     */
    public static LightDao getInstance(Context cnt) {
        if (instance == null) {
            instance = new LightDao(cnt);
        }

        return instance;
    }

    Context cnt;

    public LightDao(Context cnt) {
        super(cnt);
        this.cnt = cnt;

    }

    /**
     * update LightBean
     */

    public boolean update(LightBean record) {
        // Only l_content, filepath and user_id are written, so l_name and s_id of the matched row
        // keep their stored values.
        ContentValues valuse = new ContentValues();

        valuse.put("l_content", record.getContent());
        valuse.put("filepath", record.getFilePath());
        valuse.put("user_id", record.getUid());

        // The two values bind in order to s_id=? and user_id=?, so a record only changes a row
        // that belongs to its own user.
        String[] argv = {String.valueOf(record.get_id()), String.valueOf(record.getUid())};
        boolean result = false;
        try {
            result = DBManager.get().getDatabase().update("ex_light", valuse, "s_id=? and user_id=?", argv) > 0;
        } catch (SQLException e) {


            Log.e(TAG, e.getMessage());

        } finally {
            // The result is true only when at least one row was updated; it is false when no row
            // matched or an SQLException was logged.
            return result;
        }

    }


    /**
     * 查询所有灯光信息
     *
     * @return
     */

    public List<LightBean> findAllLines(int user_id) {
        List<LightBean> recordList = new ArrayList<LightBean>();

        // Sorting by s_id ascending makes the list follow the per-user id sequence; if an
        // SQLException occurs, the rows read before it are still returned.
        String sql = "select * from ex_light where user_id=" + user_id + " order by s_id asc";
        Cursor cursor = null;
        try {
            cursor = DBManager.get().getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LightBean lightBean = new LightBean();
                lightBean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
                lightBean.setName(cursor.getString(cursor.getColumnIndex("l_name")));
                lightBean.setContent(cursor.getString(cursor.getColumnIndex("l_content")));
                lightBean.setFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
                lightBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));


                recordList.add(lightBean);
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
     * 根据id获得灯光记录
     *
     * @return
     */
    public LightBean findById(String id, int user_id) {
        // When no row matches or the query fails, the freshly constructed bean is returned instead
        // of null, so callers cannot detect absence with a null check.
        LightBean lightBean = new LightBean();
        Cursor cursor = null;
        String sql = "select * from ex_light where s_id = ? and user_id=?";
        try {
            cursor = DBManager.get().getDatabase().rawQuery(sql, new String[]{id, String.valueOf(user_id)});
            // At most one row can match s_id and user_id, so only the first cursor row is read.
            if (cursor.moveToNext()) {

                lightBean = new LightBean();
                lightBean.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
                lightBean.setName(cursor.getString(cursor.getColumnIndex("l_name")));
                lightBean.setContent(cursor.getString(cursor.getColumnIndex("l_content")));
                lightBean.setFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
                lightBean.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));


            }
        } catch (SQLException e) {
            Log.e(TAG, "getCount method fail");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return lightBean;

    }

    /**
     * 恢复灯光
     */

    public void recoveryLight(List<LightBean> lstLight) {

        // The user whose rows are replaced comes from the first element; an empty list throws
        // IndexOutOfBoundsException here. This delete runs before the transaction starts, so it
        // stays in effect even if the inserts are rolled back.
        delAllLight(lstLight.get(0).getUid());

        DBManager.get().getDatabase().beginTransaction();  //手动设置开始事务
        try {
            LightBean c;
            for (int i = 0, len = lstLight.size(); i < len; i++) {
                c = lstLight.get(i);
                ContentValues values = new ContentValues();
                values.put("s_id", c.get_id());
                values.put("l_name", c.getName());
                values.put("l_content", c.getContent());
                values.put("user_id", c.getUid());
                // A null path is left out of the insert, so the column takes the table's default
                // instead of an explicit NULL.
                if (c.getFilePath() != null) {
                    values.put("filepath", c.getFilePath());
                }
                DBManager.get().getDatabase().insert("ex_light", null, values);
            }
            // Reached only when every insert finished without an SQLException; endTransaction in
            // the finally block then commits, otherwise it rolls back.
            DBManager.get().getDatabase().setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "insert method fail");
            e.printStackTrace();
        } finally {
            DBManager.get().getDatabase().endTransaction();
        }
    }


    /**
     * 下载灯光
     */

    public void downloadLight(List<LightBean> lstLight) {

        // Unlike recoveryLight, this clears rows for every user, and with an empty list the table
        // is left empty.
        DBManager.get().getDatabase().execSQL("delete from ex_light ");

        DBManager.get().getDatabase().beginTransaction();  //手动设置开始事务
        try {
            LightBean c;
            for (int i = 0, len = lstLight.size(); i < len; i++) {
                c = lstLight.get(i);
                ContentValues values = new ContentValues();
                values.put("s_id", c.get_id());
                values.put("l_name", c.getName());
                values.put("l_content", c.getContent());
                values.put("user_id", c.getUid());
                if (c.getFilePath() != null) {
                    values.put("filepath", c.getFilePath());
                }
                DBManager.get().getDatabase().insert("ex_light", null, values);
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
     * Each statement runs on its own without a transaction, so a failure partway leaves the
     * earlier rows inserted; all three rows get the same content from StringUtil.getLight4().
     */
    public void addLight(int user_id) {

        // Each insert takes max(s_id)+1 within the user and sees the row inserted before it.
        // Existing ids 1 to 9 give 10, 11 and 12. For a user with no rows, s_id starts at 1.
        String cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令十','"
                + StringUtil.getLight4() + "',(select ifnull(max(s_id),0)+1 from ex_light where user_id=" + user_id + ")," + user_id + ")";
        DBManager.get().getDatabase().execSQL(cmd_create);


        cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令十一','"
                + StringUtil.getLight4() + "',(select ifnull(max(s_id),0)+1 from ex_light where user_id=" + user_id + ")," + user_id + ")";
        DBManager.get().getDatabase().execSQL(cmd_create);


        cmd_create = "insert into ex_light(l_name,l_content, s_id, user_id) values('灯光指令十二','"
                + StringUtil.getLight4() + "',(select ifnull(max(s_id),0)+1 from ex_light where user_id=" + user_id + ")," + user_id + ")";
        DBManager.get().getDatabase().execSQL(cmd_create);
    }


    /**
     * 添加一条灯光指令
     *
     * @return
     */
    public boolean insertLight(LightBean lightBean) {
        // args[1] (the user id) is concatenated into the SQL text, and only args[0] is passed as a
        // bind argument.
        Object args[] = {lightBean.getName(), lightBean.getUid()};

        // 名称作为绑定参数传入
        String sql = "insert into ex_light(l_name, s_id, user_id) values(?,(select ifnull(max(s_id),0)+1 from ex_light where user_id=" + args[1] + ")," + args[1] + ")";

        try {
            // Only l_name, s_id and user_id are set, leaving l_content and filepath to the table's
            // defaults. The method returns false only when an SQLException is caught.
            DBManager.get().getDatabase().execSQL(sql, new Object[]{args[0]});

        } catch (SQLException e) {

            Log.e(TAG, "save method fail");
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * 删除全部灯光
     *
     * @return
     */

    public boolean delAllLight(int user_id) {
        // Returns true unconditionally; an SQLException from execSQL is not caught and reaches the
        // caller.
        DBManager.get().getDatabase().execSQL("delete from ex_light where user_id="+user_id);
        return true;
    }

    /**
     * Eleven tables are cleared by separate statements with no transaction, so a failure on one
     * leaves the tables before it already emptied.
     */
    public void delAllDao() {

        DBManager.get().getDatabase().execSQL("delete from ex_light");
        DBManager.get().getDatabase().execSQL("delete from ex_road");
        DBManager.get().getDatabase().execSQL("delete from ex_cmd");
        DBManager.get().getDatabase().execSQL("delete from ex_all_cmd");
        DBManager.get().getDatabase().execSQL("delete from ex_sub_item");
        DBManager.get().getDatabase().execSQL("delete from ex_sub_classify");
        DBManager.get().getDatabase().execSQL("delete from ex_auto");
        DBManager.get().getDatabase().execSQL("delete from ex_auto_cmd");
        DBManager.get().getDatabase().execSQL("delete from ex_config");
        DBManager.get().getDatabase().execSQL("delete from ex_msg");
        DBManager.get().getDatabase().execSQL("delete from ex_auto_global");

    }

    /**
     * 删除单个灯光
     *
     * @return
     */

    public boolean delLight(int user_id, String id) {
        // The string id is bound against s_id and user_id against user_id; the result is true
        // whether or not a row was deleted.
        DBManager.get().getDatabase().execSQL("delete from ex_light where  s_id = ? and user_id=?", new Object[]{id, user_id});
        return true;
    }


}
