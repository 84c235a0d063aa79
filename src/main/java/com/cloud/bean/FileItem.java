/*
 * Holds one entry listed from the cloud service, with every string field given a non-null default,
 * and answers per-disk permission checks. The static diskItems list is searched by findDisk. Each
 * can* check looks up a disk there. A share disk (diskType "1") must have the matching bit set in
 * its power mask, a found non-share disk gets every right, and an unknown diskId gets none.
 * Setting POWER_DEBUG makes every check pass.
 */
package com.cloud.bean;

import java.util.List;

public class FileItem {
	/**
	 * The POWER_ values are distinct bits of the power mask, so power 72 (64|8) allows download
	 * and upload only.
	 */
	public final static int POWER_VIEW = 256;
	public final static int POWER_BATCHTAG = 128;
	public final static int POWER_DOWNLOADFILE = 64;
	public final static int POWER_MODFILE = 32;
	public final static int POWER_DELFILE = 16;
	public final static int POWER_UPLOADFILE = 8;
	public final static int POWER_MODFOLDER = 4;
	public final static int POWER_DELFOLDER = 2;
	public final static int POWER_ADDFOLDER = 1;
	/**
	 * Must be non-null before findDisk or any can* check runs, since both iterate it directly.
	 */
	public static List<FileItem> diskItems = null;
	public static boolean POWER_DEBUG = false;
	
    public String fileName;
    public long lastModified;
    public String absolutePath;
    
    // item icon & res id
    public int fileIconRes;
    
    public String fileIcon;
    // file ext name
    public String fileExt;
    
    // file info
	public long fileSize;
	public String fileMsg;
	public String fileType;
	public String fileUrl;
	
	// disk
	public String diskType;
	public String diskId;
	public String folderId;
	public String fileId;
	public String needCheck;
	
	public boolean isDir;
	public boolean fileExist;
	
	public int power;

	public FileItem(String name) {
		fileName = name;
		absolutePath = "";
	    
		fileIconRes = 0;
		fileIcon = "";
		fileExt = "";
	    
		fileSize = 0;
		fileMsg = "";
		fileType = "";
		fileUrl = "";
		
		diskType = "";
		diskId = "";
		folderId = "";
		fileId = "";
		needCheck = "0";
		isDir = false;
		fileExist = false;
		// New items start view-only, so the share-disk checks refuse them until power is set.
		power = POWER_VIEW;
		
		// Only a dot after the first character counts: "a.tar.gz" gives "gz", while ".cfg" gives
		// no extension.
		int nIndex = name.lastIndexOf('.');
		if (nIndex > 0) {
			fileExt = name.substring(nIndex+1);
		}
	}
	
	/**
	 * Linear scan that returns the first disk whose diskId matches, or null.
	 */
	public static FileItem findDisk(String diskId) {
		for(int i =0; i< diskItems.size(); i++){
        	FileItem item = diskItems.get(i);
        	if (item.diskId.equals(diskId)) {
				return item;
			}
        }
		return null;
	}
	
	public static boolean isShareDisk(FileItem item) {
		if (item.diskType.equals("1")) {
			return true;
		}
		
		return false;
	}
	
	public static boolean canDownloadFile(String diskId){
		if (POWER_DEBUG) {
			return true;
		}
		
		FileItem item= findDisk(diskId);
		if (item != null) {
			// A share disk with power 256 (view only) fails here, since 256&64 is 0.
			if (isShareDisk(item) && (item.power & POWER_DOWNLOADFILE) == 0) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	public static boolean canUploadFile(String diskId){
		if (POWER_DEBUG) {
			return true;
		}
		
		FileItem item= findDisk(diskId);
		if (item != null) {
			if (isShareDisk(item) && (item.power & POWER_UPLOADFILE) == 0) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	public static boolean canDeleteFile(String diskId){
		if (POWER_DEBUG) {
			return true;
		}
		
		FileItem item= findDisk(diskId);
		if (item != null) {
			if (isShareDisk(item) && (item.power & POWER_DELFILE) == 0) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	public static boolean canEditFile(String diskId){
		if (POWER_DEBUG) {
			return true;
		}
		
		FileItem item= findDisk(diskId);
		if (item != null) {
			if (isShareDisk(item) && (item.power & POWER_MODFILE) == 0) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	public static boolean canAddFolder(String diskId){
		if (POWER_DEBUG) {
			return true;
		}
		
		FileItem item= findDisk(diskId);
		if (item != null) {
			if (isShareDisk(item) && (item.power & POWER_ADDFOLDER) == 0) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}
}
