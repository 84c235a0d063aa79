package com.cloud.ls.sqlite.messagebox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the message-box table TABLE_BOX_MSG; every column is nullable and there is no primary key.
 */
public class BoxMessageDBHelper extends SQLiteOpenHelper{

	public BoxMessageDBHelper(Context context, String name,int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableBoxMessage(db);
	}
	
	/*-----------------------------##Message----------------------------------------------
	 * ID vatchar(36), EE_ID varchar(36), 
	 * CREATE_TIME datetime, RECID varchar(36)
	 * BSINDEX int, AVATAR vatchar(36)
	 * SENDERID varchar(36), NAME varchar(36)
	 * TASKNAME varchar(36), CONTENT varchar(200), MSGTYPE int
	 * MSG_KIND int, MSG_COUNT int, FILES_COUNT int, ISREAD int
	 */
	private void createTableBoxMessage(SQLiteDatabase db){
		// Column names here must match the keys BoxMessageDBManager uses in ContentValues and
		// cursor lookups.
		String sql = "create table if not exists TABLE_BOX_MSG (" + "ID" + " vatchar(36), "
				+ "EE_ID" + " varchar(36), "
				+ "CREATE_TIME" + " datetime, "
				+ "RECID" + " varchar(36), "
				+ "BSINDEX" + " int, "
				+ "AVATAR" + " vatchar(36), "
				+ "SENDERID" + " varchar(36), "
				+ "NAME" + " varchar(36), "
				+ "TASKNAME" + " varchar(36), "
				+ "CONTENT" + " varchar(200), "
				+ "MSGTYPE" + " int, "
				+ "MSG_KIND" + " int, "
				+ "MSG_COUNT" + " int, "
				+ "FILES_COUNT" + " int, "
				+ "ISREAD" + " int)";
		db.execSQL(sql);
	}
	
	private void deleteTableBoxMessage(SQLiteDatabase db){
		String sql = "drop table if exists " + "TABLE_BOX_MSG";
		db.execSQL(sql);
	}

	/**
	 * Any version change drops the table and recreates it empty, so stored messages are lost
	 * rather than migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		deleteTableBoxMessage(db);
		createTableBoxMessage(db);
	}
	
	
}
