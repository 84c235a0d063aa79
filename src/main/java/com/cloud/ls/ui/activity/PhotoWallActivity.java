/*
 * A grid photo picker for device images. loadImg queries MediaStore on a background thread for
 * jpg, jpeg and png files, newest first, and gathers them into tempThumbs. It then posts message
 * 0, and the main-thread handler moves them into thumbs, refreshes the adapter and, 300 ms later,
 * calls loadIcon. loadIcon fetches thumbnails for the visible rows in the background and posts -1
 * after each new one to refresh the grid. Up to five selections are kept in arrayClick. Sending,
 * previewing or picking in the gallery returns the choice to the caller through setResult with
 * "path" and "IS_THUMBNAIL". isStop halts thumbnail loading while the gallery is open.
 */
package com.cloud.ls.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.adapter.PhotoWallAdapter;
import com.cloud.ls.bean.Thumb;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.ScreenUtils;
import com.torsavio.util.MBitmapCacheManager;
import com.torsavio.util.MThreadManager;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private GridView photo_wall_grid;
	private Context context;

	private PhotoWallAdapter adapter;
	private Handler mHandler;
	private static final String key_MIME_TYPE = MediaStore.Images.ImageColumns.MIME_TYPE;
	/**
	 * loadImg reads the cursor by position: column 0 is _ID and column 1 is DATA, the file path.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA, };

	private Button btn_locate, btn_back;
	private TextView titleTV, tv_preview, tv_send;

	/**
	 * thumbs is the adapter's list and changes only on the main thread, in the handler; tempThumbs
	 * is filled by the background query and merged from there.
	 */
	private ArrayList<Thumb> thumbs;
	private ArrayList<Thumb> tempThumbs;

	private boolean isStop = false;

	/**
	 * onScroll updates these; before the gallery opens they decide which cached bitmaps are kept.
	 */
	private int firstVisibleItem;
	private int endIndex;

	/**
	 * Selected thumbs, capped at five by the checkbox listener; it survives reloads because
	 * loadImg does not reset it.
	 */
	public ArrayList<Thumb> arrayClick = new ArrayList<Thumb>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_wall);
		initView();
		init();
	}

	private void init() {
		ScreenUtils.initScreen(this);
		context = this;

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes: -2 starts thumbnail loading, -1 refreshes after one thumbnail is
				// cached, and any other code (0 from loadImg) merges the query results.
				if (msg.what == -2) {
					loadIcon();
				} else if (msg.what == -1) {
					adapter.notifyDataSetChanged();
				} else {
					thumbs.addAll(tempThumbs);
					GlobalVar.logger.d(thumbs.size());
					tempThumbs.clear();
					adapter.notifyDataSetChanged();
					// No scroll event has happened yet for a fresh list, so this loads thumbnails
					// for the first screen.
					mHandler.sendEmptyMessageDelayed(-2, 300);
				}
			};
		};
		// The initial view is the 100 most recently modified images.
		loadImg(100, null);
	}

	private void initView() {
		btn_locate = (Button) findViewById(R.id.btn_locate);
		btn_back = (Button) findViewById(R.id.btn_back);
		titleTV = (TextView) findViewById(R.id.titleTV);
		photo_wall_grid = (GridView) findViewById(R.id.photo_wall_grid);
		tv_send = (TextView) findViewById(R.id.tv_send);
		photo_wall_grid.setOnScrollListener(this);
		tv_preview = (TextView) findViewById(R.id.tv_preview);
		btn_locate.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_preview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_locate:
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
			// The album picker gets the current count and first image path, and answers with
			// request code 10.
			intent.putExtra("latest_count", thumbs.size());
			if (thumbs.size() > 0) {
				intent.putExtra("latest_first_img", thumbs.get(0).path);
			}
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_preview:
			if (arrayClick.size() != 0) {
				Intent i = new Intent(this, GalleryActivity.class);
				i.putExtra("arrayClick", arrayClick);
				startActivityForResult(i, 77);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.tv_send:
			// Sends the current selection list, even if it is empty, always flagged as thumbnails.
			Intent i = new Intent();
			i.putExtra("path", arrayClick);
			i.putExtra("IS_THUMBNAIL", true);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				// isStop is cleared so thumbnails load again. A chosen folder reloads up to 10000
				// of its images; "latest" reloads the newest 100.
				int code = data.getIntExtra("code", 0);
				isStop = false;
				if (code == PhotoAlbumActivity.CODE_FOLDER) {
					String folderPath = data.getStringExtra("folderPath");
					File file = new File(folderPath);
					titleTV.setText(file.getName());
					loadImg(10000, folderPath);

				} else if (code == PhotoAlbumActivity.CODE_LATEST) {
					titleTV.setText("最近照片");
					loadImg(100, null);
				}
				break;

			// Forwards a single path and its thumbnail flag straight to this screen's caller.
			case 20:
				String path = data.getStringExtra("path");
				boolean isThumbnail = data.getBooleanExtra("IS_THUMBNAIL",
						false);
				if (path != null) {
					Intent i = new Intent();
					i.putExtra("path", path);
					i.putExtra("IS_THUMBNAIL", isThumbnail);
					setResult(RESULT_OK, i);
					finish();
				}
				break;

			case 77:
				if (data != null && data.hasExtra("arrayClick")) {
					ArrayList<Thumb> array = (ArrayList<Thumb>) data
							.getSerializableExtra("arrayClick");
					// The gallery's selection and its isThumb flag, which defaults to true, are
					// passed back unchanged.
					boolean isThumb = data.getBooleanExtra("isThumb", true);
					Intent i = new Intent();
					i.putExtra("path", array);
					i.putExtra("IS_THUMBNAIL", isThumb);
					setResult(RESULT_OK, i);
					finish();
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		isStop = false;
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Thumbnails are fetched only once scrolling settles, and not while the gallery screen is
		// open.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (!isStop) {
				loadIcon();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// endIndex is one past the last visible position.
		endIndex = firstVisibleItem + visibleItemCount;

	}

	/**
	 * Each call replaces thumbs, tempThumbs and the adapter, so the previous grid contents are
	 * dropped. count caps how many images are collected, not how many rows are read.
	 */
	public void loadImg(final int count, final String filePath) {
		thumbs = new ArrayList<Thumb>();
		tempThumbs = new ArrayList<Thumb>();

		adapter = new PhotoWallAdapter(context, thumbs);

		adapter.setOnCheckedChangeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = ((CheckBox) v);
				Thumb thumb = ((Thumb) v.getTag());
				// With five already chosen, tapping a new image is refused and unchecked. Tapping
				// a chosen one removes it here, and the isClick branch below then unchecks it.
				if (arrayClick.size() >= 5) {
					if (!arrayClick.contains(thumb)) {
						toastMsg("亲,最多选择5张哦");
						checkBox.setChecked(false);
						return;
					} else {
						arrayClick.remove(thumb);
					}
				}

				if (thumb.isClick) {
					checkBox.setChecked(false);
					thumb.isClick = false;
					if (arrayClick.contains(thumb)) {
						arrayClick.remove(thumb);
					}
				} else {
					if (!arrayClick.contains(thumb)) {
						arrayClick.add(thumb);
					}
					checkBox.setChecked(true);
					thumb.isClick = true;
				}
				// The label shows the running count, for example "发送(3/5)".
				tv_send.setText("发送(" + arrayClick.size() + "/5)");
			}
		});
		adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Thumb is read from the view tag stored under the R.string.action_settings
				// key.
				Thumb thumb = (Thumb) v.getTag(R.string.action_settings);
				if (thumb != null && thumb.path != null) {
					File file = new File(thumb.path);
					if (!file.exists()) {
						Toast.makeText(context, "图片格式异常", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						// Files under 100 bytes are treated as broken images.
						if (file.length() < 100) {
							Toast.makeText(context, "图片格式异常",
									Toast.LENGTH_LONG).show();
							return;
						}
					}

					// Frees cached bitmaps outside the visible range before the gallery opens. For
					// example, with firstVisibleItem 10 and 12 visible rows, endIndex is 22, so
					// indices 0–9 and 23 onward are released.
					for (int i = 0; i < thumbs.size(); i++) {
						Thumb t = thumbs.get(i);
						if (i < firstVisibleItem || i > endIndex) {
							GlobalVar.cacheManager.destoryBitmap(t.key);
						}
					}
					// Stops any running loadIcon loop; onResume clears the flag when this screen
					// returns.
					isStop = true;
					Intent intent = new Intent(PhotoWallActivity.this,
							GalleryActivity.class);
					ArrayList<Thumb> arrayList = new ArrayList<Thumb>();
					arrayList.add(thumb);
					// The gallery is given a one-item list under the same key the preview button
					// uses, and answers with request code 77.
					intent.putExtra("arrayClick", arrayList);
					startActivityForResult(intent, 77);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(context, "图片格式异常", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		photo_wall_grid.setAdapter(adapter);

		MThreadManager.getInstant().run(new Runnable() {

			@Override
			public void run() {
				ContentResolver cr = context.getContentResolver();
				// Three placeholders match the three MIME types, and rows are sorted by
				// DATE_MODIFIED descending.
				Cursor cursor = MediaStore.Images.Media.query(cr,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						STORE_IMAGES, key_MIME_TYPE + "=? or "
								+ key_MIME_TYPE + "=? or " + key_MIME_TYPE
								+ "=?",
						new String[] { "image/jpg", "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				while (cursor.moveToNext()) {
					Thumb thumb = new Thumb();
					String strPath = cursor.getString(1);
					File file = new File(strPath);
					// Rows whose file no longer exists on disk are skipped.
					if (!file.exists()) {
						continue;
					}
					thumb.path = strPath;
					// photoId is later used by loadIcon to look up the system thumbnail.
					thumb.photoId = Integer.valueOf(cursor.getString(0));

					// 跳过应用自己生成的缩略图和缓存图片
					if (!strPath.contains("/Ltools/Thumbnail/")
							&& !strPath.contains("/Ltools/Cache/")) {
						GlobalVar.logger.d(strPath);
						if (filePath != null) // 当选择相册后进来的是选择特定相册的照片
						{
							// Only images directly inside the chosen folder are taken.
							if (new File(filePath).equals(file.getParentFile()))
								tempThumbs.add(thumb);
						} else {
							tempThumbs.add(thumb);
						}
					}
					// 达到数量上限后停止读取
					if (tempThumbs.size() >= count) {
						break;
					}
				}
				cursor.close();
				// Message 0 takes the handler's default branch, which merges tempThumbs into
				// thumbs on the main thread.
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	// 按一页显示多少，如果在手指还在滑动的时候就不加载了，直到手指离开了才开始去读取
	private void loadIcon() {
		// The positions and a copy of thumbs are taken here on the main thread.
		final int start = photo_wall_grid.getFirstVisiblePosition();
		final int end = photo_wall_grid.getLastVisiblePosition() + 1;
		// The positions and the list copy are fixed before the background run, so later merges
		// into thumbs do not change what this loop walks. The Thumb objects themselves are shared
		// with the adapter.
		final ArrayList<Thumb> list = new ArrayList<Thumb>(thumbs);
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				for (int i = start; i < end; i++) {
					// Checked on every item, so opening the gallery stops the loop partway.
					if (isStop) {
						break;
					}
					if (i >= list.size()) {
						break;
					}
					Thumb thumb = list.get(i);
					Bitmap bitmap = MBitmapCacheManager.getIntant(context)
							.getBitmap(thumb.key);

					if (bitmap == null) {
						try {
							bitmap = MediaStore.Images.Thumbnails.getThumbnail(
									context.getContentResolver(),
									thumb.photoId, MediaStore.Images.Thumbnails.MINI_KIND, null);

						} catch (Exception e) {
							e.printStackTrace();
						}
						// The new key is written onto the Thumb the adapter also holds, and each
						// newly cached thumbnail triggers a -1 refresh.
						thumb.key = GlobalVar.cacheManager
								.addLocalBitmap(bitmap);
						mHandler.sendEmptyMessage(-1);
					}
				}
			}
		});
	}
}
