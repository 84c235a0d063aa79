/*
 * Static helpers for splitting '/'-separated paths, formatting byte counts and choosing drawable
 * icons from a file extension, a numeric file-type code or a disk-type code. getFileIconRes tries
 * the extension first and falls back to getFileIconByType for an empty or unrecognised extension.
 */
package com.cloud.common;

import com.cloud.R;

public class FileUtils {

	public FileUtils() {
		super();
	}

	/**
	 * Returns the text after the last dot, so "a.tar.gz" gives "gz", and a name with no dot or
	 * ending in a dot gives an empty string. A dot in a directory part counts too: "dir.v1/readme"
	 * gives "v1/readme".
	 */
	public static String getFileExt(String strFileName) {
		String strExt = "";

		int nIndex = strFileName.lastIndexOf(".");
		if (nIndex >= 0)
			strExt = strFileName.substring(nIndex + 1);
		return strExt;
	}

	/**
	 * Without a '/' the whole string is returned; "/sdcard/a.txt" gives "a.txt", and a trailing
	 * slash gives an empty string.
	 */
	public static String extractFileName(String strFileName) {
		String strRealName = "";

		int nIndex = strFileName.lastIndexOf("/");
		if (nIndex >= 0)
			strRealName = strFileName.substring(nIndex + 1);
		else
			strRealName = strFileName;
		return strRealName;
	}

	/**
	 * The slash must come after index 0, so "data/a.txt" gives "data" while "/a.txt" and "a.txt"
	 * both give an empty string.
	 */
	public static String extractFileDir(String strFileName) {
		String strRealDir = "";

		int nIndex = strFileName.lastIndexOf("/");
		if (nIndex > 0)
			strRealDir = strFileName.substring(0, nIndex );
		return strRealDir;
	}

	/**
	 * Integer division truncates and the scale stops at MB: 1536 gives "1KB", 5000000 gives 4882
	 * KB and then "4MB", and sizes of a gigabyte or more stay in MB.
	 */
	public static String getFileSizeMsg(long nFileSize) {
		long nSize;
		String strEnd;

		nSize = nFileSize;
		strEnd = "B";

		if (nSize >= 1024) {
			nSize /= 1024;
			strEnd = "KB";
		}
		if (nSize >= 1024) {
			nSize /= 1024;
			strEnd = "MB";
		}
		
		return String.valueOf(nSize) + strEnd;
	}

	/**
	 * Codes "1" to "4" map to the picture, video, music and document icons; any other string,
	 * including an empty one, gives the unknown icon.
	 */
	public static int getFileIconByType(String strType) {
		int nIconRes = R.drawable.unknown;

		if (!strType.equals("")) {
			if (strType.equals("1"))
				nIconRes = R.drawable.pic;
			else if (strType.equals("2"))
				nIconRes = R.drawable.video;
			else if (strType.equals("3"))
				nIconRes = R.drawable.music;
			else if (strType.equals("4"))
				nIconRes = R.drawable.doc;
		}
		return nIconRes;
	}

