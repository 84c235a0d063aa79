package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * Task execution record. F holds 1 for normal and 0 for abnormal. As an int it defaults to 0, so a
 * record whose F was never set reads as abnormal.
 */
public class TaskExecute  implements Serializable{

	/**
	 * 任务执行记录
	 */
	private static final long serialVersionUID = 1L;
	
	public String ID;
	/**任务ID*/
	public String TaskID;
	/**执行任务ID*/
	public String ExecuteId;
	/**流程或节点ID*/
	public String MASTERID;
	/**任务Title*/
	public String Title;
	/**工作描述*/
	public String Remark;
	/**工作完成时间*/
	public String ExecDate;
	/** 实际完成时间*/
	public String ActualFinishTime;
	/**父节点名字，如果没有父节点则为空*/
	public String FN;
	/**节点名字，如果节点有图片，则前面加一个相对图片路径*/
	public String TN;
	public String STDNAME;
	/**父节点ID,用于判断父节点或子节点(父节点不为空，则是子节点，该字段应用广泛，请注意)*/
	public String FLOWNAME_ID;
	/**运行记录ID*/
	public String RunRecID;
	/**1-正常 0-异常*/
	public int F;
	
}
