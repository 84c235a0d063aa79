/*
 * Runs a form for creating or editing a question record and sends it, with its attachment list, to
 * the "SaveQuestion" web call. The form is filled from the launching Intent: either a
 * QuestionRecDetail to edit, or a question text plus a day-list flag. The user picks the class in
 * QuestionClassActivity, the priority from a dialog built on two parallel resource arrays, and
 * attachments in TaskFilesActivity; each result is stored in fields (classId, quesLev, QAfileList)
 * that addQuestion reads at submit time. fileList is what the attachment screen receives, and it
 * is filled from the server when an existing question is opened.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.adapter.FileItemAdapter;
import com.cloud.ls.api.GetTaskAllFiles;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.FileItem;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.QAFiles;
import com.cloud.ls.bean.QuestionClass;
import com.cloud.ls.bean.QuestionRec;
import com.cloud.ls.bean.QuestionRecDetail;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnArrayResponseListener;
import com.cloud.ls.ui.listener.OnFileItemClickListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.FilesOpen;
import com.cloud.ls.util.ListViewUtility;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class QuestionAddActivity extends BaseActivity{
	/**
	 * Extra key under which the attachment screen returns its list in the result Intent; read in
	 * onActivityResult for request code 23.
	 */
	public static final String QA_FILE_LIST = "QA_FILE_LIST";
	private EditText et_question_class;
	private EditText et_description;
	private EditText et_priority;
	private Button btn_add;
	private ImageButton btn_add_files;
	private TextView tv_title;
	private ListView lv_files;
	private FileItemAdapter mFileItemAdapter;
	private ArrayList<FileItem> mFileItems;
	/**
	 * Reused for every submit: its ID is copied from the detail only when editing, and addQuestion
	 * overwrites the other fields each time.
	 */
	private QuestionRec rec = new QuestionRec();
	/**
	 * Static, so one client is shared by every instance of this screen.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private String[] ques_level;
	private int[] ques_level_val;
	/**
	 * Label-to-value map used when the user picks a priority; ques_levelMapAnti is the reverse,
	 * used to show the label for a stored value.
	 */
	private Map<String, Integer> ques_levelMap = new HashMap<String, Integer>();
	private Map<Integer, String> ques_levelMapAnti = new HashMap<Integer, String>();
	private int quesLev = 1;
	
	public static final int QUESTION_ADD = 35;
	/**
	 * Request code for the class picker; the attachment screen uses the literal 23.
	 */
	private static final int REQUEST_GET_QUES_CLASS = 291;
	private String classId,questionId;
	
	private boolean isFromDayList = false;
	
	/**
	 * Only items with status 1 are opened; any other status shows the "uploading" toast.
	 * Long-click does nothing.
	 */
	private OnFileItemClickListener mFileItemClickListener = new OnFileItemClickListener() {
		@Override
		public void onLongClick(FileItem data) {
		}
		@Override
		public void onClick(FileItem data) {
			if(data.status != 1){
				QuestionAddActivity.this.toastMsg(QuestionAddActivity.this.
						getResources().
						getString(R.string.toast_uploading));
				return ;
			}
			
			boolean result = FilesOpen.open(QuestionAddActivity.this, data.getFilePath());
			if(!result){
				QuestionAddActivity.this.toastMsg(QuestionAddActivity
						.this
						.getResources()
						.getString(R.string.toast_app_not_found));
			}
		}
	};
	
	/**
	 * QAfileList holds the attachments as returned by the attachment screen and is serialized into
	 * the "fileList" request field; fileList holds the same items converted to Files and is passed
	 * to that screen as the "Files" extra.
	 */
	private ArrayList<QAFiles> QAfileList = new ArrayList<QAFiles>();
	private ArrayList<Files> fileList = new ArrayList<Files>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_add);
		ques_level = getResources().getStringArray(R.array.question_level);
		ques_level_val = getResources().getIntArray(R.array.question_level_value);
		// Pairs labels and values by index, so the value array must be at least as long as the
		// label array. For example, labels {A, B} with values {1, 2} give A→1 and 1→A. With a
		// duplicate label or value, the later entry wins.
		for(int i=0;i<ques_level.length;i++)
		{
			ques_levelMap.put(ques_level[i], ques_level_val[i]);
			ques_levelMapAnti.put(ques_level_val[i], ques_level[i]);
		}
		initView();
		Intent intent = getIntent();
		
		QuestionRecDetail detail = (QuestionRecDetail) intent.getSerializableExtra("Detail");
		
		// The day-list flag forces level 1, but a detail handled below overrides it with its own
		// LEVEL.
		isFromDayList = intent.getBooleanExtra("IS_FROM_DAY_LIST", false);
		if(isFromDayList){
			quesLev = 1;
			et_priority.setText(ques_levelMapAnti.get(quesLev));
		}
		
		// A detail means edit mode: setting questionId here triggers the attachment load below and
		// is sent as "RecID" to the attachment screen.
		if(detail != null){
			et_question_class.setText(detail.CLASS);
			et_description.setText(detail.DESCRTION);
			et_priority.setText(ques_levelMapAnti.get(detail.LEVEL));
			quesLev = detail.LEVEL;
			rec.ID = detail.ID;
			this.classId = detail.CLASS_ID;
			this.questionId = detail.ID;
		}else{
			et_description.setText(intent.getStringExtra("QUESTION"));
			et_priority.setText(ques_levelMapAnti.get(quesLev));
		}
		
		mFileItems = new ArrayList<FileItem>();
		mFileItemAdapter = new FileItemAdapter(this,mFileItems, mFileItemClickListener);
		lv_files.setAdapter(mFileItemAdapter);
		// Sizes the list to its children, which are empty at this point.
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_files);
		
		// Load the attachments of an existing question
		if(this.questionId!=null&&!"".equals(questionId)){
			getQuesFiles(questionId);
		}
		
		boolean editQuetion = intent.getBooleanExtra("EditQuetion", false);
		if(editQuetion){
			tv_title.setText("编辑提问");
			// The static refresh flag on MyQuestionActivity is set as soon as edit mode opens,
			// before any save succeeds.
			MyQuestionActivity.isRefresh = true;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests on the shared static client when this screen is destroyed.
		client.cancelAllRequests(true);
		client.cancelRequests(this, true);
	}
	@Override
	public void onResume() {
		super.onResume();
		// A progress dialog is created here only when initView has not already made one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(Activity.RESULT_OK == resultCode){
			
			// Result from the attachment screen. fileList is cleared even when no list is
			// returned; in that case QAfileList keeps its previous contents.
			if(requestCode == 23){
				// Rebuild the file list from the returned attachments
				if(null != fileList){
					fileList.clear();
				}
				
				if(null != data.getSerializableExtra(QA_FILE_LIST)){
					// TaskFilesActivity hands its attachments back as a LinkedList
					QAfileList = new ArrayList<QAFiles>((java.util.List<QAFiles>)data.getSerializableExtra(QA_FILE_LIST));
					int size = QAfileList.size();
					if(size > 0){
						for(int i=0; i<size; ++i){
							QAFiles qaFiles = QAfileList.get(i);
							Files files = QAFiles.converToFiles(qaFiles);
							fileList.add(files);
						}
					}
				}
			}
			
			if(requestCode == REQUEST_GET_QUES_CLASS){
				// Assumes an OK result from the class picker always carries extras.
				QuestionClass cla = (QuestionClass) data.getExtras().getSerializable("Class");
				if(cla != null){
					et_question_class.setText(cla.NAME);
					classId = cla.ID;
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_question_class = (EditText) findViewById(R.id.et_question_class);
		et_description = (EditText) findViewById(R.id.et_description);
		et_priority = (EditText) findViewById(R.id.et_priority);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add_files = (ImageButton) findViewById(R.id.btn_add_files);
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_files = (ListView) findViewById(R.id.lv_files);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		et_priority.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPriority();
			}
		});
		et_question_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionAddActivity.this,QuestionClassActivity.class);
				startActivityForResult(intent, REQUEST_GET_QUES_CLASS);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addQuestion();
			}
		});
		
		btn_add_files.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionAddActivity.this,TaskFilesActivity.class);
				intent.putExtra("Files", fileList);
				intent.putExtra("RecID", QuestionAddActivity.this.questionId);
				intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_QUESTION);
				
				startActivityForResult(intent, 23);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionAddActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void checkedPriority(){
		// Choosing an item updates both the shown label and quesLev; the map lookup unboxes, so
		// each label in the dialog must have a value in ques_levelMap.
		DialogUtils.getAlertDialog(this, true)
		.setTitle(getResources().getString(R.string.btn_select))
		.setItems(ques_level, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String ques_le =  ques_level[which];
				
				et_priority.setText(ques_le);
				quesLev = ques_levelMap.get(ques_le);
			}
		}).show();
	}
	
	/**
	 * Validates by trimmed text only: the class field and the description must both be non-empty,
	 * otherwise a toast is shown and nothing is sent.
	 */
	private void addQuestion(){
		String questionType = et_question_class.getText().toString().trim();
		if(questionType.isEmpty()){
			this.toastMsg(getResources().getString(R.string.toast_save_classification));
			return ;
		}
		
		String descrtion = et_description.getText().toString().trim();
		if(descrtion.isEmpty()){
			this.toastMsg(getResources().getString(R.string.toast_save_description));
			return;
		}

		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.show();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The request carries three fields: the token, the record as JSON, and QAfileList as JSON.
		map.put("token",mTokenWithDb);

		rec.ClassID = classId;
		rec.EeID = mEntUserId;
		rec.Descrtion = descrtion;
		rec.Level = quesLev;
		
		// Day-list questions get business type 29 and the record ID passed in "QUESTION_REC_ID".
		if(isFromDayList){
			rec.BusinessType = 29;
			rec.RecID = this.getIntent().getStringExtra("QUESTION_REC_ID");
		}
		
		map.put("questionRec", mGson.toJson(rec));
		map.put("fileList", mGson.toJson(this.QAfileList));
		final WebApi questionAdd = new WebApi(map, "SaveQuestion");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("Yikuyiliao", "questionAdd response="+response);
				progressDialog.dismiss();
				
				// A null response only dismisses the dialog and leaves the form open.
				if (response != null) {
					ReturnInfo ri = mGson.fromJson(response.toString(),ReturnInfo.class);
					
					// A server-side error shows its message and keeps the form open so the user
					// can retry.
					if(ri.IsError){
						QuestionAddActivity.this.toastMsg(ri.ErrorInfo);
						return;
					}
					
					QuestionAddActivity.this.toastMsg(QuestionAddActivity.this.getResources().getString(R.string.toast_save_ok));
					
					// Ask the calling screen to reload
					String strFrom = getIntent().getStringExtra("FROM");
					// Only a caller that passed "FROM" = SuperviseDayListDetailActivity is flagged
					// to reload.
					if("SuperviseDayListDetailActivity".equals(strFrom)){
						SuperviseDayListDetailActivity.isRefresh = true;
					}
					QuestionAddActivity.this.finish();
					QuestionAddActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// Counts failures for this submit only. The comparison uses the value before the
			// increment, so with a TRY_CONNECT_COUNT of 3, failures one to four call requestAgain
			// and the fifth gives up with a toast.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("Yikuyiliao", "error="+error.getMessage());
				
				if(count++ > GlobalVar.TRY_CONNECT_COUNT){
					progressDialog.dismiss();
					
					QuestionAddActivity.this.toastMsg(QuestionAddActivity.this.getResources().getString(R.string.toast_save_fail));
				}else{
					questionAdd.requestAgain();
				}
			}
		};
		questionAdd.request(listener, errorListener);
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 90 to LTOOLS_DIR plus the given name. It returns null
	 * when opening or writing throws. If compress returns false, no exception occurs and the File
	 * is still returned.
	 */
	public File saveBitmap(Bitmap bitSave, String strFileName){
		String filePath = GlobalVar.LTOOLS_DIR + strFileName;
		File file = new File(filePath);//将要保存图片的路径
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean result = bitSave.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if(result){
            	out.flush();
            	out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
	}
	
	/**
	 * Fetches the question's attachments asynchronously and replaces fileList, so the attachment
	 * screen opens with them. QAfileList is not filled here, so it stays empty until the
	 * attachment screen returns a list.
	 */
	private void getQuesFiles(String quesId) {
		GetTaskAllFiles taskAllFiles = new GetTaskAllFiles(new OnArrayResponseListener() {
			@Override
			public void onResponse(String result) {
				// A null result shows the save-failed toast and leaves fileList unchanged.
				if(result == null){
					QuestionAddActivity.this.toastMsg(R.string.toast_save_fail);
					return ;
				}
				fileList = mGson.fromJson(result,new TypeToken<ArrayList<Files>>() {
				}.getType());
			}
		});
		taskAllFiles.getQuesFiles(mTokenWithDb, mEntId, quesId);
	}
}
