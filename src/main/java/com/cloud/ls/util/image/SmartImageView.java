package com.cloud.ls.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that loads its picture off the main thread from a SmartImage (a WebImage for a url)
 * and sets it when it arrives. Only the latest request of a view is shown, so a recycled list row
 * never ends up with an earlier row's picture.
 */
public class SmartImageView extends ImageView {

	private static final int LOADING_THREADS = 4;
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Counts requests; a finished load is only applied if no newer request was made meanwhile.
	 */
	private int mRequest = 0;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null url clears the picture at once.
	 */
	public void setImageUrl(String url) {
		setImage(url == null ? null : new WebImage(url));
	}

	/**
	 * Loads the image on a worker thread and sets it on the main thread. A null image clears the
	 * picture and drops any load still running. A load that yields no bitmap leaves the current
	 * picture as it is.
	 */
	public void setImage(final SmartImage image) {
		final int request = ++mRequest;
		if (image == null) {
			setImageDrawable(null);
			return;
		}
		final Context context = getContext();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = image.getBitmap(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (request == mRequest && result != null) {
							setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
