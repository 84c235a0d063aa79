/*
 * Serializable task detail with text fields for title, executors, supervisor, remarks and
 * definitions. It also holds a run flowchart, node task models, attached files, a TipsHs object
 * and next-node executors. Unlike TaskDetail in the task package, executors are one string here.
 */
package com.cloud.ls.bean.v2;

import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.NextNodeExecutor;
import com.cloud.ls.bean.NodeTaskModels;
import com.cloud.ls.bean.RunFlowchart;
import com.cloud.ls.bean.TipsHs;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Title;
	public String Executors;
	public String Supervisor;
	public String Remark;
	public String StdItemName;
	public String DefineStd;
	public String DefineContent;
	public String ExecuteRemark;
	public RunFlowchart RunFlowChart;
	public ArrayList<NodeTaskModels> NodeTaskModels;
	public ArrayList<Files> Files;
	public TipsHs TipsHs;
	//如果是流程任务，这个里面包含分支Executors参数，后面分支传给我这个参数
	public ArrayList<NextNodeExecutor> NodeExecutors;
}
