/*
 * Shows a full-size avatar for the staff member whose ID arrives in the mEmployee.ID extra, and
 * closes on any touch. onCreate starts the background fetch before initview binds the image view;
 * onPostExecute runs on the main thread only after onCreate returns, so iv_avatar is set by the
 * time the URL is applied.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cloud.R;
import com.cloud.ls.api.GetUserHDAvatar;
import com.cloud.ls.bean.Face;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.image.SmartImageView;

public class UserHDAvatarActivity extends BaseActivity{
    private Face mFace;
    private String staffId;
    private GetUserHDAvatar mGetUserHDAvatar = new GetUserHDAvatar();
    private SmartImageView iv_avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_hd_avatar);
        Intent intent = getIntent();
        staffId = intent.getStringExtra("mEmployee.ID");
        getUserHDAvatar(mTokenWithDb, staffId);
        initview();
    }

    public void initview(){
        iv_avatar = (SmartImageView)findViewById(R.id.iv_head);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes closes the screen.
        finish();
        return true;
    }

    public void getUserHDAvatar(final String token, final String emId){
        new AsyncTask<Object, Void, String>() {

            int count = 0;

            @Override
            protected String doInBackground(Object... params) {
                String result = null;
                // Up to ten attempts: count passes the test for 0 through 9, and the loop stops
                // early at the first non-null result; each call uses the fields mTokenWithDb and
                // staffId.
                while (count++ < 10) {
                    result = mGetUserHDAvatar.getUserHDAvatar(mTokenWithDb, staffId);
                    if (result != null) {
                        break;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    mFace = mGson.fromJson(result, Face.class);
                    // Backslashes in the returned path become forward slashes, e.g. a\b.jpg
                    // becomes a/b.jpg, before the avatar URL prefix is prepended.
                    String fixUrl = mFace.Face.replace('\\', '/');
                    iv_avatar.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix()+fixUrl);
                }
            }
        }.execute();
    }
}
