/*
 * Collects a result description and optional exception text, then returns them as a
 * KeyTargetResult under the key "Result" with RESULT_OK. An empty description shows a toast and
 * keeps the screen open.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.bean.KeyTargetResult;
import com.cloud.ls.ui.BaseActivity;

public class KeyTargetResultAddActivity extends BaseActivity {

	private Button btn_done;//完成
	private EditText et_description;//工作成果描述
	private EditText et_exception;//例外事件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_target_result_add);
		initView();
	}
	
	private void initView() {
		et_exception=(EditText)findViewById(R.id.et_exception);//例外事件
		et_description=(EditText)findViewById(R.id.et_description);//工作成果描述
		btn_done=(Button)findViewById(R.id.btn_done);//完成
		btn_back=(Button)findViewById(R.id.btn_back);//后退;
		
		//完成
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addKeyTargetResult();
			}
		});
		
		// 后退
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				finish();
				overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
		});
	}

	private void addKeyTargetResult(){
		// Only an exactly empty string is rejected; text of only spaces is accepted.
		if(et_description.getText().toString().equals("")){
			Toast.makeText(KeyTargetResultAddActivity.this,
					getResources().getString(R.string.toast_result_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
		}else{
			KeyTargetResult result=new KeyTargetResult();
			result.KeyResult=et_description.getText().toString();
			// May be empty; only the description is required.
			result.Expectation=et_exception.getText().toString();
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("Result", result);
			intent.putExtras(bundle);
			// Set before finish so the caller receives the result in onActivityResult.
			setResult(RESULT_OK,intent);
			finish();
			overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
		}
	}
}
