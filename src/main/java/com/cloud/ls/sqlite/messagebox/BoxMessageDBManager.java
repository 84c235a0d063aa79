/*
 * Stores inbox messages in TABLE_BOX_MSG of the Ltools_1_1 database and pages them back by
 * CREATE_TIME. getInstance must run first, because it sets the static helper and database that
 * every other method uses. Each method reopens the database if closeDB has cleared it. A save
 * replaces the row with the same EE_ID and RECID pair. Each load builds its SQL in a shared
 * StringBuilder, runs it, and turns the rows into a list of at most 20 messages through
 * getFromCursor.
 */
package com.cloud.ls.sqlite.messagebox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cloud.ls.bean.BoxMessage;
import com.cloud.ls.sqlite.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class BoxMessageDBManager {
	/**
	 * Reused by baseStatement and every load method, each of which clears it before appending, so
	 * a string must be taken with toString before the builder is reused.
	 */
	private StringBuilder mBuilder = new StringBuilder();
	/**
	 * No method here adds to it; it is cloned to get a new empty list, and it is returned as is
	 * when a load gets a null argument.
	 */
	private LinkedList<BoxMessage> mList = new LinkedList<BoxMessage>();

	/**
	 * These fields are static, so the helper and the database stay shared across getInstance
	 * calls; the helper is built from the application context.
	 */
	private static BoxMessageDBHelper mBoxMessageDBHelper;// 数据库助手类
	private static SQLiteDatabase mBoxMessageDB;// 数据库操作类

	private static BoxMessageDBManager mBoxMessageDBManager;// 此类实例
	private BoxMessageDBManager() {

	}

	/**
	 * Each of the three objects is created only while still null, so a call after closeDB reopens
	 * the database but keeps the same manager and helper. The version comes from
	 * DatabaseHelper.VERSION, and raising it runs BoxMessageDBHelper.onUpgrade, which drops and
	 * recreates the table and loses the stored messages.
	 */
	public synchronized static BoxMessageDBManager getInstance(Context context) {
		if (mBoxMessageDBManager == null) {
			mBoxMessageDBManager = new BoxMessageDBManager();
		}

		if (mBoxMessageDBHelper == null) {
			mBoxMessageDBHelper = new BoxMessageDBHelper(
					context.getApplicationContext(), "Ltools_1_1",
					DatabaseHelper.VERSION);
		}

		if (mBoxMessageDB == null) {
			mBoxMessageDB = mBoxMessageDBHelper.getWritableDatabase();
		}

		return mBoxMessageDBManager;
	}

	public static void closeDB() {
		// The field is set back to null after closing so that the lazy checks in each method open
		// a new database.
		if (mBoxMessageDB != null) {
			mBoxMessageDB.close();
			mBoxMessageDB = null;
		}
	}

	/**
	 * 保存或者更新消息
	 * 
	 * @param boxMessage
	 */
	public void saveBoxMessage(BoxMessage boxMessage) {
		if (boxMessage == null) {
			return;
		}

		String strID = boxMessage.getID();
		// A message without a usable ID is skipped without any error.
		if (strID == null || strID.trim().isEmpty()) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("ID", strID);

		values.put("AVATAR", boxMessage.getAVATAR());

		values.put("BSINDEX", boxMessage.getBSINDEX());

		values.put("CONTENT", boxMessage.getCONTENT());

		values.put("CREATE_TIME", boxMessage.getCREATE_TIME());

		String strEeID = boxMessage.getEE_ID();
		values.put("EE_ID", strEeID);

		// FILES_COUNT, MSGTYPE, MSG_COUNT and MSG_KIND are unboxed with intValue, so each must be
		// non-null when saved.
		values.put("FILES_COUNT", boxMessage.getFILES_COUNT()
				.intValue());

		values.put("ISREAD", boxMessage.getISREAD());

		values.put("MSGTYPE", boxMessage.getMSGTYPE().intValue());

		values.put("MSG_COUNT", boxMessage.getMSG_COUNT()
				.intValue());

		values.put("MSG_KIND", boxMessage.getMSG_KIND()
				.intValue());

		values.put("NAME", boxMessage.getNAME());

		String strRecID = boxMessage.getRECID();
		values.put("RECID", strRecID);

		values.put("SENDERID", boxMessage.getSENDERID());

		values.put("TASKNAME", boxMessage.getTASKNAME());

		// This reopens the database if closeDB ran after getInstance, and it needs the helper that
		// getInstance created.
		if (mBoxMessageDB == null) {
			mBoxMessageDB = mBoxMessageDBHelper.getWritableDatabase();
		}
		// Deleting by EE_ID and RECID first keeps at most one row per pair from this path: saving
		// again with the same pair replaces the row, even if ID differs. IS also matches a null
		// EE_ID or RECID, which = never does.
		String[] arg = { strEeID, strRecID };
		mBoxMessageDB.delete("TABLE_BOX_MSG", " EE_ID IS ? AND RECID IS ?", arg);
		mBoxMessageDB.insert("TABLE_BOX_MSG", null, values);
	}

	/**
	 * 解析Cursor
	 * 
	 * @param cursor
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<BoxMessage> getFromCursor(Cursor cursor) {
		if (mBoxMessageDB == null) {
			mBoxMessageDB = mBoxMessageDBHelper.getWritableDatabase();
		}

		// Cloning the empty template gives a new list, and rows are appended in cursor order, so
		// callers get the order set by the query's ORDER BY.
		LinkedList<BoxMessage> list = (LinkedList<BoxMessage>) mList.clone();

		// With no rows the loop is skipped and the new empty list is returned.
		if (cursor.getCount() > 0) {
			int indexID = cursor.getColumnIndex("ID");
			int indexAvatar = cursor.getColumnIndex("AVATAR");
			int indexBsIndex = cursor.getColumnIndex("BSINDEX");
			int indexContent = cursor.getColumnIndex("CONTENT");
			int indexCreateTime = cursor.getColumnIndex("CREATE_TIME");
			int indexEeID = cursor.getColumnIndex("EE_ID");
			int indexFilesCount = cursor.getColumnIndex("FILES_COUNT");
			int indexIsRead = cursor.getColumnIndex("ISREAD");
			int indexMsgType = cursor.getColumnIndex("MSGTYPE");
			int indexMsgCount = cursor.getColumnIndex("MSG_COUNT");
			int indexMsgKind = cursor.getColumnIndex("MSG_KIND");
			int indexName = cursor.getColumnIndex("NAME");
			int indexRecID = cursor.getColumnIndex("RECID");
			int indexSenderID = cursor.getColumnIndex("SENDERID");
			int indexTaskName = cursor.getColumnIndex("TASKNAME");

			// The cursor starts before the first row, so moveToNext reads every row, the first
			// included.
			while (cursor.moveToNext()) {
				BoxMessage message = BoxMessage.getNewBoxMessage();

				message.setID(cursor.getString(indexID));

				message.setAVATAR(cursor.getString(indexAvatar));

				message.setBSINDEX(cursor.getInt(indexBsIndex));

				message.setCONTENT(cursor.getString(indexContent));

				message.setCREATE_TIME(cursor.getString(indexCreateTime));

				message.setEE_ID(cursor.getString(indexEeID));

				message.setFILES_COUNT(cursor.getInt(indexFilesCount));

				message.setISREAD(cursor.getInt(indexIsRead));

				message.setMSGTYPE(cursor.getInt(indexMsgType));

				message.setMSG_COUNT(cursor.getInt(indexMsgCount));

				message.setMSG_KIND(cursor.getInt(indexMsgKind));

				message.setNAME(cursor.getString(indexName));

				message.setRECID(cursor.getString(indexRecID));

				message.setSENDERID(cursor.getString(indexSenderID));

				message.setTASKNAME(cursor.getString(indexTaskName));

				list.add(message);
			}
		}

		// The cursor is closed here on every path, so a caller must not use it after passing it
		// in.
		cursor.close();
		return list;
	}

	/**
	 * 保存收件箱消息
	 * 
	 * @param boxMessageList
	 */
	public void saveBoxMessageList(List<BoxMessage> boxMessageList) {
		if (boxMessageList == null || boxMessageList.isEmpty())
			return;

		// Items are removed from the caller's list one at a time, so the list is empty afterwards;
		// a null item is dropped by saveBoxMessage.
		while (!boxMessageList.isEmpty()) {
			BoxMessage boxMessage = boxMessageList.remove(0);
			saveBoxMessage(boxMessage);
		}
	}

	// The EE_ID value is bound as the first query argument
	private String baseStatement(String eeID) {
		StringBuilder builder = mBuilder;
		// Clearing first drops any SQL left in the builder from an earlier call.
		builder.delete(0, builder.length());
		builder.append("SELECT * FROM ").append("TABLE_BOX_MSG");
		builder.append(" WHERE ").append("EE_ID").append(" = ?");
		
		return builder.toString();
	}

	/**
	 * 加载所有后面的消息
	 * 
	 * @param eeID
	 *            eeid
	 * @param lastItemCreateDate
	 *            最后加载的Item的创建时间
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<BoxMessage> loadOldMessage(String eeID, String lastItemCreateDate) {
		if (mBoxMessageDB == null) {
			mBoxMessageDB = mBoxMessageDBHelper.getWritableDatabase();
		}

		LinkedList<BoxMessage> list = null;
		// If either argument is null, the method returns the shared template list instead of a
		// copy.
		if ((eeID != null) && (lastItemCreateDate != null)) {
			list = (LinkedList<BoxMessage>) mList.clone();

			String strStatement = baseStatement(eeID);

			StringBuilder builder = mBuilder;
			// The base statement was already copied out by toString, so clearing the shared
			// builder here loses nothing.
			builder.delete(0, builder.length());

			builder.append(strStatement);
			builder.append(" AND ").append("CREATE_TIME").append(" < ?");
			// This pages backward: it returns up to 20 rows older than the given time, newest
			// first. The next call passes the oldest CREATE_TIME returned, so 50 older rows come
			// back as 20, 20 and 10.
			builder.append(" ORDER BY ").append("CREATE_TIME").append(" DESC LIMIT " + 20 + " ");

			String strSql = builder.toString();
			Cursor cursor = mBoxMessageDB.rawQuery(strSql, new String[] { eeID, lastItemCreateDate });

			list.addAll(getFromCursor(cursor));
		} else
			list = mList;

		return list;
	}

	@SuppressWarnings("unchecked")
	public List<BoxMessage> loadFirstPage(String eeID) {
		if (mBoxMessageDB == null) {
			mBoxMessageDB = mBoxMessageDBHelper.getWritableDatabase();
		}

		LinkedList<BoxMessage> list = null;
		if (eeID != null) {
			list = (LinkedList<BoxMessage>) mList.clone();

			String strStatement = baseStatement(eeID);

			StringBuilder builder = mBuilder;
			// This logs the list size, which is 0 here, and the SQL the builder still holds before
			// it is cleared.
			Log.v("this", list.size() + "      加载第一页数据           "+builder);
			builder.delete(0, builder.length());

			builder.append(strStatement);
			// The first page is the 20 newest rows for this EE_ID, newest first, and it has no
			// time bound.
			builder.append(" ORDER BY ").append("CREATE_TIME")
					.append(" DESC LIMIT " + 20
							+ " ");

			String strSql = builder.toString();
			Cursor cursor = mBoxMessageDB.rawQuery(strSql, new String[] { eeID });

			list.addAll(getFromCursor(cursor));
		} else
			list = mList;

		

		return list;
	}
	
	public void deleteData(String ids, String ee_ids) {
		if (mBoxMessageDB == null) {
			mBoxMessageDB = mBoxMessageDBHelper.getWritableDatabase();
		}
		// Only a row that matches both ID and EE_ID is deleted; with =, a null ee_ids matches
		// nothing, unlike the IS used in saveBoxMessage.
		String sql = "delete from " + "TABLE_BOX_MSG" + " where "+"ID"+" = ? and "+ "EE_ID" +" = ?";
		mBoxMessageDB.execSQL(sql, new Object[] { ids, ee_ids });
		
		
	}

	/**
	 * 加载后面的消息
	 * 
	 * @param eeID
	 *            eeid
	 * @param lastItemCreateDate
	 *            最后加载的Item的创建时间
	 * @return
	 */
	public List<BoxMessage> loadNewestMessage(String eeID, String lastItemCreateDate) {
		if (mBoxMessageDB == null) {
			mBoxMessageDB = mBoxMessageDBHelper.getWritableDatabase();
		}

		LinkedList<BoxMessage> list = null;
		if ((eeID != null) && (lastItemCreateDate != null)) {
			String strStatement = baseStatement(eeID);

			StringBuilder builder = mBuilder;
			builder.delete(0, builder.length());
			builder.append("SELECT * FROM (");
			builder.append(strStatement);
			builder.append(" AND ").append("CREATE_TIME").append(" > ?");
			// ASC LIMIT 20 keeps the 20 rows closest after lastItemCreateDate; the outer query
			// returns them newest first.
			builder.append(" ORDER BY ").append("CREATE_TIME").append(" ASC LIMIT " + 20 + ") ");
			builder.append(" ORDER BY ").append("CREATE_TIME").append(" DESC ");

			String strSql = builder.toString();
			Cursor cursor = mBoxMessageDB.rawQuery(strSql, new String[] { eeID, lastItemCreateDate });

			// Unlike the other loads, this returns the list from getFromCursor directly instead of
			// copying it into a clone.
			list = (LinkedList<BoxMessage>) getFromCursor(cursor);
		} else
			list = mList;

		return list;
	}

	/**
	 * 删除消息
	 * 
	 * @param ID
	 */
	public void deleteBoxMessage(String ID) {
		if (mBoxMessageDB == null) {
			mBoxMessageDB = mBoxMessageDBHelper.getWritableDatabase();
		}

		// This deletes every row with the given ID, whatever its EE_ID.
		if ((ID == null) || (ID.trim().isEmpty()))
			return;

		String[] arg = { ID };
		mBoxMessageDB.delete("TABLE_BOX_MSG", " " + "ID"
				+ " = ?", arg);
	}

	/**
	 * 点击item之后清除message_count
	 * 
	 * @param boxMessage
	 */
	public void clearMessageCount(BoxMessage boxMessage) {
		// This changes the caller's object as well, then rewrites its row through saveBoxMessage,
		// which deletes and reinserts by EE_ID and RECID.
		boxMessage.setMSG_COUNT(0);
		saveBoxMessage(boxMessage);
	}

}
