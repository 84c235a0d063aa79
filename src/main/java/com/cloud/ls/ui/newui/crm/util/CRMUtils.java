/*
 * Helpers for the customer module: opening the contact picker, turning a role-code string into one
 * access level, and uploading a business-card image. The role methods scan the string for known
 * numeric codes in a fixed order, so later matches overwrite earlier ones. uploadContactCard asks
 * the user to confirm and only then starts AsyncHttpUploadCard. That method posts the file and
 * calls itself again after each failure until GlobalVar.TRY_UPLOAD_TIMES attempts are spent. On
 * success it stores the returned id in the contact's FileID.
 */
package com.cloud.ls.ui.newui.crm.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.activity.EmployeeHomeAvtivity;
import com.cloud.ls.ui.newui.crm.bean.CustomerContacts;
import com.cloud.ls.util.DialogUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class CRMUtils {

	//全局选择联系人
	public static void openContacts(Context context, int selectionMode, int REQUEST_CODE) {
		// The casts require context to be an Activity; the picked result comes back to that
		// activity's onActivityResult under REQUEST_CODE.
		Intent intent = new Intent(context, EmployeeHomeAvtivity.class);
       	intent.putExtra("isChoose", selectionMode);
       	((Activity) context).startActivityForResult(intent, REQUEST_CODE);
       	((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

    /**
     * 客户模块管理人员权限判断
     * @param mRolesCode
     * @return 0混合权限 1(262144) 2(524288) 3(256) 4(2048)  -1无权限。
     */
    public static int operatorAccessjudge(String mRolesCode){
        // Matching is by substring and the checks run top to bottom, so the last hit wins:
        // "2048,524288,256" moves through 4, 2 and 0 and ends at 3, and any string containing
        // 262144 returns 1; null or empty returns -1.
        int operatorAccess = -1;
        if (null !=mRolesCode && !"".equals(mRolesCode)){
            if(mRolesCode.contains("2048")){//商务经理
                operatorAccess = 4;
            }
            if(mRolesCode.contains("524288")){//主管领导
                operatorAccess = 2;
            }
            if(mRolesCode.contains("2048") && mRolesCode.contains("524288")){//混合权限
                operatorAccess = 0;
            }
            if(mRolesCode.contains("256")){//主管
                operatorAccess = 3;
            }
            if(mRolesCode.contains("262144")){//主管领导
                operatorAccess = 1;
            }

        }
        return operatorAccess;
    }
    /**
     * 客户模块普通人员权限判断
     * @param mRolesCode
     * @return 0混合权限 2(524288) 4(2048)  -1无权限。
     */
    public static int getLowParticipants(String mRolesCode){
        // Same order as operatorAccessjudge without the 256 and 262144 checks, so "2048,524288"
        // yields 0 and "256" alone yields -1.
        int operatorAccess = -1;
        if (null !=mRolesCode && !"".equals(mRolesCode)){
            if(mRolesCode.contains("2048")){//商务经理
                operatorAccess = 4;
            }
            if(mRolesCode.contains("524288")){//主管领导
                operatorAccess = 2;
            }
            if(mRolesCode.contains("2048") && mRolesCode.contains("524288")){//混合权限
                operatorAccess = 0;
            }

        }
        return operatorAccess;
    }
    /**
     * 客户模块上层权限判断
     * @param mRolesCode
     * @return 1(262144) 3(256)  -1无权限。
     */
    public static int getUpParticipants(String mRolesCode){
        // 262144 is checked last, so a string with both 256 and 262144 yields 1.
        int operatorAccess = -1;
        if (null !=mRolesCode && !"".equals(mRolesCode)){
            if(mRolesCode.contains("256")){//主管
                operatorAccess = 3;
            }
            if(mRolesCode.contains("262144")){//主管领导
                operatorAccess = 1;
            }
        }
        return operatorAccess;
    }
	    
	/**
	 * 上传名片
	 * @param picPath
	 * @param contact
	 */
	public static void uploadContactCard(final Context ctx,final String picPath,final CustomerContacts contact,final AsyncHttpClient client,final Gson mGson,final String mEntUserId,final String mEntId,final String mDbName) {
		// Nothing is sent unless the user presses OK; the first attempt starts with count 0.
		DialogUtils.getAlertDialog(ctx, true).setTitle(ctx.getString(R.string.title_alert)).setMessage(ctx.getString(R.string.tv_card_discern_upload))
		.setPositiveButton(ctx.getString(R.string.btn_ok), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				AsyncHttpUploadCard(ctx,picPath,0,contact, client,   mGson,  mEntUserId, mEntId, mDbName);
			}
		}
	    ).setNegativeButton(ctx.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {

	        }
	    }).show();
	}

	/**
	 * 上传名片
	 * @param ctx
	 * @param filePath
	 * @param count
	 */
	private static void AsyncHttpUploadCard(final Context ctx,final String filePath,final int count,final CustomerContacts contact,final AsyncHttpClient client,final Gson mGson,final String mEntUserId,final String mEntId,final String mDbName){
		// The recursion stops once count reaches the limit; with a limit of 3, attempts run with
		// counts 0, 1 and 2, and the call with count 3 shows the failure toast instead of posting.
		if(count >= GlobalVar.TRY_UPLOAD_TIMES){
			Toast.makeText(ctx, "上传失败", Toast.LENGTH_SHORT).show();
			return;
		}
		File file=new File(filePath);
		// A missing file ends the upload at once, without using up any retries.
		if(!file.exists()){
			Toast.makeText(ctx, "名片上传异常", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params;
		try {
			params = new RequestParams();

			// Putting a File can throw FileNotFoundException, which is caught below and ends the
			// upload with no toast.
			params.put("content", file);
			params.put("eeID", mEntUserId);
			params.put("entID", mEntId);
			params.put("dbName", mDbName);

			client.post(WSUrl.getInstance().newFileUpLoadCardURL(), params, new JsonHttpResponseHandler(){
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// Each failure starts a fresh attempt with the same arguments and the next
					// count.
					AsyncHttpUploadCard(ctx,filePath,count+1,contact,client,mGson, mEntUserId, mEntId, mDbName);

				}
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					ReturnInfo result = mGson.fromJson(response.toString(), ReturnInfo.class);
					// FileID changes only when the server reports no error, but the server's
					// message is toasted in both cases.
					if(!result.IsError) {
						contact.FileID = result.Id;
					}
					Toast.makeText(ctx, result.ErrorInfo, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

}
