/*
 * Carries one work-plan record as a serializable bean: year, target type and index, a supervise
 * score, self and evaluator judgements, a target specification, audit and general status codes,
 * begin and end dates, and the operator, responsible person, supervision, auditor, employee and
 * department fields. Each accessor reads or writes its field directly, with no validation,
 * conversion or copying. No field is derived from another, so a name and its matching ID field can
 * disagree if only one of them is set. Unset int fields read as 0 and unset String fields read as
 * null.
 */
package com.cloud.ls.bean.workplan;

import java.io.Serializable;

public class WorkPlanDetail implements Serializable {
    /**
     * Java serialization compares this value when it reads a stored instance back, so changing it
     * makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 9168192153738197123L;

    private String ID;
    /**
     * This field is primitive, so a record whose year was never set reports 0 rather than null;
     * TargetType, SuperviseScore, AuditStatus and Status behave the same way.
     */
    private int YEAR;
    private int TargetType;
    private String TargetIndex;
    private int SuperviseScore;
    private String Operator;
    private String SelfJudgement;
    private String EvaluatorJudgement;
    private String TargetSpeciffication;
    private int AuditStatus;
    /**
     * Dates are kept as plain text and are never parsed here, so their format is whatever the
     * caller stored, and nothing checks that BeginDate comes before EndDate.
     */
    private String BeginDate;
    private String EndDate;
    private int Status;
    private String Responseperson;
    private String Supervision;
    private String Auditor;
    private String DeptID;
    private String DeptName;
    private String SupervisionID;
    private String AuditorID;
    private String EeID;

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

    public int getTargetType() {
        return TargetType;
    }

    /**
     * The parameter differs from the field only in case, so the bare assignment reaches the field
     * without this; every setter from here on follows the same pattern.
     */
    public void setTargetType(int targetType) {
        TargetType = targetType;
    }

    public String getTargetIndex() {
        return TargetIndex;
    }

    public void setTargetIndex(String targetIndex) {
        TargetIndex = targetIndex;
    }

    public int getSuperviseScore() {
        return SuperviseScore;
    }

    public void setSuperviseScore(int superviseScore) {
        SuperviseScore = superviseScore;
    }

    public String getOperator() {
        return Operator;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }

    public String getSelfJudgement() {
        return SelfJudgement;
    }

    public void setSelfJudgement(String selfJudgement) {
        SelfJudgement = selfJudgement;
    }

    public String getEvaluatorJudgement() {
        return EvaluatorJudgement;
    }

    public void setEvaluatorJudgement(String evaluatorJudgement) {
        EvaluatorJudgement = evaluatorJudgement;
    }

    public String getTargetSpeciffication() {
        return TargetSpeciffication;
    }

    public void setTargetSpeciffication(String targetSpeciffication) {
        TargetSpeciffication = targetSpeciffication;
    }

    public int getAuditStatus() {
        return AuditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        AuditStatus = auditStatus;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String beginDate) {
        BeginDate = beginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getResponseperson() {
        return Responseperson;
    }

    public void setResponseperson(String responseperson) {
        Responseperson = responseperson;
    }

    public String getSupervision() {
        return Supervision;
    }

    public void setSupervision(String supervision) {
        Supervision = supervision;
    }

    public String getAuditor() {
        return Auditor;
    }

    public void setAuditor(String auditor) {
        Auditor = auditor;
    }

    public String getDeptID() {
        return DeptID;
    }

    public void setDeptID(String deptID) {
        DeptID = deptID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getSupervisionID() {
        return SupervisionID;
    }

    public void setSupervisionID(String supervisionID) {
        SupervisionID = supervisionID;
    }

    public String getAuditorID() {
        return AuditorID;
    }

    public void setAuditorID(String auditorID) {
        AuditorID = auditorID;
    }

    public String getEeID() {
        return EeID;
    }

    public void setEeID(String eeID) {
        EeID = eeID;
    }
}
