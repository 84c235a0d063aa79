/*
 * Represents one listed file, and finds, checks and downloads its local copy. The constructors
 * store the current enterprise user id, and isSender compares it with uploadID so getFilePath
 * looks for fileName.extName in either the sent or the received directory. download deletes any
 * old id.extName copy under LTOOLS_DIR, starts a FileDownload for a URL built from the token, id,
 * enterprise id and extension, and keeps it in a list that stopDown closes. The download callbacks
 * drop the finished download, pass events to the listener from setDownloadListener, which must be
 * set before download, and update the bound holder's progress.
 */
package com.cloud.ls.bean;

import android.widget.BaseAdapter;

import com.cloud.ls.adapter.FileAdapter;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.util.FileDownload;

import java.io.File;
import java.util.ArrayList;

public class FileItem {
	/**
	 * 文件名称
	 */
	public String fileName;
	/**
	 * 文件MSG
	 */
	public String fileMsg;
	/**
	 * 文件path
	 */
	public String path;
	/**
	 * 文件图标
	 */
	public int iconRes;

	/**
	 * 扩展名
	 */
	public String extName;
	/**
	 * ID号
	 */
	public String id;
	/**
	 * 上传者ID
	 */
	public String uploadID;
	/**
	 * 文件的（更新）状态
	 */
	public int status;

	/**
	 * 文件是否存在并且可用
	 */
	public boolean exist;

	private FileDownload.OnFileDownloadListener mDownloadListener;
	/**
	 * Downloads that have started and not yet reported back; each finished one removes itself, and
	 * stopDown closes the ones that remain.
	 */
	private ArrayList<FileDownload> array = new ArrayList<FileDownload>();
	private String mEntUserId;

	public final static int FILE_STATUS_EXIST = 0X001;
	public final static int FILE_STATUS_NOT_EXIST = 0X002;
	public final static int FILE_STATUS_DOWNLOADING = 0X003;
	public final static int FILE_STATUS_UPLOADING = 0X004;
	public final static int FILE_STATUS_ERROR = 0X005;

	public FileAdapter.ViewHolder holder;

	/**
	 * The user id is read only once, here, so isSender uses the value that was current when the
	 * item was built.
	 */
	public FileItem() {
		mEntUserId = GlobalVar.getEntUserId();
	}

	public FileItem(int iconRes, String fileName, String fileMsg) {
		this();
		this.iconRes = iconRes;
		this.fileName = fileName;
		this.fileMsg = fileMsg;
	}

	public FileItem(String id, int iconRes, String fileName, String fileMsg) {
		this(iconRes, fileName, fileMsg);
		this.id = id;
	}

	public void setDownloadListener(FileDownload.OnFileDownloadListener listener) {

		this.mDownloadListener = listener;

	}

	public boolean checkFileExist(String path) {
		if (path == null || path.trim().isEmpty())
			return false;

		return new File(path).exists();
	}

	/**
	 * 通过id/ext 名称从本地检查文件是否存在
	 * 
	 * @return
	 */
	public boolean checkFileExist() {
		// Looks where download saves the file, named by id rather than fileName; the directory
		// string is joined without adding a separator.
		File file = new File(GlobalVar.LTOOLS_DIR +id + "." + extName);
		return file.exists();

	}

	/**
	 * Returns root + fileName + "." + extName when that file exists, otherwise null; root must
	 * already end with a separator.
	 */
	private String getPathFormRoot(String root){
		StringBuilder sb = new StringBuilder(root);;
		sb.append(fileName).append(".").append(extName);
		String strPath = sb.toString();
		File file = new File(strPath);
		if(!file.exists())
			strPath=null;
		return strPath;
	}
	public String getFilePath() {

		boolean isSender =isSender();
		
		String strPath = null;
		if (isSender) {
			strPath = getPathFormRoot(GlobalVar.LTOOLS_SENDED_DIR);
		}else{
			strPath = getPathFormRoot(GlobalVar.LTOOLS_RECEIVED_DIR);
		}

		return strPath;
	}
	public String showLocation() {
		String path= getFilePath();
		
		if(path!=null&&!path.trim().isEmpty()){
			// For example, /storage/emulated/0/Docs/a.pdf is shown as 内部存储/Docs/a.pdf; a null path
			// is returned unchanged.
			path= path.replace("/storage/emulated/0/", "内部存储/");
		}
		
		return path;
	}

	

	private boolean isSender() {

		// A null uploadID gives false, so the received directory is used.
		return mEntUserId.equals(uploadID);
	}

	public void stopDown() {
		if(array.size()!=0){
			for(FileDownload load: array){
				load.closeDownLoad();
				
			}
		}
	}

	/**
	 * 文件下载
	 * 
	 * @param token
	 * @param entid
	 */
	public void download(String token, String entid, final BaseAdapter adapter) {

		StringBuilder sb = new StringBuilder();
		String strDir = GlobalVar.LTOOLS_DIR;
		sb.append(strDir).append(id).append(".").append(extName);
		String strPath = sb.toString();
		
		File f = new File(strPath);
		// Deletes an earlier copy so that no stale file remains at the target path.
		f.delete();
		
		f=new File(strDir); // 创建目录：
		f.mkdirs();
		
		StringBuilder sbUrl = new StringBuilder(
				WSUrl.getInstance().fileDownLoadURL());
		// The fileName parameter carries id, which matches the local name id.extName.
		sbUrl.append(token).append("&id=").append(id).append("&entId=")
				.append(entid).append("&fileName=").append(id)
				.append("&extName=").append(extName);

		sb = new StringBuilder(strDir);
		sb.append(id).append(".").append(extName);
		String path = sb.toString();
		
		final FileDownload down = new FileDownload(path, sbUrl.toString());	
		down.downLoad();
		
		array.add(down);

		down.setOnFileDownloadListener(new FileDownload.OnFileDownloadListener() {

			@Override
			public void onDownloadResponse(String filePath, boolean isSucceed) {

				// Drops this download so that a later stopDown no longer closes it.
				if(array.size()!=0){
					if(array.contains(down))
						array.remove(down);
				}
				mDownloadListener.onDownloadResponse(filePath, isSucceed);
				GlobalVar.logger.d(filePath);

			}

			@Override
			public void onProgress(long fileLength, long downloadLength) {
				mDownloadListener.onProgress(fileLength, downloadLength);
				
				if(holder !=null){
					// For example, 512 of 2048 bytes gives 25.
					float p=downloadLength/(float)fileLength*100;
					holder.iv_fileIcon.setProgress((int)p);
					
					if(adapter !=null)
					adapter.notifyDataSetChanged();
				}
				

			}
		});

	}

}
