/*
 * Callback contract with click and long-click handlers, each receiving the affected FileItem.
 */
package com.cloud.ls.ui.listener;

import com.cloud.ls.bean.FileItem;

public interface OnFileItemClickListener {
    void onClick(FileItem item);

    void onLongClick(FileItem item);
}
