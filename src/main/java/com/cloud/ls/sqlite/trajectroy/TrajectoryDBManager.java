/*
 * Stores and queries reported coordinates in TABLE_TRAJECTORY for one user and one business type.
 * getInstance must be called first; it lazily opens the shared writable database through
 * TrajectoryDBHelper and hands back a single manager. A save replaces any row with the same ID.
 * Every query starts from baseStatement, which filters on the user ID and business type captured
 * when the manager was built. getFromCursor turns each query's rows into Trajectory objects and
 * closes the cursor, and list queries return newest first, capped at 20 rows.
 */
package com.cloud.ls.sqlite.trajectroy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloud.ls.bean.Trajectory;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 坐标管理类
 */
public class TrajectoryDBManager {

    /**
     * These static fields are shared by all callers; each is created once, when first needed, and
     * then reused.
     */
    private static TrajectoryDBManager mTrajectoryDBManager;
    private static TrajectoryDBHelper mTrajectoryDBHelper;
    private static SQLiteDatabase mTrajectoryDB;
    private final String TABLE_NAME = "TABLE_TRAJECTORY";

    private int busType = GlobalVar.BUSINESSTYPE_TRAJECTORY;
    /**
     * Read once, when the single instance is constructed, so every later save and query uses that
     * same user ID.
     */
    private String entUserId = GlobalVar.getEntUserId();

    private TrajectoryDBManager() {

    }

    /**
     * Each null check runs on its own, so the database opens on the first call and stays open.
     * Only the first caller's context is used, and the helper receives its application context
     * rather than the caller's.
     */
    public static TrajectoryDBManager getInstance(Context context) {
        if(mTrajectoryDBManager == null) {
            mTrajectoryDBManager = new TrajectoryDBManager();
        }
        if(mTrajectoryDBHelper == null) {
            mTrajectoryDBHelper = new TrajectoryDBHelper(context.getApplicationContext(), "Ltools_1_1", DatabaseHelper.VERSION);
        }
        if(mTrajectoryDB == null) {
            mTrajectoryDB = mTrajectoryDBHelper.getWritableDatabase();
        }
        return mTrajectoryDBManager;
    }

    private void saveTrajectory(Trajectory trajectory) {
        String strID = trajectory.getID();
        if(strID == null || strID.isEmpty()) {
            return;
        }
        // 先刪除相同ID座標
        String [] arg = new String []{strID};
        // Deleting every row with this ID before inserting makes the save act as a replace. The
        // two steps are not in one transaction.
        mTrajectoryDB.delete(TABLE_NAME, " ID = ?", arg);
        // EeID and BusinessType come from this manager, not from the Trajectory, so each record is
        // filed under the manager's user and type.
        ContentValues value = new ContentValues();
        // 填充ID
        value.put("ID", strID);
        // 填充業務類型
        value.put("BusinessType", busType);
        // 填充用戶ID
        value.put("EeID", entUserId);
        // 填充經度
        value.put("Longitude", trajectory.getLongitude());
        // 填充緯度
        value.put("Latitude", trajectory.getLatitude());
        // 填充地址信息
        value.put("Address", trajectory.getAddress());
        // 填充時間
        value.put("Time", trajectory.getTime());
        // 插入數據
        mTrajectoryDB.insert(TABLE_NAME, null, value);
    }

