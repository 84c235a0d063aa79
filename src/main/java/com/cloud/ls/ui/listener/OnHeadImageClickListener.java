/*
 * Single-method callback receiving the user id string tied to a click.
 */
package com.cloud.ls.ui.listener;

public interface OnHeadImageClickListener {
    void onClick(String userId);
}
