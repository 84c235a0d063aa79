/*
 * Listens for JPush broadcasts and acts on two of them. When the user opens a notification, it
 * reads the notification's JSON extras, picks a target from the type key, and starts LtoolsService
 * with an ACTION extra. When the push connection changes, it logs the new state. Registration,
 * custom-message and notification-received broadcasts match their branches but do nothing.
 */
package com.cloud.ls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * These are the key and the values read from the notification's JSON extras; the values are
     * compared ignoring case, so a type of CHAT also selects the chat target.
     */
    private final String KEY = "type";
    private final String CHAT = "chat";
    private final String SYS = "sys";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String strAction = intent.getAction();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(strAction)) {

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED
                    .equals(strAction)) {

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
                    .equals(strAction)) {

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED
                    .equals(strAction)) {
                Bundle bundle = intent.getExtras();
                openNotification(context, bundle);
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(strAction)) {
                // Falls back to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                GlobalVar.logger.i("JPushReceiver connected:" + connected);
            }
        }
    }

    //打开通知
    private void openNotification(Context context, Bundle bundle) {
        // An opened notification with no extras or no JSON payload starts nothing.
        if (context == null || bundle == null)
            return;
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extras == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject(extras);
            String strType = jsonObject.optString(KEY);
            Intent intent = new Intent(context, LtoolsService.class);
            //聊天消息
            if (CHAT.equalsIgnoreCase(strType)) {
                intent.putExtra("ACTION", GlobalVar.MESSAGEBOX_ACTIVITY);
            }
            //系统消息
            else if (SYS.equalsIgnoreCase(strType)) {
                intent.putExtra("ACTION", GlobalVar.SYSMESSGE_ACTIVITY);
            }
            // This line runs for any type, so an unrecognised type still starts LtoolsService,
            // just without an ACTION extra; malformed JSON instead jumps to the catch and starts
            // nothing.
            context.startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
