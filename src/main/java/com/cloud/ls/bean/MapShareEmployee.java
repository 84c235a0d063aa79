/*
 * A serializable friend row for map sharing; Total, the share count, is kept as a string rather
 * than a number.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 地图分享好友列表
 */
public class MapShareEmployee implements Serializable {

	private static final long serialVersionUID = 1L;

	// 员工id
	public String ID;
	// 员工频道头像
	public String Face;
	// 员工姓名
	public String Name;
	// 分享位置次数
	public String Total;
	// 最后一次分享的时间
	public String LastTime;

}
