/*
 * Collects project search filters (subject, status, a date range and three employee picks) into
 * one ProjectDetail and hands it back to the calling screen as this activity's result. onCreate
 * binds the views through initView and then creates the ProjectDetail in init, and every
 * registered view's click goes to the single onClick switch. The three employee fields open
 * EmployeeHomeAvtivity for a result, each with its own request code, and onActivityResult puts the
 * returned name in the matching view and the ID in ProjectDetail. search() copies the text fields
 * in, URL-encodes the subject, substitutes 31 for an unset status and finishes with RESULT_OK.
 */
package com.cloud.ls.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.ProjectDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 项目搜索
 * 
 */
public class ProjectSearchActivity extends BaseFragmentActivity implements View.OnClickListener 
{
	// Field ====================================================================================================
	/**
	 * 选择会议主持人的请求码
	 */
	private static final int REQUEST_CODE_MODERATOR = 17;
	
	/**
	 * 选择会议负责人的请求码
	 */
	private static final int REQUEST_CODE_OPERATOR = 23;
	
	/**
	 * 选择会议记录人的请求码
	 */
	private static final int REQUEST_CODE_RECORDER = 24;
	
	/**
	 * 搜索对象
	 */
	private ProjectDetail projectDetail;
	/**
	 * 删除项目状态
	 */
	private ImageView iv_delete_search_status;
	/**
	 * 返回
	 */
	private Button btn_back;
	/**
	 * 搜索
	 */
	private Button btn_search;
	/**
	 * 项目主题
	 */
	private EditText et_subject;
	/**
	 * 项目状态
	 */
	private EditText et_status;
	/**
	 * 结束日期
	 */
	private TextView et_end_time;
	/**
	 *  会议主持人
	 */
	private TextView et_moderator;
	/**
	 * 会议负责人
	 */
	private TextView et_operator;
	/**
	 * 会议记录人
	 */
	private TextView et_recorder;
	/**
	 * 开始日期
	 */
	private TextView et_start_time;

	/**
	 * 删除记录人
	 */
	private Button btn_clear_recorder;
	/**
	 * 删除会议负责人
	 */
	private Button btn_clear_operator;
	/**
	 * 删除会议主持人
	 */
	private Button btn_clear_moderator;
	/**
	 * 删除开始时间
	 */
	private Button btn_clear_start_time;
	/**
	 * 删除结束时间
	 */
	private Button btn_clear_end_time;
	/**
	 * 删除主题
	 */
	private Button btn_clear_subject;
	/**
	 * 项目状态菜单
	 */
	private Button btn_clear_status;

