package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.cloud.ls.bean.QuestionClass;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 问题分类选择，由 QuestionAddActivity 以 REQUEST_GET_QUES_CLASS 打开。
 * 分类来自 Question/GetQuestionClass，点选的分类以 "Class"（QuestionClass）返回。
 */
public class QuestionClassActivity extends BaseActivity {
	private ListView lv_question_class;
	private ArrayList<QuestionClass> mClassList = new ArrayList<QuestionClass>();
	private QuestionClassAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_class);
		initView();
		accessQuestionClass();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_question_class = (ListView) findViewById(R.id.lv_question_class);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		mAdapter = new QuestionClassAdapter(this);
		lv_question_class.setAdapter(mAdapter);
		lv_question_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Class", mClassList.get(position));
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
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

	/**
	 * 读取本企业的问题分类
	 */
	private void accessQuestionClass() {
		mCustomProgressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		map.put("entID", mEntId);
		map.put("operatorID", mEntUserId);
		final WebApi api = new WebApi(map, "GetQuestionClass", true);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.i(response);
				mCustomProgressDialog.dismiss();
				if (response != null) {
					ArrayList<QuestionClass> list = mGson.fromJson(response.toString(),
							new TypeToken<ArrayList<QuestionClass>>() {
							}.getType());
					mClassList.clear();
					if (list != null) {
						mClassList.addAll(list);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					mCustomProgressDialog.dismiss();
					toastMsg(R.string.toast_fail);
				} else {
					api.arrayRequestAgain();
				}
			}
		};
		api.arrayRequest(listener, errorListener);
	}

	static class ViewHolder {
		TextView tv_class_name;
		TextView tv_response_person;
	}

	class QuestionClassAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public QuestionClassAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mClassList.size();
		}

		@Override
		public Object getItem(int position) {
			return mClassList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.question_class_item, parent, false);
				holder = new ViewHolder();
				holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
				holder.tv_response_person = (TextView) convertView.findViewById(R.id.tv_response_person);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			QuestionClass cla = mClassList.get(position);
			holder.tv_class_name.setText(cla.NAME);
			holder.tv_response_person.setText(cla.RESPONSEPERSON);
			return convertView;
		}
	}
}
