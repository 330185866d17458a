/*
 * Stores and reads routes in SQLite through the database that DBManager.get().getDatabase()
 * returns. ex_road holds one row per route and user, ex_cmd holds each route's ordered points with
 * the command tied to each point, and user_info holds an encoded money value. Inserts compute
 * route and point ids as the user's current maximum s_id plus one, and saveLine writes a
 * sequence-0 placeholder point so that appended points start at 1, while every point query keeps
 * only sequence > 0. findByRoadMapId also attaches CommandBean details and shifts coordinates
 * through calculate; findLinesForBackup reads raw points, which the recoveryLine overloads and
 * batInsertLine write back inside transactions.
 */
package com.melsatec.roadexame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.util.CyptoUtils;
import com.melsatec.roadexame.util.DBManager;
import com.melsatec.roadexame.util.LocationUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method reaches the database through DBManager.get().getDatabase(); the stored Context is
 * used only to obtain SubDao, JudgDao and ComposeCmdDao when route points are read.
 */
public class RoadMapDao extends BaseDao {
    private final String TAG = "RoadMapDao";
    /**
     * Lazily created shared instance returned by get; the public constructor can still create
     * separate instances that do not replace it.
     */
    private static RoadMapDao instance;

    /**
     * These static fields are reassigned on every call to findByRoadMapId and findRecordByLineId,
     * so every RoadMapDao instance sees whichever DAO was fetched last.
     */
    private static SubDao subDao;
    private static JudgDao judeDao;

    Context cnt;

    /**
     * The first call fixes the Context held by the shared instance; the Context passed on any
     * later call is ignored because the existing instance is returned unchanged.
     */
    public static RoadMapDao get(Context cnt) {
        if (instance != null) {
            return instance;
        }
        instance = new RoadMapDao(cnt);
        return instance;
    }

    public RoadMapDao(Context cnt) {
        super(cnt);
        this.cnt = cnt;
    }

    /**
     * Deletes one point by its per-user s_id. It returns true whenever execSQL returns, because a
     * SQLException is not caught here and reaches the caller instead of turning into false.
     */
    public boolean delRecordById(int id, int user_id) {
        String sql = "delete from ex_cmd where s_id = " + id + " and user_id=" + user_id;
        DBManager.get().getDatabase().execSQL(sql);
        return true;
    }

    /**
     * Appends a point to the end of its route and returns false, after logging, when the insert
     * throws SQLException.
     */
    public boolean save(LocRecord record) {
        boolean result = false;
        // The sequence subquery takes the road's current maximum plus one, so with points 0..3 on
        // the road the new point gets 4. The road's sequence-0 placeholder from saveLine keeps
        // that maximum from being NULL for the first real point, which therefore gets 1. s_id is
        // likewise the user's maximum s_id plus one.
        String sql = "insert into ex_cmd"
                + "(sequence,latitude,longitude,cmd_id,road_id,orentation,s_id, user_id, address,bdlatitude,bdlongitude) values(((SELECT max(sequence) FROM ex_cmd where road_id  =?) + 1),?,?,?,?,?,(select max(s_id)+1 from ex_cmd where user_id=" + record.getUid()
                + "),?,?,?,?)";
        // Bind order follows the placeholders: the road id appears first for the sequence subquery
        // and again for road_id. Coordinates and direction are bound as strings, matching the
        // string parsing done on read.
        Object[] args = new Object[]{record.getRoadMapId(), String.valueOf(record.getLatitude()), String.valueOf(record.getLongitude()), record.getCmdId(), record.getRoadMapId(), String.valueOf(record.getDirection()), String.valueOf(record.getUid()), record.getAddress(), String.valueOf(record.getBdlatitude()), String.valueOf(record.getBdlongitude())};
        try {
            DBManager.get().getDatabase().execSQL(sql, args);
            result = true;
        } catch (SQLException e) {
            result = false;
            Log.e(TAG, e.getMessage());
        } finally {

        }

        return result;
    }

