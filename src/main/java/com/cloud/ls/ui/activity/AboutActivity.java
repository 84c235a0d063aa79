package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.Version;

/**
 * 关于：显示应用名称和本机安装的版本号
 */
public class AboutActivity extends BaseActivity {
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(Version.getLocalVersion(this));

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
}
