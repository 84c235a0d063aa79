/*
 * Stand-in for com.roamer.slidelistview.SlideListView of the SlideListView library, which no
 * registry serves. A ListView whose rows (made by SlideBaseAdapter.createConvertView) slide
 * sideways under a horizontal drag: dragging left shows the right back view, dragging right the left
 * one. On release a row opens fully when dragged past half of the back view's width and closes
 * otherwise. One row is open at a time; touching another row, a tap on the open row's front, a
 * change of the adapter's data, or the row being recycled closes it.
 */
package com.roamer.slidelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SlideListView extends ListView {

	private final int touchSlop;
	private ListAdapter observedAdapter;
	private SlideItem openItem;
	private SlideItem touchedItem;
	private float downX;
	private float downY;
	private float startOffset;
	private boolean sliding;
	private boolean closingTap;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			closeOpenItem();
		}

		@Override
		public void onInvalidated() {
			closeOpenItem();
		}
	};

	public SlideListView(Context context) {
		this(context, null);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view instanceof SlideItem) {
					((SlideItem) view).setOffset(0f);
					if (view == openItem) {
						openItem = null;
					}
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(observer);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		closeOpenItem();
		super.setAdapter(adapter);
	}

	private void closeOpenItem() {
		if (openItem != null) {
			openItem.setOffset(0f);
			openItem = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (track(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (track(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Returns true while this view takes the gesture for sliding a row (or for closing one). */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				downX = ev.getX();
				downY = ev.getY();
				sliding = false;
				closingTap = false;
				touchedItem = null;
				int position = pointToPosition((int) downX, (int) downY);
				View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SlideItem) {
					touchedItem = (SlideItem) child;
					startOffset = touchedItem.getOffset();
				}
				if (openItem != null) {
					if (openItem != touchedItem) {
						closeOpenItem();
					} else if (!touchedItem.isOnBackView(downX - child.getLeft())) {
						closingTap = true;
						return true;
					}
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				float dx = ev.getX() - downX;
				if (!sliding && !closingTap && touchedItem != null && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					sliding = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (sliding || closingTap) {
					if (sliding) {
						touchedItem.setOffset(startOffset + dx);
					}
					return true;
				}
				return false;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (closingTap) {
					closingTap = false;
					closeOpenItem();
					return true;
				}
				if (!sliding) {
					return false;
				}
				sliding = false;
				float offset = touchedItem.getOffset();
				float open = offset > 0 ? touchedItem.leftWidth() : -touchedItem.rightWidth();
				if (open != 0 && Math.abs(offset) > Math.abs(open) / 2f) {
					touchedItem.setOffset(open);
					openItem = touchedItem;
				} else {
					touchedItem.setOffset(0f);
					if (openItem == touchedItem) {
						openItem = null;
					}
				}
				return true;
			}
			default:
				return sliding || closingTap;
		}
	}

	/** One row: the back views side by side under the front view, which slides. */
	static class SlideItem extends FrameLayout {

		private View leftBack;
		private View rightBack;
		private View front;

		SlideItem(Context context) {
			super(context);
		}

		void setViews(View leftBack, View rightBack, View front) {
			this.leftBack = leftBack;
			this.rightBack = rightBack;
			this.front = front;
			if (leftBack != null) {
				addBackView(leftBack, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			if (rightBack != null) {
				addBackView(rightBack, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			addView(front);
			setOffset(0f);
		}

		/** Keeps the width the back layout asks for; the height is the row's. */
		private void addBackView(View back, int gravity) {
			LayoutParams params = new LayoutParams(back.getLayoutParams() == null
					? ViewGroup.LayoutParams.WRAP_CONTENT : back.getLayoutParams().width,
					ViewGroup.LayoutParams.MATCH_PARENT, gravity);
			addView(back, params);
		}

		float getOffset() {
			return front.getTranslationX();
		}

		float leftWidth() {
			return leftBack == null ? 0f : leftBack.getWidth();
		}

		float rightWidth() {
			return rightBack == null ? 0f : rightBack.getWidth();
		}

		/** Moves the front view by offset pixels (kept within the back views' widths). */
		void setOffset(float offset) {
			float clamped = Math.max(-rightWidth(), Math.min(leftWidth(), offset));
			front.setTranslationX(clamped);
			if (leftBack != null) {
				leftBack.setVisibility(clamped > 0 ? VISIBLE : INVISIBLE);
			}
			if (rightBack != null) {
				rightBack.setVisibility(clamped < 0 ? VISIBLE : INVISIBLE);
			}
		}

		/** Whether x (in this row) falls on the part of a back view the front has uncovered. */
		boolean isOnBackView(float x) {
			float offset = getOffset();
			return offset > 0 ? x < offset : offset < 0 && x > getWidth() + offset;
		}
	}
}
