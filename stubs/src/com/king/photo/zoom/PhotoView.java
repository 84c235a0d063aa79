/*
 * Stand-in for com.king.photo.zoom.PhotoView of the photo-zoom gallery code, which no registry
 * serves. An ImageView that shows its image fitted and centred and lets the user zoom it by pinching
 * (1x to 4x, around the fingers), pan it while zoomed, and toggle 1x/2x by double tap. While zoomed it
 * keeps the parent (a ViewPager) from taking the drag; at 1x the parent may swipe. A single tap
 * performs the view's click.
 */
package com.king.photo.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix matrix;
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					fit();
				} else {
					zoomTo(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	/** Scale 1: the whole image fitted in the view and centred. */
	private void fit() {
		Drawable drawable = getDrawable();
		if (matrix == null || drawable == null) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
			return;
		}
		float fitScale = Math.min((float) vw / dw, (float) vh / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private void zoomTo(float newScale, float focusX, float focusY) {
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		float factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Keeps the image centred where it is smaller than the view and edge to edge where larger. */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = rect.width() <= vw ? (vw - rect.width()) / 2f - rect.left
					: rect.left > 0 ? -rect.left : rect.right < vw ? vw - rect.right : 0f;
			float dy = rect.height() <= vh ? (vh - rect.height()) / 2f - rect.top
					: rect.top > 0 ? -rect.top : rect.bottom < vh ? vh - rect.bottom : 0f;
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}
}
