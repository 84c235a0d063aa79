/*
 * Shows one staff member's large avatar and closes when the screen is touched. onCreate reads the
 * staff ID from the intent, starts a background fetch of the avatar record, then binds the image
 * view. When the fetch returns, the JSON is parsed into a Face, and its path is appended to the
 * avatar URL prefix and loaded.
 */
package com.cloud.ls.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cloud.R;
import com.cloud.ls.api.UserHDAvatarAccess;
import com.cloud.ls.bean.Face;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.image.SmartImageView;

public class BigHeadActivity extends BaseActivity {
	private SmartImageView iv_avatar;
	private String staffId;
	private Face mFace;
	private UserHDAvatarAccess mGetUserHDAvatar = new UserHDAvatarAccess();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hand_big);
		staffId = getIntent().getStringExtra("mEmployee.ID");
		// The fetch starts before initview, but iv_avatar is still set in time, because
		// onPostExecute runs on the main thread only after onCreate has returned.
		getUserHDAvatar(mTokenWithDb,staffId);
		initview();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	public void initview(){
		
		iv_avatar = (SmartImageView) findViewById(R.id.iv_head);
		
		
	}
	public void getUserHDAvatar(final String token,final String emId) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Makes up to ten attempts (count 0 through 9 pass the test) and stops at the
				// first non-null reply; if all ten are null, nothing is shown.
				while (count++ < 10) {
					result = mGetUserHDAvatar.getUserHDAvatar(mTokenWithDb, staffId);
					if (result != null)
						break;
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					mFace = mGson.fromJson(result,
							Face.class);
					// Backslashes become forward slashes so the path can be appended to a URL, for
					// example a\b.png becomes a/b.png.
					String fixUrl = mFace.Face.replace('\\', '/');
					iv_avatar.setImageUrl(WSUrl.getInstance()
							.avatar_URL_Prefix()
							+ fixUrl);
				}
			}
		}.execute();
	}
	
}
