/*
 * Single-method callback receiving the integer id of a clicked menu item.
 */
package com.cloud.ls.ui.listener;

public interface OnMenuItemClickListener {
    void onClick(int itemId);
}
