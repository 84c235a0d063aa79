/*
 * Shows a file's online preview in a WebView for the id in the "FILE_ID" extra. A background task
 * asks the files web service for a preview link and retries up to the configured count. Back on
 * the main thread, the reply is read as a JSON array of strings: a type code followed by a link.
 * Only codes "1" and "2" lead to previewOffice, which reveals the WebView, configures it and loads
 * the link with its own progress dialog. The WebView field is set only there, so onDestroy checks
 * it for null before tearing it down.
 */
package com.cloud.ls.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cloud.R;
import com.cloud.ls.api.v2.WebServiceRequest;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 预览附件
 *
 */
public class AttachmentPreviewActivity extends BaseActivity {

    /**
     * Null until a preview link is loaded; onDestroy depends on that null check.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_preview);

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentPreviewActivity.this.finish();
                AttachmentPreviewActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });

        String strFileID = getIntent().getStringExtra("FILE_ID");
        getOfficeUrl(strFileID);
    }

    @Override
    protected void onDestroy() {
        // Torn down before super.onDestroy, and skipped when no preview was ever shown.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }

    /**
     *
     * Description: 得到office外链后，查看文件
     */
    private void getOfficeUrl(String fileID) {
        // A null or empty id shows no dialog and sends no request, so only the back button does
        // anything.
        if (fileID != null && !fileID.isEmpty()) {
            final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.show();
            new AsyncTask<Object, Void, String>() {
                // Attempt counter for the retry loop below, kept on the task instance.
                int count = 0;

                @Override
                protected String doInBackground(Object... params) {

                    String result = null;

                    // request office url
                    WSUrl wsUrl = WSUrl.getInstance();
                    String url = wsUrl.wsFilesURL();
                    String method = "GetOfficeUrl";

                    WebServiceRequest officeUrl = new WebServiceRequest(url, method);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("token", GlobalVar.getTokenWithDb());
                    map.put("fileId", fileID);
                    // The request carries the token, file id, enterprise user id and enterprise
                    // id, with officeId fixed at 0 and server at 1.
                    map.put("eeId", GlobalVar.getEntUserId());
                    GlobalVar.getOfficeToken();
                    map.put("officeId", 0);
                    map.put("entId", GlobalVar.getEntId());
                    map.put("server", 1);
                    GlobalVar.logger.d(map.toString());
                    // Makes up to TRY_CONNECT_COUNT requests and stops at the first non-null
                    // reply; with a count of 3 and three failures, result stays null and nothing
                    // is previewed.
                    while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
                        result = officeUrl.request(map);
                        if (result != null)
                            break;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // The loading dialog closes whatever the outcome.
                    progressDialog.dismiss();
                    Log.i("DemoAgency", "viewOffice result=" + result);
                    if (result != null) {
                        // Element 0 of the parsed list is the type code and element 1 the link, so
                        // a reply like ["2", url] previews url, while any other code is ignored.
                        LinkedList<String> list = mGson.fromJson(result, new TypeToken<LinkedList<String>>() {
                        }.getType());

                        String strType = list.getFirst();
                        if ("1".equals(strType) || "2".equals(strType)) {
                            previewOffice(list.get(1));
                        }
                    }
                }

            }.execute();
        }
    }

    /**
     * 查看 office 文件
     *
     * @param url
     */
    private void previewOffice(String url) {
        // Null or blank links are ignored; surrounding spaces are trimmed before loading.
        if (url != null) {
            url = url.trim();
            if (!url.isEmpty()) {
                mWebView = (WebView) findViewById(R.id.wv_attachment);
                mWebView.setVisibility(View.VISIBLE);
                //WebViewClient的主要作用是控制WebView表现，对WebView起辅助作用（如何处理各种通知、请求等事件)
                //当在WebView中点击一个链接，系统会调用WebView对象的WebViewClient 的shouldOverrideUrlLoading方法，完成这一过程，
                //需要设置 mWebView.setWebViewClient(new WebViewClient());
                //WebChromeClient的作用是辅助WebView处理Javascript的对话框，网站图标，网站标题，loading进度条，对WebView起辅助作用（如何处理各种通知、请求等事件)
                WebSettings webSettings = mWebView.getSettings();//使用WebSetting对WebView作配置。
                webSettings.setJavaScriptEnabled(true);//设置WebView是否支持使用JavaScript
                webSettings.setSupportZoom(true);//设置WebView是否支持缩放
                webSettings.setUseWideViewPort(true);//设置WebView是否使用预览模式加载界面

                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
                mWebView.loadUrl(url);
                // The client is attached after loadUrl is called; links followed later from inside
                // the page are loaded in this same WebView.
                mWebView.setWebViewClient(new WebViewClient() {
                    //作用: 处理各种加载url的通知。覆写其中的方法，可以控制加载url的行为，如何加载，是否加载url等
                    //return false;url的加载由webview来处理。
                    //return true;加载的url在WebViewClient为您指定的地址中打开，如果没有WebViewClient则尝试intent处理（于Android市场应用程序url打开相应的应用程序）。
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);//WebView自己去加载
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });

                mWebView.setWebChromeClient(new WebChromeClient() {

                    //作用:辅助 WebView 处理 JavaScript 的对话框，网站图标，网站标题，加载进度等
                    //加载时显示进度框
                    private CustomProgressDialog progressDialog;

                    // Progress 0 shows this listener's own dialog, created on first use and reused
                    // for later page loads; 100 hides it; values in between leave it as it is.
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        //loading进度条
                        if (newProgress == 0) {
                            if (progressDialog == null) {
                                progressDialog = CustomProgressDialog.createDialog(AttachmentPreviewActivity.this);
                            }
                            progressDialog.show();
                        } else if (100 == newProgress) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
            }
        }
    }
}
