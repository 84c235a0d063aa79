/*
 * Minimal dictionary entry holding a status ID and its name.
 */
package com.cloud.ls.bean;

public class DictStatus {
	public String ID;
	public String NAME;
}
