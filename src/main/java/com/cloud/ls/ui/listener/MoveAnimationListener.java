/*
 * Single-method callback receiving horizontal and vertical float move amounts.
 */
package com.cloud.ls.ui.listener;

public interface MoveAnimationListener {
    void onMove(float moveX, float moveY);
}
