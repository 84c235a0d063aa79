/*
 * Collects a start time, end time and subject keyword from a search form and queries system
 * messages for the business type given in the launching intent. onClick handles every button and
 * both time fields. The search button checks the time range, shows the progress dialog and calls
 * accessSysMessage, which builds the request map and sends it through WebApi. A non-null JSON
 * array goes back to the caller as the "mMessageList" result extra and the activity closes. Errors
 * are retried a bounded number of times before a failure toast.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateTimePickerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class SysMessageSearch extends BaseActivity implements View.OnClickListener {
	private EditText et_start_time;
	private EditText et_end_time;
	private EditText et_subject;

	private Button btn_clear;
	private Button btn_clear_1;
	private Button btn_clear_2;
	private Button btn_search;
	private Button btn_back;
	private String keyword;
	/**
	 * Read from the "busType" intent extra (0 when the extra is absent) and sent unchanged with
	 * every query.
	 */
	private int busType; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activtiy_sysmessage_search);

		initView();
		busType = getIntent().getIntExtra("busType", 0);

		// Assigns the mCustomProgressDialog field inherited from BaseActivity; it must exist
		// before the search button calls show() on it.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void initView() {
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		et_end_time = (EditText) findViewById(R.id.et_end_time);
		et_subject = (EditText) findViewById(R.id.et_subject);

		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear_1 = (Button) findViewById(R.id.btn_clear_1);
		btn_clear_2 = (Button) findViewById(R.id.btn_clear_2);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_clear.setOnClickListener(this);
		btn_clear_1.setOnClickListener(this);
		btn_clear_2.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		// The two time fields get click listeners so that tapping them reaches onClick and opens
		// the date-time picker.
		et_start_time.setOnClickListener(this);
		et_end_time.setOnClickListener(this);
		btn_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
		}
			break;
		case R.id.btn_search: {
			keyword = et_subject.getText().toString();
			// maxDate holds the start-time field and minDate the end-time field, and they are sent
			// under those keys.
			String maxDate = et_start_time.getText().toString();
			String minDate = et_end_time.getText().toString();

			if (maxDate != null && minDate != null && !"".equals(maxDate.trim())
					&& !"".equals(minDate.trim())) {
				// This is a plain string comparison, so for zero-padded HH:mm text "10:00" ranks
				// above "09:30". A start later than the end shows the toast and sends no request.
				// The check runs only when both fields are non-blank; if either is empty the
				// search goes ahead.
				if (maxDate.compareToIgnoreCase(minDate) > 0) {
					toastMsg("结束时间不能早于开始时间");
					break;
				}
			}
			mCustomProgressDialog.show();
			accessSysMessage(maxDate, minDate);
		}
			break;
		case R.id.btn_clear_1: {
			et_start_time.setText("");
		}
			break;
		case R.id.btn_clear_2: {
			et_end_time.setText("");
		}
			break;
		case R.id.et_start_time: {
			String maxDate = et_start_time.getText().toString();
			if (maxDate == null) {
				final SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				maxDate = format.format(new Date());
			}
			// Passes the field itself and its current text to the picker utility.
			DateTimePickerUtils.selectActualTime(this, null, et_start_time,
					et_start_time.getText().toString());
		}
			break;
		case R.id.et_end_time: {
			String minDate = et_end_time.getText().toString();
			if (minDate == null) {
				final SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				minDate = format.format(new Date());
			}
			DateTimePickerUtils.selectActualTime(this, null, et_end_time,
					et_end_time.getText().toString());
		}
			break;
		case R.id.btn_clear: {
			et_subject.setText("");
		}
			break;

		default:
			break;
		}
	}

	private void accessSysMessage(String maxDate, String minDate) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("entEmId", GlobalVar.getEntUserId());

		// A value whose date and time are separated by a space is sent with T in its place; an
		// empty field is sent as an empty string, not left out.
		if (maxDate != null)
			map.put("maxDate", maxDate.replace(" ", "T")); // 取得大于指定接收时间的消息
		if (minDate != null)
			map.put("minDate", minDate.replace(" ", "T")); // 取得小于指定接收时间的消息
		map.put("busType", busType);
		// Blank or whitespace-only keywords are left out. Others are URL-encoded as UTF-8; if
		// encoding throws, only the keyword is dropped and the query still goes out.
		if (keyword != null && !"".equals(keyword.trim())) {
			try {
				map.put("keyword", URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		final WebApi querySysMessage = new WebApi(map,
				"GetSysMessageByDateAndBusType_V2", true);
		Response.Listener<JSONArray> arrayListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.i(response);

				mCustomProgressDialog.dismiss();
				// A null response only dismisses the dialog and leaves the form open. On success
				// the array is returned as text, so the caller has to parse it again.
				if (response != null) {
					Intent intent = new Intent();
					intent.putExtra("mMessageList", response.toString());
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_left_in,
							R.anim.back_right_out);
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// One counter shared by all retries of this request. Because the test is count++ <=
			// TRY_CONNECT_COUNT, a limit of 3 retries on errors with count 0 to 3 (four retries),
			// and the fifth error shows the toast.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
					querySysMessage.arrayRequestAgain();
					return;
				}
				mCustomProgressDialog.dismiss();
				toastMsg("查询失败");
			}
		};
		querySysMessage.arrayRequest(arrayListener, errorListener);
	}

}
