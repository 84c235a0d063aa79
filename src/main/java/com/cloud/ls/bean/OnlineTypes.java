/*
 * A serializable online state per user, with an int Idx and an OnlineType that starts at 0.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 处于在线状态的用户
 *
 */
public class OnlineTypes implements Serializable
{

	private static final long serialVersionUID = 1L;
	public int Idx;
	public int OnlineType=0;
	
	@Override
	public String toString()
	{
		// For example, Idx 5 and OnlineType 1 give OnlineTypes [Idx=5, OnlineType=1].
		return "OnlineTypes [Idx=" + Idx + ", OnlineType=" + OnlineType+ "]";
	}
}
