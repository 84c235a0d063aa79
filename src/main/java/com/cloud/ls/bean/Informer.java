/*
 * A plain pair of an informer id and an int read flag.
 */
package com.cloud.ls.bean;

/**
 * 通知人
 *
 */
public class Informer
{
	public String InformerID;
	/**
	 * 是否阅读过
	 */
	public int IsRead;
}
