package com.cloud.ls.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseActivity;
import com.torsavio.util.MThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 相册选择，由 PhotoWallActivity 以请求码 10 打开。第一行是“最近照片”（数量和首图来自
 * latest_count、latest_first_img），其后每个含 jpg/jpeg/png 图片的文件夹一行。
 * 返回 code = 200 表示最近照片；code = 100 表示某个文件夹，路径在 folderPath。
 */
public class PhotoAlbumActivity extends BaseActivity {
	public static final int CODE_FOLDER = 100;
	public static final int CODE_LATEST = 200;

	private static final String key_MIME_TYPE = MediaStore.Images.ImageColumns.MIME_TYPE;
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DATA };
	/**
	 * 相册封面缩略图的边长上限（像素）
	 */
	private static final int THUMB_SIZE = 120;

	private ListView lv_album;
	private AlbumAdapter mAdapter;
	private ArrayList<Album> mAlbums = new ArrayList<Album>();
	private ArrayList<Album> mTempAlbums = new ArrayList<Album>();
	private HashMap<String, Bitmap> mThumbCache = new HashMap<String, Bitmap>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAlbums.addAll(mTempAlbums);
			mTempAlbums.clear();
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 一个相册：文件夹路径（最近照片为 null）、名称、图片数和最新一张图片
	 */
	static class Album {
		String folderPath;
		String name;
		int count;
		String firstImg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		initView();
		init();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_album = (ListView) findViewById(R.id.lv_album);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Album album = mAlbums.get(position);
				Intent intent = new Intent();
				if (album.folderPath == null) {
					intent.putExtra("code", CODE_LATEST);
				} else {
					intent.putExtra("code", CODE_FOLDER);
					intent.putExtra("folderPath", album.folderPath);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		Album latest = new Album();
		latest.name = "最近照片";
		latest.count = intent.getIntExtra("latest_count", 0);
		latest.firstImg = intent.getStringExtra("latest_first_img");
		mAlbums.add(latest);

		mAdapter = new AlbumAdapter(this);
		lv_album.setAdapter(mAdapter);
		loadAlbums();
	}

	/**
	 * 在工作线程按文件夹归并图片（最新的在前），结果由 mHandler 交给主线程
	 */
	private void loadAlbums() {
		final Context context = this;
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				ContentResolver cr = context.getContentResolver();
				Cursor cursor = MediaStore.Images.Media.query(cr,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						STORE_IMAGES, key_MIME_TYPE + "=? or "
								+ key_MIME_TYPE + "=? or " + key_MIME_TYPE
								+ "=?",
						new String[] { "image/jpg", "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				LinkedHashMap<String, Album> folders = new LinkedHashMap<String, Album>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String strPath = cursor.getString(0);
						if (strPath == null) {
							continue;
						}
						// 跳过应用自己生成的缩略图和缓存图片
						if (strPath.contains("/Ltools/Thumbnail/")
								|| strPath.contains("/Ltools/Cache/")) {
							continue;
						}
						File file = new File(strPath);
						File parent = file.getParentFile();
						if (!file.exists() || parent == null) {
							continue;
						}
						String folderPath = parent.getAbsolutePath();
						Album album = folders.get(folderPath);
						if (album == null) {
							album = new Album();
							album.folderPath = folderPath;
							album.name = parent.getName();
							album.firstImg = strPath;
							folders.put(folderPath, album);
						}
						album.count++;
					}
					cursor.close();
				}
				mTempAlbums.addAll(folders.values());
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 按 THUMB_SIZE 缩小解码封面，解码过的留在 mThumbCache
	 */
	private Bitmap getThumb(String path) {
		if (path == null) {
			return null;
		}
		if (mThumbCache.containsKey(path)) {
			return mThumbCache.get(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMB_SIZE
				&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		mThumbCache.put(path, bitmap);
		return bitmap;
	}

	static class ViewHolder {
		ImageView iv_album;
		TextView tv_album_name;
		TextView tv_album_count;
	}

	class AlbumAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AlbumAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAlbums.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_album_lv_item, parent, false);
				holder = new ViewHolder();
				holder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
				holder.tv_album_name = (TextView) convertView.findViewById(R.id.tv_album_name);
				holder.tv_album_count = (TextView) convertView.findViewById(R.id.tv_album_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Album album = mAlbums.get(position);
			holder.tv_album_name.setText(album.name);
			holder.tv_album_count.setText("(" + album.count + ")");
			Bitmap bitmap = getThumb(album.firstImg);
			if (bitmap != null) {
				holder.iv_album.setImageBitmap(bitmap);
			} else {
				holder.iv_album.setImageResource(R.drawable.empty_photo);
			}
			return convertView;
		}
	}
}
