package com.cloud.ls.util;

import android.content.Context;

import com.cloud.ls.config.GlobalVar;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存清理: sizes and clears what the app keeps on disk, i.e. its internal and external cache
 * folders and the app folder on the SD card (GlobalVar.LTOOLS_DIR).
 */
public class DataCleanManager {

	/**
	 * Deletes the files in the internal and external cache folders and in filePath. The folders
	 * themselves stay, so code that writes into them later still finds them. Blocks; run it off
	 * the main thread.
	 */
	public static void cleanApplicationData(Context context, String filePath) {
		deleteFilesIn(context.getCacheDir());
		deleteFilesIn(context.getExternalCacheDir());
		if (filePath != null) {
			deleteFilesIn(new File(filePath));
		}
	}

	/**
	 * Size of what cleanApplicationData(context, GlobalVar.LTOOLS_DIR) removes, formatted by
	 * getFormatSize.
	 */
	public static String length(Context context) {
		long size = getFolderSize(context.getCacheDir())
				+ getFolderSize(context.getExternalCacheDir())
				+ getFolderSize(new File(GlobalVar.LTOOLS_DIR));
		return getFormatSize(size);
	}

	/**
	 * Bytes as KB below 1 MB, then MB, then GB, with two decimals: 0 gives "0.00KB", 1536 gives
	 * "1.50KB", 3145728 gives "3.00MB".
	 */
	public static String getFormatSize(long size) {
		double kiloByte = size / 1024d;
		double megaByte = kiloByte / 1024d;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024d;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteFilesIn(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFilesIn(f);
			} else {
				f.delete();
			}
		}
	}
}
