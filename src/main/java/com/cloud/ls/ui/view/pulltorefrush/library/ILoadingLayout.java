/*
 * Declares setters for a loading indicator's labels for the pull, release and refreshing stages,
 * plus its last-updated label, drawable and text typeface.
 */
package com.cloud.ls.ui.view.pulltorefrush.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

}
