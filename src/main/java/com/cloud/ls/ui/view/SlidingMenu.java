package com.cloud.ls.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cloud.R;

/**
 * A menu that lies behind the activity's content. attachToActivity() moves the content into this
 * view; the content's menu_frame container, if it has one, is moved behind it as the menu. The
 * content slides aside (to the left for RIGHT mode, to the right for LEFT) to uncover the menu,
 * leaving behindOffset pixels of content visible, with a shadow drawn along its edge. A tap on the
 * uncovered content closes the menu.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu is on the left; the content slides right. */
	public static final int LEFT = 0;
	/** The menu is on the right; the content slides left. */
	public static final int RIGHT = 1;

	/** attachToActivity slides the whole window, title included. */
	public static final int SLIDING_WINDOW = 0;
	/** attachToActivity slides only the activity's content view. */
	public static final int SLIDING_CONTENT = 1;

	/** Swiping anywhere on the content opens or closes the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The content takes no swipe; only toggle() and showContent() move it. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset = 0;
	private Drawable mShadowDrawable;
	private int mShadowWidth = 0;
	/** True once the menu has been asked to open, including while it is still sliding open. */
	private boolean mMenuShowing = false;
	private ValueAnimator mAnimator;
	private final GestureDetector mGestureDetector;

	public SlidingMenu(Activity activity) {
		super(activity);
		mBehind = new FrameLayout(activity);
		mAbove = new FrameLayout(activity);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);

		mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				// A fling towards the menu side's opposite opens it; the other way closes it.
				boolean towardsOpen = mMode == RIGHT ? velocityX < 0 : velocityX > 0;
				if (towardsOpen && !mMenuShowing) {
					showMenu();
					return true;
				} else if (!towardsOpen && mMenuShowing) {
					showContent();
					return true;
				}
				return false;
			}
		});
	}

	public void setMode(int mode) {
		this.mMode = mode;
		applyBehindOffset();
		invalidate();
	}

	public void setTouchModeAbove(int touchMode) {
		this.mTouchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		this.mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int pixels) {
		this.mShadowWidth = pixels;
		invalidate();
	}

	/**
	 * How much of the content, in pixels, stays in view while the menu is open.
	 */
	public void setBehindOffset(int pixels) {
		this.mBehindOffset = pixels;
		applyBehindOffset();
	}

	private void applyBehindOffset() {
		if (mMode == RIGHT) {
			mBehind.setPadding(mBehindOffset, 0, 0, 0);
		} else {
			mBehind.setPadding(0, 0, mBehindOffset, 0);
		}
	}

	/**
	 * Puts this view between the activity and its layout. SLIDING_CONTENT takes the children of
	 * the content frame; SLIDING_WINDOW takes the decor view's child, so the title bar slides too.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup host;
		if (slideStyle == SLIDING_WINDOW) {
			host = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			host = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		while (host.getChildCount() > 0) {
			View child = host.getChildAt(0);
			host.removeViewAt(0);
			mAbove.addView(child);
		}
		if (background != 0) {
			mAbove.setBackgroundResource(background);
		}
		host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The activity's menu container becomes the menu behind the content.
		View menu = mAbove.findViewById(R.id.menu_frame);
		if (menu != null && menu.getParent() instanceof ViewGroup) {
			((ViewGroup) menu.getParent()).removeView(menu);
			mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			menu.setVisibility(View.VISIBLE);
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		int width = getWidth() - mBehindOffset;
		animateAboveTo(mMode == RIGHT ? -width : width);
	}

	public void showContent() {
		mMenuShowing = false;
		animateAboveTo(0);
	}

	private void animateAboveTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mAbove.setTranslationX((Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mMenuShowing && mAbove.getTranslationX() == 0) {
					mBehind.setVisibility(View.INVISIBLE);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMenuShowing && isOnAbove(ev)) {
			// The uncovered strip of content only closes the menu.
			return true;
		}
		if (mTouchModeAbove != TOUCHMODE_NONE) {
			mGestureDetector.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && isOnAbove(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		if (mTouchModeAbove != TOUCHMODE_NONE) {
			// The down event already reached the detector in onInterceptTouchEvent.
			if (ev.getAction() != MotionEvent.ACTION_DOWN) {
				mGestureDetector.onTouchEvent(ev);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnAbove(MotionEvent ev) {
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		float x = ev.getX();
		return x >= left && x < left + mAbove.getWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable == null || mShadowWidth <= 0 || mAbove.getTranslationX() == 0) {
			return;
		}
		int aboveLeft = (int) (mAbove.getLeft() + mAbove.getTranslationX());
		int left;
		if (mMode == RIGHT) {
			left = aboveLeft + mAbove.getWidth();
		} else {
			left = aboveLeft - mShadowWidth;
		}
		mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
		mShadowDrawable.draw(canvas);
	}
}
