/*
 * Shrinks an image file to fit the screen and picks a JPEG-style quality from the file size. It
 * registers the result with the shared bitmap cache, writes it to a target path and returns the
 * cache key. The constructor reads the display size once, and zoom uses it as the largest width
 * and height. Below API 15 the size is kept in x and y; otherwise it is kept in screenSize.
 */
package com.cloud.ls.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.widget.Toast;

import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.activity.ChatActivity;

import java.io.File;

public class ZoomBitmap {

    Context context;

    private int x;
    private int y;

    private Point screenSize;

    /**
     * The context must be an Activity, because it is cast to one to reach the window manager.
     */
    public ZoomBitmap(Context context) {
        this.context = context;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        if (currentapiVersion < 15) {
            x = display.getWidth();
            y = display.getHeight();
        } else {
            screenSize = new Point();
            display.getSize(screenSize);
        }
    }

    public String zoom(String path, String pathToSave) {

        File file = new File(path);
        ImageCompress.CompressOptions compress = new ImageCompress.CompressOptions();
        compress.path = path;
        // Sizes use integer division, so a file of 2.9 MB counts as 2 and gets quality 10, not 5.
        // Files of 500 KB or less keep the default quality of CompressOptions.
        if (file.length() / 1024 / 1024 > 2) {
            compress.quality = 5;
        } else if (file.length() / 1024 / 1024 > 1) {
            compress.quality = 10;
        } else if (file.length() / 1024 > 500) {
            compress.quality = 20;
        }

        if (Build.VERSION.SDK_INT < 15) {
            compress.maxHeight = y;
            compress.maxWidth = x;
        } else {
            compress.maxHeight = screenSize.y;
            compress.maxWidth = screenSize.x;
        }

        File fileCache = new File(pathToSave);
        fileCache.getParentFile().mkdirs();
        // Any old file at the target path is removed before the new bitmap is saved there.
        if (fileCache.exists())
            fileCache.delete();

        ImageCompress imageCompress = new ImageCompress();

        Bitmap bitmap = imageCompress.compressFromUri(context, compress);
        if (bitmap == null) {
            Toast.makeText(context, "图片格式异常", Toast.LENGTH_SHORT).show();
        }
        // The bitmap saved to disk is the one read back from the cache under the new key. That key
        // is also what callers get back.
        String key = GlobalVar.cacheManager.addLocalBitmap(bitmap);
        Bitmap b = GlobalVar.cacheManager.getBitmap(key);
        ChatActivity.saveBitmap(b, null, 100, pathToSave);

        return key;
    }
}