    /**
     * 提起座標列表
     * @param cursor 指針
     * @return 返回列表
     */
    private List<Trajectory> getFromCursor(Cursor cursor) {
        // A cursor with no rows gives an empty list. The cursor is closed in both cases, so
        // callers must not use it afterward.
        List<Trajectory> list = new LinkedList();
        if(cursor.getCount() > 0) {
            int indexID = cursor.getColumnIndex("ID");
            int indexBusType = cursor.getColumnIndex("BusinessType");
            int indexEeID = cursor.getColumnIndex("EeID");
            int indexLongitude = cursor.getColumnIndex("Longitude");
            int indexLatitude = cursor.getColumnIndex("Latitude");
            int indexAddress = cursor.getColumnIndex("Address");
            int indexTime = cursor.getColumnIndex("Time");
            while (cursor.moveToNext()) {
                Trajectory trajectory = new Trajectory();
                // 填充id
                trajectory.setID(cursor.getString(indexID));
                // 填充業務類型
                trajectory.setBusinessType(cursor.getInt(indexBusType));
                // 填充用戶id
                trajectory.setEeID(cursor.getString(indexEeID));
                // 填充經度
                trajectory.setLongitude(cursor.getDouble(indexLongitude));
                // 填充緯度
                trajectory.setLatitude(cursor.getDouble(indexLatitude));
                // 填充地址
                trajectory.setAddress(cursor.getString(indexAddress));
                // 填充時間
                trajectory.setTime(cursor.getString(indexTime));

                list.add(trajectory);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 存儲座標數據
     */
    public void saveTrajectoryList(List<Trajectory> list) {
        if(list != null && !list.isEmpty()) {
            // Items are removed from the caller's list as they are saved, so the list passed in is
            // empty on return.
            while (!list.isEmpty()) {
                Trajectory trajectory = list.remove(0);
                // 儲存數據
                saveTrajectory(trajectory);
            }
        }
    }

    /**
     * 获取当前查询条件的座标开始时间
     * @return 查詢時間
     */
    public String getBeginTime() {
        // Returns null when the user has no rows of this type.
        String strBeginTime = null;
        Trajectory trajectory = getBegin();
        if(trajectory != null) {
            strBeginTime = trajectory.getTime();
        }
        return strBeginTime;
    }

    /**
     * 获取当前查询条件的座标结束时间
     * @return 查詢時間
     */
    public String getEndTime() {
        String strEndTime = null;
        Trajectory trajectory = getEnd();
        if(trajectory != null) {
            strEndTime = trajectory.getTime();
        }
        return strEndTime;
    }

    /**
     * 获取当前查詢座標的最後一條
     * @return Trajectory
     */
    private Trajectory getBegin() {
        // false sorts by Time ascending, so this yields the earliest row.
        return getTrajectory(false);
    }

    /**
     * 获取当前查詢座標的第一條
     * @return Trajectory
     */
    private Trajectory getEnd() {
        // true sorts by Time descending, so this yields the latest row.
        return getTrajectory(true);
    }

    /**
     * 查詢座標
     */
    private Trajectory getTrajectory(boolean isBegin) {
        Trajectory trajectory = null;
        // 获得基本语句
        String StrBaseStatement = baseStatement();
        StringBuilder builder = new StringBuilder(StrBaseStatement);
        if(isBegin) {
            builder.append(" ORDER BY Time DESC");
        } else {
            builder.append(" ORDER BY Time ASC");
        }
        String strSql = builder.toString();
        // 執行sql语句
        Cursor cursor = mTrajectoryDB.rawQuery(strSql, new String[]{String.valueOf(entUserId)});
        // 获得查询列表
        LinkedList<Trajectory> list = new LinkedList<>();
        // All matching rows are read and only the first is kept, so the result is the earliest or
        // latest entry, depending on the sort chosen above.
        list.addAll(getFromCursor(cursor));
        if(!list.isEmpty()) {
            trajectory = list.getFirst();
        }
        return trajectory;
    }

    /**
     * 获得基本语句
     */
    private String baseStatement(){
        // The user ID binds to the single placeholder, and busType is an int written into the
        // text. Callers append further conditions and must pass the user ID as the first argument.
        String userClause = " WHERE EeID = ?";
        String typeClause = " AND BusinessType = " + busType;
        return "SELECT * FROM " + "TABLE_TRAJECTORY" + userClause + typeClause;
    }

    /**
     * 取得時間參數的值，單引號括起的字面量去掉引號
     */
    private static String literalValue(String value) {
        // String.valueOf turns null into the text "null". A value wrapped in single quotes is
        // unwrapped and its doubled quotes collapse, so 'a''b' becomes a'b. A lone ' has fewer
        // than two characters and is returned as is.
        String text = String.valueOf(value);
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            return text.substring(1, text.length() - 1).replace("''", "'");
        }
        return text;
    }

    /**
     * 获得历史座标列表
     * @param isHistory 查询或者更新
     */
    private List<Trajectory> loadTrajectoryList(String time, boolean isHistory) {
        // sql语句
        String strStatement = baseStatement();
        StringBuilder builder = new StringBuilder(strStatement);
        if(isHistory) {
            // History takes rows strictly before the given time, and the other branch takes rows
            // strictly after it; a row equal to the time appears in neither. Time's text is
            // compared with the YYYY-MM-DD HH:MM:SS form that datetime() returns, so stored times
            // need that format to compare correctly.
            builder.append(" AND Time < ").append("datetime(?)");
        } else {
            builder.append(" AND Time > ").append("datetime(?)");
        }
        // 排序
        builder.append(" ORDER BY Time DESC");
        // 执行sql
        String strSql = builder.toString();
        Cursor cursor = mTrajectoryDB.rawQuery(strSql,
                new String[]{String.valueOf(entUserId), String.valueOf(time)});
        // 查询结果列表
        List<Trajectory> list = new LinkedList();
        list.addAll(getFromCursor(cursor));
        // With 20 or more rows, subList keeps a view of the first 20. Fewer rows are returned
        // unchanged.
        int size = list.size();
        // 获得列表数量大于20时，返回20个
        if(size >= 20) {
            list = list.subList(0, 20);
        }
        return list;
    }

    /**
     * 查询列表
     * @param  startTime 开始时间
     * @param  endTime 结束时间
     * @return List Trajectory
     */
    public List<Trajectory> loadSearchList(String startTime, String endTime) {
        // 获得SQL基本语句
        String strStatement = baseStatement();
        // Both bounds are inclusive. Arguments bind in placeholder order: user ID, then endTime
        // for <=, then startTime for >=. Each time goes through literalValue to drop surrounding
        // quotes.
        StringBuilder builder = new StringBuilder(strStatement);
        // 添加结束时间
        builder.append(" AND Time <= ").append("datetime(?)");
        // 添加开始时间
        builder.append(" AND Time >= ").append("datetime(?)");
        // 倒叙查找最新的时间
        builder.append(" ORDER BY Time DESC");
        String strSql = builder.toString();
        // 编译SQL语句
        Cursor cursor = mTrajectoryDB.rawQuery(strSql, new String[]{
                String.valueOf(entUserId), literalValue(endTime), literalValue(startTime)});
        // 查找列表数据
        List<Trajectory> list = new LinkedList<>();
        list.addAll(getFromCursor(cursor));
        // 截取不得高于20个
        if(list.size() >= 20) {
            list = list.subList(0, 20);
        }
        return list;
    }

    /**
     * 查询个数
     */
    public int getCount() {
        // 创建sql语句
        String strStatement = baseStatement();
        StringBuilder builder = new StringBuilder(strStatement);
        // 编译执行SQL语句
        String strSql = builder.toString();
        // Counts by running the full select and reading the row count, so the total covers every
        // row for this user and type, not just the 20 a list query returns.
        Cursor cursor = mTrajectoryDB.rawQuery(strSql, new String[]{String.valueOf(entUserId)});
        // 获得返回数量
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 加载历史记录
     */
    public List<Trajectory> loadHistoryTrajectorys(String beginTime) {
        // Copying into a new LinkedList gives the caller a list that is independent of any subList
        // view from loadTrajectoryList.
        List<Trajectory> list = new LinkedList();
        list.addAll(loadTrajectoryList(beginTime, true));
        return list;
    }

    /**
     * 加载最新的数据
     */
    public List<Trajectory> loadNewestTrajectorys(String endTime) {
        List<Trajectory> list = new LinkedList();
        list.addAll(loadTrajectoryList(endTime, false));
        return list;
    }

    /**
     * 更新座标数据
     */
    public void updateTrajectorys(Trajectory trajectory) {
        // Uses the same replace-by-ID path as a save, so a Trajectory with a null or empty ID is
        // ignored.
        saveTrajectory(trajectory);
    }
}
