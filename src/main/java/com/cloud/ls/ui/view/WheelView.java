package com.cloud.ls.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker type that OnWheelChangedListener and OnWheelScrollListener report on. No
 * screen creates a wheel, so the type carries nothing beyond a View.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
