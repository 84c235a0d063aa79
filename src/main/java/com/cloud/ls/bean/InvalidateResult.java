/*
 * A result wrapper holding an error flag, its message and the returned Account.
 */
package com.cloud.ls.bean;

public class InvalidateResult
{
	public boolean IsError;
	public String ErrorInfo;
	public Account ReturnObject;
	
}
