/*
 * A serializable pairing of one TaskNode with a list of TaskExectors entries.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NodeTaskModels implements Serializable {

	private static final long serialVersionUID = 1L;

	public TaskNode TaskNode;
	public ArrayList<TaskExectors> TaskExectors;

}
