/*
 * Creates and maintains the SQLite schema for system messages: one table of text, datetime and
 * integer columns, plus indexes on CreateTime and IsSended. onCreate builds the schema on first
 * open. onUpgrade drops and rebuilds it, so a version bump discards every stored message.
 */
package com.cloud.ls.sqlite.sysmsg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SysMsgDBHelper extends SQLiteOpenHelper {
    public SysMsgDBHelper(Context context, String name, int version) {
        // Passing null as the cursor factory makes queries return the framework's default cursors.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //下面创建的是SysMsg表
        createTableSysMsg(db);


    }

    /**
     * 创建表SysMsg,并在CreateTime,IsSended创建索引
     */
    private void createTableSysMsg(SQLiteDatabase db) {

        // The if not exists clause lets this run against a database that already has the table
        // without failing. No column carries a key or unique constraint, so the schema itself
        // allows duplicate IDs.
        String create_table = "create table if not exists TABLE_SYSMSG (" +
                "EE_ID varchar(50), " +
                "ID varchar(50), " +
                "RECID varchar(50), " +
                "MsgId varchar(50), " +
                "ReceiverID varchar(50), " +
                "Statistics varchar(50), " +
                "CreateTime datetime, " +
                "Msg varchar(100), " +
                "SrcUrl varchar(50), " +
                "ComeFrom varchar(50), " +
                "LastID varchar(50), " +
                "MsgType varchar(10), " +
                "IsSended int, " +
                "BusinessType int," +
                "Count int, " +
                "MsgKind int)";
        db.execSQL(create_table);
        create_table = "create index if not exists SysMsg_CreateTime" +
                " on TABLE_SYSMSG (CreateTime)";
        db.execSQL(create_table);
        create_table = "create index if not exists SysMsg_IsSended " +
                "on TABLE_SYSMSG (IsSended)";
        db.execSQL(create_table);
    }

    /**
     * 删除表SysMsg及其索引
     */
    private void deleteTableSysMsg(SQLiteDatabase db) {
        String drop_table = "drop table if exists TABLE_SYSMSG";
        db.execSQL(drop_table);
        String drop_index = "drop index if exists SysMsg_CreateTime";
        // In SQLite, dropping the table already removes its indexes, so if exists keeps these
        // statements from failing.
        db.execSQL(drop_index);
        drop_index = "drop index if exists SysMsg_IsSended";
        db.execSQL(drop_index);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteTableSysMsg(db);
        createTableSysMsg(db);
    }
}
