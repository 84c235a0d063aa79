/*
 * Serializable bean for the commit side of a task execution, nested in CuringTaskDetailForApi. It
 * holds the execution date, evaluation, remark, planned and actual finish time, operator and
 * supervisor name. All values are raw strings with plain getters and setters, and nothing here
 * parses or checks them.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CommitDetail implements Serializable{
    /**
     * An explicit serialVersionUID keeps serialized forms compatible across edits that leave the
     * fields alone, instead of relying on a computed value.
     */
    private static final long serialVersionUID = -4471828391868169080L;
    private String ExecDate;
    private String Evaluation;
    private String Remark;
    private String FinishTime;
    private String ActualFinishTime;
    private String Opeator;
    private String SuperName;

    public String getExecDate() {
        return ExecDate;
    }

    public void setExecDate(String ExecDate) {
        this.ExecDate = ExecDate;
    }

    public String getEvaluation() {
        return Evaluation;
    }

    public void setEvaluation(String Evaluation) {
        this.Evaluation = Evaluation;
    }


    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public String getFinishTime() {
        return FinishTime;
    }

    public void setFinishTime(String FinishTime) {
        this.FinishTime = FinishTime;
    }

    public String getActualFinishTime() {
        return ActualFinishTime;
    }

    public void setActualFinishTime(String ActualFinishTime) {
        this.ActualFinishTime = ActualFinishTime;
    }

    public String getOpeator() {
        return Opeator;
    }

    public void setOpeator(String Opeator) {
        this.Opeator = Opeator;
    }

    public String getSuperName() {
        return SuperName;
    }

    public void setSuperName(String SuperName) {
        this.SuperName = SuperName;
    }


}
