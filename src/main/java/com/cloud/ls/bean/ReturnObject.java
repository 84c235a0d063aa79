/*
 * Wraps a single CustomerFollow in a field that shares its type's name.
 */
package com.cloud.ls.bean;

public class ReturnObject {
	public CustomerFollow CustomerFollow;
}
