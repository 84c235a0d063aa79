package com.cloud.ls.ui.view.pulltorefrush.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container that wraps a scrollable view (a ListView, a ScrollView) and lets the user
 * pull it down at its top, or up at its end, to refresh. A loading layout above and one below the
 * wrapped view are hidden outside the container's bounds; pulling scrolls them in. Released
 * beyond the loading layout's height, the container holds it in view, calls the refresh listener
 * and stays refreshing until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which ends of the wrapped view can be pulled.
	 */
	public static enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pull down at the top. */
		PULL_FROM_START,
		/** Pull up at the end. */
		PULL_FROM_END,
		/** Both. */
		BOTH;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Called for a refresh from either end.
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * Tells a pull from the top (onPullDownToRefresh) from a pull at the end (onPullUpToRefresh).
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private static final int SMOOTH_SCROLL_DURATION_MS = 200;
	private static final int LOADING_LAYOUT_HEIGHT_DIP = 60;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mLoadingLayoutHeight;

	private Mode mMode = Mode.PULL_FROM_START;
	/** The end being pulled: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private int mState = STATE_RESET;

	private int mTouchSlop;
	private float mInitialMotionY;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;
	private ValueAnimator mScrollAnimator;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	/** While false, addView() adds to this container; afterwards it adds to the wrapped view. */
	private boolean mLayoutBuilt = false;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				LOADING_LAYOUT_HEIGHT_DIP, getResources().getDisplayMetrics());

		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
		mLayoutBuilt = true;

		// Negative padding puts the header above and the footer below the visible area.
		setPadding(0, -mLoadingLayoutHeight, 0, -mLoadingLayoutHeight);
		updateLoadingLayoutVisibility();
	}

	/**
	 * Creates the wrapped scrollable view.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the wrapped view is scrolled to its very top.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * True when the wrapped view is scrolled to its very end.
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Children declared inside the layout tag go into the wrapped view, when it can hold them.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!mLayoutBuilt) {
			super.addView(child, index, params);
			return;
		}
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The wrapped view gets exactly the container's visible height.
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper
				.getLayoutParams();
		if (lp.height != h) {
			lp.height = h;
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateLoadingLayoutVisibility();
		}
	}

	private void updateLoadingLayoutVisibility() {
		mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? View.VISIBLE : View.INVISIBLE);
		mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? View.VISIBLE : View.INVISIBLE);
		mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	private boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * Ends the refresh: the loading layout scrolls out of view and its labels go back to "pull".
	 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(STATE_RESET);
		}
	}

	/**
	 * Label setters that act on both the top and the bottom loading layout.
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				mHeaderLayout.setLoadingDrawable(drawable);
				mFooterLayout.setLoadingDrawable(drawable);
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				mHeaderLayout.setPullLabel(pullLabel);
				mFooterLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				mHeaderLayout.setRefreshingLabel(refreshingLabel);
				mFooterLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				mHeaderLayout.setReleaseLabel(releaseLabel);
				mFooterLayout.setReleaseLabel(releaseLabel);
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				mHeaderLayout.setTextTypeface(tf);
				mFooterLayout.setTextTypeface(tf);
			}
		};
	}

	private void setState(int state) {
		mState = state;
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
		switch (state) {
		case STATE_RESET:
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			smoothScrollTo(0);
			break;
		case STATE_PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case STATE_RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case STATE_REFRESHING:
			layout.refreshing();
			smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mLoadingLayoutHeight
					: -mLoadingLayoutHeight);
			callRefreshListener();
			break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private void smoothScrollTo(int y) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		if (getScrollY() == y) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	private boolean isReadyForPull() {
		switch (mMode) {
		case PULL_FROM_START:
			return isReadyForPullStart();
		case PULL_FROM_END:
			return isReadyForPullEnd();
		case BOTH:
			return isReadyForPullStart() || isReadyForPullEnd();
		default:
			return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshing()) {
				// A refresh in progress keeps the list scrollable and takes no new pull.
				return false;
			}
			checkStartDrag(event.getY());
			break;
		}
		return mIsBeingDragged;
	}

	/**
	 * Starts a pull once the finger has moved beyond the touch slop towards an end that is ready.
	 */
	private void checkStartDrag(float y) {
		if (!isReadyForPull()) {
			return;
		}
		final float diff = y - mLastMotionY;
		if (Math.abs(diff) > mTouchSlop) {
			if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
				mLastMotionY = y;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
				mLastMotionY = y;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_END;
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A touch that no child took never passes through onInterceptTouchEvent.
			if (!mIsBeingDragged) {
				checkStartDrag(event.getY());
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == STATE_RELEASE_TO_REFRESH) {
					setState(STATE_REFRESHING);
				} else {
					setState(STATE_RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Scrolls the container by the pulled distance, slowed by FRICTION, and switches the loading
	 * layout between "pull" and "release" at its full height.
	 */
	private void pullEvent() {
		final int newScrollValue;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		scrollTo(0, newScrollValue);
		if (newScrollValue != 0) {
			if (mState != STATE_PULL_TO_REFRESH && mLoadingLayoutHeight >= Math.abs(newScrollValue)) {
				setState(STATE_PULL_TO_REFRESH);
			} else if (mState != STATE_RELEASE_TO_REFRESH
					&& mLoadingLayoutHeight < Math.abs(newScrollValue)) {
				setState(STATE_RELEASE_TO_REFRESH);
			}
		}
	}

	/**
	 * The arrow, spinner and labels shown above or below the wrapped view.
	 */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		private final ImageView mHeaderImage;
		private final ProgressBar mHeaderProgress;
		private final TextView mHeaderText;
		private final TextView mSubHeaderText;

		private CharSequence mPullLabel;
		private CharSequence mRefreshingLabel;
		private CharSequence mReleaseLabel;

		LoadingLayout(Context context, Mode mode) {
			super(context);

			LinearLayout inner = new LinearLayout(context);
			inner.setOrientation(LinearLayout.HORIZONTAL);
			inner.setGravity(Gravity.CENTER);
			addView(inner, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
					getResources().getDisplayMetrics());
			FrameLayout icons = new FrameLayout(context);
			inner.addView(icons, new LinearLayout.LayoutParams(iconSize, iconSize));

			mHeaderImage = new ImageView(context);
			mHeaderImage.setImageResource(mode == Mode.PULL_FROM_END ? android.R.drawable.arrow_up_float
					: android.R.drawable.arrow_down_float);
			icons.addView(mHeaderImage, new FrameLayout.LayoutParams(iconSize, iconSize));
			mHeaderProgress = new ProgressBar(context);
			mHeaderProgress.setVisibility(View.GONE);
			icons.addView(mHeaderProgress, new FrameLayout.LayoutParams(iconSize, iconSize));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding(iconSize / 2, 0, 0, 0);
			inner.addView(texts);
			mHeaderText = new TextView(context);
			mHeaderText.setTextColor(Color.DKGRAY);
			texts.addView(mHeaderText);
			mSubHeaderText = new TextView(context);
			mSubHeaderText.setTextColor(Color.GRAY);
			mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mSubHeaderText.setVisibility(View.GONE);
			texts.addView(mSubHeaderText);

			if (mode == Mode.PULL_FROM_END) {
				mPullLabel = "上拉加载更多";
				mReleaseLabel = "松开加载更多";
			} else {
				mPullLabel = "下拉刷新";
				mReleaseLabel = "松开刷新";
			}
			mRefreshingLabel = "正在加载...";
			reset();
		}

		void pullToRefresh() {
			mHeaderText.setText(mPullLabel);
			mHeaderImage.setRotation(0);
		}

		void releaseToRefresh() {
			mHeaderText.setText(mReleaseLabel);
			mHeaderImage.setRotation(180);
		}

		void refreshing() {
			mHeaderText.setText(mRefreshingLabel);
			mHeaderImage.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
		}

		void reset() {
			mHeaderText.setText(mPullLabel);
			mHeaderImage.setRotation(0);
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			if (TextUtils.isEmpty(label)) {
				mSubHeaderText.setVisibility(View.GONE);
			} else {
				mSubHeaderText.setText(label);
				mSubHeaderText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mHeaderImage.setImageDrawable(drawable);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mHeaderText.setTypeface(tf);
		}
	}
}
