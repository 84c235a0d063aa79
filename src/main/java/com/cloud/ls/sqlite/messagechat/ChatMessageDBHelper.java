/*
 * Defines the schema of the chat message table and rebuilds it when the database version changes.
 * The open helper creates the table on first open, and on upgrade it drops the table and creates
 * it again.
 */
package com.cloud.ls.sqlite.messagechat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatMessageDBHelper extends SQLiteOpenHelper
{
	public ChatMessageDBHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createTableChatMessage(db);
	}

	/** 建立聊天消息表
	 * @param db */
	private void createTableChatMessage(SQLiteDatabase db)
	{
		// No column is declared as a key, so a unique ID is kept only by callers that delete
		// before inserting. SQLite accepts these declared type names and does not enforce their
		// lengths.
		String sql = "create table if not exists TABLE_CHAT_MSG (" + "ID vatchar(36), " + "EE_ID varchar(36), "
				+ "CREATE_TIME datetime, " + "RECID varchar(36), " + "BSINDEX int, " + "AVATAR vatchar(36), "
				+ "SENDERID varchar(36), " + "NAME varchar(36), " + "TASKNAME varchar(36), "
				+ "NICKNAME varchar(36), " + "CONTENT varchar(200), " + "FILE_NAME vatchar(48), "
				+ "FILE_ID vatchar(48), " + "EXT_NAME vatchar(10), " + "MULTIMEDIAID varchar(48), "
				+ "MEDIA_LEN vatchar(8), " + "MSGTYPE int, " + "MSG_KIND int, "
				+ "ISREAD int, " + "LOADING int, " + "IS_COM_MSG int" + ")";
		db.execSQL(sql);
	}

	/** 删除聊天消息表
	 * @param db */
	private void deleteTableChatMessage(SQLiteDatabase db)
	{
		String sql = "drop table if exists " + "TABLE_CHAT_MSG";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Dropping the table first discards every stored message on any upgrade; the create step
		// then leaves an empty table.
		deleteTableChatMessage(db);
		createTableChatMessage(db);
	}
}
