package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 任务实体对象
 * 
 */
public class MeetingTask implements Serializable {

	/**
	 * Status is a String. The codes documented for it are not enforced here, and TaskID is
	 * separate from ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 任务标识ID
	 */
	public String ID;

	/**
	 * 主题
	 */
	public String Subject;

	/**
	 * 会议标识ID
	 */
	public String MeetingID;

	/**
	 * 任务标识ID
	 */
	public String TaskID;

	/**
	 * 任务主题
	 */
	public String TaskTitle;

	/**
	 * 责任人IDs
	 */
	public String Responsible;

	/**
	 * 监督人名称，多人以“,”分开
	 */
	public String SupervisionName;

	/**
	 * 开始时间
	 */
	public String BegingDate;

	/**
	 * 结束时间
	 */
	public String EndDate;

	/**
	 * 状态（"待签收"，"进行中"，"已完成"，"已取消"，"已拒绝"，"已超期"），待签收 (0) 进行中 (1) 已完成 (2)
	 * 已取消 (3)已拒绝 (4)已超期 (5)
	 */
	public String Status;

	public String Remark;

}
