/*
 * Callback reporting only whether a file download succeeded or failed.
 */
package com.cloud.ls.api;

public interface OnFileDownloadListener {
	public void onDownload(boolean isSuccess);
}
