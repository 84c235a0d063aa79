package com.cloud.ls.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * File icon that shows transfer progress: below 100 percent the part still to come is covered by
 * a dark veil from the top and the percentage is written in the middle. At 100 the plain image
 * shows.
 */
public class ProcessImageView extends ImageView {

	private Paint mVeilPaint;
	private Paint mTextPaint;
	private int progress = 100;

	public ProcessImageView(Context context) {
		super(context);
		init();
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProcessImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mVeilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mVeilPaint.setColor(Color.parseColor("#99000000"));
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/**
	 * Values are clamped to 0..100.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progress >= 100) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float veilBottom = height * (100 - progress) / 100f;
		canvas.drawRect(0, 0, width, veilBottom, mVeilPaint);
		float textY = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(progress + "%", width / 2f, textY, mTextPaint);
	}
}
