/*
 * Callback contract with a zoom step carrying scale and focus point, and a completion signal.
 */
package com.cloud.ls.ui.listener;

public interface ZoomAnimationListener {
    void onZoom(float scale, float focusX, float focusY);

    void onComplete();
}
