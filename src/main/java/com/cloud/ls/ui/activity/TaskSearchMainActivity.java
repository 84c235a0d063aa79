/*
 * Shows a grid of five fixed menu entries and, on a tap, starts the search screen tied to that
 * entry's position. init adds the MenuItem list in the same order the click switch numbers its
 * cases, so the two must be changed together or taps open the wrong search. MenuItemAdapter sizes
 * each cell to a third of the grid height minus a density-scaled margin and reuses cells through
 * ViewHolder tags. Positions 0 to 3 open TaskSearchResultActivity with different Action/Type
 * extras, and position 4 opens TipSearchResultActivity.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

// 任务查询菜单 Activity
public class TaskSearchMainActivity extends BaseActivity {
	
	private GridView gv_menu;
	
	/**
	 * Filters forwarded to the result screens; in this class they are only set by the constructor,
	 * to 0 and the empty string.
	 */
	private int mExecStatus;
	private String mTaskStatus;

	//记录那些分配人进行查询
	private ArrayList<String> mExecutorIds;
	
	public TaskSearchMainActivity(){
		mExecStatus = 0;
		mTaskStatus = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_search_main);
		initView();
		init();
	}

	// 初始化视图控件
	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		gv_menu = (GridView) findViewById(R.id.gv_menu);
		// A fully transparent ColorDrawable (color 0) replaces the default highlight drawn on a
		// tapped cell.
		gv_menu.setSelector(new ColorDrawable(0));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		// 设置菜单子项目的点击事件监听器
		gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				Intent intent = null;
				// Case numbers are grid positions, so they follow the order in which init adds the
				// menus.
				switch (position) {
				case 0: // 我的任务
					// The own-task search sends only Action and ExecStatus, with no Type,
					// TaskStatus or ExecIds.
					intent = new Intent(TaskSearchMainActivity.this, TaskSearchResultActivity.class);
					intent.putExtra("Action", 1);
					intent.putExtra("ExecStatus", mExecStatus);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					break;
				case 1: // 指派任务
					// Cases 1 and 2 differ only in Action/Type (2/1 versus 3/4); both pass
					// TaskStatus, ExecStatus and the executor id list in a Bundle under ExecIds.
					intent = new Intent(TaskSearchMainActivity.this, TaskSearchResultActivity.class);
					intent.putExtra("Action", 2);
					intent.putExtra("Type", 1);
					intent.putExtra("TaskStatus", mTaskStatus);
					intent.putExtra("ExecStatus", mExecStatus);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("ExecIds", mExecutorIds);
					intent.putExtras(bundle1);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					break;
				case 2: // 督办任务
					intent = new Intent(TaskSearchMainActivity.this, TaskSearchResultActivity.class);
					intent.putExtra("Action", 3);
					intent.putExtra("Type", 4);
					intent.putExtra("TaskStatus", mTaskStatus);
					intent.putExtra("ExecStatus", mExecStatus);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("ExecIds", mExecutorIds);
					intent.putExtras(bundle2);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					break;
				case 3: // 通知任务
					// The inform search passes TaskStatus but neither ExecStatus nor ExecIds.
					intent = new Intent(TaskSearchMainActivity.this, TaskSearchResultActivity.class);
					intent.putExtra("Action", 4);
					intent.putExtra("Type", 2);
					intent.putExtra("TaskStatus", mTaskStatus);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					break;
				case 4: // 我的提示
					// The tip search is started with no extras.
					intent = new Intent(TaskSearchMainActivity.this, TipSearchResultActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					break;
				}
			}
		});
	}

	// 获取Intent数据，显示给用户，并设置菜单子项目的名字、图片、提示数据等
	private void init() {
		// Adding order fixes grid positions 0 to 4; every message is empty, so getView hides each
		// message line.
		List<MenuItem> menus = new ArrayList<MenuItem>();
		menus.add(new MenuItem(R.drawable.ic_search_my,
				getResources().getString(R.string.grid_item_my_task), ""));
		menus.add(new MenuItem(R.drawable.ic_search_assign,
				getResources().getString(R.string.grid_item_assign_task), ""));
		menus.add(new MenuItem(R.drawable.ic_search_supervise,
				getResources().getString(R.string.grid_item_supervise_task), ""));
		menus.add(new MenuItem(R.drawable.ic_search_inform,
				getResources().getString(R.string.grid_item_inform_task), ""));
		menus.add(new MenuItem(R.drawable.ic_search_tip,
				getResources().getString(R.string.grid_item_my_tips), ""));
		
		// 14 scaled by screen density and by 13/9, truncated to int; e.g. at density 2.0,
		// 14*2*13/9 = 40.44, which gives 40 px.
		int margin = (int) (14*getResources().getDisplayMetrics().density*13f/9f);
		MenuItemAdapter adapter = new MenuItemAdapter(this, menus, margin);
		gv_menu.setAdapter(adapter);
	}
	
	 // 菜单子项目的实体对象，它用于记录一个子项目的名称、图片和标提示数据
	public class MenuItem {
		public int menuIconRes;
		public String menuTitle;
		public String menuMsg;

		public MenuItem(int menuIconRes, String menuTitle, String menuMsg) {
			this.menuIconRes = menuIconRes;
			this.menuTitle = menuTitle;
			this.menuMsg = menuMsg;
		}
	}
	
	// 菜单子项目的适配器
	public class MenuItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<MenuItem> menus;
		private int margin;

		/**
		 * Keeps the caller's list itself, so later changes to it show up after the grid redraws.
		 */
		public MenuItemAdapter(Context context, List<MenuItem> menus, int margin) {
			inflater = LayoutInflater.from(context);
			this.menus = menus;
			this.margin = margin;
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fits three rows into the grid: e.g. a parent 1200 px high with a margin of 40 gives
			// 1200/3 - 40 = 360 px per cell.
			int height = parent.getHeight() / 3 - margin;
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			ViewHolder holder = null;
			// A new cell is inflated only when no recycled view is offered, and its child views
			// are cached in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.menu_item, parent, false);
				holder = new ViewHolder();
				holder.iv_menuIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
				holder.tv_menuTitle = (TextView) convertView.findViewById(R.id.tv_menu_title);
				holder.tv_menuMsg = (TextView) convertView.findViewById(R.id.tv_menu_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MenuItem item = menus.get(position);
			holder.iv_menuIcon.setImageResource(item.menuIconRes);
			holder.tv_menuTitle.setText(item.menuTitle);
			// The else branch restores visibility because a recycled cell may have been hidden for
			// an earlier item.
			if (item.menuMsg.length() == 0) {
				holder.tv_menuMsg.setVisibility(View.GONE);
			} else {
				holder.tv_menuMsg.setVisibility(View.VISIBLE);
				holder.tv_menuMsg.setText(item.menuMsg);
			}
			// Layout params are set again on every bind so that recycled cells also take the
			// current height.
			convertView.setLayoutParams(param);
			return convertView;
		}
	}

	/**
	 * Caches one cell's child views; it is stored as the cell's tag and read back when the cell is
	 * recycled.
	 */
	class ViewHolder {
		ImageView iv_menuIcon;
		TextView tv_menuTitle;
		TextView tv_menuMsg;
	}
}
