/*
 * Serializable record of one attachment: its extension, file name, own ID and RECID.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String EXTNAME;
	public String FILENAME;
	public String ID;
	public String RECID;
	

}
