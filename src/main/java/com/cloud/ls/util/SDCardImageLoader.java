/*
 * Loads local image files into ImageViews through an in-memory LRU cache. loadImage picks a
 * sampling rate from the file size and calls loadDrawable, which returns a cached bitmap at once
 * or decodes the file on a three-thread pool and posts the result back through the Handler. Each
 * view must carry its file path as its tag, because both the immediate and the delayed result are
 * applied only while the tag still matches.
 */
package com.cloud.ls.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDCardImageLoader {
    private LruCache<String, Bitmap> imageCache;
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Created without a Looper, so callbacks run on the thread that built the loader, and that
     * thread must have one.
     */
    private Handler handler = new Handler();
    private int screenW;
    private int screenH;

    public SDCardImageLoader(int screenW, int screenH) {
        this.screenW = screenW;
        this.screenH = screenH;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The cache budget is one eighth of the heap limit in bytes. sizeOf measures each bitmap
        // in bytes too, as bytes per row times height.
        int cacheSize = maxMemory / 8;
        imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * 根据文件路径加载图片。缓存imageCache中已有则直接返回，
     * 否则在后台线程中从本地文件解码，完成后通过callback回调
     *
     * @param filePath
     * @param callback
     * @return
     */
    private Bitmap loadDrawable(final int smallRate, final String filePath, final ImageCallback callback) {
        Bitmap bitmap = null;
        // A cache hit returns the bitmap directly and makes no callback. A null path or a missing
        // file returns null and also makes no callback.
        if (imageCache.get(filePath) != null) {
            bitmap = imageCache.get(filePath);
        } else {
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    executorService.submit(new Runnable() {
                        public void run() {
                            try {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                // This first decode reads only the dimensions, so a large file
                                // costs no pixel memory before the sample size is chosen.
                                opt.inJustDecodeBounds = true;
                                BitmapUtils.decodeFile(filePath, opt);

                                int picWidth = opt.outWidth;
                                int picHeight = opt.outHeight;

                                if (picWidth == 0 || picHeight == 0) {
                                    return;
                                }
                                // The caller's rate is multiplied by the integer ratio of the
                                // longer side to the matching screen side. A 4000x3000 picture on
                                // a 1080-wide screen with rate 1 gives 4000/1080 = 3.
                                opt.inSampleSize = smallRate;
                                if (picWidth > picHeight) {
                                    if (picWidth > screenW) {
                                        opt.inSampleSize *= picWidth / screenW;
                                    }
                                } else {
                                    if (picHeight > screenH) {
                                        opt.inSampleSize *= picHeight / screenH;
                                    }
                                }

                                opt.inJustDecodeBounds = false;
                                final Bitmap bmp = BitmapUtils.decodeFile(filePath, opt);
                                // Failed decodes are not cached, but the callback still runs with
                                // null, so the view shows the placeholder.
                                if (bmp != null)
                                    imageCache.put(filePath, bmp);
                                handler.post(new Runnable() {
                                    public void run() {
                                        callback.imageLoaded(bmp);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        return bitmap;
    }

    public void loadImage(int smallRate, final String filePath, final ImageView imageView) {
        GlobalVar.logger.d(filePath);
        if (filePath == null) {
            Log.d("Ltools", "filePath=" + filePath);
            imageView.setImageResource(R.drawable.empty_photo);
        } else {
            File file = new File(filePath);
            // Files under 80 KB use rate 1 and files from 80 KB up to 150 KB use rate 2, while
            // larger files keep the caller's value. A missing file has length 0 and so gets rate
            // 1.
            if (file.length() / 1024 < 80) {
                smallRate = 1;
            } else if (file.length() / 1024 < 150 && file.length() / 1024 >= 80) {
                smallRate = 2;
            }
            Bitmap bmp = loadDrawable(smallRate, filePath, new ImageCallback() {
                // 请求加载后给ImageView设置图片
                @Override
                public void imageLoaded(Bitmap bmp) {
                    // The tag is read when the bitmap arrives, so a view that was reused for
                    // another path in the meantime is left alone.
                    String path = (String) imageView.getTag();
                    if (path == null) {
                        imageView.setImageResource(R.drawable.empty_photo);
                    } else if (filePath == null) {
                        imageView.setImageResource(R.drawable.empty_photo);
                    } else if (imageView.getTag().equals(filePath)) {
                        if (bmp != null) {
                            imageView.setImageBitmap(bmp);
                        } else {
                            imageView.setImageResource(R.drawable.empty_photo);
                        }
                    }
                }
            });
            // Without a cache hit the placeholder is shown until the background decode calls back.
            if (bmp != null) {
                if (filePath.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bmp);
                }
            } else {
                imageView.setImageResource(R.drawable.empty_photo);
            }
        }
    }

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageBitmap);
    }
}
