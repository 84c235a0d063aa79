/*
 * Callback contract with a move step taking two float offsets and a completion signal.
 */
package com.cloud.ls.ui.listener;

public interface FlingAnimationListener {
    void onMove(float moveX, float moveY);

    void onComplete();
}
