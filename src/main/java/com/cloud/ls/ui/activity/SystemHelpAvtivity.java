/*
 * Shows a help page in a WebView loaded from the avatar URL prefix plus "/", with JavaScript, zoom
 * and wide viewport on and the title bar hidden; back navigation closes the screen.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cloud.R;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;

public class SystemHelpAvtivity extends BaseActivity{

	private RelativeLayout rl_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_help);
		initView();
		init();
	}

	private void initView() {
		// btn_back is not declared in this class, so this assigns the field inherited from
		// BaseActivity.
		btn_back = (Button) findViewById(R.id.btn_back);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		
		String url = WSUrl.getInstance().avatar_URL_Prefix() + "/";
		
		final WebView mWebView = (WebView) findViewById(R.id.web_help);
		mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS 
		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);
       	rl_title.setVisibility(View.GONE);
		
       	// Returning true for every non-null URL stops the WebView from following tapped links.
       	// Only the one fixed address closes the activity; any other link does nothing.
       	mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url == null) return false;
				
				if(url.equals("http://helpsite.example/")) {
					finish();
					overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);								
				}
				return true;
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
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
