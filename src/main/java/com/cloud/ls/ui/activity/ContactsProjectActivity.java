/*
 * Lets the user pick projects from a list passed in the launching Intent and returns the picked
 * ones as the activity result. init() reads the full list, any earlier selection and a single-pick
 * flag, then builds the adapter. Each row's checkbox and row click edit two parallel lists,
 * mSelectedProjects and mSelectedProjectIds, which the adapter and the done button share.
 * backToUp() puts mSelectedProjects in the result and finishes with RESULT_OK. In single-pick mode
 * the checkboxes are hidden, and a row tap adds that project and returns at once.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Project;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class ContactsProjectActivity extends BaseActivity {
	private Button btn_add;
	private ListView lv_projectlist;
	private ArrayList<Project> mProject = new ArrayList<Project>();
	private ProjectListItemAdapter mProjectListItemAdapter;
	private ArrayList<Project> mSelectedProjects;
	private ArrayList<String> mSelectedProjectIds;
	/**
	 * Read from the "IsRadio" extra; when true, a row tap selects the project and returns at once
	 * instead of toggling it.
	 */
	private boolean isRadio = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_project);
		initView();
		// initView() must run before init(), because init() writes to btn_add and sets the adapter
		// on lv_projectlist.
		init();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_add = (Button) findViewById(R.id.btn_add);
		lv_projectlist = (ListView) findViewById(R.id.lv_projectlist);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactsProjectActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backToUp();
			}
		});
	}

	/**
	 * The list sent back is never null, because init() swaps a missing selection for an empty
	 * list.
	 */
	private void backToUp() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Sent under the key "Project", the same key that init() reads the incoming full list
		// from.
		bundle.putSerializable("Project", mSelectedProjects);
		intent.putExtras(bundle);
		ContactsProjectActivity.this.setResult(RESULT_OK, intent);
		ContactsProjectActivity.this.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	private void init() {
		mProject = (ArrayList<Project>) getIntent().getSerializableExtra(
				"Project");
		mSelectedProjects = (ArrayList<Project>) getIntent()
				.getSerializableExtra("SelectedProject");
		isRadio = getIntent().getBooleanExtra("IsRadio", false);

		// These ids track mSelectedProjects one for one. Their count drives the button label and
		// the checked state of rows.
		mSelectedProjectIds = new ArrayList<String>();
		// When a selection is passed in, its size shows on the button at once: two projects give
		// the done text followed by "(2)". Otherwise the label is left untouched.
		if (mSelectedProjects != null) {
			for (Project project : mSelectedProjects) {
				mSelectedProjectIds.add(project.ID);
			}

			btn_add.setText(getResources().getString(R.string.btn_done) + "("
					+ mSelectedProjects.size() + ")");

		} else {
			mSelectedProjects = new ArrayList<Project>();
		}
		// The "Project" extra must be present, because the adapter keeps this list and calls
		// size() on it in getCount().
		mProjectListItemAdapter = new ProjectListItemAdapter(this, mProject);
		lv_projectlist.setAdapter(mProjectListItemAdapter);
	}

	class ProjectListItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Project> mProjcetList;

		public ProjectListItemAdapter(Context context,
				ArrayList<Project> projectList) {
			mInflater = LayoutInflater.from(context);
			mProjcetList = projectList;
		}

		public int getCount() {
			return mProjcetList.size();
		}

		public Object getItem(int position) {
			return mProjcetList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are just positions, so they shift if the list changes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.project_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.cb_select = (CheckBox) convertView
						.findViewById(R.id.cb_select);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Project project = mProjcetList.get(position);
			// Visibility is only ever set to GONE here, which is enough because isRadio does not
			// change while the activity runs.
			if (isRadio) {
				holder.cb_select.setVisibility(View.GONE);
			}
			holder.tv_name.setText(project.NAME);
			// The listener is rebound on every getView call so that a recycled row acts on its
			// current project. By the time onClick runs, the CheckBox has already toggled, so
			// isChecked() gives the new state.
			holder.cb_select.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						mSelectedProjectIds.add(project.ID);
						mSelectedProjects.add(project);
					} else {
						// remove(project.ID) uses the Object overload and drops the first equal id
						// string; remove(project) drops the first element that equals project.
						mSelectedProjectIds.remove(project.ID);
						mSelectedProjects.remove(project);
					}

					// The label follows the count: checking a third box gives the done text plus
					// "(3)", and unchecking the last one leaves the bare done text.
					int number = mSelectedProjectIds.size();
					if (number > 0) {
						btn_add.setText(getResources().getString(
								R.string.btn_done)
								+ "(" + number + ")");
					} else {
						btn_add.setText(getResources().getString(
								R.string.btn_done));
					}
				}
			});
			// This reset comes first because convertView may be a recycled row still checked for
			// another project. setChecked does not fire the click listener set above.
			holder.cb_select.setChecked(false);
			if (mSelectedProjectIds.contains(project.ID)) {
				holder.cb_select.setChecked(true);
			}
			final CheckBox cb = holder.cb_select;
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// In single-pick mode the tapped project is appended to any selection that was
					// passed in, and the activity returns right away.
					if (isRadio) {
						mSelectedProjectIds.add(project.ID);
						mSelectedProjects.add(project);
						backToUp();
					} else {
						// A tap on the row body does not toggle the checkbox, so the toggle is
						// done by hand here, keeping both lists and the box in step.
						if (cb.isChecked()) {
							mSelectedProjectIds.remove(project.ID);
							mSelectedProjects.remove(project);
							cb.setChecked(false);
						} else {
							mSelectedProjectIds.add(project.ID);
							mSelectedProjects.add(project);
							cb.setChecked(true);
						}

						int number = mSelectedProjectIds.size();
						if (number > 0) {
							btn_add.setText(getResources().getString(
									R.string.btn_done)
									+ "(" + number + ")");
						} else {
							btn_add.setText(getResources().getString(
									R.string.btn_done));
						}
					}
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_name;
		CheckBox cb_select;
	}
}
