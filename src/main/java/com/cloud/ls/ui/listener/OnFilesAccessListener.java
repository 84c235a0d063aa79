/*
 * Single-method callback receiving a list of Files together with a string tag.
 */
package com.cloud.ls.ui.listener;

import com.cloud.ls.bean.Files;

import java.util.ArrayList;

public interface OnFilesAccessListener {
    void onAccess(ArrayList<Files> files, String tag);
}
