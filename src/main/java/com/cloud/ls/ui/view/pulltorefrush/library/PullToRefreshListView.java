package com.cloud.ls.ui.view.pulltorefrush.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cloud.ls.ui.view.pulltorefrush.internal.EmptyViewMethodAccessor;

/**
 * A ListView that can be pulled to refresh. The list is ready for a pull from the top when its
 * first row is fully in view, and from the end when its last row is.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// The list takes the layout's list attributes but not the container's id.
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/**
	 * Shows the view in place of the list while the list is empty. The view is moved into the
	 * list's frame so it does not scroll away with the pull.
	 */
	public final void setEmptyView(View newEmptyView) {
		ViewParent parent = getRefreshableView().getParent();
		if (newEmptyView != null && parent instanceof FrameLayout) {
			ViewParent oldParent = newEmptyView.getParent();
			if (oldParent instanceof ViewGroup) {
				((ViewGroup) oldParent).removeView(newEmptyView);
			}
			((FrameLayout) parent).addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (lv.getFirstVisiblePosition() <= 0) {
			View first = lv.getChildAt(0);
			if (first != null) {
				return first.getTop() >= lv.getPaddingTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = lv.getCount() - 1;
		int lastVisiblePosition = lv.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			View last = lv.getChildAt(lastVisiblePosition - lv.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
			}
		}
		return false;
	}

	/**
	 * The wrapped list. setEmptyView() on it is routed through the outer view, so the empty view
	 * always ends up in the list's frame.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
