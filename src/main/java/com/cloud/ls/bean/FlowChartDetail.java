/*
 * A serializable pairing of one FlowChartInfo with a list of RunTaskNode entries.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 流程详细信息实体类
 *
 */
public class FlowChartDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public FlowChartInfo FlowObj;
	public ArrayList<RunTaskNode> TreeNode;

}