    /**
     * Inserts src into the route at dest's position and moves dest and every later point of that
     * road and user down by one. For example, with sequences 1, 2, 3 and dest at 2, the existing
     * rows become 1, 3, 4 and src takes 2.
     */
    public boolean insertBefore(LocRecord src, LocRecord dest) {
        boolean result = false;

        Object[] args = new Object[]{dest.getSequence(), String.valueOf(src.getLatitude()), String.valueOf(src.getLongitude()), src.getCmdId(), src.getRoadMapId(), String.valueOf(src.getDirection()), src.getUid(), src.getAddress(), String.valueOf(src.getBdlatitude()), String.valueOf(src.getBdlongitude())};
        Object[] args2 = new Object[]{dest.getSequence(), dest.getRoadMapId(), dest.getUid()};
        String insert_sql = "";
        String update_sq = "";
        try {
            // The shift must run before the insert. In the reverse order the new row would also
            // match sequence >= ? and be pushed to the next slot, leaving a gap where it belongs.
            update_sq = "update ex_cmd set sequence = sequence + 1 where sequence >= ? and road_id = ? and user_id=?";
            insert_sql = "insert into ex_cmd(sequence,latitude,longitude,cmd_id,road_id,orentation, s_id, user_id, address,bdlatitude,bdlongitude) values(?,?,?,?,?,?,(select max(s_id)+1 from ex_cmd where user_id=" + src.getUid() + "),?,?,?,?)";
            DBManager.get().getDatabase().execSQL(update_sq, args2);
            DBManager.get().getDatabase().execSQL(insert_sql, args);

            result = true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail");
            e.printStackTrace();
            result = false;
        } finally {

        }

        return result;
    }

    /**
     * Rewrites a point's latitude, longitude and direction, matching the row by record.get_id() as
     * s_id together with the user id.
     */
    public boolean update(LocRecord record) {
        boolean result = false;
        // A record whose latitude or longitude is exactly 0 is refused with false before any SQL
        // runs, so neither coordinate can be set to 0 through this method.
        if (record == null || record.getLatitude() == 0 || record.getLongitude() == 0) {
            return false;
        }
        String sql = "update ex_cmd set latitude = ?,  longitude = ?,orentation = ? where s_id = ? and user_id=?";
        Object[] args = new Object[]{String.valueOf(record.getLatitude()), String.valueOf(record.getLongitude()), String.valueOf(record.getDirection()), String.valueOf(record.get_id()), record.getUid()};
        try {
            DBManager.get().getDatabase().execSQL(sql, args);
            result = true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail");
            e.printStackTrace();
            result = false;
        } finally {

        }

        return result;
    }


    /**
     * Stores the shift distance and shift type that calculate later applies to this point. It uses
     * the same coordinate guard as update, although only the move fields are written.
     */
    public boolean updateMove(LocRecord record) {
        boolean result = false;
        if (record == null || record.getLatitude() == 0 || record.getLongitude() == 0) {
            return false;
        }
        String sql = "update ex_cmd set move_distance = ?,  move_type = ? where s_id = ? and user_id=?";
        Object[] args = new Object[]{String.valueOf(record.getMove_distance()), String.valueOf(record.getMove_type()), String.valueOf(record.get_id()), record.getUid()};
        try {
            DBManager.get().getDatabase().execSQL(sql, args);
            result = true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail");
            e.printStackTrace();
            result = false;
        } finally {

        }

        return result;
    }

    /**
     * Points the row at a different command through cmd_id. It refuses records with a zero
     * coordinate, like the other point updates.
     */
    public boolean updateName(LocRecord record) {
        boolean result = false;
        if (record == null || record.getLatitude() == 0 || record.getLongitude() == 0) {
            return false;
        }
        String sql = "update ex_cmd set cmd_id = ? where s_id = ? and user_id=?";
        Object[] args = new Object[]{String.valueOf(record.getCmdId()), String.valueOf(record.get_id()), record.getUid()};
        try {
            DBManager.get().getDatabase().execSQL(sql, args);
            result = true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail");
            e.printStackTrace();
            result = false;
        } finally {

        }

        return result;
    }

    /**
     * Counts the user's points that belong to one of the user's existing roads. The sequence > 0
     * filter leaves out each road's placeholder row.
     */
    public int countCommand(int user_id) {
        String sql = "select count(*) cnt from ex_cmd e,ex_road l where sequence > 0 and e.road_id = l.s_id and e.user_id=l.user_id and e.user_id=" + user_id;
        int result = 0;
        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();

        return result;
    }

    /**
     * Returns the number of user_info rows, and 0 when the table is empty.
     */
    public int isFirst() {
        String sql = "select count(*) cnt from user_info";
        int result = 0;
        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();

        return result;
    }

