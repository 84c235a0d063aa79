package com.cloud.ls.util;

import com.cloud.ls.ui.listener.FlingAnimationListener;
import com.cloud.ls.ui.view.GestureImageView;

/**
 * Runnable that animates the <code>GestureImageView</code> after fling touch event.<br>
 * Send <code>FlingAnimationListener</code> messages if it is attached to
 * <code>GestureImageView</code>.
 */
public class FlingAnimation implements Animation
{
    private float velocityX;
    private float velocityY;
    private float factor = 0.95f;
    private FlingAnimationListener listener;
    private float threshold = 10f;

    /**
     * Updates current image position.
     * 
     * @param view <code>GestureImageView</code> to update
     * @param timeDelta time delta between frames
     * @return true if animation is still running, false - animation is complete
     */
    @Override
    public boolean update(final GestureImageView view, long timeDelta)
    {
        // timeDelta is in milliseconds and velocities in pixels per second. For example, 2000 px/s
        // over a 16 ms frame moves 32 px.
        float time = timeDelta / 1000F;
        float deltaX = velocityX * time;
        float deltaY = velocityY * time;
        // Decay is applied per frame, not per second, so the slowdown depends on frame rate. With
        // 0.95, speed halves after about 14 frames.
        velocityX *= factor;
        velocityY *= factor;

        // Keeps running only while both axes stay above the 10 px/s threshold.
        boolean stillRunning = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

        if (listener != null)
        {
            // This frame's move is reported even on the last frame, before onComplete.
            listener.onMove(deltaX, deltaY);
            if (!stillRunning)
                listener.onComplete();
        }
        return stillRunning;
    }

    /**
     * Sets start X velocity.
     * 
     * @param velocityX start X velocity in pixels per second.
     */
    public void setVelocityX(float velocityX)
    {
        this.velocityX = velocityX;
    }

    /**
     * Sets start Y velocity.
     * 
     * @param velocityY start Y velocity in pixels per second.
     */
    public void setVelocityY(float velocityY)
    {
        this.velocityY = velocityY;
    }

    /**
     * Sets the factor, which slows down animation. Value should be greater than <code>0</code> and
     * lower than <code>1</code>. Value closer to <code>0</code> means that animation will be slowed
     * down more significantly.
     * 
     * @param factor defines how fast animation will slow down
     */
    public void setFactor(float factor)
    {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener)
    {
        this.listener = listener;
    }
}
