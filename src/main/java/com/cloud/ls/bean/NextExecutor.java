package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 下一执行者
 *
 */
public class NextExecutor implements Serializable {

	/**
	 * Holds only ID and NAME.
	 */
	private static final long serialVersionUID = -5146007474891337622L;
	/**
	 * 下一执行者 ID号
	 */
	public String ID;
	/**
	 * 下一执行者 名字
	 */
	public String NAME;

}
