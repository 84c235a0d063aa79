/*
 * Holds a task's spec, definition, remark, file count and TipsHs, and converts them into a
 * CuringTaskDetailForApi.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class StdTaskDetail implements Serializable {

	/**
	 * 标准任务详情
	 */
	private static final long serialVersionUID = 1L;
	public String TaskSpec;
	public String DefineStd;
	public String Remark;
	public int FilesCount;
	public TipsHs TipsHs;

	/**
	 * Reads only the std argument, never this instance. If std is null, it returns a bare new
	 * CuringTaskDetailForApi with no CommitDetail set. Otherwise it copies title, taskId and std's
	 * fields and attaches a CommitDetail holding sup.
	 */
	public CuringTaskDetailForApi stdTaskDetailToCuringTask(String title,
			String taskId, String sup, StdTaskDetail std) {
		CuringTaskDetailForApi cuDetail = new CuringTaskDetailForApi();
		CommitDetail cd = new CommitDetail();

		if (std != null) {
			cd.setSuperName(sup);

			cuDetail.setID(taskId);
			cuDetail.setTaskName(title);
			cuDetail.setRemark(std.Remark);
			cuDetail.setWorkContent(std.TaskSpec);
			cuDetail.setTaskDefines(std.DefineStd);
			cuDetail.setTipsHs(std.TipsHs);
			cuDetail.setFilesCount(std.FilesCount);
			cuDetail.setCommitDetail(cd);
		}
		return cuDetail;
	}
}
