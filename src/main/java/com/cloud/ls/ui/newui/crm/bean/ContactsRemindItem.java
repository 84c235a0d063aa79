/*
 * Holds a single reminder attached to a contact: its ID, title, type name and type value, edit
 * permission, operator, uniqueness flag, and the ID and table name of the linked record. It is
 * Serializable, and its accessors return and store values unchanged, so string getters can return
 * null.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 联系人的提醒信息
 */
public class ContactsRemindItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized reminders readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 5246098906900632073L;
    /**
     * 提醒ID
     */
    private String ID;

    /**
     * 标题
     */
    private String TITLE;

    /**
     * 提醒行为
     */
    private String BS_SUB_TYPE;

    /**
     * 提醒行为的类型值
     */
    private int BS_SUB_TYPE_VALUE;
    /**
     * 当前用户是否可以编辑
     * 0:不能
     * 1:能
     */
    private int IS_EDITOR;

    /**
     * 操作者(制单者)
     */
    private String OPERATOR;

    /**
     * 是否只能添加一条此类型提醒 (0:不是    1:是)
     */
    private int IS_UNIQUE;

    /**
     * 记录ID
     */
    private String RECORD_ID;

    /**
     * 具体表名称
     */
    private String TABLE_NAME;


    /**
     * RemindAdapater matches on this value when it removes an item and passes it as the "ID"
     * extra.
     */
    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String tITLE) {
        TITLE = tITLE;
    }

    public String getBS_SUB_TYPE() {
        return BS_SUB_TYPE;
    }

    public void setBS_SUB_TYPE(String bS_SUB_TYPE) {
        BS_SUB_TYPE = bS_SUB_TYPE;
    }

    public int getBS_SUB_TYPE_VALUE() {
        return BS_SUB_TYPE_VALUE;
    }

    public void setBS_SUB_TYPE_VALUE(int bS_SUB_TYPE_VALUE) {
        BS_SUB_TYPE_VALUE = bS_SUB_TYPE_VALUE;
    }

    /**
     * RemindAdapater grants editing only when this is exactly 1; the default 0 denies it.
     */
    public int getIS_EDITOR() {
        return IS_EDITOR;
    }

    public void setIS_EDITOR(int iS_EDITOR) {
        IS_EDITOR = iS_EDITOR;
    }

    public String getOPERATOR() {
        return OPERATOR;
    }

    public void setOPERATOR(String oPERATOR) {
        OPERATOR = oPERATOR;
    }

    public int getIS_UNIQUE() {
        return IS_UNIQUE;
    }

    public void setIS_UNIQUE(int iS_UNIQUE) {
        IS_UNIQUE = iS_UNIQUE;
    }

    public String getRECORD_ID() {
        return RECORD_ID;
    }

    public void setRECORD_ID(String rECORD_ID) {
        RECORD_ID = rECORD_ID;
    }

    public String getTABLE_NAME() {
        return TABLE_NAME;
    }

    public void setTABLE_NAME(String tABLE_NAME) {
        TABLE_NAME = tABLE_NAME;
    }
}
