package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * 文件、图片对应的属性
 * 
 *
 */
public class Files implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 文件ID
	 */
	public String ID;

	/**
	 * 文件名
	 */
	public String Filename;

	/**
	 * 文件扩展名
	 */
	public String Extname;

	/**
	 * 文件的上传者ID
	 */
	public String UploaderID;

	/**
	 * 文件的上传时间
	 */
	public String UploadTime;

	/**
	 * 文件的文件类型 <br>
	 * 0：图片文件<br>
	 * 1：非图片文件<br>
	 * 2：图片缩略图<br>
	 */
	public int FilesType;
	/**
	 * Not copied by FileMap.convertToFiles.
	 */
	public String LastWriteTime;
}
