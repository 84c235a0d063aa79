/*
 * Holds a compact work-plan item as a serializable bean whose field and accessor names use
 * upper-case column style, such as TARGET_TYPE and DEPT_ID. Every accessor reads or writes its
 * field directly, with no validation or conversion. The setters qualify the field with this
 * because each parameter has exactly the same name as its field. The int fields YEAR, TARGET_TYPE,
 * AUDIT_STATUS and STATUS read 0 when never set, and the String fields read null.
 */
package com.cloud.ls.bean.workplan;

import java.io.Serializable;

public class WorkPlanItemDetail implements Serializable {

    /**
     * Java serialization checks this value when reading an instance back, so altering it breaks
     * loading of instances serialized before the change.
     */
    private static final long serialVersionUID = 8716604451961262177L;
    /**
     * ID
     */
    private String ID;
    /**
     * return YEAR
     */
    private int YEAR;
    /**
     * return TARGET_TYPE
     */
    private int TARGET_TYPE;
    /**
     * return TARGET_INDEX
     */
    private String TARGET_INDEX;
    /**
     * return AUDIT_STATUS
     */
    private int AUDIT_STATUS;
    /**
     * return STATUS
     */
    private int STATUS;
    /**
     * return BEGIN_DATE
     */
    private String BEGIN_DATE;
    /**
     * return END_DATE
     */
    private String END_DATE;
    /**
     * return EMPNAME
     */
    private String EMPNAME;
    /**
     * return EE_ID
     */
    private String EE_ID;
    /**
     * return DEPT_ID
     */
    private String DEPT_ID;
    /**
     * return DEPTNAME
     */
    private String DEPTNAME;


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getYEAR() {
        return YEAR;
    }

    public void setYEAR(int YEAR) {
        this.YEAR = YEAR;
    }

    public int getTARGET_TYPE() {
        return TARGET_TYPE;
    }

    /**
     * Without this, the assignment would write the parameter to itself and leave the field
     * unchanged, because the parameter shadows the field of the same name.
     */
    public void setTARGET_TYPE(int TARGET_TYPE) {
        this.TARGET_TYPE = TARGET_TYPE;
    }

    public String getTARGET_INDEX() {
        return TARGET_INDEX;
    }

    public void setTARGET_INDEX(String TARGET_INDEX) {
        this.TARGET_INDEX = TARGET_INDEX;
    }

    public int getAUDIT_STATUS() {
        return AUDIT_STATUS;
    }

    public void setAUDIT_STATUS(int AUDIT_STATUS) {
        this.AUDIT_STATUS = AUDIT_STATUS;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int STATUS) {
        this.STATUS = STATUS;
    }

    public String getBEGIN_DATE() {
        return BEGIN_DATE;
    }

    public void setBEGIN_DATE(String BEGIN_DATE) {
        this.BEGIN_DATE = BEGIN_DATE;
    }

    public String getEND_DATE() {
        return END_DATE;
    }

    public void setEND_DATE(String END_DATE) {
        this.END_DATE = END_DATE;
    }

    /**
     * EMPNAME and EE_ID are set independently, so one can be filled while the other stays null.
     */
    public String getEMPNAME() {
        return EMPNAME;
    }

    public void setEMPNAME(String EMPNAME) {
        this.EMPNAME = EMPNAME;
    }

    public String getEE_ID() {
        return EE_ID;
    }

    public void setEE_ID(String EE_ID) {
        this.EE_ID = EE_ID;
    }

    public String getDEPT_ID() {
        return DEPT_ID;
    }

    public void setDEPT_ID(String DEPT_ID) {
        this.DEPT_ID = DEPT_ID;
    }

    public String getDEPTNAME() {
        return DEPTNAME;
    }

    public void setDEPTNAME(String DEPTNAME) {
        this.DEPTNAME = DEPTNAME;
    }
}
