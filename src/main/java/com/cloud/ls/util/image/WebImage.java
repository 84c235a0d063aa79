/*
 * Looks up a bitmap for a URL in three places. First it checks the shared cache under a key from a
 * URL-to-key map that belongs to this instance. Then it checks a local file found by ComTools.
 * Last, it downloads the image. A download is added to the cache, its key is recorded, and it is
 * saved locally. A failed download falls back to a bundled drawable. A null URL yields null.
 */
package com.cloud.ls.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.util.ComTools;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class WebImage implements SmartImage {
    
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    
    
    /**
     * Per-instance map, so a cache hit is only possible on repeat calls to the same WebImage.
     */
    private HashMap<String, String> hashMap;
    private String url;
    private Context context;

    public WebImage(String url) {

        this.url = url;
    }

    @Override
    public Bitmap getBitmap(Context context) {

        if (hashMap == null) {
            hashMap = new HashMap<String, String>();
        }
        this.context = context;
        Bitmap bitmapToReturn = null;
        String key;
        if (url != null) {
            key = hashMap.get(url);
            if (key != null) {
                bitmapToReturn = GlobalVar.cacheManager.getBitmap(key);
            }

            if (bitmapToReturn == null) {
                if (ComTools.isFileExist(url, context)) {
                    bitmapToReturn = ComTools.getBitmap2(url,context);
                } else {// 本地没有文件
                    bitmapToReturn = getBitmapFromUrl(url);
                    if (bitmapToReturn != null) {
                        String cacheKey = GlobalVar.cacheManager
                                .addLocalBitmap(bitmapToReturn);
                        hashMap.put(url, cacheKey);
                        ComTools.saveBitmap2(bitmapToReturn,url,context);
                    } else {
                        bitmapToReturn = BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.ic_curing_mainantence);
                    }
                }

            }
        }
        return bitmapToReturn;
    }

    /**
     * Cuts off everything after the last comma before connecting, so "a.png,120" requests "a.png".
     * Connecting waits up to 5 s and reading up to 10 s. Any exception is printed and returns
     * null, which makes getBitmap use the fallback drawable.
     */
    private Bitmap getBitmapFromUrl(String urlString) {

        Bitmap bm = null;
        String str = urlString;
        if (urlString.lastIndexOf(',') != -1) {
            str = urlString.substring(0, urlString.lastIndexOf(','));
        }

        try {
            URL aURL = new URL(str);
            URLConnection conn = aURL.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream is = (InputStream) conn.getContent();
            try {
                bm = BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }

}
