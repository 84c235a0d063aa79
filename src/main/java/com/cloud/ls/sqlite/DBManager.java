/*
 * Keeps one process-wide SQLite connection and uses it to hold a local copy of an enterprise's
 * departments and employees, plus a table of local file records. getInstant must run first,
 * because it builds the static DatabaseHelper and opens the writable database that every other
 * method uses through the static fields. Department and employee rows are scoped by the enterprise
 * ID that GlobalVar returns at each call. updateLocalDatabase applies a batch of coded changes as
 * delete-then-insert on EntID and Idx. The query methods share one StringBuffer, which they clear
 * before building each statement, and they copy cursor rows onto bean objects.
 */
package com.cloud.ls.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloud.ls.bean.DeptAndEmployees;
import com.cloud.ls.bean.Depts;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.FileMap;
import com.cloud.ls.bean.Info;
import com.cloud.ls.config.GlobalVar;

import java.io.File;
import java.util.ArrayList;

/***
 * 数据库管理类
 *
 */
public class DBManager {
    /**
     * Reused by every query method. Each one empties it with delete(0, length) before appending,
     * so no text from an earlier statement carries into the next.
     */
    StringBuffer sql = new StringBuffer(100);

    /**
     * Static, so every caller shares one helper and therefore one database file. It is created on
     * the first getInstant call and never replaced.
     */
    private static DatabaseHelper mHelper;

    /**
     * Opened by getInstant. The other methods reopen it through mHelper only when it is null,
     * which needs getInstant to have set mHelper already.
     */
    private static SQLiteDatabase mDatabase;

    private static DBManager mDbManager;

    private DBManager() {
    }

    /***
     * 获取DBManager实例
     */
    public static DBManager getInstant(Context context) {
        // Creates the singleton, the helper and the writable database, each only while it is still
        // null. The context is used only on the call that builds the helper, so later calls ignore
        // whatever context they pass.
        if (mDbManager == null) {
            mDbManager = new DBManager();
        }
        if (mHelper == null) {
            // "Ltools_1_1" is the database file name, and DatabaseHelper pairs it with its
            // VERSION. Changing the name opens a different file, and raising VERSION makes the
            // framework run onUpgrade on the existing one.
            mHelper = new DatabaseHelper(context, "Ltools_1_1");
        }
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        return mDbManager;
    }

    /**
     * True while updateLocalDatabase is applying a batch. A call that arrives during that time
     * sees true and returns false without writing anything; isWrite() exposes the flag to callers.
     */
    private boolean isWrite = false;

    public boolean isWrite() {
        return isWrite;
    }