    /**
     * Writes the CyptoUtils-encoded money into column b and an encoded "1" into column a of row
     * _id 1. The key string is the same one getLocalMoney uses to decode, so the two must stay
     * identical.
     */
    public boolean active(int money) {
        String sql = "update user_info set b = ?,a = ? where _id = 1";
        Object[] args = new Object[]{CyptoUtils.encode("87654321key#$%", String.valueOf(money)), CyptoUtils.encode("87654321key#$%", "1")};

        try {
            DBManager.get().getDatabase().execSQL(sql, args);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail");
            e.printStackTrace();
            return false;
        } finally {

        }
    }

    /**
     * Type 1 adds money to the stored value and type 2 subtracts it; any other type stores money
     * exactly as given. For example, a stored 100 with type 2 and money 30 writes 70.
     */
    public boolean updateMoney(int type, int money) {
        // The update has no WHERE clause, so every user_info row receives the new encoded value.
        String sql = "update user_info set b =  ? ";

        // The old value is read and decoded before the new one is written, so a decode failure in
        // getLocalMoney throws here and nothing is updated.
        int old = getLocalMoney();

        if (type == 1) {
            money = old + money;
        } else if (type == 2) {
            money = old - money;
        }

        Object[] args = new Object[]{CyptoUtils.encode("87654321key#$%", String.valueOf(money))};

        try {
            DBManager.get().getDatabase().execSQL(sql, args);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save method fail");
            e.printStackTrace();
            return false;
        } finally {

        }
    }

