/*
 * Shows a card image in a GestureImageView that fills the layout. The "card" extra is either a URL
 * starting with "http" or a local file path. A local path is decoded at once; a URL is first
 * mapped to a cached file under LTOOLS_DIR, which is downloaded if absent while a placeholder and
 * a progress dialog are shown. The decoded bitmap is held in bm until onDestroy recycles it.
 */
package com.cloud.ls.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.GestureImageView;
import com.cloud.ls.util.BitmapUtils;
import com.cloud.ls.util.FileDownload;

import java.io.File;
import java.io.FileNotFoundException;

public class BigCardActivity extends BaseActivity{

	/**
	 * cardView holds the decoded card. placeholderView is a placeholder shown during a download and removed once
	 * the card has been decoded.
	 */
	protected GestureImageView cardView ;
	private Bitmap bm;
	protected GestureImageView placeholderView;
	private String facepath;//名片的本地路径或网络地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);
		facepath = this.getIntent().getStringExtra("card");
		cardView = new GestureImageView(this);
		placeholderView = new GestureImageView(this);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		if (facepath.startsWith("http"))
			NetworkPath();
		else
			LocalPath();
	}
	/**
	 * Both the card and the placeholder use these parameters, so each fills the layout.
	 */
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps an already recycled bitmap from being recycled again.
		if(bm!=null && !bm.isRecycled()){
			bm.recycle();
			System.gc();
		}
		mCustomProgressDialog.dismiss();
	}

	private String cardpath;
	public void NetworkPath(){
		String strPath = GlobalVar.LTOOLS_DIR;
		int start = facepath.indexOf("id=", 0);
		int end = facepath.indexOf("&ent");
		String fileId = facepath.substring(	
				start + 3, end);
		cardpath = strPath + fileId + ".jpg";
		File file = new File(cardpath);
		if(file.exists()) {// 本地还原
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and height, e.g. 2000x1200 becomes
			// 1000x600, a quarter of the pixels.
			options.inSampleSize = 2;
			try {
				bm = BitmapUtils.decodeFile(cardpath, options);
				cardView.setImageBitmap(bm);
				cardView.setLayoutParams(params);
				ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
				layout.addView(cardView);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {//本地没有则网络下载，并显示进度
			placeholderView.setLayoutParams(params);
			ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
			placeholderView.setImageResource(R.drawable.avatar_default);
			layout.addView(placeholderView);
			mCustomProgressDialog.show();
			FileDownload down = new FileDownload(cardpath, facepath);
			down.downLoad();
			
			// On success the downloaded file at cardpath is decoded and the card replaces the
			// placeholder; on failure the dialog is dismissed, a toast is shown and the
			// placeholder stays.
			down.setOnFileDownloadListener(new FileDownload.OnFileDownloadListener() {
				@Override
				public void onProgress(long fileLength, long downloadLength) {}
								
				@Override
				public void onDownloadResponse(String filePath, boolean result) {
					if(result) {// 本地还原
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						try {
							bm = BitmapUtils.decodeFile(cardpath, options);
							cardView.setImageBitmap(bm);
							cardView.setLayoutParams(params);
							ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
							layout.removeView(placeholderView);
							layout.addView(cardView);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						mCustomProgressDialog.dismiss();
					}else{
						mCustomProgressDialog.dismiss();
						toastMsg("下载失败");
						}
				}
			});
		}
		
	}
	
	/**
	 * Decodes facepath directly; a FileNotFoundException is only logged, and the layout then stays
	 * empty.
	 */
	public void LocalPath(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		try {
			bm = BitmapUtils.decodeFile(facepath, options);
			cardView.setImageBitmap(bm);
			cardView.setLayoutParams(params);
			ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
			layout.addView(cardView);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
