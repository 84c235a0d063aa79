/*
 * Shows and edits a list of external personnel handed in through the "Employee" intent extra. New
 * people are added by launching a contacts picker or a manual-entry screen. The picked list comes
 * back as an "android.intent.action.personnel" broadcast, which DisplaySelectedPersonnel catches
 * and appends to contactList. A long press on a row deletes that person after confirmation. The
 * on-screen back button returns the list as an activity result, while the hardware back key sends
 * it in an "android.intent.action.personnel.delete" broadcast instead.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;

public class ProjectPeripheralPersonnelListActivity extends BaseActivity {
	private Button btn_back, btn_add;
	private ListView personnel_list;
	private DisplaySelectedPersonnel mDisplaySelectedPersonnel;
	/**
	 * Most recent batch received by the broadcast receiver; its entries are copied into
	 * contactList.
	 */
	private ArrayList<ExternalPersonnel> mContactList = new ArrayList<ExternalPersonnel>();
	/**
	 * The list being edited. init replaces this empty list with the one from the launching intent,
	 * and the adapter, the delete handler and both exit paths all work on it.
	 */
	private ArrayList<ExternalPersonnel> contactList = new ArrayList<ExternalPersonnel>();
	private ContactsAdapter mContactsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_peripheral_personnel_list);

		initView();
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling does not run and the list
		// leaves only through this broadcast. setPackage limits delivery to receivers in this app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.personnel.delete");
			intent.setPackage(getPackageName());
			Bundle bundle = new Bundle();
			bundle.putSerializable("Employee", contactList);
			intent.putExtras(bundle);
			intent.putExtra("Size", contactList.size());
			sendBroadcast(intent);

			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		btn_add = (Button) findViewById(R.id.btn_add);
		personnel_list = (ListView) findViewById(R.id.personnel_list);
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProjectPeripheralPersonnelListActivity.this, ProjectAddActivityV2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Employee", contactList);
				intent.putExtras(bundle);
				// The list reaches the caller only if it started this screen for a result. The
				// activity named in the intent is not launched.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.getAlertDialog(ProjectPeripheralPersonnelListActivity.this, true).setTitle(getResources().getString(R.string.title_select_operations))
						.setItems(new String[] { "从通讯录添加", "手工添加" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Item 0 opens the contacts picker with the current list; item 1
								// opens the manual-entry screen with type 1. Neither is started
								// for a result.
								if (which == 0) {
									Intent intent = new Intent(ProjectPeripheralPersonnelListActivity.this, MailListAcitivty.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("Employee", contactList);
									intent.putExtras(bundle);
									startActivity(intent);
									overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								} else if (which == 1) {
									Intent intent = new Intent(ProjectPeripheralPersonnelListActivity.this, InviteFriendAddActivity.class);
									intent.putExtra("type", 1);
									startActivity(intent);
									overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								}
							}
						}).create().show();
			}
		});

		mDisplaySelectedPersonnel = new DisplaySelectedPersonnel();
		// Registered here and unregistered in onDestroy, so the receiver lives only as long as the
		// activity. On API 33 and above, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
		// from reaching it.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.personnel");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mDisplaySelectedPersonnel, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mDisplaySelectedPersonnel, intentFilter);
		}

	}

	@SuppressWarnings("unchecked")
	private void init() {
		// Expects the caller to put an ArrayList of ExternalPersonnel under "Employee"; the cast
		// is unchecked.
		contactList = (ArrayList<ExternalPersonnel>) getIntent().getSerializableExtra("Employee");
		// The adapter shares contactList by reference, so removals from contactList show after
		// notifyDataSetChanged.
		mContactsAdapter = new ContactsAdapter(ProjectPeripheralPersonnelListActivity.this, contactList);
		personnel_list.setAdapter(mContactsAdapter);
		mContactsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mDisplaySelectedPersonnel);
		super.onDestroy();
	}

	class ContactsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ExternalPersonnel> mEmployeeList;

		public ContactsAdapter(Context context, ArrayList<ExternalPersonnel> employees) {
			this.mInflater = LayoutInflater.from(context);
			this.mEmployeeList = employees;
		}

		@Override
		public int getCount() {
			return mEmployeeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEmployeeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.personnel_list_item, parent, false);
				holder = new ViewHolder();

				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				// tv_department is bound to the tv_number view and is filled with the person's
				// phone number, not a department.
				holder.tv_department = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_letter = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ExternalPersonnel emp = mEmployeeList.get(position);

			holder.tv_name.setText(emp.Name);
			holder.tv_department.setText(emp.Tel);

			// The listener is reset on each bind, so a recycled row deletes the person it
			// currently shows.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DialogUtils.getAlertDialog(ProjectPeripheralPersonnelListActivity.this, true).setTitle(getResources().getString(R.string.title_alert)).setMessage("确定要删除该外围人员吗？")
							.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes the first entry whose ID matches and stops, so with
									// duplicate IDs each confirmation deletes one entry.
									for (int i = 0; i < contactList.size(); i++) {
										if (emp.ID.equals(contactList.get(i).ID)) {
											contactList.remove(contactList.get(i));
											mContactsAdapter.notifyDataSetChanged();
											break;
										}
									}
								}
							}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_letter;
		TextView tv_department;
	}

	public class DisplaySelectedPersonnel extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Appends without checking for people already in the list, so picking someone twice
			// adds a second row.
			mContactList = (ArrayList<ExternalPersonnel>) intent.getSerializableExtra("Employee");
			contactList.addAll(mContactList);
			// A fresh adapter is built over the same contactList and set on the list view,
			// replacing the one created in init.
			mContactsAdapter = new ContactsAdapter(ProjectPeripheralPersonnelListActivity.this, contactList);
			personnel_list.setAdapter(mContactsAdapter);
			mContactsAdapter.notifyDataSetChanged();
		}
	}
}