	/**
	 * 结束日期选择器
	 */
	public static final String END_DATEPICKER_TAG = "EndDatePicker";
	/**
	 * 开始日期选择器
	 */
	public static final String START_DATEPICKER_TAG = "StartDatePicker";
	
// Template Method ==========================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content, because Android
		// throws if they are requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_project_search);
		initView();
		// Creates projectDetail, which the status dialog, the clear buttons, onActivityResult and
		// search() all write to.
		init();
	}
	
	@Override
	public void onClick(View view) 
	{
		// Each view registered in initView arrives here and is matched by its resource ID.
		switch (view.getId()) 
		{
			/**
			 * 项目状态菜单
			 */
			case R.id.btn_clear_status:
			
				// The order of this array decides the StatusValue stored below, so reordering it
				// changes which code each label sends.
				final String[] items = getResources().getStringArray(R.array.project_status_enum);
			    
		        DialogUtils.getAlertDialog(this, true)
		        		.setTitle(getResources().getString(R.string.title_options))
		        		//设置item项以及监听事件
		        		.setItems(items, new DialogInterface.OnClickListener() 
		        {
		        	@Override
		            public void onClick(DialogInterface dialog, int which) 
		        	{
		        		dialog.dismiss();
		                et_status.setText(items[which]);
		                // Shows the delete icon, and its own case below hides it again and resets
		                // the status.
		                iv_delete_search_status.setVisibility(View.VISIBLE);
		                
		                // Maps the list position to the stored code, for example picking the third
		                // item (which = 2) stores 8. An array longer than four items would change
		                // the text but keep the previous StatusValue.
		                switch (which) 
		                {
						case 0:
							projectDetail.StatusValue = 1;
							break;
						case 1:
							projectDetail.StatusValue = 2;
							break;
						case 2:
							projectDetail.StatusValue = 8;
							break;
						case 3:
							projectDetail.StatusValue = 4;
							break;
						
						default:
							break;
						}
		                GlobalVar.logger.d(projectDetail.StatusValue);
		            }
		        }).show();
			
				break;
			/**
			 * 返回
			 */
			case R.id.btn_back:
				finish();
				break;
				
			/**
			 * 搜索按钮
			 */
			case R.id.btn_search:
				search();
				break;
				
			/**
			 * 开始时间搜索框
			 */
			case R.id.et_start_time:
				// Passes the view together with its current text to the date-time helper. Clearing
				// the view with btn_clear_start_time is the only other place this field's text
				// changes.
				DateTimePickerUtils.selectActualTime(this, et_start_time, 
						null, et_start_time.getText().toString(), 272);
				break;
				
			/**
			 * 会议主持人
			 */
			case R.id.et_moderator:
			{
				Intent intent = new Intent(this, EmployeeHomeAvtivity.class);
				// All three employee fields send the same "isChoose" extra and are told apart only
				// by the request code that onActivityResult switches on.
				intent.putExtra("isChoose", 1);
				startActivityForResult(intent, REQUEST_CODE_MODERATOR);
				overridePendingTransition(R.anim.push_right_in, 
						R.anim.push_left_out);
				break;
			}
			
				/**
			 * 删除项目状态
			 */
				case R.id.iv_delete_search_status:
					et_status.setText("");
					iv_delete_search_status.setVisibility(View.GONE);
					// Zero marks "no status chosen", and search() replaces it with 31 before
					// returning.
					projectDetail.StatusValue = 0;
					break;
			
			/**
			 * 删除搜索主题
			 */
				case R.id.btn_clear_subject:
					// Only the view is cleared, since search() reads the subject, start and end
					// dates straight from the views.
					et_subject.setText("");
					break;
				
			/**
			 * 结束时间搜索框
			 */
			case R.id.et_end_time:
				DateTimePickerUtils.selectActualTime(this, et_end_time, 
						null, et_end_time.getText().toString(), 272);
				break;
				
			/**
			 * 会议负责人
			 */
			case R.id.et_operator:
			{
				Intent intent = new Intent(this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				startActivityForResult(intent, REQUEST_CODE_OPERATOR);
				overridePendingTransition(R.anim.push_right_in, 
						R.anim.push_left_out);
				break;
			}
			
			/**
			 * 会议记录人
			 */
			case R.id.et_recorder:
			{
				Intent intent = new Intent(this, EmployeeHomeAvtivity.class);
				intent.putExtra("isChoose", 1);
				startActivityForResult(intent, REQUEST_CODE_RECORDER);
				overridePendingTransition(R.anim.push_right_in, 
						R.anim.push_left_out);
				break;
			}
				
			
			/**
			 * 开始时间删除
			 */
			case R.id.btn_clear_start_time:
				et_start_time.setText("");
				break;
			/**
			 * 结束时间删除
			 */
			case R.id.btn_clear_end_time:
				et_end_time.setText("");
				break;
			/**
			 * 会议主持人删除
			 */
			case R.id.btn_clear_moderator:
				et_moderator.setText("");
				// The moderator pick is stored in OperatorID, so clearing the moderator nulls
				// OperatorID. The operator pick uses ResponsibleID and the recorder pick uses
				// SupervisionID.
				projectDetail.OperatorID = null;
				break;
			/**
			 * 负责人删除
			 */
			case R.id.btn_clear_operator:
				et_operator.setText("");
				projectDetail.ResponsibleID = null;
				break;
			/**
			 * 记录人删除
			 */
			case R.id.btn_clear_recorder:
				et_recorder.setText("");
				projectDetail.SupervisionID = null;
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the earlier name and ID untouched.
		if (resultCode == RESULT_OK) 
		{
			Employee employee;
			switch (requestCode) 
			{
			/**
			 * 接收会议主持人回调数据
			 */
			case REQUEST_CODE_MODERATOR:
		        employee = (Employee) data.getSerializableExtra("Employee");
				// A result without an "Employee" extra leaves the view and the ID unchanged.
				if (employee != null) 
				{
					et_moderator.setText(employee.Name);
					projectDetail.OperatorID = employee.ID;
				}
				break;
			/**
			 * 接收会议负责人回调数据
			 */
			case REQUEST_CODE_OPERATOR:
		        employee = (Employee) data.getSerializableExtra("Employee");
				if (employee != null) 
				{
					et_operator.setText(employee.Name);
					projectDetail.ResponsibleID = employee.ID;
				}
				break;
			/**
			 * 接收会议记录人回调数据
			 */
			case REQUEST_CODE_RECORDER:
		        employee = (Employee) data.getSerializableExtra("Employee");
				if (employee != null) 
				{
					et_recorder.setText(employee.Name);
					projectDetail.SupervisionID = employee.ID;
				}
				break;
			default:
				break;
			}
		}
	}
	
// Private Method ===========================================================================================
	
	/**
	 * 初始化搜索对象
	 */
	private void init() 
	{
		projectDetail = new ProjectDetail();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() 
	{
		iv_delete_search_status = (ImageView) findViewById(R.id.iv_delete_search_status);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_subject = (EditText) findViewById(R.id.et_subject);
		et_status = (EditText) findViewById(R.id.et_status);
		et_end_time = (TextView) findViewById(R.id.et_end_time);
		et_moderator = (TextView) findViewById(R.id.et_moderator);
		et_operator = (TextView) findViewById(R.id.et_operator);
		et_recorder = (TextView) findViewById(R.id.et_recorder);
		et_start_time = (TextView) findViewById(R.id.et_start_time);
		
		btn_clear_recorder = (Button) findViewById(R.id.btn_clear_recorder);
		btn_clear_operator = (Button) findViewById(R.id.btn_clear_operator);
		btn_clear_moderator = (Button) findViewById(R.id.btn_clear_moderator);
		btn_clear_start_time = (Button) findViewById(R.id.btn_clear_start_time);
		btn_clear_end_time = (Button) findViewById(R.id.btn_clear_end_time);
		btn_clear_subject = (Button) findViewById(R.id.btn_clear_subject);
		btn_clear_status = (Button) findViewById(R.id.btn_clear_status);

		// et_subject and et_status are not registered, so the status can only be chosen through
		// the btn_clear_status dialog.
		btn_clear_recorder.setOnClickListener(this);
		et_start_time.setOnClickListener(this);
		et_end_time.setOnClickListener(this);
		iv_delete_search_status.setOnClickListener(this);
		btn_clear_operator.setOnClickListener(this);
		btn_clear_moderator.setOnClickListener(this);
		btn_clear_start_time.setOnClickListener(this);
		btn_clear_end_time.setOnClickListener(this);
		btn_clear_subject.setOnClickListener(this);
		btn_clear_status.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		et_moderator.setOnClickListener(this);
		et_operator.setOnClickListener(this);
		et_recorder.setOnClickListener(this);
	}
	
	/**
	 * 向项目列表界面回传项目搜索条件
	 */
	private void search() 
	{
	
		
		String subject = et_subject.getText().toString();
		
		/**
		 * 过滤主题
		 */
		if (subject == null  || "".equals(subject.trim())) 
		{
			subject = "";
		}
		try 
		{
			// URLEncoder turns spaces into '+' and non-ASCII characters into %XX UTF-8 byte
			// escapes. If the encoding throws, Name keeps whatever it held before.
			projectDetail.Name = URLEncoder.encode(subject, "UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
	
		/**
		 * 过滤开始日期
		 */
		String beginDate = et_start_time.getText().toString();
		// The dates are stored as the displayed text without encoding, and an all-whitespace value
		// is stored as "".
		if (beginDate == null || "".equals(beginDate.trim())) 
		{
			beginDate = "";
		}
		projectDetail.BeginDate = beginDate;
	
		
		/**
		 * 过滤结束日期
		 */
		String endDate = et_end_time.getText().toString();
		if (endDate == null || "".equals(endDate.trim())) 
		{
			endDate = "";
		}
		projectDetail.EndDate = endDate;
		/**
		 * 过滤状态
		 */
		GlobalVar.logger.d(projectDetail.StatusValue);
		// This rewrites the status on the shared projectDetail itself, so a status of 0 is sent as
		// 31.
		if (projectDetail.StatusValue == 0) 
		{
			projectDetail.StatusValue = 31;
		}
		
		
		/**
		 * 页面跳转并传值到上一活动界面
		 */
		Intent intent = new Intent(this, ProjectListActivity.class);
		// The calling activity reads the filters back under the key "projectDetail".
		intent.putExtra("projectDetail", projectDetail);
		// The result has to be set before finish() so that it reaches the caller's
		// onActivityResult.
		setResult(RESULT_OK, intent);
		finish();
	}
}
