/*
 * Reads and writes system messages in TABLE_SYSMSG through one shared writable database, which
 * getInstance opens lazily and which must exist before any other method runs. Writes replace a row
 * by deleting on ID and inserting again. Reads build SQL filtered by ReceiverID and optionally by
 * business type, read state and a CreateTime bound, sorted newest first. Every query result is
 * turned into SysMessage objects by getFromCursor, which also closes the cursor. The read flag
 * lives in the IsSended column, with 0 for unread and 1 for read.
 */
package com.cloud.ls.sqlite.sysmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloud.ls.bean.SysMessage;
import com.cloud.ls.sqlite.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class SysMsgDBManager {

    /**
     * Must match the table name created by SysMsgDBHelper.
     */
    private final String TABLE_NAME = "TABLE_SYSMSG";

    /**
     * Static, so every caller shares one helper and one open connection for the life of the
     * process.
     */
    private static SysMsgDBHelper mSyMsgDBHelper = null;
    private static SQLiteDatabase mSysMsgDB = null;

    private static SysMsgDBManager mSysMsgDBManager = null;

    private SysMsgDBManager() {
    }

    /**
     * The context is used only on the first call, which creates the helper; its application
     * context is taken so the helper does not keep an activity alive. The database file name is
     * fixed and the version comes from DatabaseHelper.VERSION, so raising that constant triggers
     * the helper's drop-and-recreate upgrade.
     */
    public static SysMsgDBManager getInstance(Context context) {
        if (mSysMsgDBManager == null) {
            mSysMsgDBManager = new SysMsgDBManager();
        }
        if (mSyMsgDBHelper == null) {
            mSyMsgDBHelper = new SysMsgDBHelper(
                    context.getApplicationContext(), "Ltools_1_1", DatabaseHelper.VERSION);
        }
        if (mSysMsgDB == null) {
            mSysMsgDB = mSyMsgDBHelper.getWritableDatabase();
        }
        return mSysMsgDBManager;
    }

    /**
     * 保存单个系统消息
     */
    private void saveSysMessage(SysMessage sysMessage) {

        // A null or empty ID is ignored, because the delete-then-insert below keys on ID.
        String strID = sysMessage.getID();
        if (strID == null || strID.isEmpty()) {
            return;
        }

        if (mSysMsgDB == null) {
            mSysMsgDB = mSyMsgDBHelper.getWritableDatabase();
        }

        //先删除该条消息记录，再插入该条消息记录
        String[] args = new String[]{strID};
        // The table has no unique key, so deleting any existing row with this ID before inserting
        // keeps at most one row per ID and makes this an insert-or-replace.
        mSysMsgDB.delete(TABLE_NAME, " ID = ?", args);
        ContentValues cv = new ContentValues();

        int BusinessType = sysMessage.getBusinessType();
        cv.put("BusinessType", BusinessType);
        int Count = sysMessage.getCount();
        cv.put("Count", Count);
        cv.put("CreateTime", sysMessage.getCreateTime());
        cv.put("EE_ID", sysMessage.getEE_ID());
        cv.put("ComeFrom", sysMessage.getFrom());
        cv.put("ID ", strID);
        boolean bIsSended = sysMessage.getIsSended();
        // IsSended is stored as 1 for true and 0 for false, the same values the queries filter on.
        int isSended = (bIsSended) ? 1 : 0;
        cv.put("isSended", isSended);
        cv.put("LastID", sysMessage.getLastID());
        cv.put("Msg", sysMessage.getMsg());
        cv.put("MsgType", sysMessage.getMsgType());
        int msgKind = sysMessage.getMsgKind();
        cv.put("MsgKind", msgKind);
        cv.put("MsgId", sysMessage.getMsgId());
        cv.put("RECID", sysMessage.getRECID());
        cv.put("ReceiverID", sysMessage.getReceiverID());
        cv.put("SrcUrl", sysMessage.getSrcUrl());
        cv.put("Statistics", sysMessage.getStatistics());

        mSysMsgDB.insert(TABLE_NAME, null, cv);

    }

    /**
     * 根据游标，解析结果
     */
    private List<SysMessage> getFromCursor(Cursor cursor) {
        LinkedList<SysMessage> smList = new LinkedList<>();
        int count = cursor.getCount();
        if (count > 0) {
            // Column indexes are looked up once before the loop rather than once per row.
            int indexBusinessType = cursor.getColumnIndex("BusinessType");
            int indexCount = cursor.getColumnIndex("Count");
            int indexCreateTime = cursor.getColumnIndex("CreateTime");
            int indexEeID = cursor.getColumnIndex("EE_ID");
            int indexComeFrom = cursor.getColumnIndex("ComeFrom");
            int indexID = cursor.getColumnIndex("ID");
            int indexIsSended = cursor.getColumnIndex("IsSended");
            int indexLastID = cursor.getColumnIndex("LastID");
            int indexMsg = cursor.getColumnIndex("Msg");
            int indexMsgKind = cursor.getColumnIndex("MsgKind");
            int indexMsgId = cursor.getColumnIndex("MsgId");
            int indexRecID = cursor.getColumnIndex("RECID");
            int indexMsgType = cursor.getColumnIndex("MsgType");
            int indexReceiverID = cursor.getColumnIndex("ReceiverID");
            int indexSrcUrl = cursor.getColumnIndex("SrcUrl");
            int indexStatistics = cursor.getColumnIndex("Statistics");

            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()) {
                SysMessage sysMessage = new SysMessage();

                sysMessage.setBusinessType(cursor.getInt(indexBusinessType));
                sysMessage.setCount(cursor.getInt(indexCount));
                sysMessage.setCreateTime(cursor.getString(indexCreateTime));
                sysMessage.setEE_ID(cursor.getString(indexEeID));
                sysMessage.setFrom(cursor.getString(indexComeFrom));
                sysMessage.setID(cursor.getString(indexID));

                int iIsSended = cursor.getInt(indexIsSended);
                // Any nonzero stored value reads back as read.
                boolean IsSended = (iIsSended != 0);
                sysMessage.setIsSended(IsSended);

                sysMessage.setLastID(cursor.getString(indexLastID));
                sysMessage.setMsg(cursor.getString(indexMsg));
                sysMessage.setMsgType(cursor.getString(indexMsgType));
                sysMessage.setMsgKind(cursor.getInt(indexMsgKind));
                sysMessage.setMsgId(cursor.getString(indexMsgId));
                sysMessage.setRECID(cursor.getString(indexRecID));
                sysMessage.setReceiverID(cursor.getString(indexReceiverID));
                sysMessage.setSrcUrl(cursor.getString(indexSrcUrl));
                sysMessage.setStatistics(cursor.getString(indexStatistics));

                smList.add(sysMessage);
            }

        }
        // The cursor is closed here in every case, including an empty result, so callers hand it
        // over and must not use it afterwards.
        cursor.close();
        return smList;
    }

    /**
     * 保存集合内容
     */
    public void saveSysMessageList(LinkedList<SysMessage> SysMsgList) {
        if (SysMsgList == null || SysMsgList.isEmpty()) {
            return;
        }

        SysMessage sysMsg;
        // Drains the caller's list: each message is removed as it is saved, so the list is empty
        // when this returns.
        while (!SysMsgList.isEmpty()) {
            sysMsg = SysMsgList.remove(0);
            saveSysMessage(sysMsg);
        }

    }

    /**
     * 查询用户的未读消息数目
     *
     * @param strEEID 用户EE_ID
     */
    public int queryUnreadCount(String strEEID) {
        String clause = " WHERE ReceiverID = ?";
        String select_sql = "SELECT * FROM " + TABLE_NAME + clause;
        String IsReadClause = " AND IsSended = 0";
        select_sql += IsReadClause;

        // The id is matched against ReceiverID, and only the row count is used. String.valueOf
        // turns a null id into the text "null" rather than binding SQL null.
        Cursor cursor = mSysMsgDB.rawQuery(select_sql, new String[]{String.valueOf(strEEID)});
        int unreadNum = cursor.getCount();
        cursor.close();
        return unreadNum;
    }

    /**
     * 取数据，每次最多20条
     *
     * @param EE_ID      用户ID
     * @param CreateTime 以该时间为界
     * @param whetherRead 0表示查询未读数据，1表示查询已读数据，其他表示不区分已读和未读
     * @param isOldest   true表示获取新的数据，即新于CreateTime时间的数据，false表示获取旧数据，即旧于CreateTime的数据
     */
    private List<SysMessage> loadSysMsg(String EE_ID, String CreateTime, int businsessType, int whetherRead, boolean isOldest) {

        String select_sql = "SELECT * FROM ";
        List<String> args = new LinkedList<>();

        StringBuilder sb = new StringBuilder(select_sql);
        sb.append(TABLE_NAME);

        String clause = " WHERE ReceiverID = ?";
        args.add(String.valueOf(EE_ID));
        sb.append(clause);

        // Business type and read state are ints appended directly to the SQL. Only the receiver id
        // and the time are bound as arguments, so args must stay in the same order as their
        // placeholders.
        String BusinessClause = " AND BusinessType = " + businsessType;
        sb.append(BusinessClause);
        // Any other whetherRead value, such as -1, adds no read filter.
        if (0 == whetherRead || 1 == whetherRead) {
            String desClause = " AND IsSended = " + whetherRead;
            sb.append(desClause);
        }

        // A null or empty time adds no time bound. datetime(?) turns the bound value into SQLite's
        // YYYY-MM-DD HH:MM:SS text, so the comparison orders correctly when stored CreateTime
        // values use that same form.
        if (CreateTime != null && !CreateTime.isEmpty()) {
            args.add(CreateTime);
            if (isOldest) {
                String timeClsu = " AND CreateTime > datetime(?)";
                sb.append(timeClsu);
            } else {
                String timeClsu = " AND CreateTime < datetime(?)";
                sb.append(timeClsu);
            }
        }
        // Results are always newest first and capped at 20. With isOldest true this returns the 20
        // newest rows after the bound, not the 20 just after it; for example, 30 newer rows yield
        // the latest 20.
        String orderby = " ORDER BY CreateTime DESC LIMIT 20 ";
        sb.append(orderby);

        select_sql = sb.toString();
        Cursor cursor = mSysMsgDB.rawQuery(select_sql, args.toArray(new String[0]));
        LinkedList<SysMessage> sysms = new LinkedList<>();
        sysms.addAll(getFromCursor(cursor));
        return sysms;
    }

    /**
     * 获取历史消息
     *
     * @param EE_ID      用户id
     * @param CreateTime 从什么时间开始加载
     * @param whetherReat 0表示查询未读消息，1表示查询已读消息
     */
    private List<SysMessage> loadHistorySysMsg(String EE_ID, String CreateTime, int businsessType, int whetherReat) {

        LinkedList<SysMessage> sysmsList = new LinkedList<>();
        // Passing false selects rows older than CreateTime, that is, the next page back in time.
        sysmsList.addAll(loadSysMsg(EE_ID, CreateTime, businsessType, whetherReat, false));
        return sysmsList;
    }

    /**
     * 获取最新消息
     *
     * @param CreateTime 从什么时间开始加载
     */
    public List<SysMessage> loadNewestUnreadMsg(String EE_ID, String CreateTime, int businsessType) {

        LinkedList<SysMessage> sysmsList = new LinkedList<>();
        // Fixes the read filter to unread (0) and the time direction to newer than CreateTime.
        sysmsList.addAll(loadSysMsg(EE_ID, CreateTime, businsessType, 0, true));
        return sysmsList;
    }

    /**
     * 根据id获取该业务类型最新的一条消息
     */
    public List<SysMessage> loadFirstPage(String EE_ID, int businsessType) {
        String clause = " WHERE ReceiverID = ?";
        String BusinessClause = " AND BusinessType = " + businsessType;
        // LIMIT 1 makes the result either empty or the single newest message of that type.
        String orderby = " ORDER BY CreateTime DESC LIMIT 1 ";

        String select_sql = "SELECT * FROM " + TABLE_NAME;
        select_sql = select_sql + clause + BusinessClause + orderby;

        Cursor cursor = mSysMsgDB.rawQuery(select_sql, new String[]{String.valueOf(EE_ID)});
        LinkedList<SysMessage> sysms = new LinkedList<>();
        sysms.addAll(getFromCursor(cursor));
        return sysms;
    }

    /**
     * 根据id获取首页的消息
     */
    public List<SysMessage> loadFirstPage(String EE_ID) {
        String select_sql = "SELECT ";
        StringBuilder sb = new StringBuilder(select_sql);
        sb.append("*").append(" FROM ").append(TABLE_NAME);

        String clause = " WHERE ReceiverID = ?";
        sb.append(clause);
        // Unlike the overload above, this spans all business types and read states, returning up
        // to 20 of the newest rows.
        String orderby = " ORDER BY CreateTime DESC LIMIT 20 ";
        sb.append(orderby);

        select_sql = sb.toString();
        Cursor cursor = mSysMsgDB.rawQuery(select_sql, new String[]{String.valueOf(EE_ID)});
        LinkedList<SysMessage> sysms = new LinkedList<>();
        sysms.addAll(getFromCursor(cursor));
        return sysms;
    }

    /**
     * 根据Id对消息进行阅读
     *
     * @param ID 消息ID
     */
    public void readMessage(String ID) {
        ContentValues cv = new ContentValues();
        cv.put("IsSended", 1);
        String[] args = new String[]{ID};
        // Matches on ID only, so every row with this ID is marked read whatever its receiver. An
        // unknown ID updates nothing.
        mSysMsgDB.update(TABLE_NAME, cv, " ID = ?", args);
    }

    /**
     * 把某个业务类型的所有消息都设置为已读
     *
     * @param businesstype 业务类型
     */
    public void readMessageOfType(String EE_ID, int businesstype) {
        String clause = " WHERE ReceiverID = ?";
        String BusinessClause = " AND BusinessType = " + businesstype;
        String unreadClause = " AND IsSended = 0";

        String select_sql = "SELECT * FROM " + TABLE_NAME;
        select_sql = select_sql + clause + BusinessClause + unreadClause;

        // Selects the receiver's unread rows of this type, then marks each one read with a
        // separate update by its ID.
        Cursor cursor = mSysMsgDB.rawQuery(select_sql, new String[]{String.valueOf(EE_ID)});
        LinkedList<SysMessage> sysms = new LinkedList<>();
        sysms.addAll(getFromCursor(cursor));
        SysMessage sm;
        while (!sysms.isEmpty()) {
            sm = sysms.removeFirst();
            readMessage(sm.getID());
        }
    }

    /**
     * 根据ID，更新（注意是更新）数据库
     */
    public void updateMessage(SysMessage sysMessage) {
        // Goes through the delete-then-insert save, so a message whose ID is not yet stored is
        // inserted, and one with a null or empty ID is ignored.
        saveSysMessage(sysMessage);
    }

    /**
     * 获取没有阅读的消息
     *
     * @param time 查询早于此时间的记录
     * @param businsessType 业务类型标识
     */
    public List<SysMessage> loadUnreadMsg(String EE_ID, String time, int businsessType) {
        LinkedList<SysMessage> sysms = new LinkedList<>();
        // Returns unread messages older than time, newest first, at most 20; a null or empty time
        // removes the bound.
        sysms.addAll(loadHistorySysMsg(EE_ID, time,businsessType, 0));
        return sysms;
    }

    /**
     * 获取已阅读的消息
     *
     * @param businsessType 业务类别标识
     */
    public List<SysMessage> loadReadedMsg(String EE_ID, String time, int businsessType) {
        LinkedList<SysMessage> sysms = new LinkedList<>();
        sysms.addAll(loadHistorySysMsg(EE_ID, time, businsessType, 1));
        return sysms;
    }

    /**
     * 读取消息记录
     *
     * @param time  查询早于此时间的记录
     * @param isRead 当前页是否已阅读
     * @param businsessType 业务类别
     */
    public List<SysMessage> loadHistoryMsg(String EE_ID, String time, boolean isRead, int businsessType) {

        List<SysMessage> list = new LinkedList<>();
        //未读消息
        if (!isRead) {
            // When isRead is true the unread step is skipped, so num is 0 and the page is filled
            // only from read messages older than time.
            list.addAll(loadUnreadMsg(EE_ID, time, businsessType));
        }

        int num = list.size();
        // Fills the page up to 20. For example, if 7 unread messages are found, num becomes 13; up
        // to 20 read messages are loaded and the first 13, which are the newest, are appended,
        // giving 20 in all.
        if (20 != num) {
            //没有未读消息，则全部使用已读消息
            if (0 == num) {
                list.addAll(loadReadedMsg(EE_ID, time, businsessType));
            } else if (num < 20) {
                num = (20 - num);
                // The supplement passes null as the time, so these read messages are not limited
                // to ones older than time.
                List<SysMessage> readedList = loadReadedMsg(EE_ID, null, businsessType);
                if (!readedList.isEmpty()) {
                    //当已读消息数量大于需要补充的数量时
                    if (readedList.size() > num) {
                        // subList returns a view, and addAll copies its elements into list.
                        readedList = readedList.subList(0, num);
                    }
                    list.addAll(readedList);
                }
            }
        }
        return list;
    }

    /**
     * 按未读优先、时间倒序读取第一条消息，没有则返回空集合
     *
     * @param businsessType 业务类别
     */
    public LinkedList<SysMessage> loadOldMsgFirstPage(String EE_ID, int businsessType) {
        String clause = " WHERE ReceiverID = ?";
        String BusinessClause = " AND BusinessType = " + businsessType;
        // IsSended sorts ascending, so an unread row (0) wins over a read one (1), and among rows
        // with the same flag the newest CreateTime wins. The result holds at most one message.
        String orderby = " ORDER BY IsSended ,CreateTime DESC LIMIT 1 ";
        String select_sql = "SELECT * FROM " + TABLE_NAME;
        select_sql = select_sql + clause + BusinessClause + orderby;

        Cursor cursor = mSysMsgDB.rawQuery(select_sql, new String[]{String.valueOf(EE_ID)});
        LinkedList<SysMessage> list = new LinkedList<>();
        list.addAll(getFromCursor(cursor));

        return list;
    }

}
