/*
 * Creates and upgrades the SQLite schema for the department, employee and local-file tables, and
 * hands the same database to four sub-helpers so their tables live in the same file.
 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored version is
 * lower than the one given. onUpgrade drops these three tables and rebuilds them through onCreate.
 * It then runs each sub-helper's upgrade and clears the current user's cached entry in shared
 * preferences.
 */
package com.cloud.ls.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.messagebox.BoxMessageDBHelper;
import com.cloud.ls.sqlite.messagechat.ChatMessageDBHelper;
import com.cloud.ls.sqlite.sysmsg.SysMsgDBHelper;
import com.cloud.ls.sqlite.trajectroy.TrajectoryDBHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // 当前数据库版本号
    public static final int VERSION = 31;

    /**
     * The sub-helpers are not opened here. Only their onCreate and onUpgrade are called, each time
     * with this helper's database.
     */
    private SysMsgDBHelper sysMsgDBHelper;
    private TrajectoryDBHelper trajectoryDBHelper;
    private ChatMessageDBHelper chatMessageDBHelper;
    private BoxMessageDBHelper boxMessageDBHelper;
    /**
     * Kept so that onUpgrade can reach shared preferences.
     */
    private Context context;

    /**
     * This constructor alone leaves the four sub-helpers null. onCreate and onUpgrade call them,
     * so they rely on one of the other two constructors having run.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Uses VERSION and, through the three-argument constructor, also builds the sub-helpers.
     */
    public DatabaseHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    /**
     * The sub-helpers always receive VERSION, not the version passed to this constructor, together
     * with the same database name.
     */
    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
        if (sysMsgDBHelper == null) {
            sysMsgDBHelper = new SysMsgDBHelper(context, name, VERSION);
        }
        if (trajectoryDBHelper == null) {
            trajectoryDBHelper = new TrajectoryDBHelper(context, name, VERSION);
        }
        if (chatMessageDBHelper == null) {
            chatMessageDBHelper = new ChatMessageDBHelper(context, name, VERSION);
        }

        if (boxMessageDBHelper == null) {
            boxMessageDBHelper = new BoxMessageDBHelper(context, name, VERSION);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GlobalVar.logger.i("create a Database");
        // This helper's own tables are created first, then each sub-helper adds its tables to the
        // same database.
        createTableDept(db);
        createTableEmployee(db);
        createTableFile(db);
        sysMsgDBHelper.onCreate(db);
        trajectoryDBHelper.onCreate(db);
        chatMessageDBHelper.onCreate(db);
        boxMessageDBHelper.onCreate(db);
    }

    /***
     * 创建部门表
     */
    private void createTableDept(SQLiteDatabase db) {
        // Idx is an int and PDeptIdx is text. Inde holds the department's sort index. The EntID
        // index backs the enterprise filters that DBManager puts on this table.
        String create_table_dept = "create table if not exists "
                + "Tab_DeptList" + "( "
                + "EntID" + " varchar(50)," + "Idx" + " int , "
                + "PDeptIdx" + " varchar(100), " + "Name"
                + " varchar(100), "
                + "PersonCount" + " int,"
                + "Inde" + " int)";
        db.execSQL(create_table_dept);
        create_table_dept = "create index if not exists Dept_EntID on "
                + "Tab_DeptList" + " (" + "EntID" + ")";
        db.execSQL(create_table_dept);
    }

    /***
     * 创建文件表
     */
    private void createTableFile(SQLiteDatabase db) {
        // This table has no index, so lookups by ID read through the whole table.
        String create_table_file = "create table if not exists "
                + "Local_file_path_corresponding" + " ( " + "ID" + " varchar(50) ,"
                + "FilePath" + " varchar(100)," + "FileName"
                + " varchar(50), " + "ExtName" + " varchar(10), "
                + "UpTime" + " datetime," + "UploadID"
                + " varchar(50), " + "FileState" + " int, "
                + "FilesType" + " int)";
        GlobalVar.logger.i("create table file");
        db.execSQL(create_table_file);
    }

    /***
     * 创建员工表
     */
    private void createTableEmployee(SQLiteDatabase db) {
        // The indexes on ID, EntID and PinYing match DBManager's lookups by ID, its enterprise
        // filters and its ordering by PinYing.
        String create_table_employee = "create table if not exists  "
                + "Tab_EmployeeList"
                + "("
                + "EntID" + " varchar(50),"
                + "ID" + " varchar(50) , "
                + "Idx" + " int, "
                + "Name" + " varchar(50), "
                + "DeptIdx" + " varchar(10), "
                + "Dept" + " varchar(100), "
                + "MobilePhone" + " varchar(50), "
                + "Email" + " varchar(50), "
                + "Qq" + " varchar(20), "
                + "Face" + " varchar(200), "
                + "IsSysFace" + " int, "
                + "OnlineType" + " int,"
                + "UserTag" + " int, "
                + "CalendarShared" + " boolean, "
                + "KeytargetShared" + " boolean, "
                + "PostTaskShared" + " boolean, "
                + "PinYing" + " varchar(50),"
                + "FirstLetter" + " varchar(1))";
        db.execSQL(create_table_employee);
        create_table_employee = "create index if not exists Employee_ID on "
                + "Tab_EmployeeList" + " (" + "ID" + ")";
        db.execSQL(create_table_employee);
        create_table_employee = "create index if not exists Employee_EntID on "
                + "Tab_EmployeeList" + " (" + "EntID" + ")";
        db.execSQL(create_table_employee);
        create_table_employee = "create index if not exists Employee_PinYing on "
                + "Tab_EmployeeList" + " (" + "PinYing" + ")";
        db.execSQL(create_table_employee);

    }

    @SuppressLint("SdCardPath")
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade deletes every row in these three tables, whatever oldVersion is. Their
        // contents are not migrated.
        String drop_table_dept = "drop table if exists "
                + "Tab_DeptList";
        db.execSQL(drop_table_dept);
        drop_table_dept = "drop index if exists Dept_EntID";
        db.execSQL(drop_table_dept);
        String drop_table_employee = "drop table if exists "
                + "Tab_EmployeeList";
        db.execSQL(drop_table_employee);
        drop_table_employee = "drop index if exists Employee_ID";
        db.execSQL(drop_table_employee);
        drop_table_employee = "drop index if exists Employee_EntID";
        db.execSQL(drop_table_employee);
        drop_table_employee = "drop index if exists Employee_PinYing";
        db.execSQL(drop_table_employee);
        String drop_table_files = "drop table if exists " + "Local_file_path_corresponding";
        db.execSQL(drop_table_files);
        // onCreate also runs each sub-helper's onCreate, so every sub-helper's onUpgrade runs
        // after its onCreate on the same database.
        this.onCreate(db);
        sysMsgDBHelper.onUpgrade(db, oldVersion, newVersion);
        trajectoryDBHelper.onUpgrade(db, oldVersion, newVersion);
        chatMessageDBHelper.onUpgrade(db, oldVersion, newVersion);
        boxMessageDBHelper.onUpgrade(db, oldVersion, newVersion);
        // In the "Application" preferences, the entry keyed by the current enterprise user ID is
        // set to an empty string. commit writes the change before returning.
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "Application", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        /** 数据库变更后，清空当前用户缓存的记录 */
        editor.putString(GlobalVar.getEntUserId(), "");
        editor.commit();
    }
}
