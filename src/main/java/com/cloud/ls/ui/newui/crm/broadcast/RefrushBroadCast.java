/*
 * Broadcasts, only within the app's own package, which context asks for a refresh and whether one
 * is needed. Callers read the result through one shared receiver. Register with
 * initIsCustomerManagerReceiver before sending and unregister with destroyBroadCast.
 */
package com.cloud.ls.ui.newui.crm.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cloud.ls.ui.newui.crm.broadcastreceiver.RefrushReceiver;

import java.util.UUID;

public class RefrushBroadCast {
    private static final String SENDER_TOKEN = UUID.randomUUID().toString();
    private static RefrushReceiver RefrushReceiver = new RefrushReceiver();

    public static void sendBroadCast(Context context, boolean needRefrush) {
        Intent intent = new Intent();
        // The receiver looks up the sender's simple class name, so only names present in its map
        // change stored state.
        intent.putExtra("ClsName", context.getClass().getSimpleName());
        intent.putExtra("NeedRefrush", needRefrush);
        intent.putExtra("SenderToken", SENDER_TOKEN);
        intent.setAction("ltools.intent.action.FragmentRefrush");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static boolean isOwnBroadcast(Intent intent) {
        return intent != null && SENDER_TOKEN.equals(intent.getStringExtra("SenderToken"));
    }

    /**
     * Returns the flag stored for the last accepted sender, or false before any broadcast has
     * arrived.
     */
    public static boolean getRefrush(){
        if (RefrushReceiver != null){
            return RefrushReceiver.isNeedRefrush();
        }
        return false;
    }

    public static void initIsCustomerManagerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ltools.intent.action.FragmentRefrush");
        context.registerReceiver(RefrushReceiver, intentFilter);
    }

    public static void destroyBroadCast(Context context) {
        context.unregisterReceiver(RefrushReceiver);
    }
}
