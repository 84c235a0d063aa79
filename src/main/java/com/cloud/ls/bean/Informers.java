/*
 * A serializable record linking an informer id to an employee id, a name and a face image path.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 通知人属性
 *
 */
public class Informers implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String InformerID;
	public String EEID;
	public String NAME;
	/**
	 * 经过转码后的图片路径
	 */
	public String FACE;
	
}