    /**
     * 获取数据库中该企业员工数
     */
    public int getEmplpyeeCountByEntId() {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        int count = 0;
        String tableName = "Tab_EmployeeList";
        sql.delete(0, sql.length());
        // count(ID) counts the current enterprise's rows whose ID is not null. The aggregate
        // always yields one row, so the loop runs once and the result is 0 when the enterprise has
        // no employees.
        sql.append("select count(ID) as ID from ").append(tableName)
                .append(" where EntID = ?");
        Cursor cursor = mDatabase.rawQuery(sql.toString(),
                new String[]{String.valueOf(GlobalVar.getEntId())});
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /***
     * 删除该企业下的员工和部门
     */
    public int deleteEmplpyeesAndDeptsByEntId() {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        int result;
        String whereClause = "EntID=?";
        mDatabase.delete("Tab_EmployeeList", whereClause, new String[]{GlobalVar.getEntId()});
        mDatabase.delete("Tab_EmployeeList", "EntID=?", new String[]{GlobalVar.getEntId()});
        // result is the number of department rows the first department delete removed for this
        // enterprise. The employee deletions are not counted in it.
        result = mDatabase.delete("Tab_DeptList", "EntID=?", new String[]{GlobalVar.getEntId()});
        mDatabase.delete("Tab_DeptList", "EntID=?",
                new String[]{GlobalVar.getEntId()});
        return result;
    }

    /**
     * Applies one sync batch, departments first and then employees, choosing the action from each
     * entry's Code. Department codes 8 and 16 and employee codes 1 and 2 delete any row with the
     * same EntID and Idx and then insert the new values. Department code 32 and employee code 4
     * only delete, and any other code is skipped. Returns false for a null batch or while another
     * batch is running, and true otherwise, even if some deletes failed.
     */
    public boolean updateLocalDatabase(DeptAndEmployees ds) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        String deptTableName = "Tab_DeptList";
        String employeeTableName = "Tab_EmployeeList";
        // Checked before the flag is taken, so a null batch never leaves isWrite set.
        if (ds == null) {
            return false;
        }

        // The flag taken here is released only in the finally block below, so the true return
        // after the loops also passes through the release.
        if (!isWrite) {
            isWrite = true;
        } else {
            return false;
        }
        try {
        ContentValues dValues = new ContentValues();

        // j holds the size read once before the loop. Depts must not be null, because size() is
        // called on it directly.
        for (int i = 0, j = ds.Depts.size(); i < j; i++) {
            dValues.clear();
            // Code is compared as a whole value. An entry whose Code is none of 8, 16 or 32 falls
            // through the switch and changes nothing.
            int handleBit = ds.Depts.get(i).Code;
            Info deptInfo = ds.Depts.get(i).Info;
            switch (handleBit) {
                case 8:
                    // A failing delete is only printed, and the insert below still runs.
                    try {
                        String whereClause = " EntID = ? AND Idx = ?";
                        String[] whereArgs = {GlobalVar.getEntId(),
                                String.valueOf(deptInfo.Idx)};
                        mDatabase.delete(deptTableName, whereClause, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dValues.put("EntID", GlobalVar.getEntId());
                    dValues.put("Idx", deptInfo.Idx);
                    // A null parent index is stored as an empty string. The bean itself is also
                    // changed, so the caller sees the replacement.
                    if (deptInfo.PDeptIdx == null) {
                        deptInfo.PDeptIdx = "";
                    }
                    dValues.put("PDeptIdx", deptInfo.PDeptIdx);
                    // Name must be non-null, because trim() is called on it directly.
                    dValues.put("Name", deptInfo.Name.trim());
                    // An Index of -1 is stored as Integer.MAX_VALUE so that initDeptListView,
                    // which orders by Inde, lists such departments after every department that has
                    // a real index. For example, indexes 3, -1 and 1 come back ordered 1, 3 and
                    // then the former -1.
                    if (deptInfo.Index == -1) {
                        deptInfo.Index = Integer.MAX_VALUE;
                    }
                    dValues.put("Inde", deptInfo.Index);
                    dValues.put("PersonCount",
                            deptInfo.Number_of_employee);
                    mDatabase.insert(deptTableName, null, dValues);
                    break;
                // Same replacement as code 8. Putting Inde before PDeptIdx does not change the
                // stored row.
                case 16:
                    try {
                        String whereClause = " EntID = ? and Idx=?";
                        String[] whereArgs = {GlobalVar.getEntId(),
                                String.valueOf(deptInfo.Idx)};
                        mDatabase.delete(deptTableName, whereClause, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dValues.put("EntID", GlobalVar.getEntId());
                    dValues.put("Idx", deptInfo.Idx);
                    if (deptInfo.PDeptIdx == null) {
                        deptInfo.PDeptIdx = "";
                    }
                    if (deptInfo.Index == -1) {
                        deptInfo.Index = Integer.MAX_VALUE;
                    }
                    dValues.put("Inde", deptInfo.Index);
                    dValues.put("PDeptIdx", deptInfo.PDeptIdx);
                    dValues.put("Name", deptInfo.Name.trim());
                    dValues.put("PersonCount",
                            deptInfo.Number_of_employee);
                    mDatabase.insert(deptTableName, null, dValues);
                    break;
                // Removal reads Idx from the entry itself rather than from its Info, so this case
                // does not use Info.
                case 32:
                    try {
                        String whereClause = " EntID = ? and Idx=?";
                        String[] whereArgs = {
                                GlobalVar.getEntId(),
                                String.valueOf(ds.Depts.get(i).Idx)};
                        mDatabase.delete(deptTableName, whereClause, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        ContentValues eValues = new ContentValues();
        // The new object is replaced by each entry's Info at the start of the loop body.
        com.cloud.ls.bean.v2.Info ei = new com.cloud.ls.bean.v2.Info();
        for (int i = 0, j = ds.Employees.size(); i < j; i++) {
            eValues.clear();
            int handleBit = ds.Employees.get(i).Code;
            ei = ds.Employees.get(i).Info;
            switch (handleBit) {
                // Replaces this employee's row for the current EntID and Idx with the listed
                // columns from the entry's Info. Name must be non-null for trim().
                case 1:
                    try {
                        String whereClause = " EntID =? and Idx=?";
                        String[] whereArgs = {GlobalVar.getEntId(),
                                String.valueOf(ei.Idx)};
                        mDatabase.delete(employeeTableName, whereClause,
                                whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    eValues.put("EntID", GlobalVar.getEntId());
                    eValues.put("ID", ei.ID);
                    eValues.put("PinYing", ei.PinYing);
                    eValues.put("Idx", ei.Idx);
                    eValues.put("Name", ei.Name.trim());
                    eValues.put("DeptIdx", ei.DeptIdx);
                    eValues.put("Dept", ei.Dept);
                    eValues.put("MobilePhone", ei.MobilePhone);
                    eValues.put("Email", ei.Email);
                    eValues.put("Qq", ei.Qq);
                    eValues.put("FirstLetter", ei.FirstLetter);
                    eValues.put("Face", ei.Face);
                    eValues.put("UserTag", ei.UserTag);
                    // IsSysFace is stored as 1 for true and 2 for false. The read methods turn
                    // only 1 back into true.
                    if (ei.IsSysFace) {
                        eValues.put("IsSysFace", 1);
                    } else {
                        eValues.put("IsSysFace", 2);
                    }

                    mDatabase.insert(employeeTableName, null, eValues);
                    break;
                // Same replacement as code 1.
                case 2:
                    try {
                        String whereClause = " EntID =? and Idx=?";
                        String[] whereArgs = {GlobalVar.getEntId(),
                                String.valueOf(ei.Idx)};
                        mDatabase.delete(employeeTableName, whereClause,
                                whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    eValues.put("EntID", GlobalVar.getEntId());
                    eValues.put("ID", ei.ID);
                    eValues.put("PinYing", ei.PinYing);
                    eValues.put("Idx", ei.Idx);
                    eValues.put("Name", ei.Name.trim());
                    eValues.put("DeptIdx", ei.DeptIdx);
                    eValues.put("Dept", ei.Dept);
                    eValues.put("MobilePhone", ei.MobilePhone);
                    eValues.put("Email", ei.Email);
                    eValues.put("Qq", ei.Qq);
                    eValues.put("FirstLetter",
                            ei.FirstLetter);
                    eValues.put("Face", ei.Face);
                    eValues.put("UserTag", ei.UserTag);
                    if (ei.IsSysFace) {
                        eValues.put("IsSysFace", 1);
                    } else {
                        eValues.put("IsSysFace", 2);
                    }
                    mDatabase.insert(employeeTableName, null, eValues);
                    break;
                // Removal uses the entry's own Idx. Unlike the other delete blocks, a failure here
                // is not printed.
                case 4:
                    try {
                        String whereClause = " EntID =? and Idx=?";
                        String[] whereArgs = {
                                GlobalVar.getEntId(),
                                String.valueOf(ds.Employees.get(i).Idx)};
                        mDatabase.delete(employeeTableName, whereClause,
                                whereArgs);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
        } finally {
            // Released when the pass ends, whether both loops finish or one of them throws.
            isWrite = false;
        }
        return true;
    }

    /***
     * 初始化部门列表
     */

    public ArrayList<Depts> initDeptListView() {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Reads every department of the current enterprise sorted by Inde, then Idx, then Name.
        // Departments saved with Index -1 sort last because of the MAX_VALUE mapping in
        // updateLocalDatabase.
        ArrayList<Depts> depts = new ArrayList<Depts>();
        sql.delete(0, sql.length());
        sql.append("select * from ").append("Tab_DeptList")
                .append(" where EntID = ")
                .append("? ORDER BY Inde,Idx,Name ASC");
        Cursor cursor = mDatabase.rawQuery(sql.toString(),
                new String[]{String.valueOf(GlobalVar.getEntId())});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Depts d = new Depts();
                d.Info.Name = cursor.getString(cursor.getColumnIndex("Name"));
                d.Info.EntID = cursor.getString(cursor.getColumnIndex("EntID"));
                d.Info.Number_of_employee = cursor.getInt(cursor
                        .getColumnIndex("PersonCount"));
                d.Info.Idx = cursor.getInt(cursor.getColumnIndex("Idx"));
                d.Info.PDeptIdx = cursor.getInt(cursor
                        .getColumnIndex("PDeptIdx")) + "";
                depts.add(d);
            }
            cursor.close();
        }
        return depts;
    }

    /***
     * 初始化员工列表
     */
    public ArrayList<Employees> initEmpolyeeListView() {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Returns only the current enterprise's employees whose UserTag is 0, sorted by PinYing.
        // Rows with any other UserTag stay in the table but are left out here.
        ArrayList<Employees> emps = new ArrayList<Employees>();
        sql.delete(0, sql.length());
        sql.append("select * from ").append("Tab_EmployeeList")
                .append(" where EntID = ")
                .append("? and UserTag = 0 order by PinYing");
        Cursor cursor = mDatabase.rawQuery(sql.toString(),
                new String[]{String.valueOf(GlobalVar.getEntId())});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Employees e = new Employees();
                e.Info.Dept = cursor.getString(cursor.getColumnIndex("Dept"));
                e.Info.DeptIdx = cursor.getString(cursor.getColumnIndex("DeptIdx"));
                e.Info.ID = cursor.getString(cursor.getColumnIndex("ID"));
                e.Info.Name = cursor.getString(cursor.getColumnIndex("Name"));
                e.Info.MobilePhone = cursor.getString(cursor.getColumnIndex("MobilePhone"));
                e.Info.Email = cursor.getString(cursor.getColumnIndex("Email"));
                e.Info.Qq = cursor.getString(cursor.getColumnIndex("Qq"));
                e.Info.Face = cursor.getString(cursor.getColumnIndex("Face"));
                e.Info.Idx = cursor.getInt(cursor
                        .getColumnIndex("Idx"));
                int isSysFace = cursor.getInt(cursor
                        .getColumnIndex("IsSysFace"));
                cursor.getString(cursor
                        .getColumnIndex("PinYing"));
                // Reverses the storage encoding: 1 becomes true, and 2 or any other value becomes
                // false.
                if (isSysFace == 1) {
                    e.Info.IsSysFace = true;
                } else {
                    e.Info.IsSysFace = false;
                }
                emps.add(e);
            }
            cursor.close();
        }
        return emps;
    }

    /***
     * 初始化分享人列表
     */
    public ArrayList<Employees> getShareEmployees(ArrayList<String> array) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Runs one query per ID, in list order, so the result follows the input order. An ID with
        // no row adds nothing, a repeated ID adds its rows again, and a null or empty list gives
        // an empty result. Lookup is by ID alone, not filtered by enterprise, and only Dept, ID,
        // Name, MobilePhone, IsSysFace and Face are filled.
        ArrayList<Employees> emps = new ArrayList<Employees>();
        if (array != null && array.size() > 0) {
            for (int j = 0; j < array.size(); j++) {
                sql.delete(0, sql.length());
                sql.append("select * from ").append("Tab_EmployeeList")
                        .append(" where ID = ?");
                Cursor cursor = mDatabase.rawQuery(sql.toString(),
                        new String[]{String.valueOf(array.get(j))});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Employees e = new Employees();
                        e.Info.Dept = cursor.getString(cursor
                                .getColumnIndex("Dept"));
                        e.Info.ID = cursor.getString(cursor
                                .getColumnIndex("ID"));
                        e.Info.Name = cursor.getString(cursor
                                .getColumnIndex("Name"));
                        e.Info.MobilePhone = cursor.getString(cursor
                                .getColumnIndex("MobilePhone"));
                        int isSysFace = cursor.getInt(cursor
                                .getColumnIndex("IsSysFace"));
                        if (isSysFace == 1) {
                            e.Info.IsSysFace = true;
                        } else {
                            e.Info.IsSysFace = false;
                        }
                        e.Info.Face = cursor.getString(cursor
                                .getColumnIndex("Face"));
                        emps.add(e);
                    }
                    cursor.close();
                }
            }

        }
        return emps;
    }

    /***
     * 根据员工ID查找用户名
     */
    public String getName(String ID) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Returns null when ID is null or no row matches. If several rows share the ID, the loop
        // leaves the Name of the last one read.
        String result = null;
        if (ID != null) {
            sql.delete(0, sql.length());
            sql.append("select Name from ")
                    .append("Tab_EmployeeList").append(" where ID = ?");
            Cursor cursor = mDatabase.rawQuery(sql.toString(), new String[]{ID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            }
        }

        return result;
    }

    /***
     * 查找用户所在的部门
     */
    public String getDeptName(String ID) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Same rules as getName: null for a null ID or no match, and the last matching row wins.
        String result = null;
        if (ID != null) {
            sql.delete(0, sql.length());
            sql.append("select (Dept) from ")
                    .append("Tab_EmployeeList").append(" where ID = ?");
            Cursor cursor = mDatabase.rawQuery(sql.toString(), new String[]{ID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = cursor.getString(cursor
                            .getColumnIndex("Dept"));
                }
                cursor.close();
            }
        }

        return result;
    }

    /***
     * 查找用户头像
     */
    public Employees getHead(String ID) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Null for a null ID or no match. When several rows match, a new Employees object is built
        // for each, and the last one is returned.
        Employees result = null;
        if (ID != null) {
            sql.delete(0, sql.length());
            // Columns are read by position, so this select order (Face 0, IsSysFace 1, Dept 2,
            // Name 3) must match the indexes used below.
            sql.append("select Face,IsSysFace,Dept,Name")
                    .append(" from ").append("Tab_EmployeeList")
                    .append(" where ID = ?");
            Cursor cursor = mDatabase.rawQuery(sql.toString(), new String[]{ID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = new Employees();
                    result.Info.Face = cursor.getString(0);
                    result.Info.Dept = cursor.getString(2);
                    result.Info.Name = cursor.getString(3);
                    int isSysFace = cursor.getInt(1);

                    if (isSysFace == 1) {
                        result.Info.IsSysFace = true;
                    } else {
                        result.Info.IsSysFace = false;
                    }
                }
                cursor.close();
            }
        }
        return result;
    }

    /***
     * 添加文件至本地数据库
     */
    public void addFile(FileMap file) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // A null file is ignored. Each call inserts a new row, so adding the same ID twice leaves
        // two rows, and selectFileByID then returns the last one read.
        if (file != null) {
            ContentValues values = new ContentValues();
            values.put("FilePath", file.getFilePath());
            values.put("FileName", file.Filename);
            values.put("ExtName", file.Extname);
            values.put("ID", file.ID);
            values.put("UploadID", file.UploaderID);
            values.put("UpTime", file.UploadTime);
            values.put("FileState", file.getFileState());
            values.put("FilesType", file.FilesType);
            mDatabase.insert("Local_file_path_corresponding", null, values);
        }
    }

    /***
     * 根据文件ID删除文件
     */
    public void deleteFileByID(String ID) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Removes every row carrying this ID. A null ID does nothing.
        if (ID != null) {
            String whereClause = " ID=? ";
            String[] whereArgs = {ID};
            mDatabase.delete("Local_file_path_corresponding", whereClause, whereArgs);
        }
    }

    /***
     * 根据ID获取文件
     */
    public FileMap selectFileByID(String ID) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Fills a FileMap from the last row that matches the ID. Returns null for a null ID or no
        // match.
        FileMap result = null;
        if (ID != null) {
            sql.delete(0, sql.length());
            sql.append("select * from ").append("Local_file_path_corresponding")
                    .append(" where ID = ?");
            Cursor cursor = mDatabase.rawQuery(sql.toString(), new String[]{ID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = new FileMap();
                    result.ID = cursor.getString(cursor.getColumnIndex("ID"));
                    result.setFilePath(cursor.getString(cursor
                            .getColumnIndex("FilePath")));
                    result.Filename = cursor.getString(cursor
                            .getColumnIndex("FileName"));
                    result.Extname = cursor.getString(cursor
                            .getColumnIndex("ExtName"));
                    result.UploadTime = cursor.getString(cursor
                            .getColumnIndex("UpTime"));
                    result.UploaderID = cursor.getString(cursor
                            .getColumnIndex("UploadID"));
                    result.setFileState(cursor.getInt(cursor
                            .getColumnIndex("FileState")));

                    result.FilesType = cursor.getInt(cursor
                            .getColumnIndex("FilesType"));
                }
                cursor.close();
            }
        }
        return result;
    }

    public String getFullNameById(String FileId) {
        if (mDatabase == null) {
            mDatabase = mHelper.getWritableDatabase();
        }
        // Returns the last path segment only if the recorded path still exists on disk. A missing
        // record, a null path or a file deleted from storage all give null, and the stale record
        // is left in place.
        String Name = null;
        FileMap fm = selectFileByID(FileId);
        if (fm != null) {
            String filepath = fm.getFilePath();
            if (filepath != null) {
                File file = new File(filepath);
                if (file.exists()) {
                    Name = file.getName();
                }
            }
        }
        return Name;
    }

    /**
     * Uses mDatabase directly, so getInstant must have opened it. The three tables are dropped but
     * not recreated here, so later queries against them need the tables recreated first, for
     * example by DatabaseHelper.onCreate.
     */
    public void deleteTable() {
        mDatabase.execSQL("drop table if exists Tab_DeptList");
        mDatabase.execSQL("drop table if exists Tab_EmployeeList");
        mDatabase.execSQL("drop table if exists Local_file_path_corresponding");
    }

}
