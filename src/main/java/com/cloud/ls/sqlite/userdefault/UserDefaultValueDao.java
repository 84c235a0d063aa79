/*
 * Maps UserDefaultValue objects to rows of the USER_DEFAULT_VALUE table for greenDAO's
 * AbstractDao. Properties fixes each field's position. That position plus one is the bind index in
 * bindValues, and the position is the cursor offset added in readEntity, so all three must keep
 * the same order. The id is the long primary key; SQLite fills it on insert and it is written back
 * to the entity.
 */
package com.cloud.ls.sqlite.userdefault;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cloud.ls.bean.DaoSession;
import com.cloud.ls.bean.UserDefaultValue;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserDefaultValueDao extends AbstractDao<UserDefaultValue, Long> {

    public static final String TABLENAME = "USER_DEFAULT_VALUE";

    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * Only Id is the key, and it maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EeId = new Property(1, String.class, "eeId", false, "EE_ID");
        public final static Property DayList_CheckerID = new Property(2, String.class, "DayList_CheckerID", false, "DAY_LIST__CHECKER_ID");
        public final static Property DayList_CheckerName = new Property(3, String.class, "DayList_CheckerName", false, "DAY_LIST__CHECKER_NAME");
        public final static Property DayList_InfoemerID = new Property(4, String.class, "DayList_InfoemerID", false, "DAY_LIST__INFOEMER_ID");
        public final static Property DayList_InfoemerName = new Property(5, String.class, "DayList_InfoemerName", false, "DAY_LIST__INFOEMER_NAME");
    }

    public UserDefaultValueDao(DaoConfig config) {
        super(config);
    }

    public UserDefaultValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists;
        // otherwise an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_DEFAULT_VALUE' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'EE_ID' TEXT," + // 1: eeId
                "'DAY_LIST__CHECKER_ID' TEXT," + // 2: DayList_CheckerID
                "'DAY_LIST__CHECKER_NAME' TEXT," + // 3: DayList_CheckerName
                "'DAY_LIST__INFOEMER_ID' TEXT," + // 4: DayList_InfoemerID
                "'DAY_LIST__INFOEMER_NAME' TEXT);"); // 5: DayList_InfoemerName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_DEFAULT_VALUE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserDefaultValue entity) {
        // Clearing first keeps values bound for a previous entity out of this one. Null fields
        // below are left unbound and so go in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, so on insert SQLite assigns the next AUTOINCREMENT
            // value.
            stmt.bindLong(1, id);
        }
 
        String eeId = entity.getEeId();
        if (eeId != null) {
            stmt.bindString(2, eeId);
        }
 
        String DayList_CheckerID = entity.getDayList_CheckerID();
        if (DayList_CheckerID != null) {
            stmt.bindString(3, DayList_CheckerID);
        }
 
        String DayList_CheckerName = entity.getDayList_CheckerName();
        if (DayList_CheckerName != null) {
            stmt.bindString(4, DayList_CheckerName);
        }
 
        String DayList_InfoemerID = entity.getDayList_InfoemerID();
        if (DayList_InfoemerID != null) {
            stmt.bindString(5, DayList_InfoemerID);
        }
 
        String DayList_InfoemerName = entity.getDayList_InfoemerName();
        if (DayList_InfoemerName != null) {
            stmt.bindString(6, DayList_InfoemerName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds the id; a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserDefaultValue readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 5 follow the Properties ordinals, and every NULL column becomes a null
        // field.
        UserDefaultValue entity = new UserDefaultValue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DayList_CheckerID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // DayList_CheckerName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // DayList_InfoemerID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // DayList_InfoemerName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserDefaultValue entity, int offset) {
        // Fills an existing entity in place instead of creating one, overwriting all six fields,
        // with nulls where columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDayList_CheckerID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDayList_CheckerName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDayList_InfoemerID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDayList_InfoemerName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserDefaultValue entity, long rowId) {
        // Writes the SQLite row ID back, so the entity carries the key it was stored under.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserDefaultValue entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows from entities.
        return true;
    }
    
}
