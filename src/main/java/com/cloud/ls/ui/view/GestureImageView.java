package com.cloud.ls.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.cloud.ls.ui.listener.FlingAnimationListener;
import com.cloud.ls.util.FlingAnimation;

/**
 * Image view for looking at a picture closely: the image starts fitted and centred, two fingers
 * zoom it (between the fitted size and four times that), one finger drags it, a fling lets it
 * glide on (FlingAnimation) and a double tap switches between fitted and twice that size. The
 * image is kept from leaving gaps at the edges when it is larger than the view.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	/** Scale of the fitted image; user zoom is relative to this. */
	private float mBaseScale = 1f;
	private FlingAnimation mFling;
	private long mLastFrameTime;

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mFling = null;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				startFling(velocityX, velocityY);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float current = getCurrentScale();
				float target = current > mBaseScale * 1.01f ? mBaseScale
						: mBaseScale * DOUBLE_TAP_SCALE;
				zoomBy(target / current, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit inside the view and centres it.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (d == null || viewWidth == 0 || viewHeight == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		mBaseScale = Math.min(viewWidth / (float) dw, viewHeight / (float) dh);
		mMatrix.reset();
		mMatrix.postScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((viewWidth - dw * mBaseScale) / 2f, (viewHeight - dh * mBaseScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float current = getCurrentScale();
		float target = current * factor;
		if (target < mBaseScale) {
			factor = mBaseScale / current;
		} else if (target > mBaseScale * MAX_SCALE) {
			factor = mBaseScale * MAX_SCALE / current;
		}
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInside();
		setImageMatrix(mMatrix);
	}

	private void moveBy(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		keepInside();
		setImageMatrix(mMatrix);
	}

	/**
	 * A side smaller than the view is centred; a larger side may not uncover the view's edges.
	 */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		float dx = 0;
		float dy = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (mRect.width() <= viewWidth) {
			dx = (viewWidth - mRect.width()) / 2f - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < viewWidth) {
			dx = viewWidth - mRect.right;
		}
		if (mRect.height() <= viewHeight) {
			dy = (viewHeight - mRect.height()) / 2f - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < viewHeight) {
			dy = viewHeight - mRect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	private void startFling(float velocityX, float velocityY) {
		final FlingAnimation fling = new FlingAnimation();
		fling.setVelocityX(velocityX);
		fling.setVelocityY(velocityY);
		fling.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float moveX, float moveY) {
				moveBy(moveX, moveY);
			}

			@Override
			public void onComplete() {
			}
		});
		mFling = fling;
		mLastFrameTime = System.currentTimeMillis();
		postOnAnimation(new Runnable() {
			@Override
			public void run() {
				if (mFling != fling) {
					return;
				}
				long now = System.currentTimeMillis();
				boolean running = fling.update(GestureImageView.this, now - mLastFrameTime);
				mLastFrameTime = now;
				if (running) {
					postOnAnimation(this);
				} else {
					mFling = null;
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
