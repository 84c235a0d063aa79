/*
 * Hosts the trajectory history of one user, chosen by the eeID extra or defaulting to mEntUserId,
 * and titles the screen with that user's name when it is someone else. The map button opens
 * nothing itself; it sends a local broadcast with action VIEW_MAP carrying the current title, for
 * any receiver registered with LocalBroadcastManager in this process.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseFragmentActivity;

public class TrajectoryHistoryActivity extends
        BaseFragmentActivity {

    public static final String VIEW_MAP = "VIEW_MAP";
    public static final String VIEW_EE_ID = "eeID";
    public static final String VIEW_NAME = "Name";

    private TextView tv_title;
    private Button btn_back;
    private Button btn_map;
    /**
     * Public so other code can read which user is shown; equals mEntUserId when no eeID extra is
     * given.
     */
    public String mUserId;
    /**
     * True when the shown user equals mEntUserId; only then is the layout's default title kept.
     */
    private boolean isMyself;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(VIEW_EE_ID)) {
            mUserId = intent.getStringExtra(VIEW_EE_ID);
            if (mEntUserId.equals(mUserId)) {
                isMyself = true;
            } else {
                isMyself = false;
            }
        } else {
            mUserId = mEntUserId;
            isMyself = true;
        }

        setContentView(R.layout.activity_move_trajectory_history);

        tv_title = (TextView) findViewById(R.id.tv_title);
        if (!isMyself && intent.hasExtra(VIEW_NAME)) {
            String strTitle = intent.getStringExtra(VIEW_NAME);
            if (strTitle != null) {
                StringBuilder builder;
                // Names longer than five characters are cut to five plus an ellipsis before the
                // suffix is added, e.g. a seven-character name keeps its first five characters
                // followed by ...
                if (strTitle.length() > 5) {
                    builder = new StringBuilder(new StringBuilder()
                            .append(strTitle.substring(0, 5)).append("...")
                            .toString());
                } else {
                    builder = new StringBuilder(strTitle);
                }
                strTitle = builder.append("的轨迹").toString();
                tv_title.setText(strTitle);
            }
        }

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrajectoryHistoryActivity.this.finish();
            }
        });

        btn_map = (Button) findViewById(R.id.btn_map);
        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title sent is whatever the title view shows, so it already holds the
                // shortened name or the layout's default.
                Intent intent = new Intent(VIEW_MAP);
                intent.putExtra("Title", tv_title.getText().toString());
                intent.putExtra("RightBtnText", "位置");
                LocalBroadcastManager.getInstance(TrajectoryHistoryActivity.this).sendBroadcast(intent);
            }
        });
    }
}
