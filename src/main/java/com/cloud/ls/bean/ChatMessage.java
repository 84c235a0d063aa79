/*
 * Serializable, cloneable chat message carrying sender and receiver IDs, names, avatar, text,
 * attached file and media data, plus int kind, type, read, index, communication and load-state
 * codes. New instances come from getNewChatMessage because the constructor is private. That method
 * clones a static prototype that is created on first use and never modified, so every result
 * starts with null strings and zero ints. Plain getters and setters expose each field, and the
 * read and communication flags use is-prefixed getters that return the raw int.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class ChatMessage implements Serializable, Cloneable {
	private static final long serialVersionUID = 1369658163932377339L;
	private String ID;
    private String NICKNAME;/* 昵称 */
    private String NAME;                               //名称
    private String AVATAR;                             //头像
    private String CREATE_TIME;                        //创建时间
    private String CONTENT;                              //会话文字内容
    private String FILE_ID;                   //由文件上传返回的文件id
    private String FILE_NAME;                             //文件原名称
    private String EXT_NAME;                              //文件扩展名
    private String MEDIA_LEN;                             //多媒体文件时长
    private String TASKNAME;                           //任务名
    private String EE_ID;                              //消息收发人id
    private String RECID;                              //消息id
    private String SENDERID;                           //发送人id
    private String MULTIMEDIAID;                           //多媒体id
    private int MSG_KIND;                       //会话类型：0点对点消息，点对点任务,1工作推送任务,2高级通知,3公告
    private int MSGTYPE;                        //消息评价是否发送，是否回复等，回复及评价相关
    private int ISREAD;
    private int BSINDEX;
    private int IS_COM_MSG;          //是否为沟通消息，1/N

    /**
     * Ints default to 0, so a freshly built message reads as the first state in this list until
     * setLOADING is called.
     */
    private int LOADING;         //加载状态：0LOAD_FAILED，1LOADING，2LOAD_SUCCESS

    /**
     * Lazily builds the prototype and returns a shallow clone of it. If cloning threw, it falls
     * back to a direct new instance, so callers never receive null.
     */
    public static ChatMessage getNewChatMessage() {
        ChatMessage mChatMessage = null;
        if(ChatMessage.mChatMessage == null){
            ChatMessage.mChatMessage = new ChatMessage();
        }
        try {
            // Implementing Cloneable lets Object.clone copy the prototype field by field; with
            // every field at its default, the copy is an independent blank object.
            mChatMessage = (ChatMessage) ChatMessage.mChatMessage.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if(mChatMessage == null){
            mChatMessage = new ChatMessage();
        }
        return mChatMessage;
    }
    /**
     * Read only inside getNewChatMessage and never returned itself, so a caller's changes cannot
     * reach later copies.
     */
    private static ChatMessage mChatMessage;
    /**
     * Private, so code outside the class must go through getNewChatMessage.
     */
    private ChatMessage(){

    }

    public String getAVATAR() {
        return AVATAR;
    }

    public void setAVATAR(String AVATAR) {
        this.AVATAR = AVATAR;
    }

    public String getCONTENT() {
        return CONTENT;
    }

    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getEE_ID() {
        return EE_ID;
    }

    public void setEE_ID(String EE_ID) {
        this.EE_ID = EE_ID;
    }

    public String getEXT_NAME() {
        return EXT_NAME;
    }

    public void setEXT_NAME(String EXT_NAME) {
        this.EXT_NAME = EXT_NAME;
    }

    public String getFILE_ID() {
        return FILE_ID;
    }

    public void setFILE_ID(String FILE_ID) {
        this.FILE_ID = FILE_ID;
    }

    public String getFILE_NAME() {
        return FILE_NAME;
    }

    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Returns the stored int rather than a boolean, so callers compare it with the values they
     * set.
     */
    public int isIS_COM_MSG() {
        return IS_COM_MSG;
    }

    public void setIS_COM_MSG(int IS_COM_MSG) {
        this.IS_COM_MSG = IS_COM_MSG;
    }

    public int getLOADING() {
        return LOADING;
    }

    public void setLOADING(int LOADING) {
        this.LOADING = LOADING;
    }

    public String getMEDIA_LEN() {
        return MEDIA_LEN;
    }

    public void setMEDIA_LEN(String MEDIA_LEN) {
        this.MEDIA_LEN = MEDIA_LEN;
    }

    public int getMSGTYPE() {
        return MSGTYPE;
    }

    public void setMSGTYPE(int MSGTYPE) {
        this.MSGTYPE = MSGTYPE;
    }

    public int getMSG_KIND() {
        return MSG_KIND;
    }

    public void setMSG_KIND(int MSG_KIND) {
        this.MSG_KIND = MSG_KIND;
    }

    public String getMULTIMEDIAID() {
        return MULTIMEDIAID;
    }

    public void setMULTIMEDIAID(String MULTIMEDIAID) {
        this.MULTIMEDIAID = MULTIMEDIAID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getNICKNAME() {
        return NICKNAME;
    }

    public void setNICKNAME(String NICKNAME) {
        this.NICKNAME = NICKNAME;
    }


    public String getRECID() {
        return RECID;
    }

    public void setRECID(String RECID) {
        this.RECID = RECID;
    }

    public String getSENDERID() {
        return SENDERID;
    }

    public void setSENDERID(String SENDERID) {
        this.SENDERID = SENDERID;
    }

    public String getTASKNAME() {
        return TASKNAME;
    }

    public void setTASKNAME(String TASKNAME) {
        this.TASKNAME = TASKNAME;
    }
    /**
     * As with isIS_COM_MSG, this yields the raw int read value.
     */
    public int isISREAD() {
        return ISREAD;
    }

    public void setISREAD(int ISREAD) {
        this.ISREAD = ISREAD;
    }

    /**
     * Exposes the fixed serialVersionUID through a static method that needs no instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getBSINDEX() {
        return BSINDEX;
    }

    public void setBSINDEX(int BSINDEX) {
        this.BSINDEX = BSINDEX;
    }
}
