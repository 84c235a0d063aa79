/*
 * Fetches the files attached to a curing task and opens TaskFilesActivity to show them. A Volley
 * array request through WebApi handles one route, and an AsyncTask calling CuringTaskFilesAccess
 * with retries handles the other. Both parse the JSON into Files, pass them as a serializable
 * "Files" list with a record id and the upload and delete flags, and start the activity with a
 * slide transition. On failure each shows a toast.
 */
package com.cloud.ls.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CuringTaskFilesAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Files;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.activity.TaskFilesActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AccessoryUtils {

	/**
	 * Shared by every call of accessCuringTaskFiles, and its access method runs on the AsyncTask's
	 * worker thread.
	 */
	private static CuringTaskFilesAccess mCuringTaskFilesAccess = new CuringTaskFilesAccess();
	private static Gson mGson = new Gson();

	/**
	 * Requests the task's files from the web API and opens them in
	 * TaskFilesActivity.
	 */
	public static void getTaskFilesForApi(final Context context, String token,
			String eeID, String taskId, final String execId, final boolean upload,
			final boolean delete) {

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("taskId", taskId);
		param.put("eeId", eeID);
		param.put("executeId", execId);
		WebApi getFilesApi = new WebApi(param, "GetCuringTaskFilesList", true);
		// Volley delivers both callbacks on the main thread, so starting an activity or showing a
		// toast inside them is allowed.
		getFilesApi.arrayRequest(new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				// The loop copies the parsed array into an ArrayList because
				// Bundle.putSerializable needs a Serializable value.
				Files[] files = mGson.fromJson(response.toString(), Files[].class);
				ArrayList<Files> fileList = new ArrayList<Files>();
				int size = files.length;
				for (int i = 0; i < size; i++) {
					fileList.add(files[i]);
				}

				Intent intent = new Intent(context, TaskFilesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Files", fileList);
				// RecID carries the execute id here, whereas accessCuringTaskFiles puts the task
				// id under the same key.
				intent.putExtra("RecID", execId);
				intent.putExtras(bundle);
				intent.putExtra(TaskFilesActivity.FILE_CAN_BE_UPLOAD, upload);
				intent.putExtra(TaskFilesActivity.FILE_CAN_BE_DELETE, delete);
				// context must be an Activity, or the cast below throws ClassCastException after
				// the activity has already been started.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context,
						context.getResources().getString(R.string.toast_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the task's files in the background, retrying up to
	 * GlobalVar.TRY_CONNECT_COUNT times, and opens them in TaskFilesActivity.
	 * 
	 * @param context
	 * @param token
	 * @param taskId
	 * @param upload
	 * @param delete
	 */
	public static void accessCuringTaskFiles(final Context context,
			final String token, final String taskId, final boolean upload,
			final boolean delete) {

		new AsyncTask<Object, Void, String>() {

			// The attempt counter belongs to this AsyncTask instance, so each call starts again at
			// zero.
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {

				String result = null;

				// The post-increment compares before counting, so with TRY_CONNECT_COUNT of 3 the
				// body runs for count 0, 1 and 2, giving at most three attempts. The loop stops at
				// the first non-null result, and if every attempt returns null then null is
				// returned.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mCuringTaskFilesAccess.access(token, taskId);
					if (result == null) {
						continue;
					} else {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);

				// A null result means every attempt failed, which is reported with the
				// save-failure toast.
				if (result != null) {
					Files[] files = mGson.fromJson(result, Files[].class);
					ArrayList<Files> fileList = new ArrayList<Files>();
					int size = files.length;
					for (int i = 0; i < size; i++) {
						fileList.add(files[i]);
					}

					Intent intent = new Intent(context, TaskFilesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Files", fileList);
					intent.putExtra("RecID", taskId);
					intent.putExtras(bundle);
					intent.putExtra(TaskFilesActivity.FILE_CAN_BE_UPLOAD, upload);
					intent.putExtra(TaskFilesActivity.FILE_CAN_BE_DELETE, delete);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);

				} else {

					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}
}
