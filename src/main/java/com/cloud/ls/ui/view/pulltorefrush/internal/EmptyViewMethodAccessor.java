package com.cloud.ls.ui.view.pulltorefrush.internal;

import android.view.View;

/**
 * Simple interface to call a method called 'setEmptyView'
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Implementers expose both setEmptyView and setEmptyViewInternal, each taking the same empty
	 * view.
	 */
	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
