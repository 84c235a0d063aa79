/*
 * Serializable detail of one executed task as used with the API. It holds the task's ID, linked
 * execution ID, remark, work content and task definition text, a nested CommitDetail and TipsHs,
 * an attachment count and the task name. Each field has a plain getter and setter, and no value is
 * checked or derived.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class CuringTaskDetailForApi implements Serializable {

    private static final long serialVersionUID = 4566841745837318972L;

    private String ID; /* 执行任务信息ID */
    private String ExecuteId; /* 关联执行任务ID */
    private String Remark;
    private String WorkContent;
    private String TaskDefines;//任务定义

    /**
     * The field shares its type's name; in expressions inside this class the bare name
     * CommitDetail means the field, as in setCommitDetail.
     */
    private CommitDetail CommitDetail; //提交方面的信息

    private TipsHs TipsHs;         //评论类

    private int FilesCount;     //附件数量

    private String taskName; //任务名称

    public String getExecuteId() {
        return ExecuteId;
    }

    /**
     * The parameter names differ from the fields only in case, so the assignment needs no this
     * prefix.
     */
    public void setExecuteId(String executeId) {
        ExecuteId = executeId;
    }

    public String getWorkContent() {
        return WorkContent;
    }

    public void setWorkContent(String workContent) {
        WorkContent = workContent;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getTaskDefines() {
        return TaskDefines;
    }

    public void setTaskDefines(String taskDefines) {
        TaskDefines = taskDefines;
    }

    public TipsHs getTipsHs() {
        return TipsHs;
    }

    public void setTipsHs(TipsHs tipsHs) {
        TipsHs = tipsHs;
    }

    public int getFilesCount() {
        return FilesCount;
    }

    public void setFilesCount(int filesCount) {
        FilesCount = filesCount;
    }

    public CommitDetail getCommitDetail() {
        return CommitDetail;
    }

    public void setCommitDetail(CommitDetail commitDetail) {
        CommitDetail = commitDetail;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
