/*
 * Shows a checklist of executors passed in by the caller, pre-checks the ones already chosen, and
 * returns the checked set as the activity result. onCreate binds the views, then init reads both
 * lists from the intent and builds the adapter, whose constructor seeds the shared CheckedMap from
 * the earlier selection. Row and checkbox clicks add or remove entries in CheckedMap, keyed by
 * executor ID, and refresh the count on the add button. Pressing add copies CheckedMap into
 * selectedExecutors and returns it under SelectExecutors with RESULT_OK, while back finishes
 * without setting a result.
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
import com.cloud.ls.bean.NextExecutor;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择执行人列表页
 *
 */
public class SelectExecuterActivity extends BaseActivity {

	private TextView tv_title;
	private ListView lv_executer;
	private Button btn_add;
	private Button btn_back;
	private SelectExecuterAdapter executerAdapter;
	/**
	 * Executors currently checked, keyed by ID. Only the adapter constructor creates this map, so
	 * it stays null when no executor list arrived.
	 */
	private Map<String, NextExecutor> CheckedMap;

	private List<NextExecutor> Executors;		// 全部执行人列表
	private ArrayList<NextExecutor> selectedExecutors;	// 已选执行人列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置视图
		setContentView(R.layout.next_executer_select_layout);
		// 初始化布局
		initView();
		// 初始化数据
		init();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_executer = (ListView) findViewById(R.id.lv_next_executer);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToUp();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	private void init() {
		// 获取全部、已选执行人
		selectedExecutors = null;
		Executors = (List<NextExecutor>) getIntent().getSerializableExtra("Executors");
		selectedExecutors = (ArrayList<NextExecutor>) getIntent().getSerializableExtra("SelectedNextExecutors");

		// Forced non-null here because the adapter constructor iterates it and backToUp returns
		// it.
		if (selectedExecutors == null) {
			selectedExecutors = new ArrayList<NextExecutor>();
		}

		// 为执行人列表设置数据适配器
		if (Executors != null) {
			executerAdapter = new SelectExecuterAdapter(SelectExecuterActivity.this, Executors);
			lv_executer.setAdapter(executerAdapter);
			executerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 将已选用户传递回页面
	 */
	private void backToUp() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The rebuilt list follows HashMap iteration order, which need not match the display
		// order. The result key SelectExecutors differs from the SelectedNextExecutors key that
		// init reads.
		if (CheckedMap != null) {
			Collection<NextExecutor> collections = CheckedMap.values();
			selectedExecutors.clear();
			for (NextExecutor nextExecutor : collections) {
				selectedExecutors.add(nextExecutor);
			}
		}
		bundle.putSerializable("SelectExecutors", selectedExecutors);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	public class SelectExecuterAdapter extends BaseAdapter {
		private Context context;
		private List<NextExecutor> Executors;
		/**
		 * Check state is remembered per ID, the same key as the selection.
		 */
		private Map<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();

		public SelectExecuterAdapter(Context context, List<NextExecutor> Executors) {
			// Writes the outer activity's map so that backToUp can read the selection. The button
			// label shows the earlier count: for example, two preselected executors give the done
			// text followed by (2).
			CheckedMap = new HashMap<String, NextExecutor>();

			// 如果之前已选了用户，则将已选用户的复选框标记为选中
			if (selectedExecutors.size() > 0) {
				for (NextExecutor executor : selectedExecutors) {
					isCheckedMap.put(executor.ID, true);
					CheckedMap.put(executor.ID, executor);
				}
				btn_add.setText(context.getResources().getString(R.string.btn_done) + "("
						+ selectedExecutors.size() + ")");
			}

			this.context = context;
			this.Executors = Executors;

		}

		public int getCount() {
			return Executors != null ? Executors.size() : 0;
		}

		public Object getItem(int position) {
			return Executors != null ? Executors.get(position) : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled, so the checkbox is set again from isCheckedMap on every bind.
		 * Otherwise a reused view would keep the previous executor's tick.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.next_exetor_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 将每条执行人的信息显示到布局
			NextExecutor nextExecutor = Executors.get(position);
			holder.tv_name.setText(nextExecutor.NAME);

			// 为复选框设置事件
			if (isCheckedMap.containsKey(nextExecutor.ID)) {
				holder.cb_select.setChecked(isCheckedMap.get(nextExecutor.ID));
			} else {
				holder.cb_select.setChecked(false);
			}
			// New listeners are made on each bind so that recycled views act on the executor now
			// at this position. The checkbox gets a null cb, so its listener reads the state the
			// click has already toggled. The row gets the checkbox, so its listener toggles it
			// itself.
			holder.cb_select.setOnClickListener(new ItemOnClick(null, nextExecutor));

			// 为列表项设置事件（控制复选框选中状态）
			convertView.setOnClickListener(new ItemOnClick(holder.cb_select, nextExecutor));

			return convertView;
		}

		class ViewHolder {

			private TextView tv_name;
			private CheckBox cb_select;

			public ViewHolder(View view) {
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				cb_select = (CheckBox) view.findViewById(R.id.cb_select);
			}
		}

		class ItemOnClick implements View.OnClickListener {
			boolean isCheckBox = false;
			CheckBox cb;
			NextExecutor executor;

			public ItemOnClick(CheckBox cb, NextExecutor executor) {
				this.cb = cb;
				this.executor = executor;
			}

			/**
			 * Once isCheckBox is set it stays true, so the checkbox listener keeps reading the
			 * clicked view even after cb has been assigned.
			 */
			public void onClick(View v) {
				// 控制复选框的状态
				if (cb == null)
					isCheckBox = true;
				if (isCheckBox) {
					cb = (CheckBox) v;
					if (cb.isChecked()) {
						CheckedMap.put(executor.ID, executor);
					} else {
						if (CheckedMap != null) {
							CheckedMap.remove(executor.ID);
						}
					}
				} else {
					// Row path: the tap flips the box by hand and mirrors the change in
					// CheckedMap.
					if (!cb.isChecked()) {
						CheckedMap.put(executor.ID, executor);
						cb.setChecked(true);
					} else {
						if (CheckedMap != null) {
							CheckedMap.remove(executor.ID);
						}
						cb.setChecked(false);
					}
				}

				// 记录选择的状态
				isCheckedMap.put(executor.ID, cb.isChecked());

				// 显示已选用户数量
				btn_add.setText(context.getResources().getString(R.string.btn_done) + "("
						+ CheckedMap.values().size() + ")");
				// With nothing checked the count suffix is dropped and only the done label
				// remains.
				if (CheckedMap.values().size() < 1) {
					btn_add.setText(context.getResources().getString(R.string.btn_done));
				}
			}
		}
	}
}