    /**
     * Reads column b of row s_id 1 and decodes it with the shared key. When no row matches, the
     * literal "0" is passed to decode instead of a stored value.
     */
    public int getLocalMoney() {
        String sql = "select  b from user_info where s_id = 1 ";
        String result = "0";
        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("b"));
        }
        cursor.close();

        // Integer.parseInt throws NumberFormatException if the decoded text is not an integer, and
        // that exception is not caught here.
        return Integer.parseInt(CyptoUtils.decode("87654321key#$%", result));
    }

    /**
     * Builds the route's points in sequence order, each with its CommandBean, compose list and
     * judgments. Coordinates are shifted by calculate when the point has move settings, so the
     * values returned may differ from those stored.
     */
    public List<LocRecord> findByRoadMapId(String lineId, int user_id) {
        subDao = SubDao.get(cnt);
        judeDao = JudgDao.getInstance(cnt);
        ComposeCmdDao composeCmdDao = ComposeCmdDao.get(cnt);
        List<LocRecord> recordList = new ArrayList<LocRecord>();
        String sql = "";
        String[] selectionArgs = null;
        // With no line id the road is chosen by a subquery on status 0 instead of by id, and no
        // selection arguments are bound.
        if (lineId == null) {
            sql = "SELECT ea.a_name,ea.remark, ea.a_voice,ea.a_no, ea.is_compose,ea.file_path,ea.answer, ea.a_classify,ea.is_ding,  cmd.latitude,cmd.longitude,cmd.orentation,cmd.bdlatitude,cmd.bdlongitude,cmd.move_distance,cmd.move_type, cmd.sequence ,cmd.s_id loc_id,ea.s_id ea_id,cmd.road_id, ea.user_id ea_user_id, cmd.address from ex_all_cmd ea,ex_cmd  cmd where cmd.cmd_id = ea.s_id and cmd.road_id =(select s_id from ex_road where status = 0 and sequence > 0) and ea.user_id=cmd.user_id and ea.user_id=" + user_id + " order by  sequence asc";
        } else {
            sql = "SELECT ea.a_name,ea.remark,ea.a_voice,ea.a_no,ea.is_compose, ea.file_path,ea.answer,  ea.a_classify,ea.is_ding, cmd.latitude,cmd.longitude,cmd.orentation,cmd.bdlatitude,cmd.bdlongitude,cmd.move_distance,cmd.move_type,cmd.sequence ,cmd.s_id loc_id,ea.s_id ea_id,cmd.road_id, ea.user_id ea_user_id, cmd.address from ex_all_cmd ea, ex_cmd  cmd where cmd.cmd_id = ea.s_id and road_id = ? and sequence > 0  and ea.user_id=cmd.user_id and ea.user_id=" + user_id + " order by  sequence asc";
            selectionArgs = new String[]{lineId};
        }

        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = null;
        LocRecord record;
        CommandBean bean;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                record = new LocRecord();
                // Coordinates are stored as text and parsed here. A NULL or non-numeric value
                // throws NumberFormatException, which the SQLException handler does not catch,
                // though the finally block still closes the cursor.
                record.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));
                record.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
                record.setAddress(cursor.getString(cursor.getColumnIndex("address")));

                if (!StringUtil.isEmpty(cursor.getString(cursor.getColumnIndex("orentation")))) {
                    record.setDirection(Float.parseFloat(cursor.getString(cursor.getColumnIndex("orentation"))));
                } else {
                    record.setDirection(0);
                }
                record.set_id(cursor.getInt(cursor.getColumnIndex("loc_id")));
                record.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
                record.setRoadMapId(cursor.getString(cursor.getColumnIndex("road_id")));
                record.setDirection(cursor.getFloat(cursor.getColumnIndex("orentation")));
                record.setBdlatitude(cursor.getFloat(cursor.getColumnIndex("bdlatitude")));
                record.setBdlongitude(cursor.getFloat(cursor.getColumnIndex("bdlongitude")));
                record.setMove_distance(cursor.getInt(cursor.getColumnIndex("move_distance")));
                record.setMove_type(cursor.getInt(cursor.getColumnIndex("move_type")));
                record.setCmdId(cursor.getInt(cursor.getColumnIndex("ea_id")));

                record.setUid(cursor.getInt(cursor.getColumnIndex("ea_user_id")));


                //条令重新计算地位
                String location = calculate(record);

                if (location != null) {
                    // Index 0 is longitude and index 1 is latitude, matching the order calculate
                    // writes.
                    String bdlocationArr[] = location.split(";");
                    record.setLongitude(Double.parseDouble(bdlocationArr[0]));
                    record.setLatitude(Double.parseDouble(bdlocationArr[1]));

                }


                bean = new CommandBean();
                bean.setVoice(cursor.getString(cursor.getColumnIndex("a_voice")));
                bean.setName(cursor.getString(cursor.getColumnIndex("a_name")));
                bean.setId(cursor.getInt(cursor.getColumnIndex("ea_id")));

                bean.setIsCompose(cursor.getInt(cursor.getColumnIndex("is_compose")));
                bean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
                bean.setUid(cursor.getInt(cursor.getColumnIndex("ea_user_id")));
                // Only composed commands trigger the extra lookup through ComposeCmdDao, keyed by
                // the command id and the user id.
                if (bean.getIsCompose() == Constants.IS_COMPOSE) {
                    bean.setComposeList(composeCmdDao.findComposeByNo(bean.get_id(), bean.getUid()));
                }

                bean.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                bean.setIsDing(cursor.getInt(cursor.getColumnIndex("is_ding")));
                bean.setClassify(cursor.getInt(cursor.getColumnIndex("a_classify")));

                // One judgment query runs for every point read, so the cost of this method grows
                // with the number of points on the route.
                List<BaseJudgment> judgments = judeDao.findJudgByCmdId(cursor.getInt(cursor.getColumnIndex("ea_id")), cursor.getInt(cursor.getColumnIndex("ea_user_id")));
                bean.setLstJudgments(judgments);

                record.setCmdBean(bean);

                recordList.add(record);
            }
        } catch (SQLException e) {
            Log.e(TAG, "getCount method fail");
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal path and the exception path; a cursor
            // already closed is left alone.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return recordList;
    }

    /**
     * Shifts point A (the stored coordinates) along the line to point B (the bd coordinates) by
     * move_distance, scaled by the distance LocationUtil.getDistance gives for the record.
     * Example: A=(116.0, 39.0), B=(116.2, 39.1), distance 1000 and move_distance 100 give a ratio
     * of 0.1. Type 2 then yields (116.02, 39.01), toward B, and type 1 yields (115.98, 38.99),
     * away from B.
     */
    public String calculate(LocRecord record) {
        double longitudeA = record.getLongitude();
        double latitudeA = record.getLatitude();

        // Any of these being zero means there is no shift to apply, and null tells the caller to
        // keep the stored position.
        if (record.getBdlatitude() == 0 || record.getMove_type() == 0 || record.getMove_distance() == 0) {
            return null;
        }
        double longitudeB = record.getBdlongitude();
        double latitudeB = record.getBdlatitude();

        double LAB = LocationUtil.getDistance(record);
        // A zero distance would make the ratio below a division by zero, so it returns null
        // instead.
        if (LAB == 0) {
            return null;
        }
        // The ratio is the fraction of the A-to-B gap to travel. It scales the absolute longitude
        // and latitude differences separately, so each coordinate moves proportionally.
        double bi = (double) record.getMove_distance() / LAB;

        double m_longitude = Math.abs(longitudeA - longitudeB);
        double m_longitudeAC = bi * m_longitude;
        double m_latitude = Math.abs(latitudeA - latitudeB);
        double m_latitudeAC = bi * m_latitude;

        double longitudeC = 0;
        double latitudeC = 0;

        // For type 2 each coordinate steps from A in the direction of B's value, since it is
        // reduced when A is larger and increased otherwise.
        if (record.getMove_type() == 2) {
            if (longitudeA > longitudeB) {
                longitudeC = longitudeA - m_longitudeAC;
            } else {
                longitudeC = longitudeA + m_longitudeAC;
            }

            if (latitudeA > latitudeB) {
                latitudeC = latitudeA - m_latitudeAC;
            } else {
                latitudeC = latitudeA + m_latitudeAC;
            }

        } else if (record.getMove_type() == 1) {
            // For type 1 the signs are reversed, so each coordinate steps from A away from B's
            // value by the same amount.
            if (longitudeA > longitudeB) {
                longitudeC = longitudeA + m_longitudeAC;
            } else {
                longitudeC = longitudeA - m_longitudeAC;
            }

            if (latitudeA > latitudeB) {
                latitudeC = latitudeA + m_latitudeAC;
            } else {
                latitudeC = latitudeA - m_latitudeAC;
            }

        }

        // Longitude comes first, then a semicolon, then latitude; findByRoadMapId splits on that
        // separator in the same order.
        String lnglat = String.valueOf(longitudeC) + ";" + String.valueOf(latitudeC);
        return lnglat;
    }

    /**
     * Reads a route's points as stored, without command details and without calculate, so the
     * coordinates are the raw ones, along with the move fields.
     */
    public List<LocRecord> findRecordByLineId(int lineId, int user_id) {
        subDao = SubDao.get(cnt);
        judeDao = JudgDao.getInstance(cnt);
        List<LocRecord> recordList = new ArrayList<LocRecord>();
        // Ordering by sequence and dropping sequence 0 leaves out the placeholder and returns the
        // points in route order.
        String sql = "SELECT * from ex_cmd where road_id = " + lineId + " and sequence > 0 and user_id=" + user_id + " order by  sequence asc";


        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = null;
        LocRecord record;
        try {
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                record = new LocRecord();
                record.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));
                record.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));

                record.setBdlatitude(cursor.getFloat(cursor.getColumnIndex("bdlatitude")));
                record.setBdlongitude(cursor.getFloat(cursor.getColumnIndex("bdlongitude")));

                record.setMove_distance(cursor.getInt(cursor.getColumnIndex("move_distance")));
                record.setMove_type(cursor.getInt(cursor.getColumnIndex("move_type")));
                if (!StringUtil.isEmpty(cursor.getString(cursor.getColumnIndex("orentation")))) {
                    record.setDirection(Float.parseFloat(cursor.getString(cursor.getColumnIndex("orentation"))));
                } else {
                    record.setDirection(0);
                }
                record.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
                record.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
                record.setRoadMapId(cursor.getString(cursor.getColumnIndex("road_id")));
                record.setDirection(cursor.getFloat(cursor.getColumnIndex("orentation")));
                record.setCmdId(cursor.getInt(cursor.getColumnIndex("cmd_id")));
                record.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
                recordList.add(record);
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
     * Returns every route of every user, ordered by s_id, with no points attached.
     */
    public List<Line> findAllLines() {
        List<Line> recordList = new ArrayList<Line>();
        String sql = "select * from ex_road order by  s_id asc";

        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = null;
        Line line;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                line = new Line();

                line.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
                line.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                line.setLineName(cursor.getString(cursor.getColumnIndex("name")));
                line.setCreate_id(cursor.getString(cursor.getColumnIndex("create_id")));
                line.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                line.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
                recordList.add(line);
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
     * Collects one user's routes, each with its raw points from findRecordByLineId. Raw
     * coordinates plus move fields are what batInsertLine writes back, so a restore does not store
     * already-shifted positions.
     */
    public List<Line> findLinesForBackup(int user_id) {
        List<Line> recordList = new ArrayList<Line>();
        String sql = "select * from ex_road where user_id=" + user_id + " order by s_id asc";

        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = null;
        Line line;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                line = new Line();
                line.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
                line.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                line.setLineName(cursor.getString(cursor.getColumnIndex("name")));
                line.setCreate_id(cursor.getString(cursor.getColumnIndex("create_id")));
                line.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                line.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
                // A separate points query runs for each route while the outer cursor is still
                // open.
                line.setRecords(findRecordByLineId(line.get_id(), line.getUid()));
                recordList.add(line);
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
     * Returns null when no route matches. A user_id of -1 drops the user filter, so the match is
     * by s_id alone, which can hit another user's route with the same id.
     */
    public Line findLineById(int lineId, int user_id) {
        String sql = "select * from ex_road where s_id=" + lineId;
        if (user_id != -1) {
            sql = sql + " and user_id=" + user_id;
        }


        SQLiteDatabase db = DBManager.get().getDatabase();

        Line line = null;

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            line = new Line();

            line.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
            line.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            line.setLineName(cursor.getString(cursor.getColumnIndex("name")));
            line.setCreate_id(cursor.getString(cursor.getColumnIndex("create_id")));
            line.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            line.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
            // Points are loaded through findByRoadMapId, so they carry command beans and shifted
            // coordinates.
            line.setRecords(findByRoadMapId(String.valueOf(line.get_id()), line.getUid()));
        }
        cursor.close();

        return line;
    }

    /**
     * Lists the user's routes with status 0, without their points.
     */
    public List<Line> findOffenLines(int user_id) {
        List<Line> recordList = new ArrayList<Line>();
        String sql = "select * from ex_road  where status = 0 and user_id=" + user_id;

        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = null;
        Line line;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                line = new Line();

                line.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
                line.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                line.setLineName(cursor.getString(cursor.getColumnIndex("name")));
                line.setCreate_id(cursor.getString(cursor.getColumnIndex("create_id")));
                line.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                line.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));

                recordList.add(line);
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
     * Returns the first status-0 route with its full points, or null when none exists. -1 as
     * user_id searches all users.
     */
    public Line getOffenLine(int user_id) {
        String sql = "select * from ex_road  where status = 0";
        if (user_id != -1) {
            sql = sql + " and user_id=" + user_id;
        }


        SQLiteDatabase db = DBManager.get().getDatabase();

        Cursor cursor = null;
        Line line = null;
        try {
            // The query has no ORDER BY, so when several routes match, whichever row SQLite yields
            // first is the one returned.
            cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Trace.e("找到一条常用路线");
                    line = new Line();

                    line.set_id(cursor.getInt(cursor.getColumnIndex("s_id")));
                    line.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    line.setLineName(cursor.getString(cursor.getColumnIndex("name")));
                    line.setCreate_id(cursor.getString(cursor.getColumnIndex("create_id")));
                    line.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    line.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
                    line.setRecords(findByRoadMapId(String.valueOf(line.get_id()), line.getUid()));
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
        return line;
    }

    /**
     * Deletes the route row and then all of its points for that user. SQLException is not caught,
     * so if the second delete fails the route row is already gone.
     */
    public boolean delLineById(int id, int user_id) {
        String sql = "delete from ex_road where s_id = " + id + " and user_id='" + user_id + "'";
        DBManager.get().getDatabase().execSQL(sql);
        sql = "delete from ex_cmd where road_id = " + id + " and user_id=" + user_id;
        DBManager.get().getDatabase().execSQL(sql);
        return true;
    }

    /**
     * The points are deleted first because their subquery looks up the road by name; deleting the
     * road first would make that lookup find nothing and leave the points behind.
     */
    public boolean delLineByName(String name, int user_id) {
        Object[] args = new Object[]{name};
        String sql = "delete from ex_cmd where road_id = (select s_id from ex_road where name= ? and user_id=" + user_id + ") and user_id=" + user_id;
        DBManager.get().getDatabase().execSQL(sql, args);
        sql = "delete from ex_road where name = ? and user_id=" + user_id;
        DBManager.get().getDatabase().execSQL(sql, args);
        return true;
    }

    /**
     * Creates a route with the next per-user s_id, then adds its placeholder point, and returns
     * false, after logging, when either insert throws.
     */
    public boolean saveLine(Line line) {
        boolean result = false;
        // ifnull gives a user's first route s_id 1; a user with routes 1, 2 and 5 gets 6.
        String sql = "insert into ex_road(name,status,create_id,user_id,s_id) values(?,?,?,?,ifnull((select max(s_id)+1 from ex_road where user_id=" + line.getUid() + "),1))";
        Object[] args = new Object[]{line.getLineName(), line.getStatus(), line.getCreate_id(), line.getUid()};
        try {
            DBManager.get().getDatabase().execSQL(sql, args);
            // The placeholder has sequence 0, cmd_id -1 and s_id 0, and its road is the user's
            // highest route s_id, which is the route just inserted. It anchors the max(sequence)+1
            // arithmetic in save, and readers skip it through sequence > 0.
            DBManager.get().getDatabase().execSQL("insert into ex_cmd(road_id,sequence,latitude,longitude,cmd_id,s_id, user_id) values((SELECT max(s_id) FROM ex_road where user_id=" + line.getUid() + "),0,'0','0',-1, 0, " + line.getUid() + ")");

            result = true;
        } catch (SQLException e) {
            result = false;
            Log.e(TAG, "save method fail");
            e.printStackTrace();
        } finally {

        }

        return result;
    }

    /**
     * Replaces one route row while keeping its original s_id, so points restored with that road_id
     * still refer to it. The delete runs outside the try, so a SQLException there reaches the
     * caller instead of returning false.
     */
    public boolean recoveryLine(Line line) {
        Object[] delargs = new Object[]{line.getUid(), line.get_id()};
        String delsql = "delete from ex_road where 1=1 and user_id=? and s_id=?";
        DBManager.get().getDatabase().execSQL(delsql, delargs);

        boolean result = false;
        String sql = "insert into ex_road(name,status,s_id,create_id,user_id) values(?,?,?,?,?)";
        Object[] args = new Object[]{line.getLineName(), line.getStatus(), line.get_id(), line.getCreate_id(), line.getUid()};
        try {
            DBManager.get().getDatabase().execSQL(sql, args);

            result = true;
        } catch (SQLException e) {
            result = false;
            Log.e(TAG, e.getMessage());
        } finally {

        }

        return result;
    }

    /**
     * Updates a route's name and status by s_id and user. The type argument only matters when it
     * is 0.
     */
    public boolean updateLine(Line line, int type) {
        boolean result = false;
        String sql = "update  ex_road set name=?, status = ? where s_id = ? and user_id=?";
        Object[] args = new Object[]{line.getLineName(), line.getStatus(), line.get_id(), line.getUid()};
        try {
            DBManager.get().getDatabase().execSQL(sql, args);
            if (type == 0) {
                // With type 0, every other road of the same user is set to status 9. The given line
                // is then the only one of that user that can still be status 0, which is the status
                // the route lookups search for.
                sql = "update  ex_road set  status = 9 where s_id <> " + line.get_id() + " and user_id=?";
                DBManager.get().getDatabase().execSQL(sql, new Object[]{line.getUid()});
            }
            result = true;
        } catch (SQLException e) {
            result = false;
            Log.e(TAG, "save method fail");
            e.printStackTrace();
        } finally {

        }

        return result;
    }

    /**
     * Sets a route's address. All three values are bound as strings and matched against the s_id
     * and user_id columns.
     */
    public boolean updateLineAddress(String lineId, String user_id, String address) {
        boolean result = false;
        String sql = "update  ex_road set address=? where s_id = ? and user_id=?";
        Object[] args = new Object[]{address, lineId, user_id};
        try {
            DBManager.get().getDatabase().execSQL(sql, args);

            result = true;
        } catch (SQLException e) {
            result = false;
            Log.e(TAG, "save method fail");
            e.printStackTrace();
        } finally {

        }

        return result;
    }


    /**
     * Rebuilds a route by name: the old route and its points are removed, a new route is created
     * with a fresh id, and the given points are appended in list order.
     */
    public void recoveryLine(String lineName, String status, List<LocRecord> lst, int user_id) {
        // Each insert appends at the road's max(sequence)+1 and the user's max(s_id)+1; the
        // placeholder written by saveLine makes the first point sequence 1.
        String sql = "insert into ex_cmd(sequence,latitude,longitude,cmd_id,road_id,orentation,bdlatitude,s_id,user_id) values(((SELECT max(sequence) FROM ex_cmd where road_id  =? and user_id=?) + 1),?,?,?,?,?,?,(select max(s_id)+1 from ex_cmd where user_id=?),?)";
        // One argument array is reused for every point; each pass overwrites all ten slots before
        // executing.
        Object[] args = new Object[10];

        // The deletion, saveLine and the record inserts share this transaction, so a failed
        // record insert keeps the old route.
        DBManager.get().getDatabase().beginTransaction();
        try {
            delLineByName(lineName, user_id);
            Line line = new Line();
            // A status that is not an integer throws NumberFormatException, which is not caught;
            // endTransaction in finally still runs, so the transaction ends without being marked
            // successful.
            line.setStatus(Integer.parseInt(status));
            line.setLineName(lineName);
            line.setUid(user_id);
            saveLine(line);

            // The new line's id is taken as the last entry of the user's lines, which are ordered by
            // s_id ascending. That is the user's highest s_id.
            List<Line> allLines = findLinesForBackup(user_id);
            int maxLineId = 0;
            if (allLines != null && allLines.size() > 0) {
                line = allLines.get(allLines.size() - 1);
                maxLineId = line.get_id();
            }


            LocRecord c;
            int len = lst.size();
            // Points are inserted in list order, which becomes their sequence order because each
            // insert takes the next number.
            for (int i = 0; i < len; i++) {
                c = lst.get(i);

                args[0] = maxLineId;
                args[1] = user_id;
                args[2] = c.getLatitude();
                args[3] = c.getLongitude();
                args[4] = c.getCmdId();
                args[5] = maxLineId;
                args[6] = c.getDirection();
                args[7] = c.getDistance();
                args[8] = user_id;
                args[9] = user_id;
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
     * Deletes and reinserts the given routes as one transaction. There is no catch here, so an
     * exception from delAllLine reaches the caller after endTransaction closes the transaction.
     */
    public void recoveryLine(List<Line> lines, boolean isAll) {
        DBManager.get().getDatabase().beginTransaction();
        try {
            delAllLine(lines, isAll);
            batInsertLine(lines);
            DBManager.get().getDatabase().setTransactionSuccessful();
        } finally {
            DBManager.get().getDatabase().endTransaction();
        }
    }

    /**
     * With isAll every route and point of the user is removed; otherwise only the routes listed,
     * one delLineById call each.
     */
    public void delAllLine(List<Line> lines, boolean isAll) {
        String sql = "";
        // The user id comes from the first line and is used for every line, so an empty list
        // throws IndexOutOfBoundsException before anything is deleted.
        int user_id = lines.get(0).getUid();
        if (isAll) {
            sql = "delete from ex_road where user_id=" + user_id;
            DBManager.get().getDatabase().execSQL(sql);
            sql = "delete from ex_cmd where user_id=" + user_id;
            DBManager.get().getDatabase().execSQL(sql);
        } else {
            for (Line line : lines) {
                delLineById(line.get_id(), user_id);
            }
        }
    }


    /**
     * All lines and their records go in one transaction. A SQLException rolls back every insert
     * made here. When called from recoveryLine, the deletions done by delAllLine share the
     * enclosing transaction and are rolled back with it.
     */
    public void batInsertLine(List<Line> lines) {
        Line line;
        Object[] args = new Object[12];


        DBManager.get().getDatabase().beginTransaction();
        try {
            int len = lines.size();

            for (int i = 0; i < len; i++) {
                line = lines.get(i);
                // The route row is written first with its original id, so the points inserted
                // below keep their road_id link.
                recoveryLine(line);

                String sql = "insert into ex_cmd(road_id,sequence,latitude,longitude,cmd_id,orentation,bdlatitude,bdlongitude,s_id,user_id,move_distance,move_type) values(?,?,?,?,?,?,?,?,?,?,?,?)";

                LocRecord record;
                // Points are written with their stored road_id, sequence and s_id rather than
                // recomputed ones, so ids and order match the backup; a null record list throws
                // NullPointerException.
                for (int j = 0; j < line.getRecords().size(); j++) {
                    record = line.getRecords().get(j);


                    // Bind order matches the column list of the insert: road_id, sequence,
                    // coordinates, cmd_id, direction, bd coordinates, s_id, user_id and the two
                    // move fields.
                    args[0] = record.getRoadMapId();
                    args[1] = record.getSequence();
                    args[2] = record.getLatitude();
                    args[3] = record.getLongitude();
                    args[4] = record.getCmdId();
                    args[5] = record.getDirection();
                    args[6] = record.getBdlatitude();
                    args[7] = record.getBdlongitude();
                    args[8] = record.get_id();
                    args[9] = record.getUid();
                    args[10] = record.getMove_distance();
                    args[11] = record.getMove_type();
                    DBManager.get().getDatabase().execSQL(sql, args);

                }
            }


            DBManager.get().getDatabase().setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "insert method fail");
            e.printStackTrace();
        } finally {
            DBManager.get().getDatabase().endTransaction();
        }
    }
}
