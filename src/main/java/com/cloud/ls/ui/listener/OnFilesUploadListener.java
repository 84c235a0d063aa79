/*
 * Single-method callback receiving the ReturnInfo result of an upload.
 */
package com.cloud.ls.ui.listener;

import com.cloud.ls.bean.ReturnInfo;

public interface OnFilesUploadListener {
    void onUpload(ReturnInfo returnInfo);
}
