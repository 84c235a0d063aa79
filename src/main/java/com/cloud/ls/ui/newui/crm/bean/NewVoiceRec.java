/*
 * Holds one voice attachment: its record ID, the ID of the stored file, and its length as an int.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 语音记录
 */
public class NewVoiceRec implements Serializable{

	private static final long serialVersionUID = 4305876214861388094L;
	/**{
	 ID	附件id
	 FileID	文件id
	 MediaLen	语音时长
	}
	*/
	private String  ID;
	
	private String  FileID;
	
	/**
	 * The unit is not fixed here; an unset length reads 0.
	 */
	private int MediaLen;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getFileID() {
		return FileID;
	}

	public void setFileID(String fileID) {
		FileID = fileID;
	}

	public int getMediaLen() {
		return MediaLen;
	}

	public void setMediaLen(int mediaLen) {
		MediaLen = mediaLen;
	}
}