	public static int getFileIconRes(String strFileExt, String strFileType) {
		int nIconRes;

		// An empty extension goes straight to the type-code fallback.
		if (strFileExt != "") {
			// Matching is case-insensitive, so "JPG" and "jpg" both pick the jpg icon.
			String strExt = strFileExt.toLowerCase();

			if (strExt.equals("3gp")) {
				nIconRes = R.drawable._3gp;
			} else if (strExt.equals("7z")) {
				nIconRes = R.drawable._7z;
			} else if (strExt.equals("apk")) {
				nIconRes = R.drawable.apk;
			} else if (strExt.equals("asf")) {
				nIconRes = R.drawable.asf;
			} else if (strExt.equals("asp")) {
				nIconRes = R.drawable.asp;
			} else if (strExt.equals("asx")) {
				nIconRes = R.drawable.asx;
			} else if (strExt.equals("avi")) {
				nIconRes = R.drawable.avi;
			} else if (strExt.equals("axpx")) {
				nIconRes = R.drawable.axpx;
			} else if (strExt.equals("bmp")) {
				nIconRes = R.drawable.bmp;
			} else if (strExt.equals("css")) {
				nIconRes = R.drawable.css;
			} else if (strExt.equals("cvs")) {
				nIconRes = R.drawable.cvs;
			} else if (strExt.equals("dat")) {
				nIconRes = R.drawable.dat;
			} else if (strExt.equals("doc")) {
				nIconRes = R.drawable.doc;
			} else if (strExt.equals("docx")) {
				nIconRes = R.drawable.docx;
			} else if (strExt.equals("email")) {
				nIconRes = R.drawable.email;
			} else if (strExt.equals("eps")) {
				nIconRes = R.drawable.eps;
			} else if (strExt.equals("epub")) {
				nIconRes = R.drawable.epub;
			} else if (strExt.equals("exe")) {
				nIconRes = R.drawable.exe;
			} else if (strExt.equals("f4v")) {
				nIconRes = R.drawable.f4v;
			} else if (strExt.equals("fla")) {
				nIconRes = R.drawable.fla;
			} else if (strExt.equals("flv")) {
				nIconRes = R.drawable.flv;
			} else if (strExt.equals("gif")) {
				nIconRes = R.drawable.gif;
			} else if (strExt.equals("gz")) {
				nIconRes = R.drawable.gz;
			} else if (strExt.equals("gzip")) {
				nIconRes = R.drawable.gzip;
			} else if (strExt.equals("html")) {
				nIconRes = R.drawable.html;
			} else if (strExt.equals("iso")) {
				nIconRes = R.drawable.iso;
			} else if (strExt.equals("jpeg")) {
				nIconRes = R.drawable.jpeg;
			} else if (strExt.equals("jpg")) {
				nIconRes = R.drawable.jpg;
			} else if (strExt.equals("js")) {
				nIconRes = R.drawable.js;
			} else if (strExt.equals("jsp")) {
				nIconRes = R.drawable.jsp;
			} else if (strExt.equals("mdb")) {
				nIconRes = R.drawable.mdb;
			} else if (strExt.equals("mkv")) {
				nIconRes = R.drawable.mkv;
			} else if (strExt.equals("mov")) {
				nIconRes = R.drawable.mov;
			} else if (strExt.equals("mp3")) {
				nIconRes = R.drawable.mp3;
			} else if (strExt.equals("mp4")) {
				nIconRes = R.drawable.mp4;
			} else if (strExt.equals("pdf")) {
				nIconRes = R.drawable.pdf;
			} else if (strExt.equals("php")) {
				nIconRes = R.drawable.php;
			} else if (strExt.equals("png")) {
				nIconRes = R.drawable.png;
			} else if (strExt.equals("ppt")) {
				nIconRes = R.drawable.ppt;
			} else if (strExt.equals("pptx")) {
				nIconRes = R.drawable.pptx;
			} else if (strExt.equals("psd")) {
				nIconRes = R.drawable.psd;
			} else if (strExt.equals("rar")) {
				nIconRes = R.drawable.rar;
			} else if (strExt.equals("reg")) {
				nIconRes = R.drawable.reg;
			} else if (strExt.equals("rm")) {
				nIconRes = R.drawable.rm;
			} else if (strExt.equals("rmvb")) {
				nIconRes = R.drawable.rmvb;
			} else if (strExt.equals("swf")) {
				nIconRes = R.drawable.swf;
			} else if (strExt.equals("tar")) {
				nIconRes = R.drawable.tar;
			} else if (strExt.equals("ttf")) {
				nIconRes = R.drawable.ttf;
			} else if (strExt.equals("txt")) {
				nIconRes = R.drawable.txt;
			} else if (strExt.equals("vob")) {
				nIconRes = R.drawable.vob;
			} else if (strExt.equals("wmp")) {
				nIconRes = R.drawable.wmp;
			} else if (strExt.equals("wmv")) {
				nIconRes = R.drawable.wmv;
			} else if (strExt.equals("wps")) {
				nIconRes = R.drawable.wps;
			} else if (strExt.equals("xls")) {
				nIconRes = R.drawable.xls;
			} else if (strExt.equals("xlsx")) {
				nIconRes = R.drawable.xlsx;
			} else if (strExt.equals("zip")) {
				nIconRes = R.drawable.zip;
			} else {
				// An extension outside the list defers to the type code, so "abc" with type "2"
				// gives the video icon.
				nIconRes = getFileIconByType(strFileType);
			}

		} else {
			nIconRes = getFileIconByType(strFileType);
		}

		return nIconRes;
	}
	
	/**
	 * Codes "0" and "3" both keep disk_user, "1" gives disk_share, "2" gives disk_temp, and every
	 * other string gives the generic disk icon.
	 */
	public static int getDiskIconRes(String diskType){
		int nIconRes = R.drawable.disk_user;
		
		if (!diskType.equals("0")) {
			if (diskType.equals("1"))
				nIconRes = R.drawable.disk_share;
			else if (diskType.equals("2"))
				nIconRes = R.drawable.disk_temp;
			else if (!diskType.equals("3"))
				nIconRes = R.drawable.disk;
		}
		return nIconRes;
	}
}
