package com.cloud.ls.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical bar of index letters beside a contact list. Touching or dragging over a letter reports
 * it to the OnTouchBarListener and shows it in the notice TextView until the finger is lifted.
 */
public class AlphabetScrollBar extends View {

	/**
	 * Letters the bar shows, top to bottom. The caller's letter map uses the upper-case first
	 * pinyin letter, so each entry here is one of its possible keys.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchBarListener {
		void onTouch(String letter);
	}

	private OnTouchBarListener mListener;
	private TextView mTextView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mChoose = -1;

	public AlphabetScrollBar(Context context) {
		super(context);
		init();
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.GRAY);
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		this.mListener = listener;
	}

	/**
	 * The view that shows the touched letter. It is made visible while a letter is touched and
	 * hidden again when the touch ends.
	 */
	public void setTextView(TextView textView) {
		this.mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		float cell = height / (float) LETTERS.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
			mPaint.setFakeBoldText(i == mChoose);
			float y = getPaddingTop() + cell * i + cell / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int index = letterIndexAt(event.getY());
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose) {
				mChoose = index;
				String letter = LETTERS[index];
				if (mTextView != null) {
					mTextView.setText(letter);
					mTextView.setVisibility(View.VISIBLE);
				}
				if (mListener != null) {
					mListener.onTouch(letter);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Maps a y coordinate to a letter index, clamped to the first and last letter.
	 */
	private int letterIndexAt(float y) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return 0;
		}
		int index = (int) ((y - getPaddingTop()) / height * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		return index;
	}
}
