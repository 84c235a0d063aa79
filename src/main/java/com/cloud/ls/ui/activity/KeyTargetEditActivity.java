/*
 * Edits the expectation and result texts of one key-target result and saves the whole key target
 * back. The intent supplies the edited result, the target detail and the full result list. The
 * save button rebuilds every result without IDs, substitutes the edited texts, and hands them with
 * a copy of the detail to KeyTargetDetailAdd on a background thread. Its listener turns the
 * outcome into a Message whose arg1 selects the success or failure handler; both dismiss the
 * progress dialog and show an alert. On success the updated result is sent back to
 * KeyTargetDetailActivity under the "Edit" extra.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.api.KeyTargetDetailAdd;
import com.cloud.ls.api.OnKeyTargetDetailAddListener;
import com.cloud.ls.bean.KeyTargetDetail;
import com.cloud.ls.bean.KeyTargetResult;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeyTargetEditActivity extends BaseActivity {
	private static final int MESSAGE_KEY_TARGET_DETAIL_ADD_SUCCESS = 1;
	private static final int MESSAGE_KEY_TARGET_DETAIL_ADD_FAIL = 2;
	private KeyTargetResult mKeyTargetResult;
	private KeyTargetDetail mKeyTargetDetail;
	private ArrayList<KeyTargetResult> mKeyTargetResultList;
	private KeyTargetDetailAdd mKeyTargetDetailAdd;
	private OnKeyTargetDetailAddListener mKeyTargetDetailAddListener;
	private MessageHandler mHandler;
	private Button btn_save;
	private EditText et_exception;
	private EditText et_result;

	/**
	 * Holds the activity only weakly, so a queued message cannot keep a finished activity alive;
	 * if the activity has already been collected, the message is dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<KeyTargetEditActivity> mWeekReference;

		public MessageHandler(KeyTargetEditActivity activity) {
			mWeekReference = new WeakReference<KeyTargetEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			KeyTargetEditActivity activity = mWeekReference.get();

			if (activity != null) {
				// The outcome code travels in arg1 rather than what, matching how sendMessage
				// fills the Message.
				switch (msg.arg1) {
				case MESSAGE_KEY_TARGET_DETAIL_ADD_SUCCESS:
					activity.handleKeyTargetDetailAddSuccess();
					break;
				case MESSAGE_KEY_TARGET_DETAIL_ADD_FAIL:
					activity.handleKeyTargetDetailAddFail();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_target_edit);
		mHandler = new MessageHandler(this);
		initView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any success or fail message still queued, so no dialog is shown for a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.btn_save);
		et_exception = (EditText) findViewById(R.id.et_exception);
		et_result = (EditText) findViewById(R.id.et_result);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every item of the incoming list is sent, edited or not. For example, with
				// results A, B and C where B is being edited, three copies go out and only the
				// second carries the text fields' contents.
				int arrSize = mKeyTargetResultList.size();
				final ArrayList<KeyTargetResult> results = new ArrayList<KeyTargetResult>();

				for (int i = 0; i < arrSize; i++) { // 关键成果并集
					KeyTargetResult result = mKeyTargetResultList.get(i);
					// The copies never get an ID; only KeyResult, Expectation and Result are
					// carried over.
					KeyTargetResult resultWithoutId = new KeyTargetResult();
					resultWithoutId.KeyResult = result.KeyResult;

					if (result.ID.equals(mKeyTargetResult.ID)) { // 设置修改过的关键成果
						resultWithoutId.Expectation = et_exception.getText()
								.toString();
						resultWithoutId.Result = et_result.getText().toString();

						// Writing the new texts into mKeyTargetResult as well lets the success
						// handler pass the updated object back to the detail screen.
						mKeyTargetResult.Expectation = resultWithoutId.Expectation;
						// KeyTargetDetailActivity#onNewIntent(intent)
						mKeyTargetResult.Result = resultWithoutId.Result;
					} else {
						resultWithoutId.Expectation = result.Expectation;
						resultWithoutId.Result = result.Result;
					}
					results.add(resultWithoutId);
				}

				// A fresh detail object with only these six fields copied from the intent's
				// detail.
				final KeyTargetDetail detail = new KeyTargetDetail();
				detail.ID = mKeyTargetDetail.ID;
				detail.BEGINDATE = mKeyTargetDetail.BEGINDATE;
				detail.ENDDATE = mKeyTargetDetail.ENDDATE;
				detail.COMPLETIONSTATUS = mKeyTargetDetail.COMPLETIONSTATUS;
				detail.SELFEVALUATION = mKeyTargetDetail.SELFEVALUATION;
				detail.KEYTARGETCONTENT = mKeyTargetDetail.KEYTARGETCONTENT;

				// Shown before the worker starts; it is dismissed only by the success or fail
				// handler.
				mCustomProgressDialog.show();

				// The add call runs off the main thread, and its outcome comes back through the
				// listener set in initKeyTargetDetailAdd.
				new Thread() {
					public void run() {
						mKeyTargetDetailAdd.add(mTokenWithDb, detail, results);
					}
				}.start();
			}
		});
	}

	private void init() {
		mKeyTargetResult = (KeyTargetResult) getIntent().getSerializableExtra(
				"Edit");
		mKeyTargetDetail = (KeyTargetDetail) getIntent().getSerializableExtra(
				"Detail");
		mKeyTargetResultList = (ArrayList<KeyTargetResult>) getIntent()
				.getSerializableExtra("Result");

		String employeeId = getIntent().getStringExtra("EmployeeId");

		// Without an "Edit" extra the fields keep their layout contents; a null text is shown as
		// an empty string.
		if (mKeyTargetResult != null) {
			if (mKeyTargetResult.Expectation != null) {
				et_exception.setText(mKeyTargetResult.Expectation);
			} else {
				et_exception.setText("");
			}

			if (mKeyTargetResult.Result != null) {
				et_result.setText(mKeyTargetResult.Result);
			} else {
				et_result.setText("");
			}
		}

		// Save is hidden unless the employee ID from the intent equals mEntUserId, so other users
		// can only view.
		if (!employeeId.equals(mEntUserId)) {
			btn_save.setVisibility(View.GONE);
		}

		initKeyTargetDetailAdd();
	}

	private void initKeyTargetDetailAdd() {
		mKeyTargetDetailAdd = new KeyTargetDetailAdd();
		mKeyTargetDetailAddListener = new OnKeyTargetDetailAddListener() {
			// The listener does no UI work itself and only posts a code. The handler was created
			// in onCreate on the main thread, so dialogs are shown there.
			public void onAdd(boolean result, String errorInfo) {
				if (result) {
					sendMessage(MESSAGE_KEY_TARGET_DETAIL_ADD_SUCCESS);
				} else {
					sendMessage(MESSAGE_KEY_TARGET_DETAIL_ADD_FAIL);
				}
			}
		};
		mKeyTargetDetailAdd.setAddListener(mKeyTargetDetailAddListener);
	}

	private void sendMessage(int arg) {
		Message message = Message.obtain();
		message.arg1 = arg;
		mHandler.sendMessage(message);
	}

	private void handleKeyTargetDetailAddSuccess() {
		mCustomProgressDialog.dismiss();
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_alert)).setMessage(getResources().getString(R.string.toast_save_ok)).setPositiveButton(getResources().getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Starts the detail screen with the updated result as "Edit", which
						// KeyTargetDetailActivity reads in onNewIntent, then closes this screen
						// with the back animation.
						Intent intent = new Intent(KeyTargetEditActivity.this, KeyTargetDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Edit", mKeyTargetResult); // 更新UI {@link KeyTargetDetailActivity#onNewIntent}
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.back_left_in,
								R.anim.back_right_out);
					}
				}).show();
	}

	private void handleKeyTargetDetailAddFail() {
		mCustomProgressDialog.dismiss();
		// On failure the screen stays open with the edited text still in place, so the user can
		// press save again.
		DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_alert)).setMessage(getResources().getString(R.string.toast_save_fail))
				.setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
	}
}
