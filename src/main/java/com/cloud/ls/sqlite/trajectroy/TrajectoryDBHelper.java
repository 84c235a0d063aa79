/*
 * Creates and maintains the SQLite table TABLE_TRAJECTORY, which holds reported coordinate rows.
 * onCreate builds the table, and onUpgrade drops and rebuilds it, so any version change discards
 * every stored row.
 */
package com.cloud.ls.sqlite.trajectroy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 上報座標數據庫
 * 創建存儲上報列表
 */
public class TrajectoryDBHelper extends SQLiteOpenHelper {

    /**
     * No cursor factory is passed, so default cursors are used. The name and version decide which
     * database file is opened and whether onUpgrade runs.
     */
    public TrajectoryDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 創建上報座標表
        createTableMoveTrajectory(db);
    }

    /**
     * 创建上报座标表
     */
    private void createTableMoveTrajectory(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // "if not exists" lets this run without error when the table is already present, as after
        // the drop in onUpgrade.
        builder.append("create table if not exists ")
                .append("TABLE_TRAJECTORY")    // 表名
                .append(" (")
                .append("ID vatchar(36), ")    // 唯一ID
                .append("EeID varchar(36), ")  // 用户id
                .append("Time datetime, ")     // 座标时间
                .append("BusinessType int, ")  // 业务类型
                .append("Address varchar(48), ")// 地点名
                .append("Longitude double, ")  // 座标经度
                .append("Latitude double")     // 座标纬度
                .append(")");
        String sql = builder.toString();
        db.execSQL(sql);
    }

    /**
     * 删除上报定位表
     */
    private void deleteTableMoveTrajectory(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("drop table if exists ").append("TABLE_TRAJECTORY");
        String sql = builder.toString();
        db.execSQL(sql);
    }

    /**
     * The old and new version numbers are ignored: every upgrade drops the table before recreating
     * it, so saved coordinates do not survive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 刪除座標表
        deleteTableMoveTrajectory(db);
        // 創建座標表
        createTableMoveTrajectory(db);
    }

}
