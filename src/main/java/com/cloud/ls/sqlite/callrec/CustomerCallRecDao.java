package com.cloud.ls.sqlite.callrec;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cloud.ls.bean.CustomerCallRec;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * Maps CustomerCallRec entities to the CUSTOMER_CALL_REC table, keyed by the _id column.
 * CreateTime is stored as epoch milliseconds.
 */
public class CustomerCallRecDao extends AbstractDao<CustomerCallRec, Long> {

    public static final String TABLENAME = "CUSTOMER_CALL_REC";

    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the offsets in readEntity.
         * Queries name the columns, e.g. " WHERE FOLLOW_ID=? ".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "Path", false, "PATH");
        public final static Property FollowID = new Property(2, String.class, "FollowID", false, "FOLLOW_ID");
        public final static Property CallLen = new Property(3, Integer.class, "CallLen", false, "CALL_LEN");
        public final static Property CreateTime = new Property(4, java.util.Date.class, "CreateTime", false, "CREATE_TIME");
    }

    public CustomerCallRecDao(DaoConfig config) {
        super(config);
    }

    public CustomerCallRecDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOMER_CALL_REC' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PATH' TEXT," + // 1: Path
                "'FOLLOW_ID' TEXT," + // 2: FollowID
                "'CALL_LEN' INTEGER," + // 3: CallLen
                "'CREATE_TIME' INTEGER);"); // 4: CreateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOMER_CALL_REC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CustomerCallRec entity) {
        // The statement is reused, so bindings are cleared first; a null field then stays NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound so AUTOINCREMENT assigns one.
            stmt.bindLong(1, id);
        }
 
        String Path = entity.getPath();
        if (Path != null) {
            stmt.bindString(2, Path);
        }
 
        String FollowID = entity.getFollowID();
        if (FollowID != null) {
            stmt.bindString(3, FollowID);
        }
 
        Integer CallLen = entity.getCallLen();
        if (CallLen != null) {
            stmt.bindLong(4, CallLen);
        }
 
        Date CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindLong(5, CreateTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomerCallRec readEntity(Cursor cursor, int offset) {
        CustomerCallRec entity = new CustomerCallRec( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Path
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FollowID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // CallLen
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // CreateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomerCallRec entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFollowID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCallLen(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CustomerCallRec entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the row id SQLite returns is the _id value itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomerCallRec entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
