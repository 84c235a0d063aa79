package com.cloud.ls.util;

import java.util.regex.Pattern;

public class GuidHelper {

	private static final Pattern GUID = Pattern
			.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

	/**
	 * True for the 8-4-4-4-12 hex form, e.g. "3f2504e0-4f89-11d3-9a0c-0305e82c3301", as the
	 * server writes ids of uploaded files. Null and system face names ("face1") are false.
	 */
	public static boolean isGuid(String str) {
		return str != null && GUID.matcher(str).matches();
	}
}
