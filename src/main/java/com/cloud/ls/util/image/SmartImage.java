/*
 * Defines a source that can produce a bitmap from an Android context.
 */
package com.cloud.ls.util.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage
{
	public Bitmap getBitmap(Context context);
}
