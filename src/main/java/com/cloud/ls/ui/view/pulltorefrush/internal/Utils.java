/*
 * Shared log tag for the pull-to-refresh package and a deprecation-warning hook.
 */
package com.cloud.ls.ui.view.pulltorefrush.internal;

public class Utils {

	static final String LOG_TAG = "PullToRefresh";
	
	public static void warnDeprecation(String depreacted, String replacement) {
	}

}
