/*
 * Shows meeting content in a WebView, on either a read-only display page or an editable page
 * chosen by the mAction extra, and hands edited text back to the caller. The "content" extra is
 * pushed into each loaded page through a setContent script call. The buttons later ask the page
 * for its text with getContenttoandroid, and the reply arrives through the androidjs bridge in
 * JsInteration.getContent. The isBack flag, set before each request, tells that callback whether
 * to return the text as the result or to check for unsaved changes.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.DialogUtils;

import java.util.Locale;

public class MeetingHtmlActivity extends BaseActivity implements View.OnClickListener{
	
	private WebView html_wv;
	private Button btn_back;
	private Button btn_ok;
	private String content;
	private String newContent;
	/**
	 * 1 selects the edit page and shows the OK button; any other value, including the default 0
	 * when the extra is absent, selects the display page.
	 */
	private int mAction;
	/**
	 * True when the page's text was requested in order to leave, false when it was requested in
	 * order to save.
	 */
	private boolean isBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_html);
		initView();
		init();
	}

	private void initView() {
		html_wv = (WebView) findViewById(R.id.html_wv);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * Back first steps through the WebView's own history. Only when there is no earlier page does
	 * it close the activity, and it does so without the unsaved-change check that the back button
	 * makes in edit mode.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(html_wv.canGoBack()){
				html_wv.goBack();
				return true;
			}else{
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@SuppressLint("JavascriptInterface")
	private void init() {
		WSUrl ws = WSUrl.getInstance();
		String url = ws.getWEBAPP_URL();
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		mAction = intent.getIntExtra("mAction", 0);
		if(mAction == 1){
			url = url + "/Meeting/MobileMeeting/edit";
			btn_ok.setVisibility(View.VISIBLE);
			btn_back.setText("取消");
		}else{
			url = url + "/Meeting/MobileMeeting/display";
			btn_back.setText("返回");
		}
		GlobalVar.logger.d("content=" + content);
		WebSettings settings = html_wv.getSettings();  
		settings.setJavaScriptEnabled(true); // 支持js
		html_wv.addJavascriptInterface(new JsInteration(), "androidjs");
		  html_wv.loadUrl(url);  
		 
	        // Links open inside this WebView. Because every finished load runs setContent again,
	        // the original content is pushed again after each navigation.
	        html_wv.setWebViewClient(new WebViewClient(){
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url)
	            {
	                // 使用WebView加载显示url
	                view.loadUrl(url);
	                // 返回true
	                return true;
	            }    
	            @Override
	        public void onPageFinished(WebView view, String url) {
	        	super.onPageFinished(view, url);
	            // String.valueOf turns a missing extra into the text null rather than failing.
	            // toJsString quotes the text so it forms one argument inside the script URL.
	            view.loadUrl("javascript:setContent(" + toJsString(String.valueOf(content)) + ")");
	        }
	        });
	        

	}

	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c > 0x7e || c == '\'' || c == '"' || c == '\\'
					|| c == '%' || c == '<' || c == '>' || c == '&') {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if(mAction == 1){
				isBack = true;
				// In edit mode cancel does not close the activity directly; it asks the page for
				// its current text so getContent can compare it with the original.
				html_wv.loadUrl("javascript:getContenttoandroid()");
			}else{
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
			break;
		case R.id.btn_ok:
			isBack = false;
			html_wv.loadUrl("javascript:getContenttoandroid()");
			break;
		default:
			break;
		}
	}
	
	/**
	 * OK closes without setting a result. Cancel stays on the page and clears isBack, so a later
	 * reply is treated as a save unless back is pressed again.
	 */
	private void show(){
		DialogUtils.getAlertDialog(this, true)
		.setTitle(getResources().getString(R.string.title_alert))
		.setMessage(getResources().getString(R.string.toast_give_up_edit))
		.setPositiveButton(getResources().getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					}
				})
		.setNegativeButton(getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						isBack = false;
					}
				})
		.show();
	}

	public class JsInteration { 
		@JavascriptInterface
		public void getContent(final String message){
			
			// Leaving closes the activity at once if nothing changed and asks first otherwise. If
			// the original is blank, a reply that is blank after trimming, such as two spaces,
			// closes without asking. If the original is not blank, only an exact, untrimmed match
			// closes without asking.
			if(isBack){
				if(content != null && !"".equals(content.trim())){
					if(content.equals(message)){
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					}else{
						show();
					}
				}else{
					if(message != null && !"".equals(message.trim())){
						show();
					}else{
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					}
				}
			}else{
				// Saving returns the page's text as given, even null or unchanged, under the
				// newContent key with RESULT_OK.
				newContent = message;
				Intent intent = new Intent(MeetingHtmlActivity.this,MeetingMinutesActivity.class);
				intent.putExtra("newContent", newContent);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
			
		}
}

}
