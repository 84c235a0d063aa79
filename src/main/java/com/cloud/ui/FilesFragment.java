/*
 * Shows one level of a cloud drive and runs the file actions on it: the disk list when mParent has
 * an empty diskId, or otherwise the subfolders and files of one folder. Actions cover listing,
 * search, upload, download, delete, rename and new folder. Each server request runs on its own
 * worker Thread, and most are retried up to TRY_TIME times. The worker passes its result to a
 * Handler subclass created on the main thread, which changes the UI only while getActivity() is
 * non-null. Listing runs refreshFileInfos, then GetFileInfosThread, which fills mCurrentFiles,
 * then GetFileInfosThreadHandler, which points mfiles at that list and rebinds the ListView
 * through doSetFileItemAdapter. Opening a folder pushes a new instance of this fragment onto the
 * back stack, with the folder's location in its arguments.
 */
package com.cloud.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.bean.CloudUser;
import com.cloud.bean.FileItem;
import com.cloud.cloudservice.YMServer;
import com.cloud.common.FTPUtils;
import com.cloud.common.FileUtils;
import com.cloud.common.HttpDownloader;
import com.cloud.control.FileItemAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesFragment extends Fragment {
    /**
     * Id given to the EditText in both the rename dialog and the new-folder dialog, so that each
     * OK listener can find the field again through the dialog's findViewById.
     */
    private final static int ID_NEW_FOLDER_NAME = 1111;
    private final static String MSG_UPLOAD_SUCCESS = "上传成功";
    /**
     * Attempt count for retried server calls. Each loop stops early once a reply is usable
     * (non-empty, or a JSON array for listings); after three unusable replies the last reply is
     * used.
     */
    private final static int TRY_TIME = 3;
    /**
     * With the value 0, every download of one byte or more asks for confirmation when Wi-Fi is not
     * connected; only empty files skip the prompt.
     */
    private final static int MAX_MOBILE_FILE_SIZE = 0;          //超过此大小的文件,如果不是wifi网络,则弹出提示框
    /**
     * Request codes for activities started through getActivity().startActivityForResult. Their
     * results arrive at the host activity, not at this fragment.
     */
    public static final int RQCODE_SCAN = 1;
    public static final int RQCODE_SELECT_UPLOAD_FILE = 2;

    private ListView lv_files;
    private View bgNull;
    private View llSearchTop;
    private EditText etSearch;
    private PopupWindow mmFile;
    private PopupWindow mmMore;

    private Button btnSearch;
    private View btnUpload;
    private View btnRefreshFiles;
    private View btnScan;
    private View btnMore;
  
    /**
     * The location this instance lists. An empty diskId means the disk list, and an empty fileId
     * marks a folder level. Most actions check diskId before doing anything.
     */
    private FileItem                                mParent;
    /**
     * The item whose operation button was tapped last. The popup menu entries act on this item and
     * on its row view (mCurrentListItem).
     */
    private FileItem                                mCurrentFileItem;
    View                                            mCurrentListItem;
    /**
     * The list currently bound to the ListView: either the current listing or search results. Row
     * clicks index into it.
     */
    private List<FileItem>                          mfiles;
    /**
     * Files returned by GetAllFileThread. It stays null while off Wi-Fi or until that thread
     * finishes, and search prefers it over mCurrentFiles.
     */
    private List<FileItem>                          mAllFiles;
    /**
     * Folders followed by files of this level, from the last GetFileInfosThread run.
     */
    private List<FileItem>                          mCurrentFiles;
    /**
     * Hands matches from SearchFileThread to SearchFileThreadHandler, which sets it back to null
     * after binding.
     */
    private List<FileItem>                          mSearchFiles;
    /**
     * Running downloads keyed by fileId, so that a second tap on a downloading row can stop its
     * thread. DownloadThreadHandler removes the entry when the download ends.
     */
    private HashMap<String, HttpDownloader.HttpDownloaderThread> mDownloadFileThreads;
    /**
     * The active upload and its progress dialog. Cancelling the dialog terminates the upload, and
     * both fields are reset to null when the upload ends or is cancelled.
     */
    private UploadThread                            mUploadThread;
    private ProgressDialog 							mDialog;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_files, container, false);
		
		mParent = new FileItem("");   //空的父项,表示根目录(磁盘列表)
		// When the fragment is created without arguments, mParent keeps the empty root item built
		// just above.
		Bundle extras = getArguments();
		if(extras != null) {          //防止跳到磁盘界面,他的值为空
			mParent.diskId = extras.getString("diskid");
			mParent.folderId = extras.getString("folderid");
			mParent.fileId = extras.getString("fileid");
			mParent.absolutePath = extras.getString("absolutepath");  //getString 取出来的值,存入什么原样返回,不用担心乱码问题
			mParent.needCheck = extras.getString("needcheck");
		}
		
        mDownloadFileThreads = new HashMap<String, HttpDownloader.HttpDownloaderThread>();
        
        findView(view);
        init();

        // The listing is requested at once. The wider file list used by search is fetched only
        // inside a disk and only on Wi-Fi, so on mobile data search falls back to mCurrentFiles.
        refreshFileInfos();
        if(!mParent.diskId.equals("") && checkWifiConnection(getActivity())) {          //验证在wifi下操作
        	(new GetAllFileThread(mParent)).start();
        }
        
		return view;
	}

    private void findView(View v) {
        lv_files = (ListView) v.findViewById(R.id.lv_files);
        // The row id is used directly as an index into mfiles, so the rows must be bound to mfiles
        // in order.
        lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doFileItemClick(mfiles.get((int)id), view);
            }
        });
        
        bgNull = v.findViewById(R.id.no_audit_notify);
        llSearchTop = v.findViewById(R.id.ll_search_top);
        // There is no search bar at the disk list, matching the search button's own refusal at the
        // root.
        if(mParent.diskId.equals("")) {
        	llSearchTop.setVisibility(View.GONE);
        }
        
        etSearch = (EditText)v.findViewById(R.id.et_search);
        btnSearch = (Button)v.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new onSearchButtonClick());
        // Moving focus onto the search button keeps the search EditText from holding focus when
        // the view appears.
        btnSearch.setFocusable(true);
        btnSearch.setFocusableInTouchMode(true);
        btnSearch.requestFocus();
        btnSearch.requestFocusFromTouch();
        
        btnUpload = v.findViewById(R.id.ll_upload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mParent.diskId.equals("")) {
					Toast.makeText(getActivity(), "进入磁盘才能上传", Toast.LENGTH_LONG).show();
				} else {
                    Intent intent = new Intent(getActivity(), SelectFileActivity.class);
                    // The selected file comes back to the host activity under
                    // RQCODE_SELECT_UPLOAD_FILE; uploadFile is the public entry for it.
                    getActivity().startActivityForResult(intent, RQCODE_SELECT_UPLOAD_FILE);
				}
			}
        });
        btnRefreshFiles = v.findViewById(R.id.ll_refresh_files);
        btnRefreshFiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshFileInfos();
			}
        });
        btnScan = v.findViewById(R.id.ll_scan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentScan = new Intent("com.google.zxing.client.android.YWCLOUDSCAN");
                intentScan.addCategory(Intent.CATEGORY_DEFAULT);
                // The scan result also returns to the host activity, under RQCODE_SCAN.
                getActivity().startActivityForResult(intentScan, RQCODE_SCAN);                 //启动activity
            }
        });
        btnMore = v.findViewById(R.id.ll_more);
        btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//显示窗口  
				mmMore.showAsDropDown(view, 0, 0 - view.getHeight() - 100); //设置弹出效果  
			}
        });
    }
    
    private void init() {
    	View mmFileView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu, null);
		// The popup is created focusable. It gets a background drawable so that outside touches
		// can dismiss it on older platform versions.
		mmFile = new PopupWindow(mmFileView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);  
		mmFile.setBackgroundDrawable(new BitmapDrawable());
		mmFile.setOutsideTouchable(true);
		mmFile.setAnimationStyle(android.R.style.Animation_Dialog);  
		mmFile.update();  
		//使其聚集  
		mmFile.setTouchable(true);  
		mmFile.setFocusable(true);  
		mmFileView.setFocusableInTouchMode(true);
		// While the popup has focus, the back key dismisses it instead of reaching the activity.
		mmFileView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mmFile.isShowing()) { // 如果窗口正在显示
						mmFile.dismiss(); // 让窗口删除
						return true;
					}
				}
				return false;
			}
		}); 
		View oDownLoadFile = mmFileView.findViewById(R.id.tv_file_download);
		oDownLoadFile.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				mmFile.dismiss();
				// The download entry reuses the row-click logic, so it also stops a running
				// download or opens a local copy when one exists.
				doFileItemClick(mCurrentFileItem, mCurrentListItem);
			}  
		});
		View oDeleteFile = mmFileView.findViewById(R.id.tv_file_delete);
		oDeleteFile.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				mmFile.dismiss();
				// Permissions are checked by disk id, so every file on the same disk gets the same
				// answer.
				if(!FileItem.canDeleteFile(mCurrentFileItem.diskId)) {
					Toast.makeText(getActivity(), "没有权限删除", Toast.LENGTH_LONG).show();
					return;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("确定要从云上删除吗？");
				builder.setPositiveButton("确认", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The delete runs on a worker thread. Its handler shows the
								// server's reply and relists only when that reply is "success".
								new DeleteFileThread(mCurrentFileItem.fileId, new DeleteFileThreadHandler()).start();
								dialog.dismiss();	
							}
				});
				builder.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
				});
				builder.create().show();
			}  
		});
		View oEditFile = mmFileView.findViewById(R.id.tv_file_edit);
		oEditFile.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				mmFile.dismiss();
				if(!FileItem.canEditFile(mCurrentFileItem.diskId)) {
					Toast.makeText(getActivity(), "没有权限改名", Toast.LENGTH_LONG).show();
					return;					
				}
				AlertDialog.Builder dlgFileName = new AlertDialog.Builder(getActivity());
	    	    dlgFileName.setTitle("请输入文件名称").setIcon(android.R.drawable.ic_dialog_info);
	    	    EditText etInput = new EditText(getActivity());	    	    
	    	    etInput.setId(ID_NEW_FOLDER_NAME);
	    	    // The dialog starts filled with the current name, so the user edits that name
	    	    // rather than typing a new one.
	    	    etInput.setText(mCurrentFileItem.fileName);
	    	    dlgFileName.setView(etInput);
	    	    DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
	    	    	@SuppressLint("CommitPrefEdits")
					public void onClick(DialogInterface dialog, int which) {
	    	    		// The dialog's view tree is searched by ID_NEW_FOLDER_NAME because the
	    	    		// field created above is not kept in a field.
	    	    		EditText edt = (EditText)((AlertDialog)dialog).findViewById(ID_NEW_FOLDER_NAME);
	    	    		// The text is sent unchecked, including an empty string. The server's
	    	    		// reply decides success.
	    	    		new EditFileThread(mCurrentFileItem.fileId, edt.getText().toString(), new EditFileThreadHandler()).start();
	    	    	}
				};	    	    
				dlgFileName.setPositiveButton("确定", onOkClick).setNegativeButton("取消", null).show();
			}  
		});
		View oShareFile = mmFileView.findViewById(R.id.tv_file_share);
		oShareFile.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				mmFile.dismiss();
			}  
		});
		
		
		View mmMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_more, null);
		mmMore = new PopupWindow(mmMoreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);  
		mmMore.setBackgroundDrawable(new BitmapDrawable());
		mmMore.setOutsideTouchable(true);
		mmMore.setAnimationStyle(android.R.style.Animation_Dialog);  
		mmMore.update();  
		//使其聚集  
		mmMore.setTouchable(true);  
		mmMore.setFocusable(true);  
		mmMoreView.setFocusableInTouchMode(true);
		mmMoreView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mmMore.isShowing()) { // 如果窗口正在显示
						mmMore.dismiss(); // 让窗口删除
						return true;
					}
				}
				return false;
			}
		});
		View oNewFolder = mmMoreView.findViewById(R.id.tv_more_new_folder);
		oNewFolder.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				mmMore.dismiss();
				// The new folder is created under mParent.folderId, which is the level being
				// shown; the root and disks without add permission are refused first.
				if (mParent.diskId.equals("")) {
					Toast.makeText(getActivity(), "根目录不能添加", Toast.LENGTH_LONG).show();
					return;
				}
				if (!FileItem.canAddFolder(mParent.diskId)) {
					Toast.makeText(getActivity(), "没有权限添加", Toast.LENGTH_LONG).show();
					return;
				}
				AlertDialog.Builder dlgFolderName = new AlertDialog.Builder(getActivity());
	    	    dlgFolderName.setTitle("请输入文件夹名称").setIcon(android.R.drawable.ic_dialog_info);
	    	    EditText etInput = new EditText(getActivity());
	    	    etInput.setId(ID_NEW_FOLDER_NAME);
	    	    etInput.setText("新建文件夹");
	    	    dlgFolderName.setView(etInput);
	    	    DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
	    	    	@SuppressLint("CommitPrefEdits")
					public void onClick(DialogInterface dialog, int which) {
	    	    		EditText edt = (EditText)((AlertDialog)dialog).findViewById(ID_NEW_FOLDER_NAME);
	    	    		// On a JSON reply, NewFolderThreadHandler relists this level so the new
	    	    		// folder appears.
	    	    		new NewFolderThread(mParent.diskId, mParent.folderId, edt.getText().toString(), new NewFolderThreadHandler()).start();
	    	    	}
				};	    	    
				dlgFolderName.setPositiveButton("确定", onOkClick).setNegativeButton("取消", null).show();
			}  
		});
		View oViewDownloadedFiles = mmMoreView.findViewById(R.id.tv_more_view_downloaded_files);
		oViewDownloadedFiles.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mmMore.dismiss();
				Intent intent = new Intent(getActivity(), DownloadFilesActivity.class);
				startActivity(intent);
			}
		});
    }

    private void refreshFileInfos(){
        // A new worker is started on each call, and its handler is created here on the main
        // thread. Two quick refreshes can therefore both publish, and whichever finishes last
        // wins.
        GetFileInfosThread thread = new GetFileInfosThread(new GetFileInfosThreadHandler());
        thread.start();
    }

    // The listing workers report a bad reply through this, as a Toast must be made on the UI thread.
    private void showToastOnUiThread(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The fragment may have been detached by the time the Runnable runs, so the
                // activity is checked inside it.
                if(getActivity() != null)
                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void searchFile(String searchInput) {
    	// mAllFiles wins when present. If both lists are null nothing starts, and the search
    	// button refuses that case before calling here.
    	if(mAllFiles != null) {
    		SearchFileThread thread = new SearchFileThread(mAllFiles, searchInput, new SearchFileThreadHandler());
    		thread.start();
    	}
    	else if(mCurrentFiles != null) {
    		SearchFileThread thread = new SearchFileThread(mCurrentFiles, searchInput, new SearchFileThreadHandler());
    		thread.start();
       	}
    }

    /**
     * Checks run in order: the user must be inside a disk, have upload permission on it, have no
     * item in the listing with the same name, and the file must exist. Only then does the size and
     * network check run.
     */
    public void uploadFile(String filename){   
		if (mParent.diskId.equals("")) {
			Toast.makeText(getActivity(), "进入磁盘才能上传", Toast.LENGTH_LONG).show();
			return;
		}
		if (!FileItem.canUploadFile(mParent.diskId)) {
			Toast.makeText(getActivity(), "没有权限上传", Toast.LENGTH_LONG).show();
			return;
		}
    	
    	// The extracted name of the chosen path is compared with each listed name exactly, so a
    	// name that differs only in letter case is not a clash.
    	FileItem item = findFileItemByName(mCurrentFiles, filename);
    	if(item != null) {
			Toast.makeText(getActivity(), "文件名已存在", Toast.LENGTH_LONG).show();
    		return;
    	}

    	File file = new File(filename);
    	// A path that no longer exists is dropped without any message.
    	if(!file.exists())
    		return;
    	long filelen = file.length();
    	// Uses the length directly rather than MAX_MOBILE_FILE_SIZE. A 0-byte file always uploads
    	// at once, while any larger file prompts when Wi-Fi is off.
    	if(filelen > 0 && !checkWifiConnection(getActivity())) {       //文件大小大于0, 而且打开的不是wifi才执行
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("文件较大，确定上传吗？");
			builder.setPositiveButton("确认", new UploadFileOkClick(filename));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
						}
			});
			builder.create().show();
    	} else {
    		doUploadFile(filename);
    	}   	
    }
    
    public void doUploadFile(String filename) {
    	// The thread starts before the dialog exists. UploadThreadHandler checks mDialog for null
    	// on every message, so early progress messages are simply skipped.
    	mUploadThread = new UploadThread(filename, new UploadThreadHandler());
    	mUploadThread.start();
    	
        mDialog = new ProgressDialog(getActivity());  
        mDialog.setTitle("正在上传请稍后");  
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        mDialog.setMax(100);  
        // Cancelling asks the FTP transfer to stop and resets mDialog to null. The final
        // MESSAGE_END then only shows its Toast.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {    
            @Override  
            public void onCancel(DialogInterface arg0) { 
            	if(mUploadThread != null) {
                	mUploadThread.terminate();
                	mUploadThread = null;
            	}
                mDialog = null;  
            }  
        });     
        mDialog.show();  
    }
    
    private FileItem findFileItemByName(List<FileItem> fileitems, String filename) {
    	// Returns the first item whose fileName equals the extracted name, or null when there is
    	// none.
    	FileItem item = null;
    	String strFileName = FileUtils.extractFileName(filename);
    	for(int i = 0; i < fileitems.size(); i++) {
    		item = fileitems.get(i);
    		if(item.fileName.equals(strFileName)) {
    			return item;
    		}
    	}
    	return null;
    }

    private class DeleteFileThread extends Thread {
    	private String m_fileid;
    	private Handler mDeleteFileHandler;
    	
    	public DeleteFileThread(String fileid, Handler handler) {
    		m_fileid = fileid;
    		mDeleteFileHandler = handler;
		}
        @Override
        public void run() {
            // obtainMessage ties the message to the handler, so sendToTarget runs the handler on
            // the main thread.
            Message msg = mDeleteFileHandler.obtainMessage();
            String strResult = "";
            // Retries while the reply is empty. After TRY_TIME empty replies, an empty result is
            // sent.
            for(int nTryTime = 0; nTryTime < TRY_TIME; nTryTime++) {
                strResult = YMServer.getInstence().delFile(CloudUser.LOGIN_NAME, m_fileid);
            	if(!strResult.equals(""))
            		break;
            }
            msg.getData().putString("result", strResult);
            msg.sendToTarget();
        }
    };
    @SuppressLint("HandlerLeak")
    private class DeleteFileThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
            if(getActivity() != null) {
                String strResult = msg.getData().getString("result");
                // Only the exact reply "success" triggers a relist. The raw reply is then shown as
                // a Toast in every case, success included.
                if(strResult.equals("success")){
					refreshFileInfos();
                }
				Toast.makeText(getActivity(), strResult, Toast.LENGTH_LONG).show();
            }
            } catch(Exception e) {}
        }
    }

    class DownloadFileOkClick implements DialogInterface.OnClickListener {
    	private FileItem m_item;
    	View m_parent;
    	/**
    	 * Carries the item and its row view through the confirmation dialog, so the download can
    	 * still update that row's progress bar.
    	 */
    	public DownloadFileOkClick(FileItem item, View parent) {
			m_item = item;
			m_parent = parent;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			doDownloadFile(m_item, m_parent);
			dialog.dismiss();			
		}
    }
    
    class UploadFileOkClick implements DialogInterface.OnClickListener {
    	View m_parent;
    	private String m_filename;
    	/**
    	 * Carries the chosen path through the confirmation dialog to doUploadFile.
    	 */
    	public UploadFileOkClick(String filename) {
			m_filename = filename;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			doUploadFile(m_filename);			
			dialog.dismiss();			
		}
    }
    
    /**
     * Every size prompt in this class depends on this. It returns whether Wi-Fi is connected.
     */
    public static boolean checkWifiConnection(Context context) {


        // Get ConnManager
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get network info about wifi
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Check if wifi is connected
        return wifi.isConnected();
    }
    
    private void doOpenFile(String filename) {  
        try{  
            // Any failure, such as no activity being able to handle the returned Intent, ends in
            // the msg_cantopenfile Toast instead of a crash.
            Intent intent = AndroidFileUtil.openFile(filename);  
            startActivity(intent);  
       }catch(Exception e){ 
           Toast.makeText(getActivity(), R.string.msg_cantopenfile, Toast.LENGTH_LONG).show();
           e.printStackTrace();  
       }  
    } 
    
    private void doFileItemClick(FileItem item, View parent) {
    	// An empty fileId means a disk or folder row. It is opened as a new level, and every other
    	// row is treated as a file.
    	if(item.fileId.equals("")) {
    		//文件夹
			FilesFragment newFragment = new FilesFragment();
			Bundle bundle = new Bundle();
			bundle.putString("diskid", item.diskId);
			bundle.putString("folderid", item.folderId);
			bundle.putString("fileid", item.fileId);
			bundle.putString("absolutepath", item.absolutePath);
			bundle.putString("needcheck", item.needCheck);
			newFragment.setArguments(bundle);
			// replace plus addToBackStack lets Back return to this level. Returning rebuilds this
			// fragment's view, and onCreateView lists it again.
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.rl_files, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
    	} else {
    		//文件
    		ProgressBar oProgressBar = (ProgressBar)parent.findViewById(R.id.pb_file_progress);
    		// A visible progress bar in the row marks a running download, so this tap stops that
    		// download instead of starting another.
    		if(oProgressBar != null && oProgressBar.getVisibility() == View.VISIBLE) {
        		//当前正在下载
    			HttpDownloader.HttpDownloaderThread thread = mDownloadFileThreads.get(item.fileId);
    			if(thread != null)
    				thread.terminate();
    		} else if(HttpDownloader.localFileExist(item)){
    			doOpenFile(HttpDownloader.getLocalFileName(item));
    		} else {
    			if(!FileItem.canDownloadFile(item.diskId)) {
    				Toast.makeText(getActivity(), "没有权限下载", Toast.LENGTH_LONG).show();
    				return;
    			}
				// 文件为空或已经连接wifi时直接下载,否则先确认
    			if(item.fileSize > MAX_MOBILE_FILE_SIZE && !checkWifiConnection(getActivity())) {
    				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    				builder.setTitle("文件较大，确定下载吗？");
    				builder.setPositiveButton("确认", new DownloadFileOkClick(item, parent));
    				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
    				});
    				builder.create().show();
    			} else {
    				doDownloadFile(item, parent);
    			}
    		}
    	}
    }
    
    private void doDownloadFile(FileItem item, View parent) {
 		// The handler is bound to the row view so progress and completion show on that row.
 		Handler handler = new DownloadThreadHandler(item, parent);
 		HttpDownloader.HttpDownloaderThread thread = new HttpDownloader.HttpDownloaderThread(item, handler);
 		
 		// The thread is stored before it starts, so a tap made during the download finds it. A new
 		// download of the same fileId replaces the stored entry.
 		mDownloadFileThreads.put(item.fileId, thread);
 		thread.start();
    }
    
    //GetFileInfosThread里用
    private class GetDiskPowerThread extends Thread {
     	/**
     	 * Runs through the cached disk list and fetches a power value for each disk, retrying
     	 * until the reply is non-empty. A disk whose replies stay empty keeps its earlier power
     	 * value.
     	 */
     	public void run() {
     		String strResult;
     		for(int i = 0; i < FileItem.diskItems.size(); i++) {
     			FileItem item = FileItem.diskItems.get(i);
     			strResult = "";
     			for(int nTime = 0; nTime < TRY_TIME; nTime++) {
     				strResult = YMServer.getInstence().getDiskPower(item.diskId);
     				if(!strResult.isEmpty())
     					break;
     			}
     			if(!strResult.isEmpty())
     				item.power = Integer.valueOf(strResult);
     		}
    	}
    }    
    
    private class GetAllFileThread extends Thread {
    	private FileItem mRootItem;
    	public GetAllFileThread(FileItem rootItem) {
    		mRootItem = rootItem;
    	}
     	/**
     	 * Makes one getFileInfos request for the root's disk and folder, retried until the reply
     	 * is a JSON array. Each entry becomes a file item that carries the folderId from the
     	 * reply.
     	 */
     	public void run() {
     		String strResult;
     		JSONArray jsonArray;
     		
     		List<FileItem> files = new ArrayList<FileItem>();
     		
     		String strDiskId = mRootItem.diskId;
     		String strFolderId = mRootItem.folderId;
     		
			strResult = "";
			for(int nTime = 0; nTime < TRY_TIME; nTime++) {
				strResult = YMServer.getInstence().getFileInfos(CloudUser.LOGIN_NAME, strDiskId, strFolderId);
				if(YMServer.isJSONArray(strResult))
					break;
			}
			if(YMServer.isJSONArray(strResult)) {
				try {
					jsonArray = new JSONArray(strResult);
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
						FileItem item = new FileItem(jsonObject.getString("filename"));
						item.diskId = strDiskId;
						item.needCheck = mRootItem.needCheck;
						item.folderId = jsonObject.getString("folderid");
						// The path is built as "/search/<folderid>/<name>", not from the parent's
						// path, so search results show where each match came from.
						item.absolutePath = "/search/" + item.folderId + "/" + item.fileName;
						item.fileId = jsonObject.getString("fileid");
						item.fileExt = jsonObject.getString("fileext");
						item.fileSize = jsonObject.getLong("filesize");
						item.fileMsg = FileUtils.getFileSizeMsg(item.fileSize) + "  " + jsonObject.getString("createdate");
						item.fileType = jsonObject.getString("filetype");
						item.fileUrl = jsonObject.getString("fileurl");
						item.fileIconRes = FileUtils.getFileIconRes(item.fileExt, item.fileType);
						item.fileIcon = jsonObject.getString("icon");
						item.isDir = false;
						File file = new File(HttpDownloader.getLocalFileName(item));
						// Counts as downloaded only when a local file exists with exactly the
						// server size. A 1000-byte local copy of a 1024-byte file counts as
						// absent.
						item.fileExist = file.exists() && (file.length() == item.fileSize);
						
						files.add(item);
					}
				} catch (JSONException e) {
					showToastOnUiThread(e.getMessage());
					e.printStackTrace();
				}			
			}
			// Published from this worker thread even when empty or cut short by a JSON error.
			// Search reads it on the next button press; no handler is notified.
			mAllFiles = files;
     	}
    }
    
    private class onFileOprateClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The operation button's tag holds the row's FileItem, and its parent is the row view
			// that the download code searches for the progress bar.
			mCurrentFileItem = (FileItem) v.getTag();
			mCurrentListItem = (View) v.getParent();
			
			// Files show the popup menu, while folder and disk rows open directly.
			if (!mCurrentFileItem.fileId.equals("")) {
				//显示窗口  
				mmFile.showAsDropDown(v);
			} else {
				doFileItemClick(mCurrentFileItem, mCurrentListItem);
			}
		}
    }
    
    private class UploadThread extends Thread {
    	private String mUploadFileName;
    	private Handler mUploadHandler;
    	
    	FTPUtils mFtp;

    	public UploadThread(String filename, Handler handler) {
    		mUploadFileName = filename;
    		mUploadHandler = handler;
		}
    	
    	/**
    	 * Has an effect only once the FTP connection object exists. Before that point, calling it
    	 * does nothing.
    	 */
    	public void terminate(){
    		if(mFtp != null) {
    			mFtp.terminate();
    		}
    	}
    	
     	public void run() {
    		Message msg = new Message();
    		int nTryTime;
     		String strResult = "";
     		for(nTryTime = 0; nTryTime < TRY_TIME; nTryTime++) {
     			// Fetches the FTP connection details, retrying until the reply is non-empty.
     			strResult = YMServer.getInstence().getFtpInfo();
     			if(!strResult.equals("")) 
     				break;
     		}
     		if(!strResult.equals("")) {
     			try {
     				// The reply is Base64, decoded into bytes, read as GBK text and parsed as JSON
     				// after the first six characters are dropped. It must contain ip, port,
     				// username and password.
     				byte[] arr=Base64.decode(strResult, Base64.DEFAULT);

     	    		String strResult1 = new String(arr, "GBK");  //解码
     				strResult = strResult1.substring(6);
     				JSONObject jsonObject = new JSONObject(strResult);
     				String url = jsonObject.getString("ip");
     				String port = jsonObject.getString("port");
     				String username = jsonObject.getString("username");
     				String password = jsonObject.getString("password");
     				String path = "";
     				// The file is stored on the server under a random UUID plus the original
     				// extension. For "/sdcard/photo.jpg" that is "<uuid>.jpg", and for a path with
     				// no dot after the first character it is just the UUID.
     				String filename = UUID.randomUUID().toString();
    				int nIndex = mUploadFileName.lastIndexOf('.');
    				if(nIndex > 0) {
    					filename += mUploadFileName.substring(nIndex);
    				}
    				
     				File file = new File(mUploadFileName);
     				if(!file.exists()) {
     					return;
     				}
     				FileInputStream in = null;
     				int nFileSize = 0;
     				in = new FileInputStream(file);
     				// available() on the fresh stream is used as the size sent to addFile.
     				nFileSize = in.available();

    				// The upload handler is passed in, so FTPUtils can post the MESSAGE_PROGRESS
    				// updates that UploadThreadHandler reads.
    				mFtp = new FTPUtils(url,
 				    				Integer.parseInt(port),
 				    				username,
 				    				password,
 				    				mUploadHandler);
     				try{
     					// After the FTP store succeeds, the file is registered in the current
     					// folder with its display name, stored name, size and MD5. This call is
     					// retried until the reply is "success" or "exist".
     					if(mFtp.uploadFile(path, filename,in)) {     						
     						String strFileName = FileUtils.extractFileName(mUploadFileName);
     						for(nTryTime = 0; nTryTime < TRY_TIME; nTryTime++) {
     							strResult = YMServer.getInstence().addFile(CloudUser.LOGIN_NAME, 
     									mParent.diskId,
     									mParent.folderId,
     									strFileName, 
     									FileUtils.getFileExt(strFileName),
     									filename,
     									nFileSize,
     									mFtp.mFileMd5,
     									mParent.needCheck);
     							if(strResult.equals("success") || strResult.equals("exist"))
     								break;
     						}
     						// Only "success" counts as added. For "exist" or any other reply, the
     						// stored remote file is deleted and the reply is reported after the
     						// 添加失败 prefix.
     						if(strResult.equals("success")) {
     							msg.getData().putString("result", MSG_UPLOAD_SUCCESS);
     						} else {
     							mFtp.deleteFile(path, filename);
     							msg.getData().putString("result", "添加失败 " + strResult);
     						}
     					} else {
     						msg.getData().putString("result", "上传失败 " + mFtp.getReplyString());
     					}
     				} finally {
						// The connection is closed on every path out of the inner block, including
						// exceptions.
						mFtp.close();
     				}

     			} catch (JSONException e) {
     				msg.getData().putString("result", e.getMessage());
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					msg.getData().putString("result", e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					msg.getData().putString("result", e.getMessage());
					e.printStackTrace();
				}
     		}
     		else {
     			msg.getData().putString("result", "获取服务器失败");
     		}
     		// Every path that gets this far, failures included, ends with one MESSAGE_END, which
     		// closes the dialog and shows the result.
     		msg.what = FTPUtils.MESSAGE_END;
     		mUploadHandler.sendMessage(msg);
    	}
    }
    
    @SuppressLint("HandlerLeak")
    private class UploadThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
            if(getActivity() != null) {
                Bundle data = msg.getData();
                if(msg.what == FTPUtils.MESSAGE_END) {
                	String strResult = data.getString("result");
                	//succcess只是说成功插入了文件
                	if(strResult.equals(MSG_UPLOAD_SUCCESS)){
                		refreshFileInfos();
                		if(mDialog != null) {
            	    		mDialog.setProgress(100);
                		}
                	}
                	if(mDialog != null) {
                		mDialog.dismiss();
                		mDialog = null;
                	}
    				Toast.makeText(getActivity(), strResult, Toast.LENGTH_LONG).show();
                } else if(msg.what == FTPUtils.MESSAGE_PROGRESS) {
                	if(mDialog != null) {
                		mDialog.setProgress(data.getInt("progress"));                		
                	}
                }
            }
            } catch(Exception e) {}
        }
    }
    
    @SuppressLint("HandlerLeak")
    private class DownloadThreadHandler extends Handler {
    	private ProgressBar mProgressBar;
    	private ImageView mFileExist;
    	FileItem mItem;
    	public DownloadThreadHandler(FileItem item, View parent) {
    		// The row views are looked up once, here, and every later message updates those same
    		// view objects.
    		if(parent != null) {
    			mItem = item;
    			mProgressBar = (ProgressBar)parent.findViewById(R.id.pb_file_progress);
    			mFileExist = (ImageView)parent.findViewById(R.id.iv_file_exist);
    		}
    	}
        @Override
        public void handleMessage(Message msg) {
            try {
            if(getActivity() != null) {
            	// MESSAGE_END hides and resets the bar. "exist" opens the local file, "success"
            	// marks the item downloaded and shows its icon, and any other text is shown as an
            	// error.
            	if(msg.what == HttpDownloader.MESSAGE_END) {
            		if(mProgressBar != null){
                		mProgressBar.setVisibility(View.GONE);
                		mProgressBar.setProgress(0);
            		}
            		Bundle data = msg.getData();
            		String strResult = data.getString("result");
            		if(strResult.equals("exist")) {
        				doOpenFile(data.getString("localfilename"));
            		} else if(strResult.equals("success")) {
                		Toast.makeText(getActivity(), mItem.fileName + "下载完成", Toast.LENGTH_LONG).show();
                		if(mFileExist != null) {
                			mFileExist.setVisibility(View.VISIBLE);
                		}
                		mItem.fileExist = true;
            		} else {
                		Toast.makeText(getActivity(), mItem.fileName + " " + strResult, Toast.LENGTH_LONG).show();            		
            		}
            		// The thread entry is removed on every end result, so the next tap on this row
            		// starts fresh.
            		mDownloadFileThreads.remove(mItem.fileId);
            	} else if(msg.what == HttpDownloader.MESSAGE_PROGRESS) {
            		int nProgress = msg.getData().getInt("progress");
                	if(mProgressBar != null){
                		mProgressBar.setVisibility(View.VISIBLE);
                		mProgressBar.setProgress(nProgress);
                	}
                }
            }
            } catch(Exception e) {}
        }
    }
    
    private class GetFileInfosThread extends Thread {
    	private Handler mHandler;
    	
    	public GetFileInfosThread(Handler handler) {
    		mHandler = handler;
    	}
     	/**
     	 * At the root, disks come from the static cache FileItem.diskItems, fetched only when that
     	 * cache is null. Inside a disk, folders are requested first and then files, one attempt
     	 * each. The result always goes to mCurrentFiles before the empty message is sent.
     	 */
     	public void run() {
     		String strResult;
     		JSONArray jsonArray;
     		
     		List<FileItem> files = new ArrayList<FileItem>();
     		// in fact, just send an empty message to let handler refresh the
			// UI，空的就行，不做其他操作
     		Message msg = new Message();
     		
     		if(mParent.diskId.equals("")) {
     			if(FileItem.diskItems == null) {
     				strResult = "";
    				for(int nTime = 0; nTime < TRY_TIME; nTime++) {
    					strResult = YMServer.getInstence().getDiskInfos(CloudUser.LOGIN_NAME);
    					if(YMServer.isJSONArray(strResult))
    						break;
    				}
    				if(YMServer.isJSONArray(strResult)) {
    					try {
    						jsonArray = new JSONArray(strResult);
    						HashMap<String, String> diskMap = new HashMap<String, String>();
    						for(int i = 0; i < jsonArray.length(); i++) {
    							JSONObject jsonObject = (JSONObject)jsonArray.opt(i);	
    							String strdiskid = jsonObject.getString("diskid");
    							// When the reply repeats a diskid, only its first entry becomes a
    							// row.
    							if(!diskMap.containsKey(strdiskid)) {
    								String strletter = jsonObject.getString("letter");
    								diskMap.put(strdiskid, strletter);
    	    						String strdiskname = jsonObject.getString("diskname");	    							
    	    						FileItem item = new FileItem(strdiskname + "(" + strletter + ")");
    	    	    				item.diskType = jsonObject.getString("disktype");
    								item.needCheck = jsonObject.getString("needcheck");
								// Disk types "0" and "3" get a fixed display name. Every other
								// type keeps the name built from diskname and letter.
								if(item.diskType.equals("0"))
									item.fileName = "我的私有盘(" + strletter + ")";
								else if(item.diskType.equals("3"))
									item.fileName = "我的同步盘(" + strletter + ")";
    	    	    				item.absolutePath = item.fileName;
    	    	    				item.diskId = strdiskid;
    	    	    				item.fileIconRes = FileUtils.getDiskIconRes(item.diskType);
    	    						item.isDir = true;
    	    						files.add(item); 
    							}
    						}
						} catch (JSONException e) {
							showToastOnUiThread(e.getMessage());
							e.printStackTrace();
						}			
    				}
    				// The list is cached even when empty after failed attempts, so later root
    				// listings reuse it instead of fetching again.
    				FileItem.diskItems = files;
    				// Disk powers are fetched in the background after caching. The listing message
    				// is sent without waiting for them.
    				new GetDiskPowerThread().start();
    			} else {
    				files = FileItem.diskItems;
    			}
     		} else {
     			if(mParent.fileId.equals("")) {
     				//文件夹
     				String strFolderId = mParent.folderId;
     				// An empty folder id means the disk's top level, which the server is asked for
     				// as "0".
     				if(strFolderId.equals(""))
     					strFolderId = "0";
     				
    				strResult = YMServer.getInstence().getFolderInfos(CloudUser.LOGIN_NAME, 
    						mParent.diskId, 
    						strFolderId);
    				if(YMServer.isJSONArray(strResult)) {
    					try {
    						jsonArray = new JSONArray(strResult);
    						for(int i = 0; i < jsonArray.length(); i++) {
    							JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
    							FileItem item = new FileItem(jsonObject.getString("foldername"));
    	    					item.absolutePath = mParent.absolutePath + "/" + item.fileName;
    							item.diskId = mParent.diskId;
    							item.folderId = jsonObject.getString("folderid");
    	    					item.fileIconRes = R.drawable.folder;
    							item.needCheck = mParent.needCheck;
    							item.isDir = true;    							
    							files.add(item);
    						}
						} catch (JSONException e) {
							showToastOnUiThread(e.getMessage());
							e.printStackTrace();
						}			
    				}
     				strResult = YMServer.getInstence().getFileInfos(CloudUser.LOGIN_NAME, 
     						mParent.diskId, 
     						strFolderId);
     				if(YMServer.isJSONArray(strResult)) {
     					try {
     						jsonArray = new JSONArray(strResult);
     						for(int i = 0; i < jsonArray.length(); i++) {
     							JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
     							FileItem item = new FileItem(jsonObject.getString("filename"));
     	    					item.absolutePath = mParent.absolutePath + "/" + item.fileName;
     							item.diskId = mParent.diskId;
     							// File items keep mParent.folderId as it is, so at the top level
     							// they carry an empty folder id, not "0".
     							item.folderId = mParent.folderId;
     							item.fileId = jsonObject.getString("fileid");
     							item.fileExt = jsonObject.getString("fileext");
     							item.fileSize = jsonObject.getLong("filesize");
     							item.fileMsg = FileUtils.getFileSizeMsg(item.fileSize) + "  " + jsonObject.getString("createdate");
     							item.fileType = jsonObject.getString("filetype");
     							item.fileUrl = jsonObject.getString("fileurl");
     							item.fileIconRes = FileUtils.getFileIconRes(item.fileExt, item.fileType);
     							item.fileIcon = jsonObject.getString("icon");
     							item.needCheck = mParent.needCheck;
     							item.isDir = false;
     							
     	   						File file = new File(HttpDownloader.getLocalFileName(item));
     							item.fileExist = file.exists() && (file.length() == item.fileSize);
     							files.add(item);
     						}
     					} catch (JSONException e) {
     						showToastOnUiThread(e.getMessage());
     						e.printStackTrace();
     					}			
     				}
     			}
     		}
     		
     		// The list is assigned before the message is sent, so the handler always reads this
     		// run's result.
     		mCurrentFiles = files;
     		mHandler.sendMessage(msg);
     	}
    }
    
    @SuppressLint("HandlerLeak")
    private class GetFileInfosThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if(getActivity() != null) {
                	// Binding the fresh listing replaces any search results being shown.
                	mfiles = mCurrentFiles;
                	FileItemAdapter adapter = new FileItemAdapter(getActivity(), mfiles, new onFileOprateClick(), true);
                    doSetFileItemAdapter(adapter);
                }
            } catch(Exception e) {}
        }
    }
    
    private class NewFolderThread extends Thread {
    	private String m_diskid;
    	private String m_folderid;
    	private String m_foldername;
    	private Handler mNewFolderThreadHandler;
    	
    	public NewFolderThread(String diskid, String folderid, String foldername, Handler handler) {
    		m_diskid = diskid;
    		m_folderid = folderid;
    		m_foldername = foldername;
    		mNewFolderThreadHandler = handler;
		}
        @Override
        public void run() {
            // Retries addFolder while the reply is empty and passes the last reply on.
            Message msg = mNewFolderThreadHandler.obtainMessage();
            String strResult = "";
            for(int nTryTime = 0; nTryTime < TRY_TIME; nTryTime++) {
                strResult = YMServer.getInstence().addFolder(CloudUser.LOGIN_NAME, m_diskid, m_folderid, m_foldername);
            	if(!strResult.equals(""))
            		break;
            }
            msg.getData().putString("result", strResult);
            msg.sendToTarget();
        }
    };
    @SuppressLint("HandlerLeak")
    private class NewFolderThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
            if(getActivity() != null) {
                String strResult = msg.getData().getString("result");
                // A reply that parses as JSON counts as created. Any other text, including an
                // empty string, is shown as a Toast.
                if(YMServer.isJSONObj(strResult) || YMServer.isJSONArray(strResult)){
					refreshFileInfos();
                } else {
                	Toast.makeText(getActivity(), strResult, Toast.LENGTH_LONG).show();
                }
                
            }
            } catch(Exception e) {}
        }
    }
    
    private class EditFileThread extends Thread {
    	private String m_fileid;
    	private String m_filename;
    	private Handler mEditFileThreadHandler;
    	
    	public EditFileThread(String fileid, String filename, Handler handler) {
    		m_fileid = fileid;
    		m_filename = filename;
    		mEditFileThreadHandler = handler;
		}
        @Override
        public void run() {
            // Retries updateFilename while the reply is empty and passes the last reply on.
            Message msg = mEditFileThreadHandler.obtainMessage();
            String strResult = "";
            for(int nTryTime = 0; nTryTime < TRY_TIME; nTryTime++) {
                strResult = YMServer.getInstence().updateFilename(CloudUser.LOGIN_NAME, m_fileid, m_filename);
            	if(!strResult.equals(""))
            		break;
            }
            msg.getData().putString("result", strResult);
            msg.sendToTarget();
        }
    };
    @SuppressLint("HandlerLeak")
    private class EditFileThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
            if(getActivity() != null) {
                String strResult = msg.getData().getString("result");
                // On "success" the level is relisted without a Toast; every other reply is shown
                // as a Toast.
                if(strResult.equals("success")){
					refreshFileInfos();
                } else {
                	Toast.makeText(getActivity(), strResult, Toast.LENGTH_LONG).show();
                }
                
            }
            } catch(Exception e) {}
        }
    }
    
    // Search 
    private class onSearchButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Search needs a disk and at least one loaded list. An empty query switches back to
			// the plain listing, but only when search results are on screen.
			if(mParent.diskId.equals("")) {
				Toast.makeText(getActivity(), "根目录不能搜索", Toast.LENGTH_LONG).show();
				return;
			}
			if(mAllFiles == null && mCurrentFiles == null) {
				Toast.makeText(getActivity(), "正在初始化请稍后", Toast.LENGTH_LONG).show();
				return;
			}				
			String searchInput = etSearch.getText().toString();
			if(!searchInput.equals(""))
				searchFile(searchInput);
			else {
				if(mfiles != mCurrentFiles) {
					mfiles = mCurrentFiles;
					FileItemAdapter adapter = new FileItemAdapter(getActivity(), mfiles, new onFileOprateClick(), true);
					doSetFileItemAdapter(adapter);
				}
			}
		}
    }    
    
    private class SearchFileThread  extends Thread {
        List<FileItem> mSearchThreadFiles;
        private String mSearchInput;
    	private Handler mHandler;

    	public SearchFileThread(List<FileItem> files, String searchinput, Handler handler) {
    		mSearchThreadFiles = files;
			mSearchInput = searchinput;
			mHandler = handler;
		}
        @Override
        public void run() {
     		Message msg = mHandler.obtainMessage();
        	
        	List<FileItem> files = new ArrayList<FileItem>();
        	FileItem item;
        	// Keeps every item whose name contains the query, in list order.
        	for(int i = 0; i < mSearchThreadFiles.size(); i++) {
        		item = mSearchThreadFiles.get(i);
        		if(matchFileName(mSearchInput, item.fileName)) {
        			files.add(item);
        		}
        	}
        	// Results go through the shared mSearchFiles field rather than the message, so the
        	// handler must run before the next search overwrites the field.
        	mSearchFiles = files;
     		msg.sendToTarget();
        }
        private boolean matchFileName(String searchinput, String filename) {
        	// Plain case-sensitive substring test: "rep" matches "report.doc" but not
        	// "Report.doc".
        	return filename.indexOf(searchinput) >= 0;
        }
    };
   
    @SuppressLint("HandlerLeak")
    private class SearchFileThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if(getActivity() != null) {
                	mfiles = mSearchFiles;
                    FileItemAdapter adapter = new FileItemAdapter(getActivity(), mfiles, new onFileOprateClick(), true);
                    doSetFileItemAdapter(adapter);
                    
                    // Cleared once bound, while mfiles keeps the results on screen.
                    mSearchFiles = null;
                }
            } catch(Exception e) {}
        }
    }
    
    private void doSetFileItemAdapter(FileItemAdapter adapter) {
		lv_files.setAdapter(adapter);
		// The empty-state view shows only when the bound list has no items. INVISIBLE rather than
		// GONE keeps its layout space when the list is not empty.
		if (mfiles.size() == 0) {
			bgNull.setVisibility(View.VISIBLE);
		} else {
			bgNull.setVisibility(View.INVISIBLE);
		}
    }
}
