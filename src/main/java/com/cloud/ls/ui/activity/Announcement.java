/*
 * Shows one notice and its attachment count for the record id passed in the launching intent. On
 * creation it wires the back button, then fires two network calls. One call fills the title,
 * content and remark views from the notice detail. The other loads the record's file list into the
 * shared files field and shows its size on the attachment button, which opens a read-only file
 * screen once that list exists. The isDestroy flag lets the file callback skip view updates after
 * the activity is gone.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.contentBean;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.EditTextUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Announcement extends BaseActivity implements OnClickListener {

    /**
     * Record id from the "RecId" extra; used for both the notice request and the file request, and
     * passed on to the file screen.
     */
    private String RecId;

    private RelativeLayout tv_remarks;

    private TextView tv_title;

    private EditText et_remark;

    private EditText et_content;

    private TextView btn_attachment;

    private Button btn_back;

    /**
     * Stays null when the device was offline at startup, which makes the attachment button do
     * nothing; otherwise it holds the parsed files, emptied and refilled on each successful
     * response.
     */
    private ArrayList<Files> files;

    /**
     * Set in onDestroy and checked by the file callback, so a late response does not update views
     * of a finished activity.
     */
    private boolean isDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        initheader();
        initcontent();
    }

    private void initcontent() {
        RecId = getIntent().getStringExtra("RecId");

        et_content = (EditText) findViewById(R.id.et_content);
        EditTextUtil.selfAdaptionLines(et_content);

        et_remark = (EditText) findViewById(R.id.et_remarks);
        EditTextUtil.selfAdaptionLines(et_remark);

        btn_attachment = (TextView) findViewById(R.id.btn_attachment);
        btn_attachment.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_remarks = (RelativeLayout) findViewById(R.id.tv_remarks);

        // The file request starts before the detail request, but their replies may arrive in
        // either order, since each updates only its own views.
        getFileById(RecId);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", GlobalVar.getTokenWithDb());
        param.put("id", RecId);
        WebApi getAnnouncement = new WebApi(param, "GetNoticeDetail");
        getAnnouncement.request(new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                contentBean content = new Gson().fromJson(response.toString(), contentBean.class);
                tv_title.setText(content.Title);
                et_content.setText(content.Content);

                String Remark = content.Remark;
                // A null or empty remark hides both the remark label row and the remark field
                // rather than showing an empty box.
                if (Remark == null || Remark.equals("")) {
                    tv_remarks.setVisibility(View.GONE);
                    et_remark.setVisibility(View.GONE);
                } else {
                    et_remark.setText(Remark);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initheader() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                break;
            case R.id.btn_attachment:
                jumpToAttachment();
                break;
        }

    }

    private void jumpToAttachment() {
        // Files is null only when getFileById returned early for lack of network, so the tap is
        // then ignored; an empty list still opens the screen.
        if (files != null) {
            Intent intent = new Intent(this, TaskFilesActivity.class);
            intent.putExtra("RecID", RecId);
            // Business type 31 together with both flags set to false opens the file screen for
            // viewing only, with no delete or upload.
            intent.putExtra("BusinessType", 31);
            intent.putExtra("Files", files);
            intent.putExtra("FILE_CAN_BE_DELETE", false);
            intent.putExtra("FILE_CAN_BE_UPLOAD", false);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    private void getFileById(String recId) {
        if (LtoolsService.getNetworkState() == LtoolsService.NETSTATE_DISCONNECTED) {
            return;
        }

        // Created before the request so the button works even if no reply comes; the list starts
        // empty.
        files = new ArrayList<Files>();

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("token", GlobalVar.getTokenWithDb());
        map.put("recId", recId);
        map.put("entId", GlobalVar.getEntId());

        final WebApi web = new WebApi(map, "GetFilesByRecID", true);

        Listener<JSONArray> listener = new Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                if (isDestroy) {
                    return;
                }

                GlobalVar.logger.i(response);
                if (response != null) {
                    Files[] mfiles = mGson.fromJson(response.toString(), Files[].class);

                    if (files == null) {
                        files = new ArrayList<Files>();
                    }

                    files.clear();
                    for (Files file : mfiles) {
                        files.add(file);
                    }

                    // Zero shows as a blank label, so 3 files give "3" and no files give "".
                    String str = String.valueOf(files.size());
                    btn_attachment.setText(str.equals("0") ? "" : str);
                }
            }
        };

        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalVar.logger.i(error.getMessage());
                // count starts at 0 and is compared before it increments, so with
                // TRY_CONNECT_COUNT of 3 the first four errors each resend the request and the
                // fifth stops.
                if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
                    web.arrayRequestAgain();
                }
            }

        };

        web.arrayRequest(listener, errorListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }
}
