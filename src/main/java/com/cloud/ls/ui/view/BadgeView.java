package com.cloud.ls.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge (a count or a short status) drawn over a corner or the centre of a target
 * view. The constructor wraps the target in a FrameLayout at the target's place in its parent and
 * adds the badge on top of it, hidden until show() or toggle().
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 3;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.RED;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMargin;

	/**
	 * The target must already be in a parent for the badge to appear over it. A target without a
	 * parent leaves the badge detached, so show() has nothing to draw on.
	 */
	public BadgeView(Context context, View target) {
		super(context);

		badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		int paddingPixels = dipToPixels(5);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setGravity(Gravity.CENTER);

		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(dipToPixels(DEFAULT_CORNER_RADIUS_DIP));
		background.setColor(DEFAULT_BADGE_COLOR);
		setBackgroundDrawable(background);

		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		FrameLayout container = new FrameLayout(getContext());
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();

		// The container takes the target's place and layout params; the target then fills it.
		// The container stays visible whatever the target does, so a badge over a hidden target
		// still shows.
		group.removeView(target);
		group.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		applyLayoutParams();
		group.invalidate();
	}

	/**
	 * Places the badge: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre. Any
	 * other value is kept and places it top right.
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMargin, badgeMargin, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMargin, 0, 0, badgeMargin);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMargin, badgeMargin);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMargin, badgeMargin, 0);
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Shows a hidden badge and hides a shown one.
	 */
	public void toggle() {
		if (getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show();
		}
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
