/*
 * Produces square thumbnail drawables for stored files and manages their cache and preview images.
 * A file id is looked up through DBManager to find its path. The thumbnail is stored in the global
 * thumbnail directory under the source file's name; it is decoded if present, otherwise created
 * and saved as a JPEG. Loaded or created thumbnails are kept in a map keyed by file id. Static
 * helpers save bitmaps, strip a file extension and read streams into byte arrays.
 */
package com.cloud.ls.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;

import com.cloud.ls.bean.FileMap;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableHelper {

	private Point size;
	private int x;
	private int y;

	private Context mContext;

	private DBManager mDbManager;

	private HashMap<String,Drawable> drawMap;

	public DrawableHelper(Context mContext) {
		this.mContext = mContext;
		drawMap = new HashMap<>();
		// mContext must be an Activity or this cast throws. On API 16 and below the screen size
		// goes into x and y, later versions fill size, and savePreviewPhoto reads the matching
		// pair.
		Activity activity = (Activity)mContext;
		Display display = activity.getWindowManager().getDefaultDisplay();
		if(Build.VERSION.SDK_INT<=16){
			x = display.getWidth();
			y = display.getHeight();
		}else{
			size = new Point();
			display.getSize(size);
		}
	}

	public Drawable getDrawableWithName(String fileId, int point) {
		// The cache is keyed only by fileId, so a drawable cached at one point size is returned
		// for later calls with another size.
		Drawable drawable = drawMap.get(fileId);
		if (drawable == null) {
			File file = getFileWithFileId(fileId);
			if (file != null && file.exists()) {
				String strSrcPath = file.getAbsolutePath();
				StringBuilder builder = new StringBuilder(GlobalVar.LTOOLS_THUMBNAIL_DIR);
				builder.append(file.getName());
				String strPreviewPath = builder.toString();
				File previewFile = new File(strPreviewPath);
				// An existing thumbnail is reused whatever its size; only a missing one is created
				// at point by point pixels.
				if (previewFile.exists()) {
					try {
						Bitmap bitmap = BitmapUtils.decodeFile(strPreviewPath, null);
						drawable = new BitmapDrawable(mContext.getResources(), bitmap);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						drawMap.put(fileId, drawable);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					drawable = savePreviewDrawable(strSrcPath, strPreviewPath, point);
					if (drawable != null) {
						drawMap.put(fileId, drawable);
					}
				}
			}
			// Rereading the map yields null when the file was missing or the thumbnail could not
			// be made.
			drawable = drawMap.get(fileId);
		}
		return drawable;
	}

	public String getSrcPathWithFileId(String fileId) {
		String strPath = "";
		// The database manager is fetched on first use and kept.
		if (mDbManager == null) {
			mDbManager = DBManager.getInstant(mContext);
		}
		FileMap fileMap = mDbManager.selectFileByID(fileId);
		if (fileMap != null) {
			strPath = fileMap.getFilePath();
			File file = new File(strPath);
			// A record whose file no longer exists gives an empty string, as does a missing
			// record.
			if (!file.exists()) {
				strPath = "";
			}
		}
		return strPath;
	}

	private File getFileWithFileId(String fileId) {
		File file = null;
		if (mDbManager == null) {
			mDbManager = DBManager.getInstant(mContext);
		}
		FileMap fileMap = mDbManager.selectFileByID(fileId);
		if (fileMap != null) {
			String strPath = fileMap.getFilePath();
			if (strPath != null) {
				file = new File(strPath);
				if (!file.exists()) {
					file = null;
				}
			}
		}
		return file;
	}

	public String deleteDrawableWithFileName(String fileId) {
		String strPath = null;
		if (fileId != null) {
			drawMap.remove(fileId);
			if (mDbManager == null) {
				mDbManager = DBManager.getInstant(mContext);
			}
			// The full name is read before the row is deleted, so it can still be returned. Files
			// on disk are left in place.
			strPath = mDbManager.getFullNameById(fileId);
			mDbManager.deleteFileByID(fileId);
		}
		return strPath;
	}

	public static String getNameFromFullName(String fileName) {
		if (fileName != null && !fileName.trim().isEmpty()) {
			// Drops only the text after the last dot, so "a.b.jpg" gives "a.b". A name with no
			// dot, and null or blank input, are returned unchanged.
			String[] name = fileName.split("\\.");
			int nameSize = name.length - 1;
			StringBuilder builder = new StringBuilder();
			if (nameSize > 0) {
				for (int i = 0; i < nameSize; i++) {
					builder.append(name[i]).append(".");
				}
				builder = builder.deleteCharAt(builder.length() - 1);
			} else {
				builder.append(name[0]);
			}
			fileName = builder.toString();
		}
		return fileName;
	}

	/**
	 * 保存图片的预览图
	 *
	 * @param toPath 保存预览图路径
	 */
	private Drawable savePreviewDrawable(String srcPath, String toPath, int point) {
		Drawable drawable = null;
		File file = new File(srcPath);
		if (file.exists()) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapUtils.decodeSampledBitmap(srcPath, point, point);
				if (bitmap != null) {
					// Scaling to exactly point by point does not keep the aspect ratio.
					bitmap = Bitmap.createScaledBitmap(bitmap, point, point, true);
					if (bitmap != null) {
						saveBitmap(bitmap,100, toPath);
						// The drawable is loaded back from the saved JPEG file, not from the
						// bitmap in memory.
						drawable = new BitmapDrawable(mContext.getResources(), toPath);
						drawable.setBounds(0, 0, point, point);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}

	public void savePreviewPhoto(String srcPath,String toPath,int point){
		File file = new File(srcPath);
		if(file.exists()) {
			try {
				Bitmap  bitmap;
				if(Build.VERSION.SDK_INT<=16){
					bitmap = BitmapUtils.decodeSampledBitmap(srcPath, x, y);
				}else{
					bitmap = BitmapUtils.decodeSampledBitmap(srcPath, size.x, size.y);
				}
				// The sampled bitmap passes through the global cache manager and is read back by
				// its key before saving.
				String key = GlobalVar.cacheManager.addLocalBitmap(bitmap);
				bitmap = GlobalVar.cacheManager.getBitmap(key);
				saveBitmap(bitmap,point, toPath);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 保存图片
	 */
	public static File saveBitmap(Bitmap bitmap,int quality, String toPath) {
		File file = null;
		if (bitmap != null && toPath != null && !toPath.trim().isEmpty()) {
			file = new File(toPath);
			// An existing file at toPath is returned as is, without writing the bitmap.
			if (!file.exists()) {
				try {
					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
						out.flush();
						out.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					file = null;
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}
			}
		}
		return file;
	}


	/**
	 * 将流转化为byte
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies in 1024-byte chunks until read returns -1, then closes both streams, including
		// the caller's input stream.
		while( (len = inStream.read(buffer)) != -1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

}
