/*
 * Shows one background message: the text and its time are read from the starting intent's
 * "SysMessage" and "time" extras into two views, and the back button closes the screen with a
 * slide-out animation.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseActivity;

/** 显示后台消息的明细
 * 
 */
public class SysMessageDetailActivity extends BaseActivity
{
	private EditText tv_message;
	private TextView tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_message_detail);
		initView();
		init();
	}

	private void initView()
	{
		tv_message = (EditText) findViewById(R.id.et_message);
		tv_time = (TextView) findViewById(R.id.tv_time);
		btn_back = (Button) findViewById(R.id.btn_back);

		// //////////////////////////事件处理///////////////////////////////
		btn_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SysMessageDetailActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		// //////////////////////////事件处理:结束///////////////////////////////
	}

	private void init()
	{
		// Runs after initView in onCreate, because it writes into the views that initView looks
		// up.
		Intent intent = getIntent();
		tv_message.setText(intent.getStringExtra("SysMessage"));
		tv_time.setText(intent.getStringExtra("time"));
	}

}
