package com.cloud.ls.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-down-to-refresh and pull-up-to-load-more. A header (arrow, hint, last
 * refresh time) grows as the list is pulled down at its top; released beyond its full height it
 * starts a refresh and calls IXListViewListener.onRefresh(). A footer (hint) follows the last row;
 * pulling up at the end of the list, or tapping the footer, calls onLoadMore(). The caller ends
 * each with stopRefresh() or stopLoadMore(). Header and footer are built in code.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLL_DURATION = 400;
	/** Pull distance is divided by this, so the header moves slower than the finger. */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int HEADER_HEIGHT_DIP = 60;
	private static final int PULL_LOAD_MORE_DELTA_DIP = 50;

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;

	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mPullLoadMoreDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		mHeaderViewHeight = dip(HEADER_HEIGHT_DIP);
		mPullLoadMoreDelta = dip(PULL_LOAD_MORE_DELTA_DIP);

		buildHeader(context);
		addHeaderView(mHeaderView, null, false);

		buildFooter(context);
		addFooterView(mFooterView, null, false);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	private void buildHeader(Context context) {
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		// The outer header starts with no height; its height is the pulled distance.
		mHeaderView.setLayoutParams(new ListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));

		mHeaderArrow = new ImageView(context);
		mHeaderArrow.setImageResource(android.R.drawable.arrow_down_float);
		mHeaderContent.addView(mHeaderArrow, new LinearLayout.LayoutParams(dip(30), dip(30)));

		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dip(30), dip(30)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding(dip(10), 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(Color.DKGRAY);
		mHeaderHint.setText("下拉刷新");
		texts.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);
	}

	private void buildFooter(Context context) {
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);

		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, dip(10), 0, dip(10));
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dip(24), dip(24)));

		mFooterHint = new TextView(context);
		mFooterHint.setTextColor(Color.DKGRAY);
		mFooterHint.setText("查看更多");
		mFooterHint.setPadding(dip(8), 0, 0, 0);
		mFooterContent.addView(mFooterHint);
	}

	/**
	 * With refresh disabled the header content is hidden and pulling down does nothing.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * With loading enabled the footer shows "查看更多"; disabled, it shows nothing and takes no
	 * clicks.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		} else {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setClickable(true);
			setFooterState(false, false);
		}
	}

	/**
	 * Ends the refresh started by a pull and scrolls the header back.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
			setHeaderState(false, false);
		}
	}

	/**
	 * Ends a load-more and puts the footer back to its normal hint.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false, false);
		}
	}

	/**
	 * Shows the time of the last refresh under the header hint.
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新:" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderState(boolean ready, boolean refreshing) {
		if (refreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderArrow.setRotation(0);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void setFooterState(boolean ready, boolean loading) {
		if (loading) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(ready ? "松开载入更多" : "查看更多");
		}
	}

	private int getVisibleHeaderHeight() {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		return lp == null ? 0 : lp.height;
	}

	private void setVisibleHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return mFooterContent.getPaddingBottom() - dip(10);
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		mFooterContent.setPadding(0, dip(10), 0, dip(10) + margin);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeaderHeight((int) delta + getVisibleHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getVisibleHeaderHeight() > mHeaderViewHeight, false);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getVisibleHeaderHeight();
		if (height == 0) {
			return;
		}
		// While refreshing and pulled beyond the full header, only scroll back to the full
		// header.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > mPullLoadMoreDelta, false);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(false, true);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(false, true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
				// At the top and pulling down (or the header is already out): grow the header.
				if (mEnablePullRefresh) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					return true;
				}
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// At the end and pulling up: stretch the footer.
				if (mEnablePullLoad) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getVisibleHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getVisibleHeaderHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setVisibleHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
