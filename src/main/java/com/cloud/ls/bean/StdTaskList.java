/*
 * Groups two StdTask lists, CuringTask and PostTask, in one serializable object.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StdTaskList implements Serializable {

	/**
	 * 标准任务列表对象
	 */
	private static final long serialVersionUID = 1L;
	public ArrayList<StdTask> CuringTask;
	public ArrayList<StdTask> PostTask;
}
