/*
 * Stores and reads chat messages in the table that ChatMessageDBHelper creates, through one shared
 * instance that holds a static writable database. getInstance must run first, because it builds
 * the helper that every other method uses to reopen the database after closeDB. A write replaces a
 * message by deleting the rows with its ID and inserting a fresh row. A read builds SQL in a
 * shared StringBuilder through baseStatement, runs it, and turns the cursor into ChatMessage
 * objects with getFromCursor, which also closes the cursor. Page loads return the contents of
 * mList followed by up to 20 rows for one RECID and message type.
 */
package com.cloud.ls.sqlite.messagechat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloud.ls.bean.ChatMessage;
import com.cloud.ls.sqlite.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class ChatMessageDBManager
{
	/**
	 * Static, so all callers share one connection; closeDB sets it to null, and each method
	 * reopens it when needed.
	 */
	private static SQLiteDatabase mChatMessageDB = null;
	/**
	 * Created once in getInstance; the methods that reopen the database dereference it, so
	 * getInstance must have run before any of them.
	 */
	private static ChatMessageDBHelper mChatMessageDBHelper = null;
	/**
	 * Only baseStatement uses this field; the other methods write the table name as a literal, so
	 * a rename must change both.
	 */
	private final String TABLE_NAME = "TABLE_CHAT_MSG";

	private static ChatMessageDBManager mChatMessageDBManager = null;
	/**
	 * Scratch buffer that every query method reuses; baseStatement clears and fills it, and its
	 * caller keeps the returned text before clearing the buffer again.
	 */
	private StringBuilder mBuilder = new StringBuilder();
	/**
	 * Prefix list: the page loaders return a copy of it with the query rows appended, or return
	 * this instance itself when recID is null.
	 */
	private LinkedList<ChatMessage> mList = new LinkedList<ChatMessage>();

	private ChatMessageDBManager()
	{
	}

	/**
	 * Only the first call's context is used, through its application context; the database is
	 * named Ltools_1_1 and uses version DatabaseHelper.VERSION.
	 */
	public static ChatMessageDBManager getInstance(Context context)
	{
		if (mChatMessageDBManager == null)
		{
			mChatMessageDBManager = new ChatMessageDBManager();
		}

		if (mChatMessageDBHelper == null)
		{
			mChatMessageDBHelper = new ChatMessageDBHelper(context.getApplicationContext(), "Ltools_1_1", DatabaseHelper.VERSION);
		}

		if (mChatMessageDB == null)
		{
			// Opening the database may run the helper's onCreate or onUpgrade.
			mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		}

		return mChatMessageDBManager;
	}

	/**
	 * The helper is kept, so later calls can reopen the database through it.
	 */
	public static void closeDB()
	{
		if (mChatMessageDB != null)
		{
			mChatMessageDB.close();
			mChatMessageDB = null;
		}
	}

	/** 若该消息已存在则更新
	 * @param chatMessage */
	public void upgradeVoiceMessage(ChatMessage chatMessage)
	{
		// Rewrites the message only when a row with both its RECID and its ID already exists;
		// otherwise nothing is stored.
		if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		if (chatMessage != null)
		{
			String strID = chatMessage.getID();
			if (strID != null && !strID.trim().isEmpty())
			{
				String strRecID = chatMessage.getRECID();
				// baseStatement writes into mBuilder, so its text is kept in strStatement before
				// the buffer is cleared and rebuilt with the ID condition.
				String strStatement = baseStatement();
				mBuilder.delete(0, mBuilder.length());
				mBuilder.append(strStatement);
				mBuilder.append(" AND ID = ?");
				String strSql = mBuilder.toString();
				// String.valueOf turns a null RECID into the text null, which then matches only
				// rows whose RECID is that string.
				Cursor cursor = mChatMessageDB.rawQuery(strSql, new String[] { String.valueOf(strRecID), strID });
				// Any count above zero calls saveChatMessage, which deletes every row with this
				// ID, including rows under other RECIDs, before inserting.
				if (cursor.getCount() > 0)
				{
					saveChatMessage(chatMessage);
				}
				cursor.close();
			}
		}
	}

	/** 保存聊天消息
	 * @param chatMessage void */
	public void saveChatMessage(ChatMessage chatMessage)
	{
		if (chatMessage != null)
		{
			if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
			String strID = chatMessage.getID();
			if (strID != null && !strID.trim().isEmpty())
			{
				// 删除自己已经存在的这条数据
				String[] arg = { strID };
				// Deleting every row with this ID first makes the insert act as a replace, since
				// the table has no key to block duplicates; a null or blank ID skips both steps.
				mChatMessageDB.delete("TABLE_CHAT_MSG", " ID = ?", arg);

				// 更新数据
				ContentValues values = new ContentValues();
				values.put("ID", strID);
				values.put("EE_ID", chatMessage.getEE_ID());
				values.put("CREATE_TIME", chatMessage.getCREATE_TIME());
				values.put("RECID", chatMessage.getRECID());
				values.put("BSINDEX", chatMessage.getBSINDEX());
				values.put("AVATAR", chatMessage.getAVATAR());
				values.put("SENDERID", chatMessage.getSENDERID());
				values.put("NAME", chatMessage.getNAME());
				values.put("TASKNAME", chatMessage.getTASKNAME());
				values.put("NICKNAME", chatMessage.getNICKNAME());
				values.put("CONTENT", chatMessage.getCONTENT());
				values.put("FILE_NAME", chatMessage.getFILE_NAME());
				values.put("FILE_ID", chatMessage.getFILE_ID());
				values.put("EXT_NAME", chatMessage.getEXT_NAME());
				values.put("MULTIMEDIAID", chatMessage.getMULTIMEDIAID());
				values.put("MEDIA_LEN", chatMessage.getMEDIA_LEN());
				values.put("MSGTYPE", chatMessage.getMSGTYPE());
				values.put("MSG_KIND", chatMessage.getMSG_KIND());
				values.put("ISREAD", chatMessage.isISREAD());
				values.put("LOADING", chatMessage.getLOADING());
				values.put("IS_COM_MSG", chatMessage.isIS_COM_MSG());

				mChatMessageDB.insert("TABLE_CHAT_MSG", null, values);

			}
		}
	}

	/** 从数据集中生成消息集合
	 * @param cursor
	 * @return List<ChatMessage> */
	private List<ChatMessage> getFromCursor(Cursor cursor)
	{
		LinkedList<ChatMessage> list = new LinkedList<ChatMessage>();
		String strID = null;
		String strEeID = null;
		String strCreateTime = null;
		String strRecID = null;
		int bsIndex = 0;
		String strAvatar = null;
		String strSenderID = null;
		String strName = null;
		String strTaskName = null;
		String strNickName = null;
		String strContent = null;
		String strFileName = null;
		String strFileID = null;
		String strExtName = null;
		String strMultimediaID = null;
		String strMediaLen = null;
		int msgType = 0;
		int msgKind = 0;
		int isRead = 0;
		int loading = 0;
		int isComMsg = 0;

		if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		if (cursor.getCount() > 0)
		{
			// 取得对应列的序号
			int indexID = cursor.getColumnIndex("ID");
			int indexEeID = cursor.getColumnIndex("EE_ID");
			int indexCreateTime = cursor.getColumnIndex("CREATE_TIME");
			int indexRecID = cursor.getColumnIndex("RECID");
			int indexBsIndex = cursor.getColumnIndex("BSINDEX");
			int indexAvatar = cursor.getColumnIndex("AVATAR");
			int indexSenderID = cursor.getColumnIndex("SENDERID");
			int indexName = cursor.getColumnIndex("NAME");
			int indexTaskName = cursor.getColumnIndex("TASKNAME");
			int indexNickName = cursor.getColumnIndex("NICKNAME");
			int indexContent = cursor.getColumnIndex("CONTENT");
			int indexFileName = cursor.getColumnIndex("FILE_NAME");
			int indexFileID = cursor.getColumnIndex("FILE_ID");
			int indexExtName = cursor.getColumnIndex("EXT_NAME");
			int indexMultimediaID = cursor.getColumnIndex("MULTIMEDIAID");
			int indexMediaLen = cursor.getColumnIndex("MEDIA_LEN");
			int indexMsgType = cursor.getColumnIndex("MSGTYPE");
			int indexMsgKind = cursor.getColumnIndex("MSG_KIND");
			int indexIsRead = cursor.getColumnIndex("ISREAD");
			int indexLoading = cursor.getColumnIndex("LOADING");
			int indexIsComMsg = cursor.getColumnIndex("IS_COM_MSG");
			// A new cursor starts before the first row, so moveToNext visits each row in query
			// order.
			while (cursor.moveToNext())
			{
				ChatMessage chatMessage = ChatMessage.getNewChatMessage();
				strID = cursor.getString(indexID);
				chatMessage.setID(strID);
				strEeID = cursor.getString(indexEeID);
				chatMessage.setEE_ID(strEeID);
				strCreateTime = cursor.getString(indexCreateTime);
				chatMessage.setCREATE_TIME(strCreateTime);
				strRecID = cursor.getString(indexRecID);
				chatMessage.setRECID(strRecID);
				bsIndex = cursor.getInt(indexBsIndex);
				chatMessage.setBSINDEX(bsIndex);
				strAvatar = cursor.getString(indexAvatar);
				chatMessage.setAVATAR(strAvatar);
				strSenderID = cursor.getString(indexSenderID);
				chatMessage.setSENDERID(strSenderID);
				strName = cursor.getString(indexName);
				chatMessage.setNAME(strName);
				strTaskName = cursor.getString(indexTaskName);
				chatMessage.setTASKNAME(strTaskName);
				strNickName = cursor.getString(indexNickName);
				chatMessage.setNICKNAME(strNickName);
				strContent = cursor.getString(indexContent);
				chatMessage.setCONTENT(strContent);
				strFileName = cursor.getString(indexFileName);
				chatMessage.setFILE_NAME(strFileName);
				strFileID = cursor.getString(indexFileID);
				chatMessage.setFILE_ID(strFileID);
				strExtName = cursor.getString(indexExtName);
				chatMessage.setEXT_NAME(strExtName);
				strMultimediaID = cursor.getString(indexMultimediaID);
				chatMessage.setMULTIMEDIAID(strMultimediaID);
				strMediaLen = cursor.getString(indexMediaLen);
				chatMessage.setMEDIA_LEN(strMediaLen);
				msgType = cursor.getInt(indexMsgType);
				chatMessage.setMSGTYPE(msgType);
				msgKind = cursor.getInt(indexMsgKind);
				chatMessage.setMSG_KIND(msgKind);
				isRead = cursor.getInt(indexIsRead);
				chatMessage.setISREAD(isRead);
				loading = cursor.getInt(indexLoading);
				chatMessage.setLOADING(loading);
				isComMsg = cursor.getInt(indexIsComMsg);
				chatMessage.setIS_COM_MSG(isComMsg);
				list.add(chatMessage);
			}
		}
		// The cursor is closed here on every path, so callers hand it over and must not use it
		// afterwards.
		cursor.close();
		return list;
	}

	/** 保存聊天消息列表，保存后列表被清空
	 * @param list */
	public void saveChatMessageList(List<ChatMessage> list)
	{
		if (list != null && !list.isEmpty())
		{
			// Drains the caller's list from the front, so the list must be mutable and is empty on
			// return; saveChatMessage skips null elements.
			while (!list.isEmpty())
			{
				ChatMessage chatMessage = list.remove(0);
				saveChatMessage(chatMessage);
			}
		}
	}

	/** 构建按RECID查询聊天消息的公共语句，RECID以参数绑定
	 * @return String */
	private String baseStatement()
	{
		mBuilder.delete(0,mBuilder.length());
		mBuilder.append("SELECT * FROM ");
		mBuilder.append(TABLE_NAME);

		// 构建查询条件
		mBuilder.append(" WHERE RECID = ?");

		// 生成可执行语句
		return mBuilder.toString();
	}

	/** 取得聊天消息的总数
	 * @param msgType
	 * @param recID
	 * @return int */
	public int getChatMessageSize(int msgType, String recID)
	{
		// Stays 0 when recID is null.
		int count = 0;
		if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		if (recID != null)
		{
			String strStatement = baseStatement();
			mBuilder.delete(0,mBuilder.length());
			mBuilder.append(strStatement);
			// msgType is an int, so joining it into the SQL text cannot change the statement's
			// shape; only recID is bound.
			mBuilder.append(" AND MSGTYPE = " + msgType);
			String strSql = mBuilder.toString();
			Cursor cursor = mChatMessageDB.rawQuery(strSql, new String[] { recID });
			// getCount runs the query and counts every matching row.
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/** 读取最新的20条聊天消息
	 * @param msgType
	 * @param recID
	 * @return List<ChatMessage> */
	public List<ChatMessage> loadFirstPage(int msgType, String recID)
	{
		List<ChatMessage> list = mList;
		if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		// With a null recID, the shared mList itself is returned, not a copy.
		if (recID != null)
		{
			// 复制缓存数据
			list = (LinkedList<ChatMessage>) mList.clone();
			String strStatement = baseStatement();
			mBuilder.delete(0,mBuilder.length());
			mBuilder.append(strStatement);
			mBuilder.append(" AND MSGTYPE = " + msgType);
			// Descending order with LIMIT 20 gives the newest 20 rows, newest first; CREATE_TIME
			// is compared as stored text.
			mBuilder.append(" ORDER BY CREATE_TIME DESC LIMIT 20 ");
			String strSql = mBuilder.toString();
			Cursor cursor = mChatMessageDB.rawQuery(strSql, new String[] { recID });
			list.addAll(getFromCursor(cursor));
		}
		return list;
	}

	/** 读取指定时间之前的20条聊天消息
	 * @param msgType
	 * @param recID
	 * @param time
	 * @return List<ChatMessage> */
	public List<ChatMessage> loadOldMessage(int msgType, String recID, String time)
	{
		// 复制缓存数据
		LinkedList<ChatMessage> list = (LinkedList<ChatMessage>) mList.clone();
		if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		if (recID != null)
		{
			String strStatement = baseStatement();
			mBuilder.delete(0,mBuilder.length());
			mBuilder.append(strStatement);
			mBuilder.append(" AND MSGTYPE = " + msgType);
			// datetime normalizes the bound time. If it cannot parse the value, including the text
			// null that a null time becomes, the result is NULL and no row matches.
			mBuilder.append(" AND CREATE_TIME < datetime(?)");
			mBuilder.append(" ORDER BY CREATE_TIME DESC LIMIT 20 ");
			String strSql = mBuilder.toString();
			// Bind order follows the placeholders: RECID first, then the time.
			Cursor cursor = mChatMessageDB.rawQuery(strSql, new String[] { recID, String.valueOf(time) });
			list.addAll(getFromCursor(cursor));
		}
		else
		{
			// With a null recID, the copy is dropped and the shared mList is returned.
			list = mList;
		}
		return list;
	}

	/** 读取指定时间之后的最新聊天信息
	 * @param msgType
	 * @param recID
	 * @param time
	 * @return List<ChatMessage> */
	public List<ChatMessage> loadNewestMessage(int msgType, String recID, String time)
	{
		List<ChatMessage> list = mList;
		if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		if (recID != null)
		{
			// 复制缓存数据
			list = (LinkedList<ChatMessage>) mList.clone();
			String strStatement = baseStatement();
			mBuilder.delete(0,mBuilder.length());
			mBuilder.append(strStatement);
			mBuilder.append(" AND MSGTYPE = " + msgType);
			// The 20 rows closest after time, returned newest first.
			mBuilder.insert(0, "SELECT * FROM (");
			mBuilder.append(" AND CREATE_TIME > datetime(?)");
			// With 50 matching rows, the inner ASC LIMIT keeps the 20 rows just after time, not
			// the latest 20, and the outer ORDER BY reverses those 20.
			mBuilder.append(" ORDER BY CREATE_TIME ASC LIMIT 20) ORDER BY CREATE_TIME DESC ");
			String strSql = mBuilder.toString();
			// Placeholders appear in the order RECID then time, matching the bound array.
			Cursor cursor = mChatMessageDB.rawQuery(strSql, new String[] { recID, String.valueOf(time) });
			list.addAll(getFromCursor(cursor));
		}
		return list;
	}

	/** 删除聊天消息
	 * @param ID */
	public void deleteChatMessage(String ID)
	{
		if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		// A null or blank ID is ignored; otherwise every row with that ID is removed.
		if (ID != null && !ID.trim().isEmpty())
		{
			String[] arg = { ID };
			mChatMessageDB.delete("TABLE_CHAT_MSG", " ID = ?", arg);
		}
	}

	/** 删除对应群组的所有聊天消息
	 * @param recID */
	public void deleteGroupMessage(String recID)
	{
		if (mChatMessageDB == null) mChatMessageDB = mChatMessageDBHelper.getWritableDatabase();
		if (recID != null && !recID.trim().isEmpty())
		{
			String[] arg = { recID };
			// Removes every message under this RECID, whatever its type.
			mChatMessageDB.delete("TABLE_CHAT_MSG", " RECID = ?", arg);
		}
	}
}
