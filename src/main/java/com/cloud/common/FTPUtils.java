/*
 * Wraps an Apache Commons Net FTPClient session that the constructor connects, logs in and
 * switches to binary passive mode; it is then used for uploads and deletes in a server directory.
 * uploadFile streams an InputStream to the server, posts progress messages to the Handler, hashes
 * the bytes sent into mFileMd5, and checks terminate() between buffers, removing the partial
 * remote file when stopped. Failure replies are kept for getReplyString, and close logs out and
 * disconnects.
 */
package com.cloud.common;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtils {
	private FTPClient mFtp;
	private int mReplyCode;
	private String mReplyString;
	
	/**
	 * True only after connect, login and the setup reply all succeed; uploadFile, deleteFile and
	 * close do nothing while it is false.
	 */
	private boolean mReady;
	private boolean mTerminated;
	private static final int BUF_SIZE = 65535; 
	public static final int MESSAGE_END = 0;
	public static final int MESSAGE_PROGRESS = 1;
	private Handler mHandler;
	/**
	 * Uppercase hex MD5 of the last confirmed upload; reset to empty once the target directory is
	 * entered, and filled only when the server reports completion.
	 */
	public String mFileMd5;
	
	public FTPUtils(String url, int port, String user, String password, Handler handler) {
		super();
		mReady = false;
		mTerminated = false;

		mFtp = new FTPClient();
		
		try {
			mFtp.connect(url, port);
			if (!mFtp.login(user, password)) {
				return;
			}
			
			mFtp.setBufferSize(BUF_SIZE);
			mFtp.setFileType(FTP.BINARY_FILE_TYPE);
			mFtp.enterLocalPassiveMode();
			mReplyCode = mFtp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(mReplyCode)) {
			
				mReplyString = mFtp.getReplyString();
				mFtp.disconnect();
				return;
			}

			mReady = true;
		 
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Any early exit, including a failed login or an exception, closes the socket that
			// connect may have opened.
			if (!mReady && mFtp.isConnected()) {
				try {
					mFtp.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mHandler = handler;
	}

	public static String toHexString(byte[] bytes) {
		final char[] HEX_DIGITS = {
		    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		StringBuilder sb = new StringBuilder(bytes.length*2);
		for (int i = 0; i < bytes.length; i++) {
		   // Masking before the shift stops negative bytes from sign-extending: byte 0xFF (-1)
		   // gives index 15 twice, so "FF".
		   sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
		   sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
	    return sb.toString();
	}
	
	public boolean uploadFile(String dir, String fileName, InputStream in) {
		boolean result = false;
		if (!mReady)
			return result;

		try {
			if (dir.equals(""))
				dir = "/";
			
			
			if (!mFtp.changeWorkingDirectory(dir))
				return result;
			mFileMd5 = "";
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The stream replaces any existing remote file of that name, so the file holds just
			// the content hashed below.
			OutputStream out = mFtp.storeFileStream(fileName);
			if (out == null) {
				mReplyCode = mFtp.getReplyCode();
				mReplyString = mFtp.getReplyString();
				return result;
			}
			try {
			byte[] bytes = new byte[BUF_SIZE];
			
			// inc is about one 95th of what available() reports, so progress runs from 0 to
			// roughly 95; 9500 bytes gives inc 100, and 6500 bytes sent reports 65. Below 95 bytes
			// inc is 0 and no progress is sent.
			int readsize = 0,localreadbytes=0,inc=in.available()/95,temp=0;
			while ((readsize = in.read(bytes)) != -1) {
				if (mTerminated)
					break;
				out.write(bytes, 0, readsize);
				localreadbytes += readsize;
				if(inc>0 && localreadbytes/inc!=temp){
	        		temp=localreadbytes/inc;
	        		Message msg = mHandler.obtainMessage();
					msg.what = MESSAGE_PROGRESS;
					msg.getData().putInt("progress", temp);
					msg.sendToTarget();		        	}
				md5.update(bytes,0,readsize);
			}
			out.flush();
			} catch (IOException e) {
				// Both streams are closed and the pending transfer reply is read before
				// rethrowing, so the client is not left mid-command.
				try { out.close(); } catch (IOException ignored) { }
				try { in.close(); } catch (IOException ignored) { }
				try { mFtp.completePendingCommand(); } catch (IOException ignored) { }
				throw e;
			}
			out.close();
			in.close();
			// The pending transfer reply must be read before the next command, so it is completed
			// before deleteFile removes the partial remote file.
			if (mTerminated) {
				result = false;
				mFtp.completePendingCommand();
				deleteFile(dir, fileName);
				mReplyString = "userstop";
			} else {
				result = mFtp.completePendingCommand();
				if (!result) {
					mReplyCode = mFtp.getReplyCode();
					mReplyString = mFtp.getReplyString();
				}else{
					mFileMd5 = toHexString(md5.digest());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void terminate() {
		mTerminated = true;
	}
	
	// 删除服务器上的文件
	public boolean deleteFile(String dir, String fileName) {
		boolean result = false;
		if (!mReady)
			return result;

		try {
			if (dir.equals(""))
				dir = "/";
			
			if (!mFtp.changeWorkingDirectory(dir))
				return result;

			result = mFtp.deleteFile(fileName);
			if (!result) {
				mReplyCode = mFtp.getReplyCode();
				mReplyString = mFtp.getReplyString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void close() {
		if (mReady) {
			try {
				mFtp.logout();
				if (mFtp.isConnected()) {
					mFtp.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mReady = false;
		}
	}

	public String getReplyString() {
		return mReplyString;
	}
}
