/*
 * Callback contract reporting a position as two floats, a scale factor, and a touch point.
 */
package com.cloud.ls.ui.listener;

public interface GestureImageViewListener {
    void onPosition(float x, float y);

    void onScale(float scale);

    void onTouch(float x, float y);
}
