/*
 * Serializable selectable entry with an id, a name and a selection flag.
 */
package com.cloud.ls.bean.v2;

import java.io.Serializable;

public class PrevExecutor implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	//是否选中
	public boolean isSelected; 
}
