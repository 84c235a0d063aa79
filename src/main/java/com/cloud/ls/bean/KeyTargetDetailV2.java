/*
 * A plain, non-serializable trio of content, begin date and end date strings.
 */
package com.cloud.ls.bean;

public class KeyTargetDetailV2 {

	public String KeyTargetContent;
	public String BeginDate;
	public String EndDate;
}
