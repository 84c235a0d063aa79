/*
 * Keeps decoded bitmaps in a byte-bounded memory cache backed by a soft-reference cache of at most
 * 40 entries, and fills them from the disk cache folder, the assets or the network. A lookup tries
 * the memory cache, then the soft cache, then the file named after the text that follows the URL's
 * last slash, and only then a download passed to MThreadManager. Background loads report back
 * through one Handler, which puts images into views, calls listeners and trims the shared work
 * queues. getIntant must be called first, since it builds the cache, the folder path and the
 * handler that the other methods use.
 */
package com.torsavio.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap图片缓存管理器
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class MBitmapCacheManager {

	private static MBitmapCacheManager bitmapCacheManager;
	private static Context mContext;
	// Views waiting for the shared loader; kept index-aligned with imgUrls, so entry i of one
	// matches entry i of the other.
	private ArrayList<ImageView> imgs = new ArrayList<ImageView>();
	private ArrayList<String> imgUrls = new ArrayList<String>();

	private LruCache<String, Bitmap> mMemoryCache;
	private int mErrorResId;
	// Tag key under which each waiting view stores its cache key; the handler reads it back when
	// the image arrives.
	public int resourceKey = R.string.app_name;
	private final String ERRORKEY = "ERROR_KEY";
	private Handler handler;
	private String cacheFolderPath;
	// True while no shared view loader is running; cleared when one starts and set again by
	// message -1 once the queue is empty.
	private boolean runnnableLoadEnd = true;
	private final static int SOFT_CACHE_CAPACITY = 40;

	// Listeners by file name; a second request for the same name replaces the first listener.
	private HashMap<String, OnImgLoadEndListener> listeners = new HashMap<String, MBitmapCacheManager.OnImgLoadEndListener>();
	private ArrayList<String> urls = new ArrayList<String>();

	// 软引用缓存
	private LinkedHashMap<String, SoftReference<Bitmap>> softBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
			SOFT_CACHE_CAPACITY, 0.75f, true) {
		private static final long serialVersionUID = -2645319093145177453L;

		@Override
		public SoftReference<Bitmap> put(String key,
				SoftReference<Bitmap> value) {
			return super.put(key, value);
		}

		// The access-order flag passed to the constructor plus this check keep at most 40 entries,
		// dropping the least recently used first.
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, SoftReference<Bitmap>> eldest) {
			if (size() > SOFT_CACHE_CAPACITY) {
				return true;
			}
			return false;
		}
	};

	// True while the batch download thread runs; reset by message -3 once its queue is empty.
	private boolean threadRunning = false;

	// The context is replaced on every call, so later decoding and asset reads use the most recent
	// one.
	public static MBitmapCacheManager getIntant(Context context) {
		if (bitmapCacheManager == null) {
			bitmapCacheManager = new MBitmapCacheManager();
		}
		mContext = context;
		return bitmapCacheManager.load(context).createHandler();

	}

	private MBitmapCacheManager load(Context context) {
		if (mMemoryCache == null) {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			int mMemoryClass = mActivityManager.getMemoryClass();
			// One eighth of the app's memory class in bytes: a memory class of 64 gives
			// 1024*1024*64/8 = 8,388,608 bytes.
			int cacheSize = 1024 * 1024 * mMemoryClass / 8;// 计算可用的内存
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				// Entries are measured in bytes, so the limit above is a byte budget; SDK versions
				// below 12 use the local width*height estimate.
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// 注意API
					return MUtil.getAndroidSDKVersion() < 12 ? getByteCount(bitmap)
							: bitmap.getByteCount();
				}

				// Runs on eviction and also on remove or replacement, so each bitmap leaving the
				// memory cache moves into the soft cache, even one destoryBitmap has just
				// recycled; getBitmap drops such recycled entries.
				@Override
				protected void entryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {
					// 软引用缓存
					synchronized (softBitmapCache) {
						softBitmapCache.put(key, new SoftReference<Bitmap>(
								oldValue));
					}
				}

			};
		}

		if (cacheFolderPath == null || cacheFolderPath.equals("")) {
			cacheFolderPath = MUtil.getCacheFolder(mContext);
		}
		return bitmapCacheManager;
	
	}

	// Estimates width*height*bytes per pixel: a 100x200 ARGB_8888 bitmap gives 100*200*4 = 80,000.
	// Configs not listed count 4 bytes.
	private int getByteCount(Bitmap bitmap) {
		int octet = 4;
		Bitmap.Config mConfig = bitmap.getConfig();
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		if (mConfig == Bitmap.Config.ARGB_8888) {
			octet = 4;
		} else if (mConfig == Bitmap.Config.ALPHA_8) {
			octet = 1;
		} else if (mConfig == Bitmap.Config.ARGB_4444) {
			octet = 2;
		} else if (mConfig == Bitmap.Config.RGB_565) {
			octet = 2;
		}
		return mWidth * mHeight * octet;
	}

	public void setErrorBitmap(int resource) {
		this.mErrorResId = resource;

	}

	/**
	 * 失败图片
	 */
	private Bitmap getErrorBitmap() {
		// Decoded once and cached under its own key; a failed decode is swallowed, so the result
		// can be null.
		Bitmap bitmap = getBitmap(ERRORKEY);
		if (bitmap == null || bitmap.isRecycled()) {
			try {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						mErrorResId);
				putBitmap(ERRORKEY, bitmap);
			} catch (Exception e) {

			}
		}
		return bitmap;
	}

	private MBitmapCacheManager createHandler() {
		if (handler == null) {
			// Created without a looper argument, so it is bound to the thread that first calls
			// getIntant, and all view updates below run there.
			handler = new Handler() {

				public void handleMessage(Message msg) {

					switch (msg.what) {
					case 0:// 显示图片
						// The key is read from the view's tag at display time, so a view reused
						// for another URL shows the bitmap of its latest request.
						ImageView img = (ImageView) msg.obj;
						Bitmap rBitmap = getBitmap(img.getTag(resourceKey)
								.toString());
						if (rBitmap != null) {
							img.setImageBitmap(rBitmap);
						} else {
							img.setImageBitmap(getErrorBitmap());
						}
						// Fades the view in from 30% to full opacity over 200 ms.
						img.startAnimation(MAnimUtil.getInstant(mContext)
								.getAlphaAnim(0.3f, 1.0f, 200));
						break;

					case -1:// 下载完所有的图片
						// arg1 is the count the loader handled; dropping that many from the front
						// keeps entries added meanwhile, and if any remain the same runnable runs
						// again from index 0 over them.
						synchronized (MBitmapCacheManager.this) {
							imgs.subList(0, msg.arg1).clear();
							imgUrls.subList(0, msg.arg1).clear();
							if (imgs.isEmpty()) {
								runnnableLoadEnd = true;
							} else {
								MThreadManager.getInstant().run((Runnable) msg.obj);
							}
						}
						break;

					case -2:
						String key = msg.obj.toString();
						OnImgLoadEndListener listener = listeners.get(key);
						if (listener != null) {
							// Called on the handler's thread, and each listener is dropped after
							// one call.
							listener.onDownLoad(key, getBitmap(key));
						}
						listeners.remove(key);
						break;

					case -3:
						synchronized (MBitmapCacheManager.this) {
							// Same trimming as message -1, but for the batch URL queue; when it
							// ends, all remaining listeners are cleared too.
							urls.subList(0, msg.arg1).clear();
							if (urls.isEmpty()) {
								threadRunning = false;
								listeners.clear();
							} else {
								MThreadManager.getInstant().run((Runnable) msg.obj);
							}
						}
						break;
					default:
						break;
					}

				}
			};
		}

		return bitmapCacheManager;
	}

	/**
	 * 从网址取得图片display
	 * 
	 * @param iv
	 * @param url
	 * @param newThread
	 *            是否开启新线程
	 * @return 图片缓存KEY
	 */
	public synchronized String setBitmapFromUrl(ImageView iv, String url,
			boolean newThread) {
		// Cache key and disk file name are the text after the last slash: "a/b/c.png" gives
		// "c.png", so URLs sharing a file name share one entry.
		String key = url.substring(url.lastIndexOf("/") + 1);
		Bitmap bitmap = getBitmap(key);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = MBitmapUtil.getIntant().getBitmapFromPath(
					cacheFolderPath + key);
			// putBitmap ignores null, so a disk miss leaves the cache unchanged.
			putBitmap(key, bitmap);
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			iv.setImageBitmap(bitmap);
		} else {
			// The tag must be set before the load starts because message 0 reads it back to find
			// the bitmap.
			iv.setTag(resourceKey, key);
			if (newThread) {// 新线程下载
				MThreadManager.getInstant().run(
						new LoadImgRunnable(url, key, iv, false));
			} else {// 统一线程下载
				imgs.add(iv);
				imgUrls.add(url);
				// Only one shared runnable is started at a time; message -1 drops the handled views and,
				// once none remain, clears the flag.
				if (runnnableLoadEnd) {
					runnnableLoadEnd = false;
					MThreadManager.getInstant().run(
							new LoadImgRunnable(url, key, iv, true));
				}
			}
		}

		return key;
	}

	// Runs memory, disk and network lookups on the calling thread without adding the result to the
	// memory cache; a null or empty URL returns null.
	public Bitmap downLoadBitmapNoThread(String url) {
		Bitmap bitmap = null;
		if (url != null && !url.equals("")) {
			String name = url.substring(url.lastIndexOf("/") + 1);
			bitmap = getBitmap(name);

			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = MBitmapUtil.getIntant().getBitmapFromPath(
						cacheFolderPath + name);
			}

			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = MNetWorkUtil.getInstant().downLoadImg(url,
						cacheFolderPath + name);
			}

		}
		return bitmap;
	}

	/**
	 * 批量多线程下载图片
	 * 
	 * @param url
	 * @param listener
	 * @param newThread
	 */
	public synchronized void downLoadImg(final String url,
			OnImgLoadEndListener listener, final boolean newThread) {
		if (url != null && !url.equals("")) {
			final String name = url.substring(url.lastIndexOf("/") + 1);
			// Registered before any lookup so the -2 message that follows, immediate or after a
			// download, finds it.
			listeners.put(name, listener);
			Bitmap bitmap = getBitmap(name);

			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = MBitmapUtil.getIntant().getBitmapFromPath(
						cacheFolderPath + name);
				putBitmap(name, bitmap);
			}

			if (bitmap != null) {
				// Even on a hit the listener is reached through the handler, on the handler's
				// thread rather than inside this call.
				handler.obtainMessage(-2, name).sendToTarget();
			} else {
				if (!newThread)
					urls.add(url);
				if (newThread) {
					MThreadManager.getInstant().run(new Runnable() {
						@Override
						public void run() {
							Bitmap dBitmap = MNetWorkUtil.getInstant()
									.downLoadImg(url, cacheFolderPath + name);
							putBitmap(name, dBitmap);
							handler.obtainMessage(-2, name).sendToTarget();
						}
					});
				} else {
					// Only one batch thread runs; message -3 drops the handled urls and, once
					// none remain, clears the flag and the listeners.
					if (!threadRunning) {
						threadRunning = true;
						MThreadManager.getInstant().run(new Runnable() {
							@Override
							public void run() {
								// URLs are read by index under the lock but downloaded outside it,
								// so new requests can be appended meanwhile; i ends as the number
								// handled and goes to message -3.
								int i = 0;
								while (true) {
									String url;
									synchronized (MBitmapCacheManager.this) {
										if (i >= urls.size()) {
											break;
										}
										url = urls.get(i++);
									}
									String urlName = url.substring(url.lastIndexOf("/") + 1);
									Bitmap dBitmap = MNetWorkUtil.getInstant()
											.downLoadImg(url,
													cacheFolderPath + urlName);
									putBitmap(urlName, dBitmap);
									handler.obtainMessage(-2, urlName)
											.sendToTarget();
								}

								handler.obtainMessage(-3, i, 0, this).sendToTarget();
							}
						});
					}
				}

			}
		}

	}

	/**
	 * 从Assets取得图片display
	 * 
	 * @param iv
	 * @param fileName
	 * @return 图片缓存KEY
	 */
	public synchronized String setBitmapFromAssets(ImageView iv,
			String fileName) {
		// The asset file name itself is the cache key.
		String key = fileName;
		Bitmap bitmap = getBitmap(key);
		if (bitmap == null || bitmap.isRecycled()) {
			try {

				InputStream is = mContext.getAssets().open(fileName);
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					// Closed in finally so a failed decode does not leave the stream open.
					is.close();
				}
				putBitmap(key, bitmap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (bitmap == null || bitmap.isRecycled()) {
			// A missing or unreadable asset shows the error image, which may itself be null.
			bitmap = getErrorBitmap();
		}

		iv.setImageBitmap(bitmap);

		return key;
	}

	public void destoryBitmap(String url) {
		if (url == null || "".equals(url)) {
			return;
		}

		// Expects the cache key, that is the file name returned by the setters, not a full URL.
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			bitmap.recycle();
		}
		mMemoryCache.remove(url);
	}

	private MBitmapCacheManager putBitmap(String url, Bitmap bitmap) {
		if (url == null || "".equals(url) || bitmap == null) {
			return bitmapCacheManager;
		}
		// If the key is already cached, the passed bitmap is recycled and the cached one kept, so
		// callers must not use their bitmap afterwards.
		if (mMemoryCache.get(url) == null) {
			synchronized (mMemoryCache) {
				mMemoryCache.put(url, bitmap);
			}
		} else {
			bitmap.recycle();
		}
		return bitmapCacheManager;
	}

	private String KEY = "KEY_";

	private int CODE = 0;

	public String addLocalBitmap(Bitmap bitmap) {
		// Keys run KEY_0, KEY_1 and so on, one per call, so each local bitmap gets its own entry.
		final String key = KEY + CODE;
		CODE++;
		putBitmap(key, bitmap);
		return key;
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		if (url == null || "".equals(url)) {
			return bitmap;
		}

		synchronized (mMemoryCache) {
			bitmap = mMemoryCache.get(url);
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}

		// The soft cache is locked even for reads because get on an access-ordered LinkedHashMap
		// reorders its entries.
		synchronized (softBitmapCache) {
			bitmap = null;
			SoftReference<Bitmap> bitmapReference = softBitmapCache.get(url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				// Entries whose bitmap was collected or recycled are removed so later lookups skip
				// them.
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = null;
					softBitmapCache.remove(url);
				}
			}
		}
		return bitmap;
	}

	// Receives the file-name key and the cached bitmap, which is null if nothing is cached under
	// that key.
	public interface OnImgLoadEndListener {
		public void onDownLoad(String FileName, Bitmap bitmap);
	}

	private class LoadImgRunnable implements Runnable {

		private ImageView mView;
		private String mUrl, mFileName;
		/**
		 * True for the shared queue loader, false for a single-view load.
		 */
		private boolean mDownList;

		public LoadImgRunnable(String url, String fileName, ImageView iv,
				boolean downList) {
			this.mFileName = fileName;
			this.mUrl = url;
			this.mView = iv;
			this.mDownList = downList;
		}

		@Override
		public void run() {
			// Walks the shared imgs/imgUrls lists by index, copying each pair under the lock and
			// downloading outside it; each view gets message 0, then message -1 reports how many
			// were handled.
			if (mDownList) {
				int i = 0;
				while (true) {
					ImageView image;
					String url;
					synchronized (MBitmapCacheManager.this) {
						if (i >= imgs.size()) {
							break;
						}
						image = imgs.get(i);
						url = imgUrls.get(i);
						i++;
					}
					String fileName = url.substring(url.lastIndexOf("/") + 1);
					Bitmap dBitmap = MNetWorkUtil.getInstant().downLoadImg(url,
							cacheFolderPath + fileName);
					putBitmap(fileName, dBitmap);
					handler.obtainMessage(0, image).sendToTarget();
				}
				handler.obtainMessage(-1, i, 0, this).sendToTarget();
			} else {
				// The view is refreshed through message 0 whether or not the download succeeded,
				// so a failure shows the error image.
				Bitmap dBitmap = MNetWorkUtil.getInstant().downLoadImg(mUrl,
						cacheFolderPath + mFileName);
				putBitmap(mFileName, dBitmap);
				handler.obtainMessage(0, mView).sendToTarget();

			}

		}

	}
}
