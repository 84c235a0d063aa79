/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu map SDK, which no registry
 * serves. A map icon taken from a drawable resource, decoded the first time it is drawn.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {

	private final int resourceId;
	private Bitmap bitmap;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Null once recycled or when the resource is not a bitmap. */
	Bitmap getBitmap(Context context) {
		if (bitmap == null && !recycled && context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		}
		return bitmap;
	}

	public void recycle() {
		recycled = true;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
