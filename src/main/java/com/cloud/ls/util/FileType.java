package com.cloud.ls.util;

import com.cloud.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What the app does with an attachment, decided by its extension. Extensions are taken with or
 * without the leading dot and in any case ("JPG", ".jpg" and "jpg" are the same); null counts as
 * no extension.
 */
public class FileType {

	private static final Set<String> PICTURE = set("jpg", "jpeg", "png", "gif", "bmp");
	private static final Set<String> VOICE = set("amr", "mp3", "wav", "aac", "m4a");
	private static final Set<String> VIDEO = set("mp4", "3gp", "avi", "rmvb", "mkv", "mov", "wmv");
	private static final Set<String> WORD = set("doc", "docx", "wps");
	private static final Set<String> EXCEL = set("xls", "xlsx", "csv");
	private static final Set<String> POWERPOINT = set("ppt", "pptx");
	private static final Set<String> TEXT = set("txt", "log");
	private static final Set<String> ARCHIVE = set("rar", "zip", "7z", "gz", "tar");
	private static final Set<String> HTML = set("htm", "html");
	private static final Set<String> EXE = set("exe", "apk");
	private static final Set<String> FLASH = set("swf", "flv");
	private static final Set<String> ACCESS = set("mdb", "accdb");
	/**
	 * Office documents and PDF: the server turns these into a web page (GetOfficeUrl).
	 */
	private static final Set<String> PREVIEW_ONLINE = set("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf");

	/**
	 * The list icon of an attachment; attachment_other for anything not known.
	 */
	public static int getAttachmentIcon(String extName) {
		String ext = normalize(extName);
		if (PICTURE.contains(ext)) {
			return R.drawable.attachment_image;
		} else if (VOICE.contains(ext)) {
			return R.drawable.attachment_voice;
		} else if (VIDEO.contains(ext)) {
			return R.drawable.attachment_video;
		} else if (WORD.contains(ext)) {
			return R.drawable.attachment_winword;
		} else if (EXCEL.contains(ext)) {
			return R.drawable.attachment_excel;
		} else if (POWERPOINT.contains(ext)) {
			return R.drawable.attachment_powerpoint;
		} else if ("pdf".equals(ext)) {
			return R.drawable.attachment_pdf;
		} else if (TEXT.contains(ext)) {
			return R.drawable.attachment_text;
		} else if (ARCHIVE.contains(ext)) {
			return R.drawable.attachment_rar;
		} else if (HTML.contains(ext)) {
			return R.drawable.attachment_html;
		} else if (EXE.contains(ext)) {
			return R.drawable.attachment_exe;
		} else if (FLASH.contains(ext)) {
			return R.drawable.attachment_flash;
		} else if (ACCESS.contains(ext)) {
			return R.drawable.attachment_msaccess;
		} else if ("psd".equals(ext)) {
			return R.drawable.attachment_photoshop;
		}
		return R.drawable.attachment_other;
	}

	public static boolean isPicture(String extName) {
		return PICTURE.contains(normalize(extName));
	}

	public static boolean isVoice(String extName) {
		return VOICE.contains(normalize(extName));
	}

	public static boolean isPreviewOnline(String extName) {
		return PREVIEW_ONLINE.contains(normalize(extName));
	}

	private static String normalize(String extName) {
		if (extName == null) {
			return "";
		}
		String ext = extName.trim().toLowerCase(Locale.US);
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		return ext;
	}

	private static Set<String> set(String... exts) {
		return new HashSet<String>(Arrays.asList(exts));
	}
}
