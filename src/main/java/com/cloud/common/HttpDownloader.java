/*
 * Downloads a server file over HTTP into the user's data directory on a background thread and
 * reports to an Android Handler. downloadFile starts an HttpDownloaderThread, whose run does the
 * transfer. While reading it sends MESSAGE_PROGRESS messages with a 0 to 100 "progress" value, and
 * when a handler is set it ends with one MESSAGE_END carrying a result string, the server file
 * name and the local path. The local path is the item's absolutePath, or else its fileName, under
 * CloudUser.getUserDataDir, and it is checked to stay inside that directory before anything is
 * written.
 */
package com.cloud.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cloud.bean.CloudUser;
import com.cloud.bean.FileItem;
import com.cloud.cloudservice.YMServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

	public static final int MESSAGE_END = 0;
	public static final int MESSAGE_PROGRESS = 1;
	
	public HttpDownloader() {
		super();
	}

	
	public void downloadFile(FileItem item, Handler handler) {
		new HttpDownloaderThread(item, handler).start();
	}

	public static String getLocalFileName(FileItem item) {
		String strLocalFileName = "";
		String strDir = CloudUser.getUserDataDir();

		if (!item.absolutePath.equals("")) 
			strLocalFileName = strDir + "/" + item.absolutePath;
		else
			strLocalFileName = strDir + "/" + item.fileName;
		return strLocalFileName;
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test, and the trailing separator
	 * stops "/data/u" from matching "/data/u2/x"; "/data/u/../x" becomes "/data/x" and fails.
	 */
	private static boolean isInsideDir(String dir, String fileName) throws IOException {
		String base = new File(dir + "/").getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		String target = new File(fileName).getCanonicalPath();
		return target.startsWith(base);
	}

	// 本地是否存在该文件
	public static boolean localFileExist(FileItem item) {
		String strLocalFileName = getLocalFileName(item);
		File file = new File(strLocalFileName);
		if (file.exists()) {
			long nSize = file.length();
			if (nSize == item.fileSize)
				return true;
		}
		return false;
	}

	// 下载线程
	public static class HttpDownloaderThread extends Thread {
		private FileItem mItem;
		private Handler mHandler;
		/**
		 * Set from another thread by terminate and checked before each read.
		 */
		private volatile boolean mTerminated;
		private static final int BUFFER_SIZE = 4096; 
		private String mLocalFileName;
		
		public HttpDownloaderThread(FileItem item, Handler handler) {
			super();
			mItem = item;
			mHandler=handler;
			mTerminated = false;
		}

		private String downloadFile() {
			OutputStream out = null;
			InputStream inputStream = null;
			HttpURLConnection conn = null;
			String strUrl = mItem.fileUrl;

			if (mItem.fileUrl.indexOf("http://") != 0) {
				strUrl = YMServer.HOST_URL + mItem.fileUrl + "." + mItem.fileExt;
			}
			try {
				URL url = new URL(strUrl);
				conn = (HttpURLConnection) url.openConnection();
				mLocalFileName = getLocalFileName(mItem);
				if (!isInsideDir(CloudUser.getUserDataDir(), mLocalFileName))
					return "文件路径无效";
				String strDir = FileUtils.extractFileDir(mLocalFileName);
				
				File file = new File(mLocalFileName);
				// With a known size, a file of equal length returns "exist", and a different one
				// is deleted and fetched again (or returns "exist" if deletion fails); with size
				// 0, any existing file returns "exist".
				if(file.exists()){
					long nSize = file.length();
					if (mItem.fileSize != 0) {
						if (nSize == mItem.fileSize)
							return "exist";
						else if (!file.delete())
							return "exist";
					} else
						return "exist";
				}
					File dir = new File(strDir);
					if (!dir.exists()) {
						if (!dir.mkdirs())
							return "创建目录失败";
					}
					file.createNewFile();
					out = new FileOutputStream(file);
					inputStream = conn.getInputStream();

					int readSize = -1;
					long nTotalSize = 0;
					byte[] byteBuf = new byte[BUFFER_SIZE];
					int nSize = (int)mItem.fileSize;
					int nProgress = 0,nTempProgress=0;
					while ((!mTerminated) && ((readSize = inputStream.read(byteBuf)) > 0)) {
						out.write(byteBuf, 0, readSize);
						nTotalSize += readSize;
						// With a known size, 2048 of 8192 bytes gives 25. With an unknown size,
						// each read halves the remaining gap, giving 50, 75, 87, 93 and so on,
						// short of 100. A message is sent only when the value rises.
						if(nSize!=0)
							nProgress=(int)(nTotalSize*100/nSize);
						else
							nProgress=nTempProgress+(100-nTempProgress)/2;
						if(nProgress>100)nProgress=100;
						if(nProgress>nTempProgress){
							Message msg = mHandler.obtainMessage();
							msg.what = MESSAGE_PROGRESS;
							msg.getData().putInt("progress", nTempProgress=nProgress);
							msg.sendToTarget();
						}
					}
					out.flush();
	
					if (mTerminated)
						return "停止下载";
					else{
						if(mItem.fileSize!=0){
							if(nTotalSize!=mItem.fileSize)
								return "大小与服务器不一致";
						}
						return "success";
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					// out is non-null only after the local file was opened for writing, so an
					// error before that point deletes nothing.
					if (out != null)
						new File(mLocalFileName).delete();
					return e.getMessage();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null)
						conn.disconnect();
			}
		}

		public void terminate() {
			mTerminated = true;
		}

		public void run() {
			String strResult = downloadFile();

			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();

				msg.what = MESSAGE_END;

				Bundle b = msg.getData();
				b.putString("result", strResult);
				b.putString("filename", mItem.fileName);
				// localfilename is null when the failure came before the local path was computed.
				b.putString("localfilename", mLocalFileName);
				msg.sendToTarget();
			}
		}
	}
}
