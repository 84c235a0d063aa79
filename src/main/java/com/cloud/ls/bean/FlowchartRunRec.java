/*
 * A plain record of three string ids, with no serialization or behaviour.
 */
package com.cloud.ls.bean;

public class FlowchartRunRec {

	public String id;
	public String runNodeID;
	public String taskExeID;
}
