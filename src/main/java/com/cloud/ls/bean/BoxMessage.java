/*
 * Serializable, cloneable message-box entry holding sender, receiver, task and content strings
 * plus kind, read, index, file-count, type and message-count numbers. Outside the class, instances
 * come only from getNewBoxMessage, since the constructor is private. It clones a static prototype
 * that is created on first use and never changed, so each result starts with null strings and zero
 * numbers. Several accessors use Integer while the fields are int.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class BoxMessage implements Serializable, Cloneable {
	private static final long serialVersionUID = -8006970136928984782L;
	private String ID;
    private String NAME;                               //名称
    private String AVATAR;                             //头像
    private String CREATE_TIME;                        //创建时间
    private String CONTENT;                              //会话文字内容
    private String TASKNAME;                           //任务名
    private String EE_ID;                              //工作任务的接受人id
    private String RECID;                              //工作任务的任务id
    private String SENDERID;                           //发送人id
    private int MSG_KIND;                       //会话类型：0点对点消息，点对点任务,1工作推送任务,2高级通知,3公告
    private int ISREAD;
    private int BSINDEX;
    private int FILES_COUNT;

    private int MSGTYPE;

    private int MSG_COUNT;       /* 消息数量 */

    /**
     * Returns a new blank object. It creates the prototype on the first call, then returns a
     * shallow clone of it; if clone fails it falls back to a plain new instance, so the result is
     * never null.
     */
    public static BoxMessage getNewBoxMessage(){
        BoxMessage mBoxMessage = null;
        if(BoxMessage.mBoxMessage == null){
            BoxMessage.mBoxMessage = new BoxMessage();
        }
        // Because the class implements Cloneable, Object.clone copies the prototype's fields
        // instead of throwing.
        try{
            mBoxMessage = (BoxMessage) BoxMessage.mBoxMessage.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        if(mBoxMessage == null){
            mBoxMessage = new BoxMessage();
        }
        return mBoxMessage;
    }

    /**
     * Read only inside getNewBoxMessage and never handed out, so it keeps default field values.
     */
    private static BoxMessage mBoxMessage;
    private BoxMessage(){
    }

    public String getAVATAR() {
        return AVATAR;
    }

    public void setAVATAR(String AVATAR) {
        this.AVATAR = AVATAR;
    }

    public int getBSINDEX() {
        return BSINDEX;
    }

    public void setBSINDEX(int BSINDEX) {
        this.BSINDEX = BSINDEX;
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

    /**
     * Boxes the int field; the matching setter unboxes its argument, so passing null to
     * setFILES_COUNT throws NullPointerException.
     */
    public Integer getFILES_COUNT() {
        return FILES_COUNT;
    }

    public void setFILES_COUNT(Integer FILES_COUNT) {
        this.FILES_COUNT = FILES_COUNT;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getISREAD() {
        return ISREAD;
    }

    public void setISREAD(int ISREAD) {
        this.ISREAD = ISREAD;
    }

    /**
     * The same boxing applies to the MSGTYPE, MSG_COUNT and MSG_KIND accessors; their setters also
     * throw on null when unboxing.
     */
    public Integer getMSGTYPE() {
        return MSGTYPE;
    }

    public void setMSGTYPE(Integer MSGTYPE) {
        this.MSGTYPE = MSGTYPE;
    }

    public Integer getMSG_COUNT() {
        return MSG_COUNT;
    }

    public void setMSG_COUNT(Integer MSG_COUNT) {
        this.MSG_COUNT = MSG_COUNT;
    }

    public Integer getMSG_KIND() {
        return MSG_KIND;
    }

    public void setMSG_KIND(Integer MSG_KIND) {
        this.MSG_KIND = MSG_KIND;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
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
}
