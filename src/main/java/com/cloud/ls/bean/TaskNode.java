package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * Flow node of a task. NodeType takes 1, 2 or 3 per the field comment, and every int field,
 * including X and Y, reads 0 when unset.
 */
public class TaskNode  implements Serializable {

	/**
	 * 任务节点属性
	 */
	private static final long serialVersionUID = 1L;
	/**节点ID*/
	public String ID;
	/**所属任务ID*/
	public String TaskID;
	/**节点标题*/
	public String FlowchartTitle;
	/**目标节点ID*/
	public String TargetIds;
	/**所属流程节点ID*/
	public String FlowNameID;
	/**节点类型 1子节点 2流程子节点3流程父节点*/
	public int NodeType;
	/**是否是第一个节点*/
	public int IsFirstNode;
	/**X*/
	public int X;
	/**Y*/
	public int Y;
}
