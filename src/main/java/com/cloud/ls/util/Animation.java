/*
 * Declares one animation step applied to a GestureImageView, advanced by elapsed milliseconds.
 */
package com.cloud.ls.util;

import com.cloud.ls.ui.view.GestureImageView;

public interface Animation {
    boolean update(GestureImageView image, long elapsedMS);
}
