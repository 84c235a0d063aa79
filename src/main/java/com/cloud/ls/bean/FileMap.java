/*
 * A Files record that also carries a local file path, an int transfer state and an enterprise id.
 */
package com.cloud.ls.bean;

/**
 * 文件对应的属性
 *
 */
public class FileMap extends Files {

	private static final long serialVersionUID = 2545203808483287963L;
	
	//文件路径
	private String filePath;
	//文件上传或者下载的状态
	private int fileState;

	public String entID;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileState() {
		return fileState;
	}

	public void setFileState(int fileState) {
		this.fileState = fileState;
	}

	/**
	 * Copies ID, Filename, Extname, UploaderID, UploadTime and FilesType into a new plain Files; a
	 * null input gives null.
	 */
	public static Files convertToFiles(FileMap files) {
		Files ret = null;
		if (files != null) {
			ret = new Files();
			ret.ID = files.ID;
			ret.Filename = files.Filename;
			ret.Extname = files.Extname;
			ret.UploaderID = files.UploaderID;
			ret.UploadTime = files.UploadTime;
			ret.FilesType = files.FilesType;
		}

		return ret;
	}
}
