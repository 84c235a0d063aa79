/*
 * Keeps a last-write-time string for each file ID in one SQLite table named files, created when
 * the database is first opened. setFileLastWriteTime writes through the writable database, and
 * getFileLastWriteTime reads the value back, returning null when no row matches. Both methods pass
 * the time as text, so any parsing or comparison is left to callers.
 */
package com.cloud.ls.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FilesDatabaseHelper extends SQLiteOpenHelper {

    public FilesDatabaseHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither column is a key, so the table itself allows duplicate IDs; only the
        // update-then-insert in setFileLastWriteTime keeps one row per ID.
        String sql = "create table if not exists files(ID varchar(100), LAST_WRITE_TIME varchar(100))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Updates rows already holding this ID; inserts a new row when none exists.
     */
    public void setFileLastWriteTime(String id, String lastWriteTime) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("LAST_WRITE_TIME", lastWriteTime);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("files", values, "ID=?", new String[]{id}) == 0) {
            db.insert("files", null, values);
        }
    }

    public String getFileLastWriteTime(String id) {
        String sql = "SELECT LAST_WRITE_TIME FROM files WHERE ID=?";
        String[] paras = new String[]{id};
        Cursor c = getReadableDatabase().rawQuery(sql, paras);

        String lastWriteTime = null;

        // Only the first matching row is read, and the query sets no order among rows that share
        // an ID.
        if (c.moveToNext()) {
            lastWriteTime = c.getString(c
                    .getColumnIndex("LAST_WRITE_TIME"));
        }
        c.close();

        return lastWriteTime;
    }

}
