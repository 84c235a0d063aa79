/*
 * Holds one uploaded file's metadata behind getter and setter pairs and converts it to and from
 * the Files type. The two static converters copy only ID, Filename, Extname, UploadTime and the
 * operator or uploader ID. So a round trip through Files drops EntID, BusinessType, RecID,
 * Filepath, ContentType, Description and FileSize.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class QAFiles implements Serializable{

	/**
	 * 问答文件
	 */
	private static final long serialVersionUID = 4865173229581000117L;
	/**
	 * The fields are private, but the static converters below read and write them directly because
	 * they sit in the same class.
	 */
	private String ID;
	private String EntID;
	private int BusinessType;
	private String RecID;
	private String Filepath;
	private String Filename;
	private String Extname;
	private String ContentType;
	private String Description;
	private String UploadTime;
	private int FileSize;
	private String OperatorID;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getEntID() {
		return EntID;
	}
	public void setEntID(String entID) {
		EntID = entID;
	}
	public int getBusinessType() {
		return BusinessType;
	}
	public void setBusinessType(int businessType) {
		BusinessType = businessType;
	}
	public String getRecID() {
		return RecID;
	}
	public void setRecID(String recID) {
		RecID = recID;
	}
	public String getFilepath() {
		return Filepath;
	}
	public void setFilepath(String filepath) {
		Filepath = filepath;
	}
	public String getFilename() {
		return Filename;
	}
	public void setFilename(String filename) {
		Filename = filename;
	}
	public String getExtname() {
		return Extname;
	}
	public void setExtname(String extname) {
		Extname = extname;
	}
	public String getContentType() {
		return ContentType;
	}
	public void setContentType(String contentType) {
		ContentType = contentType;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getUploadTime() {
		return UploadTime;
	}
	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}
	public int getFileSize() {
		return FileSize;
	}
	public void setFileSize(int fileSize) {
		FileSize = fileSize;
	}
	public String getOperatorID() {
		return OperatorID;
	}
	public void setOperatorID(String operatorID) {
		OperatorID = operatorID;
	}
		
	/**
	 * Maps OperatorID to UploaderID. The argument must be non-null, or the first field read throws
	 * NullPointerException. Any other Files fields keep whatever new Files() gives them.
	 */
	public static Files converToFiles(QAFiles qaFiles){
		Files files = new Files();
		files.ID=qaFiles.ID;
		files.Filename=qaFiles.Filename;
		files.Extname=qaFiles.Extname;
		files.UploaderID=qaFiles.OperatorID;
		files.UploadTime=qaFiles.UploadTime;		
		return files;
	}
	
	/**
	 * Reverse of converToFiles: UploaderID becomes OperatorID. The unmapped fields stay null, or
	 * zero for BusinessType and FileSize.
	 */
	public static QAFiles converToQAFiles(Files files){
		QAFiles qaFiles = new QAFiles();
		qaFiles.ID=files.ID;
		qaFiles.Filename=files.Filename;
		qaFiles.Extname=files.Extname;
		qaFiles.OperatorID=files.UploaderID;
		qaFiles.UploadTime=files.UploadTime;		
		return qaFiles;
	}
}
