package com.cloud.ls.ui.view.datetimepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picks one integer from a min..max range: an up arrow, the current value and a down arrow, one
 * above the other. The arrows step the value by one and wrap around at the ends; dragging the
 * value up or down steps it once per value-height travelled. Every change made by the user is
 * reported to the OnValueChangeListener.
 */
public class NumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private TextView mIncrement;
	private TextView mValueText;
	private TextView mDecrement;

	private int mMinValue = 0;
	private int mMaxValue = 0;
	private int mValue = 0;
	private OnValueChangeListener mOnValueChangeListener;

	private float mLastDragY;

	public NumberPicker(Context context) {
		super(context);
		init(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mIncrement = createText(context, "\u25B2", 14);
		mValueText = createText(context, "", 20);
		mDecrement = createText(context, "\u25BC", 14);
		mValueText.setTextColor(Color.BLACK);

		addView(mIncrement);
		addView(mValueText);
		addView(mDecrement);

		mIncrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueBy(1);
			}
		});
		mDecrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueBy(-1);
			}
		});
		mValueText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onValueDrag(event);
			}
		});
		updateText();
	}

	private TextView createText(Context context, String text, int sizeSp) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				context.getResources().getDisplayMetrics());
		tv.setPadding(padding, padding, padding, padding);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	/**
	 * Dragging down shows smaller values, dragging up larger ones, like turning a wheel.
	 */
	private boolean onValueDrag(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastDragY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float step = Math.max(1, mValueText.getHeight());
			float dy = event.getY() - mLastDragY;
			while (dy >= step) {
				changeValueBy(-1);
				dy -= step;
				mLastDragY += step;
			}
			while (dy <= -step) {
				changeValueBy(1);
				dy += step;
				mLastDragY -= step;
			}
			return true;
		default:
			return true;
		}
	}

	private void changeValueBy(int delta) {
		if (mMaxValue < mMinValue) {
			return;
		}
		int newValue = mValue + delta;
		if (newValue > mMaxValue) {
			newValue = mMinValue;
		} else if (newValue < mMinValue) {
			newValue = mMaxValue;
		}
		int oldValue = mValue;
		if (newValue == oldValue) {
			return;
		}
		mValue = newValue;
		updateText();
		if (mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, oldValue, newValue);
		}
	}

	private void updateText() {
		mValueText.setText(String.valueOf(mValue));
	}

	public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
		this.mOnValueChangeListener = onValueChangedListener;
	}

	/**
	 * Sets the lower bound; a current value below it is raised to it.
	 */
	public void setMinValue(int minValue) {
		mMinValue = minValue;
		if (mMaxValue < mMinValue) {
			mMaxValue = mMinValue;
		}
		if (mValue < mMinValue) {
			mValue = mMinValue;
		}
		updateText();
	}

	/**
	 * Sets the upper bound; a current value above it is lowered to it.
	 */
	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > mMaxValue) {
			mMinValue = mMaxValue;
		}
		if (mValue > mMaxValue) {
			mValue = mMaxValue;
		}
		updateText();
	}

	/**
	 * Sets the value without telling the listener, clamped to the range.
	 */
	public void setValue(int value) {
		if (value < mMinValue) {
			value = mMinValue;
		} else if (value > mMaxValue) {
			value = mMaxValue;
		}
		mValue = value;
		updateText();
	}
}
