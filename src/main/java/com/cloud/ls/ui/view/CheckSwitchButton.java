package com.cloud.ls.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

/**
 * A CheckBox drawn as an on/off switch: a rounded track, green when checked and grey when not,
 * with a white knob at the right or left end. Tapping toggles it like any CheckBox.
 */
public class CheckSwitchButton extends CheckBox {

	private static final int TRACK_WIDTH_DIP = 50;
	private static final int TRACK_HEIGHT_DIP = 28;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public CheckSwitchButton(Context context) {
		super(context);
		init();
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(dip(TRACK_WIDTH_DIP), widthMeasureSpec);
		int height = resolveSize(dip(TRACK_HEIGHT_DIP), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = Math.min(getWidth(), dip(TRACK_WIDTH_DIP));
		float height = Math.min(getHeight(), dip(TRACK_HEIGHT_DIP));
		float left = (getWidth() - width) / 2f;
		float top = (getHeight() - height) / 2f;
		float radius = height / 2f;

		mRect.set(left, top, left + width, top + height);
		mPaint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float inset = dip(2);
		float knobRadius = radius - inset;
		float cx = isChecked() ? left + width - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
