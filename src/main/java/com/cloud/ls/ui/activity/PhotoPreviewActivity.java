/*
 * Previews a photo whose path arrives as the "toPath" extra, then returns the user's choice of
 * original image or thumbnail to the caller. onCreate records the screen size before init runs,
 * because init uses it as the bounds for compressing the image into a cached copy. init labels the
 * original's size, compresses and caches a bitmap under key, writes it to cachePath, and shows a
 * screen-fitted preview decoded from the original file. onClick turns the choice into a RESULT_OK
 * intent with "path" and "IS_THUMBNAIL". onDestroy releases key and schedules the cached file for
 * deletion.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.DataCleanManager;
import com.cloud.ls.util.ImageCompress;

import java.io.File;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv;
	private String path; // 照片路径
	private TextView original_image, thumbnail;

	private Button btn_back;
	private String key;
	/**
	 * x and y are set only below API ICE_CREAM_SANDWICH_MR1; on newer devices screenSize is set
	 * instead, and init tests the same condition to pick which one to read.
	 */
	private int x;
	private int y;
	private Point screenSize;
	private String cachePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		int currentapiVersion = Build.VERSION.SDK_INT;
		Display display = getWindowManager().getDefaultDisplay();
		if (currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			x = display.getWidth();
			y = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			screenSize = size;
		}

		// initView must run before init, which writes into original_image, thumbnail and iv.
		initView();
		init();
	}

	private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			path = intent.getStringExtra("toPath");
			if (path != null) {
				GlobalVar.logger.d(path);

				File file = new File(path);
				String originalLen = DataCleanManager.getFormatSize(file
						.length());
				original_image.setText("选择原图" + originalLen);
				// 进行压缩处理
				ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
				options.path = path;
				// Integer division picks the quality: a 3 MB file gives 3 > 2, so quality 5; 2.5
				// MB gives 2, so 10; 1.5 MB gives 1, which fails the MB test, but 1536 KB > 500,
				// so 20. Files of 500 KB or less keep the CompressOptions default.
				if (file.length() / 1024 / 1024 > 2) {
					options.quality = 5;
				} else if (file.length() / 1024 / 1024 > 1) {
					options.quality = 10;
				} else if (file.length() / 1024 > 500) {
					options.quality = 20;
				}

				// The cache file is named after the source file, so same-named photos from
				// different folders map to the same cache path.
				cachePath = GlobalVar.LTOOLS_CACHE_DIR
						+ new File(path).getName();

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					options.maxHeight = y;
					options.maxWidth = x;
				} else {
					options.maxHeight = screenSize.y;
					options.maxWidth = screenSize.x;
				}

				File fileCache = new File(cachePath);
				// Creates the cache directory if needed and removes any earlier copy, so the
				// cached file is written fresh.
				fileCache.getParentFile().mkdirs();
				if (fileCache.exists()) {
					fileCache.delete();
				}

				ImageCompress compress = new ImageCompress();
				Bitmap bitmap = compress.compressFromUri(this, options);
				// A null bitmap means the file could not be decoded. The screen toasts, closes and
				// returns before key or the cached file is set.
				if (bitmap == null) {
					toastMsg("图片格式异常");
					finish();
					overridePendingTransition(R.anim.back_left_in,
							R.anim.back_right_out);
					return;
				}
				// The returned key is kept so onDestroy can release this bitmap from the shared
				// cache.
				key = GlobalVar.cacheManager.addLocalBitmap(bitmap);
				
				ChatActivity.saveBitmap(GlobalVar.cacheManager.getBitmap(key),
						null, 100, cachePath);
				new BitmapDrawable(mResources, bitmap);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screenWidth = metrics.widthPixels;
				int screenHeight = metrics.heightPixels;

				// The preview is decoded from the original file, not from the compressed bitmap,
				// and then scaled to the screen by zoomBitmap.
				Bitmap btp = BitmapFactory.decodeFile(path);
				Bitmap resizedBitmap = zoomBitmap(btp, screenWidth,
						screenHeight);

				iv.setImageBitmap(resizedBitmap);
				thumbnail.setText("选择缩略图");
			}
		}
	}
	
	 /**
	  * Scales uniformly by the smaller of the width and height ratios so the whole image fits. For
	  * example, a 2000x1000 image on a 1080x1920 screen gives 0.54 and 1.92, so 0.54 is used and
	  * the result is 1080x540. A null bitmap is returned as null.
	  */
	 public static Bitmap zoomBitmap(Bitmap bitmap, int screenWidth,
	            int screenHeight) {
	        if (bitmap != null) {
	            int w = bitmap.getWidth();
	            int h = bitmap.getHeight();
	            Matrix matrix = new Matrix();

	            float scaleWidth = ((float) screenWidth / w);
	            float scaleHeight = ((float) screenHeight / h);
	            if (scaleWidth < scaleHeight) {
	                matrix.postScale(scaleWidth, scaleWidth);
	            } else {
	                matrix.postScale(scaleHeight, scaleHeight);

	            }
	            return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	        }
	        return bitmap;
	    }
	 @Override 
	 protected void onDestroy() {
		 // key may still be null here if init returned before caching a bitmap.
		 GlobalVar.cacheManager.destoryBitmap(key);
		 super.onDestroy();
		 if (cachePath != null) {
			 File file = new File(cachePath);
			 // The cached file is only marked for removal when the VM exits, not deleted now.
			 file.deleteOnExit();
		 }
	 };

	private void initView() {
		iv = (ImageView) findViewById(R.id.iv);
		btn_back = (Button) findViewById(R.id.btn_back);
		original_image = (TextView) findViewById(R.id.original_image);
		thumbnail = (TextView) findViewById(R.id.thumbnail);
		btn_back.setOnClickListener(this);
		thumbnail.setOnClickListener(this);
		original_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;

		case R.id.original_image:
			if (path != null) {
				File file = new File(path);
				Intent intent = new Intent(this, PhotoWallActivity.class);
				intent.putExtra("path", path);
				
				// Integer megabytes: an original of 6 MB or more is still returned with
				// IS_THUMBNAIL true, even when the original was chosen.
				if (file.length() / 1024 / 1024 > 5) {
					intent.putExtra("IS_THUMBNAIL", true);
				} else {
					intent.putExtra("IS_THUMBNAIL", false);
				}
				// The extras "path" and "IS_THUMBNAIL" are the ones PhotoWallActivity reads for
				// request code 20.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				
			}
			break;

		case R.id.thumbnail:
			if (path != null) {
				
				Intent intent = new Intent(this, PhotoWallActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("IS_THUMBNAIL", true);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
			break;
		}
	}
}
