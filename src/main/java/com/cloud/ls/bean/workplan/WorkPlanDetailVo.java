/*
 * Pairs one WorkPlanDetail header with a list of WorkPlanListItem rows and holds both by
 * reference. Either one reads as null until it is set, and unlike its parts this wrapper is not
 * Serializable.
 */
package com.cloud.ls.bean.workplan;

import java.util.List;

public class WorkPlanDetailVo {
    private WorkPlanDetail detail;
    private List<WorkPlanListItem> list;

    public WorkPlanDetail getDetail() {
        return detail;
    }

    public void setDetail(WorkPlanDetail detail) {
        this.detail = detail;
    }

    public List<WorkPlanListItem> getList() {
        return list;
    }

    public void setList(List<WorkPlanListItem> list) {
        this.list = list;
    }
}
