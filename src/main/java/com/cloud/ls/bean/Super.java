/*
 * Plain pair of SUPERVISION_ID and SUPERVISION_NAME strings.
 */
package com.cloud.ls.bean;

public class Super {
	public String SUPERVISION_ID;
	public String SUPERVISION_NAME;
}
