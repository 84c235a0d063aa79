/*
 * Shows the files attached to one record, downloads them on tap, uploads new ones from the camera,
 * the album or a device picker, and hands the updated list back to the caller. init reads the
 * launch extras, and initView then builds the list rows from the incoming Files, checking
 * DBManager for a local copy of each. The upload chooser starts one of three activities with
 * request codes 100, 101 or 102; onActivityResult turns each result into a File and calls
 * uploadFile, which adds a pending row and hands off to AsyncHttpUpload for the database record
 * and the POST. mPhotoPath and mFileId carry the camera target across the camera round trip and
 * are saved in the instance state. killSelf returns either files or qaFiles, depending on
 * mBusinessType.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cloud.R;
import com.cloud.ls.adapter.FileAdapter;
import com.cloud.ls.bean.FileItem;
import com.cloud.ls.bean.FileMap;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.QAFileResult;
import com.cloud.ls.bean.QAFiles;
import com.cloud.ls.bean.Thumb;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.DrawableHelper;
import com.cloud.ls.util.FileDownload;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ZoomBitmap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.roamer.slidelistview.SlideListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;

public class TaskFilesActivity extends BaseActivity {

	public static final int TASK_FILES_ACTIVITY = 0x99;
	/**
	 * Extra keys read in init and initView; FILES_ID is also the key under which killSelf returns
	 * the list.
	 */
	public static final String FILES_ID = "Files";
	public static final String FILES_REC_ID = "RecID";
	public static final String FILES_BUSINESS_TYPE = "BusinessType";
	public static final String IS_TEMP = "IsTemp";
	public static final String FILE_CAN_BE_DELETE = "FILE_CAN_BE_DELETE";
	public static final String FILE_CAN_BE_UPLOAD = "FILE_CAN_BE_UPLOAD";
	public static final String FILE_PATH_SRC = "path";
	public static final String IS_THUMBNAIL = "IS_THUMBNAIL";
	public static final String TO_FILES_ID = "TO_FILES_ID";
    private static final int MEDIA_TYPE_IMAGE = 1;
    private DBManager mDbManager;

    
	private Intent intent;
	
	private SlideListView lv_files;
	private ArrayList<FileItem> mFileItems;
	private FileAdapter mFileAdapter;
	private Button btn_upload;
	
	private MediaPlayer mMediaPlayer;
	/**
	 * Taken from FILE_CAN_BE_DELETE, true when the extra is absent.
	 */
	public boolean isDelete;
	/**
	 * Taken from FILE_CAN_BE_UPLOAD; decides in initView whether the upload button is shown.
	 */
	private boolean isUpload;
	
	/**
	 * 业务类型
	 */
	public int mBusinessType;
	
	/**
	 * 问题和工作记录ID
	 */
	private String mRecId;
	
	/**
	 * 问题和工作记录是否临时
	 */
	private int mIsTemp;
	
	/**
	 * 上传图片的路径
	 */
	private String mPhotoPath;
	
	/**
	 * Id of the file being uploaded: set by getOutputMediaFile for a photo, and regenerated per
	 * item for album and device picks.
	 */
	private String mFileId;
	
	/**
	 * Set from the album result's IS_THUMBNAIL flag; when true, images are shrunk before upload.
	 */
	private boolean isThumb;
	
	private Uri mFileUri = null;
	
	/**
	 * List returned to the caller for every business type except 23; it starts as a copy of the
	 * incoming list, grows with each started upload and drops entries whose upload fails.
	 */
	public ArrayList<Files> files = new ArrayList<Files>();
	/**
	 * Used only for business type 23: seeded from the incoming Files and extended with the QAFiles
	 * the server returns.
	 */
	public LinkedList<QAFiles> qaFiles = new LinkedList<QAFiles>();
	
	/**
     * 上传方式标识：普通文件 / 问题文件
     */
	private static String FILE_UPLODE_URL = "FILE_UPLODE_URL";
	/**
	 * These two strings are only markers that AsyncHttpUpload compares with equals to pick the
	 * parameter names and endpoint; they are not URLs.
	 */
	private static String FILE_UPLODE_QUESTION = "FILE_UPLODE_QUESTION";
	
	/**
	 * Static, so every instance shares it; onDestroy cancels all of its requests, not only this
	 * activity's.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_files);
		// init must run first, because initView reads the intent and the mIsTemp, mBusinessType
		// and isUpload values that init fills in.
		init();
		// Restoring these lets the camera result (request 100) find its target path and id if the
		// activity was recreated while the camera was open.
		if(savedInstanceState!=null){
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
			mFileId = savedInstanceState.getString("mFileId");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
		outState.putString("mFileId", mFileId);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        client.cancelAllRequests(true);
        client.cancelRequests(this, true);
        // The player is stopped and released here only if it is still playing.
        if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
        	mMediaPlayer.stop();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
        if(mFileAdapter!=null){
        	mFileAdapter.stopDown();
        }
    }
	
	@Override
    public void onPause() {
        super.onPause();
        // Stopped and reset but not released, so the same player can be reused after resume.
        if (mMediaPlayer != null&&mMediaPlayer.isPlaying()) {
        	mMediaPlayer.stop();
        	mMediaPlayer.reset();
        }
    }

	/**
	 * 初始化需要的控件
	 */
	private void initView() {
		IntentFilter filterDiscover = new IntentFilter();
        filterDiscover.addAction("TRANSFER_PHOTOS");
		lv_files = (SlideListView) findViewById(R.id.lv_files);
		mFileItems = new ArrayList<FileItem>();
		mFileAdapter = new FileAdapter(this,mFileItems,mMediaPlayer,mIsTemp);
		lv_files.setAdapter(mFileAdapter);
		@SuppressWarnings("unchecked")
		ArrayList<Files> files = (ArrayList<Files>) intent.getSerializableExtra(FILES_ID);
		if(files!=null&&!files.isEmpty()){
			this.files.addAll(files);
		}
		// Business type 23 also keeps a parallel QAFiles list converted from the same entries.
		if(23==mBusinessType&&files!=null&&!files.isEmpty()){
			int size = files.size();
			for (int i = 0; i < size; i++) {
				Files f = files.get(i);
				this.qaFiles.add(QAFiles.converToQAFiles(f));
			}
		}
		loadListViewFromFiles(files);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		if(isUpload){
			btn_upload.setVisibility(View.VISIBLE);
			btn_upload.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					String[] items = mResources.getStringArray(R.array.upload_source_list);
					String strTitle = mResources.getString(R.string.title_select_operations);
					
					DialogUtils.getAlertDialog(TaskFilesActivity.this, true)
					.setTitle(strTitle)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The indices 0, 1 and 2 follow the order of the upload_source_list
							// array.
							if(which==0){ //拍照
								takePicture();
							}else if(which == 1){ //从相册上传
								chooseFromAlbum();
							}else if(which == 2){//从设备选取
								chooseFromLocal();
							}
						}
					})
					.show();
				}
				
			});
		}else{
			btn_upload.setVisibility(View.GONE);
		}
		
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				killSelf();
			}
			
		});
	}

	
	
	private void init() {

		mDbManager = DBManager.getInstant(this);
		
		intent = getIntent();
		mRecId= intent.getStringExtra(FILES_REC_ID);
		// Defaults when extras are missing: business type 1, not temporary, delete and upload
		// allowed.
		mBusinessType = intent.getIntExtra(FILES_BUSINESS_TYPE, 1);
		mIsTemp = intent.getIntExtra(IS_TEMP, 0);
		isDelete = intent.getBooleanExtra(FILE_CAN_BE_DELETE, true);
		isUpload = intent.getBooleanExtra(FILE_CAN_BE_UPLOAD, true);
	}

	/**
	 * 从设备文件中选取文件
	 */
	private void chooseFromLocal() {
		Intent intent = new Intent(this, FileTabActivity.class);
		// Result 102 is expected to carry one path string under FILE_PATH_SRC.
		startActivityForResult(intent, 102);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 从相册获取图片
	 */
	private void chooseFromAlbum() {
		Intent intent = new Intent(this, PhotoWallActivity.class);
		// Result 101 is expected to carry a list of Thumb under FILE_PATH_SRC plus the
		// IS_THUMBNAIL flag.
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 从相机获取图片
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用android自带的照相机
		// Building the Uri also sets mFileId and mPhotoPath as a side effect, and the request-100
		// branch of onActivityResult reads both.
		mFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 上传文件
	 * @param file
	 * @param id
	 * @param photoPath
	 */
	private void uploadFile(File file,String id,String photoPath) {
		// A null or missing file only shows a toast, with no row added and nothing sent.
		if(file!=null&&file.exists()){
			toastMsg(R.string.toast_file_uploading);
			String strFullName = file.getName();
			String strFileName = DrawableHelper.getNameFromFullName(strFullName);
			// The extension is what remains after removing the base name and a dot, lowercased;
			// e.g. if the base name of "report.DOCX" is "report", this yields "docx".
			String strExtName = strFullName.replace(strFileName+".", "").toLowerCase();
			
			FileItem fi = new FileItem();
			fi.fileName = strFileName;
			fi.id = id;
			fi.extName = strExtName;
			fi.uploadID = mEntUserId;
			// New upload rows start at status 4; the success handler sets 1, and
			// loadListViewFromFiles uses 1 for a local copy and 2 for none.
			fi.status = 4;
			
			// Same extension-to-icon mapping as loadListViewFromFiles; anything unlisted gets
			// ic_other.
			if (strExtName.equals("txt")) {
				fi.iconRes = R.drawable.ic_txt;
			} else if (strExtName.equals("doc") || strExtName.equals("docx")) {
				fi.iconRes = R.drawable.ic_doc;
			} else if (strExtName.equals("pdf")) {
				fi.iconRes = R.drawable.ic_pdf;
			} else if (strExtName.equals("jpg") || strExtName.equals("png")) {
				fi.iconRes = R.drawable.ic_jpg;
			} else if (strExtName.equals("xls") || strExtName.equals("xlsx")) {
				fi.iconRes = R.drawable.ic_xls;
			} else if (strExtName.equals("mp3")) {
				fi.iconRes = R.drawable.icon_mp3;
			} else if (strExtName.equals("aac")) {
				fi.iconRes = R.drawable.icon_aac;
			} else if (strExtName.equals("avi")) {
				fi.iconRes = R.drawable.icon_avi;
			}else {
				fi.iconRes = R.drawable.ic_other;
			}
			fi.fileMsg = DateFormatHelper.getCurrentDate("yyyy-MM-dd HH:mm");
			mFileItems.add(fi);
			mFileAdapter.notifyDataSetChanged();
			
			// Business type 23 posts to the question endpoint with its own parameter set; all
			// other types use the normal file endpoint.
			if(23==mBusinessType){
				AsyncHttpUpload(file, id, strFileName,strExtName,mRecId,mEntId, mEntUserId, mDbName, fi,FILE_UPLODE_QUESTION,photoPath);
			}else{
				AsyncHttpUpload(file, id, strFileName,strExtName,mRecId,mEntId, mEntUserId, mDbName, fi,FILE_UPLODE_URL,photoPath);
			}
		}else{
			toastMsg(R.string.toast_upload_file_not_exist);
		}
	}

	/**
	 * 异步上传文件
	 * @param file
	 */
	public void AsyncHttpUpload(File file, String id,String filename,String ext,String recId,String entId, String useId, String dbname, FileItem fi, String uploadURL,String photoPath){
		try {
			RequestParams params = new RequestParams();
			// If uploadURL matches neither marker, this stays empty and the post goes to an empty
			// URL.
			String UPLOAD_URL = "";

			params.put("dbName", dbname);
			params.put("operatorID", useId);
			params.put("content", file);
			if(uploadURL!=null&&uploadURL.equals(FILE_UPLODE_URL)){
				params.put("fileID", id);
				params.put("fileName", filename);
				params.put("ext", ext);
				if(recId!=null){
					params.put("recID", recId);
				}
				params.put("entID", entId);
				params.put("isTemp", mIsTemp);
				GlobalVar.logger.d("isTemp="+mIsTemp);
				params.put("businessType", mBusinessType);
				
				UPLOAD_URL = com.cloud.ls.config.WSUrl.getInstance().fileUpLoadURL();
			}else if(uploadURL!=null&&uploadURL.equals(FILE_UPLODE_QUESTION)){
				// The question upload sends the name with its extension in fName, and takes the
				// record id from mRecId and the enterprise id from GlobalVar instead of the
				// arguments.
				params.put("fileId", id);
				params.put("fName", filename+"."+ext);
				params.put("extName", ext);
				if(mRecId != null){
					params.put("recId", mRecId);
				}
				params.put("entId", GlobalVar.getEntId());
				
				UPLOAD_URL = com.cloud.ls.config.WSUrl.getInstance().fileUpLoadQuestion();
			}
			GlobalVar.logger.d(params.toString());
			// With no network this returns before anything is stored or posted, so the row added
			// by uploadFile keeps status 4.
			switch (LtoolsService.getNetworkState()) {
			case LtoolsService.NETSTATE_DISCONNECTED:
				toastMsg("没有网络,请检查网络!");
				return;
			case LtoolsService.NETSTATE_LOW:
				// Estimated seconds at about 4 KB/s plus 10%: a 2,048,000-byte file gives 2000 KB,
				// then 500, then 550 s, and 550/60 = 9 > 1, so "9分" is shown; estimates under 120
				// s are shown in seconds.
				long timeS = (long) (file.length() / 1024 / 4 * 1.1);
				String time;
				if (timeS / 60 > 1) {
					time = timeS / 60 + "分";
				} else {
					time = timeS + "秒";
				}
				toastMsg("当前网络状况不好,可能需要" + time);
				// 30*60*1000*1000 = 1,800,000,000, which still fits in an int; any state without a
				// case here keeps the client's previous timeout.
				client.setTimeout(30 * 60 * 1000 * 1000);
				break;
			case LtoolsService.NETSTATE_NORMAL:
				// 3 minutes, i.e. 180,000 ms.
				client.setTimeout(3 * 60 * 1000);
				break;
			}

			// The file is recorded in the database and in files before the post, so leaving during
			// an upload still returns it; onFailure removes it from files again.
			FileMap fileMap = new FileMap();
			fileMap.setFilePath(photoPath);
			fileMap.ID = id;
			fileMap.Filename = filename;
			fileMap.Extname = ext;
			fileMap.setFileState(1);
			fileMap.UploaderID = useId;
			fileMap.UploadTime = fi.fileMsg;
			fileMap.FilesType = 1;
			mDbManager.addFile(fileMap);
			final Files addedFile = FileMap.convertToFiles(fileMap);
			files.add(addedFile);
			mFileAdapter.notifyDataSetChanged();
			
			AsyncHttpResponseHandler asResponseHandler = new AsyncHttpResponseHandler() {

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Percent sent; for example 512 of 2048 bytes gives 25.
					float f = ((float) bytesWritten / totalSize) * 100;
					int progress = (int) f;
					FileAdapter.ViewHolder holder = fi.holder;
					if (holder != null) {
						holder.iv_fileIcon.setProgress(progress);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,	Throwable error) {
					GlobalVar.logger.e(error.getMessage());
					toastMsg(R.string.toast_upload_file_fail);
					// On failure the pending row and the provisional files entry are both removed.
					if (mFileItems.contains(fi)) {
						mFileItems.remove(fi);
						mFileAdapter.notifyDataSetChanged();
					}
					if(files.contains(addedFile)){
						files.remove(addedFile);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					GlobalVar.logger.i("onSuccess="+new String(responseBody));
					fi.status = 1;
					toastMsg("上传成功");
					String result = new String(responseBody);
					// Only a response containing "qaFiles" is parsed; any other success response
					// just leaves the row at status 1.
					if(result.contains("qaFiles")){
						QAFileResult qaFileResult = mGson.fromJson(result, QAFileResult.class);
						String strError = qaFileResult.getError();
						int position = mFileItems.size()-1;
						// An empty error swaps the provisional entry for one carrying the server's
						// ID and operator, and stores the reused fileMap again under that ID.
						if(strError.isEmpty()){
							files.remove(addedFile);
							
							QAFiles cacheFile = qaFileResult.getQaFiles();
							fileMap.setFilePath(photoPath);
							fileMap.ID = cacheFile.getID();
							fileMap.Filename = filename;
							fileMap.Extname = ext;
							fileMap.setFileState(1);
							fileMap.UploaderID = cacheFile.getOperatorID();
							fileMap.UploadTime = fi.fileMsg;
							fileMap.FilesType = 1;
							mDbManager.addFile(fileMap);
							fi.status = 1;
							mFileAdapter.notifyDataSetChanged();
							
							files.add(FileMap.convertToFiles(fileMap));
							qaFiles.add(cacheFile);
						}else{
							// The server's error text is shown and the row is dropped.
							toastMsg(strError);
							mFileItems.remove(fi);
						}
					}
					mFileAdapter.notifyDataSetChanged();

				}
			};
			
			// The post is asynchronous; the handler's callbacks run later, after this method has
			// returned.
			client.post(UPLOAD_URL, params, asResponseHandler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从文件中拉取数据显示到ListView中
	 * @param files
	 */
	private void loadListViewFromFiles(ArrayList<Files> files) {
		
		// A null list leaves the view empty.
		if(files!=null){
			int size = files.size();
			for (int i = 0; i < size; i++) {
				final FileItem fi = new FileItem();
				final Files f = files.get(i);
				fi.id = f.ID;
				// A database record whose path still exists gives status 1 (local copy); a missing
				// file or no record gives 2, and without a record the server's file name is used.
				final FileMap fileMap = mDbManager.selectFileByID(fi.id);
				if(fileMap!=null){
					String strFilePaht = fileMap.getFilePath();
					if(fi.checkFileExist(strFilePaht)){
						fi.status = 1;
					}else{
						fi.status = 2;
					}
					fi.fileName = fileMap.Filename;
				}else {
					fi.status = 2;
					fi.fileName = f.Filename;
				}
				final String ext = f.Extname;
				fi.extName = ext;
				fi.uploadID = f.UploaderID;
				
				
				// FilesType 2 gets a fixed icon, FilesType 1 is mapped by extension, and any other
				// type leaves iconRes unset.
				if(f.FilesType==2){
					fi.iconRes = com.cloud.R.drawable.ico_file_control;
				}else if(f.FilesType==1){
					if (ext.equals("txt")) {
						fi.iconRes = R.drawable.ic_txt;
					} else if (ext.equals("doc") || ext.equals("docx")) {
						fi.iconRes = R.drawable.ic_doc;
					} else if (ext.equals("pdf")) {
						fi.iconRes = R.drawable.ic_pdf;
					} else if (ext.equals("jpg") || ext.equals("png")) {
						fi.iconRes = R.drawable.ic_jpg;
					} else if (ext.equals("xls") || ext.equals("xlsx")) {
						fi.iconRes = R.drawable.ic_xls;
					} else if (ext.equals("mp3")) {
						fi.iconRes = R.drawable.icon_mp3;
					} else if (ext.equals("aac")) {
						fi.iconRes = R.drawable.icon_aac;
					} else if (ext.equals("avi")) {
						fi.iconRes = R.drawable.icon_avi;
					}else {
						fi.iconRes = R.drawable.ic_other;
					}
				}
				
				// A successful download records the file as stored at LTOOLS_DIR + id + "." + ext;
				// e.g. id "abc" with ext "pdf" gives LTOOLS_DIR + "abc.pdf".
				fi.setDownloadListener(new FileDownload.OnFileDownloadListener() {

					@Override
					public void onDownloadResponse(String path, boolean isSucceed) {
						if(isSucceed){
							fi.status = 1;
							FileMap fileMap = new FileMap();
							StringBuilder builder = new StringBuilder(GlobalVar.LTOOLS_DIR);
							builder.append(fi.id).append(".").append(fi.extName);
							String strFilePath = builder.toString();
							fileMap.setFilePath(strFilePath);
							fileMap.ID = fi.id;
							fileMap.Filename = fi.fileName;
							fileMap.Extname = ext;
							fileMap.setFileState(1);
							fileMap.UploaderID = fi.uploadID;
							fileMap.UploadTime = fi.fileMsg;
							mDbManager.addFile(fileMap);
						}else{
							fi.status = 2;
						}
						mFileAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onProgress(long fileLength, long downloadLength) {
						FileAdapter.ViewHolder holder = fi.holder;
						if(holder!=null){
							// Multiplying before dividing keeps integer precision: 300 of 1200
							// bytes gives 25.
							long progressLong = 100 * downloadLength / fileLength;
							int progress = (int) progressLong;
							holder.iv_fileIcon.setProgress(progress);
						}
					}
				});

				mFileItems.add(fi);
			}
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) { //拍照返回 
				// mPhotoPath and mFileId were set by getOutputMediaFile before the camera was
				// launched.
				final File file = new File(mPhotoPath);
				
				uploadFile(file,mFileId,mPhotoPath);
			}else if(requestCode==101){
				@SuppressWarnings("unchecked")
				ArrayList<Thumb> array = (ArrayList<Thumb>) data.getSerializableExtra(FILE_PATH_SRC);
				isThumb = data.getBooleanExtra(IS_THUMBNAIL, false);
				String strPath = null;
				// Each picked item gets a fresh id, so mFileId ends up holding the last item's id.
				for (int i = 0; i < array.size(); i++) {
					mFileId = GUIDCreator.generate();
					
					// Uses the cached thumbnail if it exists, otherwise the original. Without a
					// cache path, an original under 200 KB (e.g. 150 KB) is sent as is, while a
					// larger one (e.g. 500 KB) is shrunk by ZoomBitmap into
					// LTOOLS_CACHE_DIR/<id>.jpg. If the original is missing, its path is kept and
					// uploadFile reports it.
					if(isThumb){
						if(array.get(i).cachePath!= null){
							strPath = array.get(i).cachePath;
							File f = new File(strPath);
							if(!f.exists()){
								strPath = array.get(i).path;
							}
						}else{
							strPath = array.get(i).path;
							File file = new File(array.get(i).path);
							if(file.exists()){
								if(file.length()/1024<200){
									strPath = array.get(i).path;
								}else{
									StringBuilder builder = new StringBuilder(GlobalVar.LTOOLS_CACHE_DIR);
									builder.append(mFileId).append(".jpg");
									strPath = builder.toString();
									ZoomBitmap zoom = new ZoomBitmap(mContext);
									zoom.zoom(array.get(i).path, strPath);
								}
							}
						}
					}else{
						strPath = array.get(i).path;
					}
					GlobalVar.logger.i("strPath="+strPath);
					final File file = new File(strPath);
						uploadFile(file,mFileId,strPath);
				}
				Log.i("TaskUpload", "mFileId="+mFileId);
			}else if(requestCode == 102){
				// The device picker returns a single path, which is kept in mPhotoPath and given a
				// new id.
				mPhotoPath = data.getStringExtra(FILE_PATH_SRC);
				final File file = new File(mPhotoPath);
				mFileId = GUIDCreator.generate();
				
				uploadFile(file,mFileId,mPhotoPath);
				
			}
		}
	}
	
	/** Create a file Uri for saving an image */
	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image */
	private File getOutputMediaFile(int type) {
		File mediaFile = null;
		// A new id is made on each call; only MEDIA_TYPE_IMAGE builds a path, so any other type
		// returns null.
		mFileId =  GUIDCreator.generate();
		if (type == MEDIA_TYPE_IMAGE) {
			StringBuilder builder = new StringBuilder(GlobalVar.LTOOLS_DIR);
			builder.append(mFileId).append(".jpg");
			mPhotoPath = builder.toString();
			mediaFile = new File(mPhotoPath);
		}

		return mediaFile;
	}
	
	/**
	 * Writes the bytes to outputFile and returns that File even if writing failed; exceptions are
	 * only printed, and closing the buffered stream also closes the underlying file stream.
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			ret = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(ret);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back is routed through killSelf so the caller still receives the updated list.
        if(keyCode == KeyEvent.KEYCODE_BACK){
			killSelf();
			return true;
        }else{
        	return super.onKeyDown(keyCode,event);
        }
    }

	/**
	 * 结束自己
	 */
	private void killSelf() {
		Intent intent = new Intent();
		
		// Types 20, 1 and all others return files under FILES_ID; only type 23 returns qaFiles
		// under "QA_FILE_LIST".
		if(20==mBusinessType){
			intent.putExtra(FILES_ID, files);
		}else if(23==mBusinessType){
			intent.putExtra("QA_FILE_LIST", qaFiles);
		}else if(1==mBusinessType){
			intent.putExtra(FILES_ID, files);
		}else{
			intent.putExtra(FILES_ID, files);
		}
		
		// The result is RESULT_OK whether or not anything changed.
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
}
