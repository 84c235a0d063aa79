/*
 * A serializable container pairing a list of KeyTarget entries with a list of Supervision entries.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 关键目标
 *
 */
public class KeyTargetModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ArrayList<KeyTarget> KeyTargetList;
	public ArrayList<Supervision> SupervisionList;

}
