/*
 * Shows one key target's detail for editing and saves it. onCreateView reads the serialized detail
 * model, the selected key target and the employee id from the fragment arguments. It fills the
 * edit fields and keeps the detail and its result list. Pressing save builds fresh copies from
 * that stored data plus the completion and self-evaluation text, shows the progress dialog and
 * calls KeyTargetDetailAdd.add on a new thread. The listener registered in the constructor turns
 * the outcome into a Message whose arg1 holds a result code, and MessageHandler then dismisses the
 * dialog and shows a success or failure alert.
 */
package com.cloud.ls.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.api.KeyTargetDetailAdd;
import com.cloud.ls.api.KeyTargetDetailModel;
import com.cloud.ls.api.OnKeyTargetDetailAddListener;
import com.cloud.ls.bean.KeyTarget;
import com.cloud.ls.bean.KeyTargetDetail;
import com.cloud.ls.bean.KeyTargetResult;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeyTargetDetailFragment extends BaseFragment {
	
	/**
	 * Result codes carried in Message.arg1 from the add listener to MessageHandler; the two values
	 * must stay distinct.
	 */
	private static final int MESSAGE_KEY_TARGET_DETAIL_ADD_SUCCESS = 1; // 保存成功
	private static final int MESSAGE_KEY_TARGET_DETAIL_ADD_FAIL = 2; // 保存失败
	
	private EditText et_begin_date;
	private EditText et_end_date;
	private EditText et_content;
	private EditText et_completion;
	private EditText et_self_evaluation;
	private Button btn_save;
	
	/**
	 * Taken from the "Detail" argument; this stays null when that argument or its KeyDetail is
	 * absent, and a null detail makes the save click do nothing.
	 */
	private KeyTargetDetail mKeyTargetDetail;
	private ArrayList<KeyTargetResult> mKeyTargetResultList;
	
	private KeyTargetDetailAdd mKeyTargetDetailAdd;
	private OnKeyTargetDetailAddListener mKeyTargetDetailAddListener;
	
	private MessageHandler mHandler = new MessageHandler(this);
	
	/**
	 * The add request and its listener are wired at construction, so they exist before any save
	 * click can use them.
	 */
	public KeyTargetDetailFragment() {
		initKeyTargetDetailAdd();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_key_target_detail, container, false);
		
		Bundle args = getArguments();
		KeyTargetDetailModel detailModel = (KeyTargetDetailModel) args.getSerializable("Detail");
		KeyTarget keyTarget = (KeyTarget) args.getSerializable("Selected");
		String employeeId = args.getString("EmployeeId");
		
		initView(view);
		// init reads detailModel directly, so it does not depend on the fields assigned just
		// below.
		init(detailModel, keyTarget, employeeId);
		
		if(detailModel != null) {
			mKeyTargetDetail = detailModel.KeyDetail;
			mKeyTargetResultList = detailModel.KeyTargetResults;
		}
		
		return view;
	}
	
	private void initView(View v) {
		et_begin_date = (EditText) v.findViewById(R.id.et_begin_date);
		et_end_date = (EditText) v.findViewById(R.id.et_end_date);
		et_content = (EditText) v.findViewById(R.id.et_content);
		et_completion = (EditText) v.findViewById(R.id.et_completion);
		et_self_evaluation = (EditText) v.findViewById(R.id.et_self_evaluation);
		btn_save = (Button) v.findViewById(R.id.btn_save);
		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No detail was supplied, so there is nothing to save.
				if(mKeyTargetDetail == null) {
					return;
				}
				int arrSize = mKeyTargetResultList.size();
				// Each result is copied with only KeyResult, Expectation and Result, so the
				// request carries no result IDs and the stored list is left untouched.
				final ArrayList<KeyTargetResult> results = new ArrayList<KeyTargetResult>();
				for(int i = 0; i < arrSize; i++) {
					KeyTargetResult result = mKeyTargetResultList.get(i);
					KeyTargetResult resultWithoutId = new KeyTargetResult();
					resultWithoutId.KeyResult = result.KeyResult;
					resultWithoutId.Expectation = result.Expectation;
					resultWithoutId.Result = result.Result;
					
					results.add(resultWithoutId);
				}
				// Only completion status and self-evaluation come from the screen; ID, dates and
				// content come from the stored detail, so edits typed into the begin, end or
				// content fields are not sent.
				final KeyTargetDetail detail = new KeyTargetDetail();
				detail.ID = mKeyTargetDetail.ID;
				detail.BEGINDATE = mKeyTargetDetail.BEGINDATE;
				detail.ENDDATE = mKeyTargetDetail.ENDDATE;
				detail.COMPLETIONSTATUS = et_completion.getText().toString();
				detail.SELFEVALUATION = et_self_evaluation.getText().toString();
				detail.KEYTARGETCONTENT = mKeyTargetDetail.KEYTARGETCONTENT;
				
				// The dialog is dismissed only by the success or failure handler, once the
				// listener reports back.
				mCustomProgressDialog.show();
				
				// The add call runs on a new thread, and its outcome returns through the listener
				// rather than a return value.
				new Thread() {
					@Override
					public void run() {
						mKeyTargetDetailAdd.add(mTokenWithDb, detail, results);
					}
				}.start();
				
			}
		});
	}
	
	private void init(KeyTargetDetailModel detailModel, KeyTarget keyTarget, String employeeId) {
		if(detailModel != null && detailModel.KeyDetail != null) {
			et_begin_date.setText(detailModel.KeyDetail.BEGINDATE);
			et_end_date.setText(detailModel.KeyDetail.ENDDATE);
			if(detailModel.KeyDetail.COMPLETIONSTATUS != null)
				et_completion.setText(detailModel.KeyDetail.COMPLETIONSTATUS);
			if(detailModel.KeyDetail.SELFEVALUATION != null)
				et_self_evaluation.setText(detailModel.KeyDetail.SELFEVALUATION);
			// keyTarget is read only when a detail is present.
			et_content.setText(keyTarget.KEY_TARGET_CONTENT);
		}
		// The save button is hidden unless the passed employee id equals mEntUserId, so only then
		// can this detail be saved from here.
		if(!employeeId.equals(mEntUserId)) {
			btn_save.setVisibility(View.GONE);
		}
	}
	
	private void initKeyTargetDetailAdd() {
		mKeyTargetDetailAdd = new KeyTargetDetailAdd();
		mKeyTargetDetailAddListener = new OnKeyTargetDetailAddListener() {
			
			@Override
			public void onAdd(boolean result, String errorInfo) {
				if(result) {
					sendMessage(MESSAGE_KEY_TARGET_DETAIL_ADD_SUCCESS);
				}
				else {
					sendMessage(MESSAGE_KEY_TARGET_DETAIL_ADD_FAIL);
				}
			}
		};
		mKeyTargetDetailAdd.setAddListener(mKeyTargetDetailAddListener);
	}
	
	/**
	 * Message.obtain takes a pooled message; the code goes in arg1, which MessageHandler switches
	 * on.
	 */
	private void sendMessage(int arg) {
		Message msg = Message.obtain();
		msg.arg1 = arg;
		mHandler.sendMessage(msg);
	}
	
	private void handleKeyTargetDetailAddSuccess() {
		mCustomProgressDialog.dismiss();
		DialogUtils.getAlertDialog(getActivity(), true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.toast_save_ok))
				.setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
	}
	
	private void handleKeyTargetDetailAddFail() {
		mCustomProgressDialog.dismiss();
		DialogUtils.getAlertDialog(getActivity(), true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.toast_save_fail))
				.setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
	}
	
	/**
	 * Holds the fragment weakly so that a pending message does not keep it alive. Messages are
	 * dropped once the fragment is gone or no longer added, since both handlers need getActivity
	 * and getResources. Codes other than the two constants are ignored.
	 */
	static class MessageHandler extends Handler {

		private WeakReference<KeyTargetDetailFragment> mWeekReference;

		public MessageHandler(KeyTargetDetailFragment fragment) {
			mWeekReference = new WeakReference<KeyTargetDetailFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {

			KeyTargetDetailFragment fragment = mWeekReference.get();
			if (fragment != null && fragment.isAdded()) {
				switch (msg.arg1) {
				case MESSAGE_KEY_TARGET_DETAIL_ADD_SUCCESS:
					fragment.handleKeyTargetDetailAddSuccess();
					break;
				case MESSAGE_KEY_TARGET_DETAIL_ADD_FAIL:
					fragment.handleKeyTargetDetailAddFail();
					break;
				}
			}
		}
	}

}
