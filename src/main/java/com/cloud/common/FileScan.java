/*
 * Walks a local directory and collects a FileItem for each entry, depth first, into one shared
 * list; directories are listed only when isDetail is set and descended into only when isRecursion
 * is set.
 */
package com.cloud.common;

import com.cloud.bean.FileItem;

import java.io.File;
import java.util.ArrayList;

public class FileScan {

	public FileScan(){ 
	}
	
	public ArrayList<FileItem> scanFiles(File rootDir,boolean isDetail,boolean isRecursion){
		ArrayList<FileItem> file_list = new ArrayList<FileItem>();
		getFileList(rootDir, file_list, isDetail,isRecursion);
		return file_list;
	}
	
	/**
	 * A directory's own entry is added before its contents; files also get lastModified and their
	 * path in fileMsg. A null listFiles result, from a non-directory or an I/O error, adds
	 * nothing.
	 */
	private void getFileList(File rootDir, ArrayList<FileItem> file_list, boolean isDetail, boolean isRecursion){
        assert rootDir.isDirectory(); 
        File[] allFiles = rootDir.listFiles(); 
        if(allFiles!=null){
            for(int i=0;i<allFiles.length;i++){ 
            	File oFile = allFiles[i];
                if(oFile.isDirectory()){ 
                    if(isDetail){
                    	String fileRealName = oFile.getAbsolutePath();
        				// The name is the text after the last '/', so /sdcard/a/b.txt gives b.txt.
        				String fileSimpleName = fileRealName.substring(fileRealName.lastIndexOf("/") + 1);
        				FileItem item = new FileItem(fileSimpleName);
        				item.absolutePath = fileRealName;
        				item.isDir = true;
        				file_list.add(item);
                    }
                    if(isRecursion)
                    	getFileList(oFile,file_list,isDetail,isRecursion); 
                }else{
                    String fileRealName = oFile.getAbsolutePath();
    				String fileSimpleName = fileRealName.substring(fileRealName.lastIndexOf("/") + 1);
    				FileItem item = new FileItem(fileSimpleName);
    				item.absolutePath = fileRealName;
    				item.isDir = false;
    				item.fileMsg = fileRealName;
    				item.lastModified = oFile.lastModified();
    				file_list.add(item);
                } 
            } 
        } 
    }
}
