/*
 * Sends an app-private broadcast that carries a customer-manager flag and a participants value,
 * and relays flag changes to one registered callback. All state is static: one receiver instance,
 * a per-process sender token, the callback and two flags. Register the receiver with
 * initCusPowerReceiver before sending, pass a callback to getPowerChangingStatus, and end with
 * destroyCusPowerReceiver.
 */
package com.cloud.ls.ui.newui.crm.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cloud.ls.ui.newui.crm.broadcastreceiver.CusPowerChangeReceiver;
import com.cloud.ls.ui.newui.crm.broadcastreceivercall.CusPowerChangeCall;

import java.util.UUID;

public class CusPowerBroadCast {
    /**
     * Generated once when the class loads; the receiver accepts only intents carrying it, so it
     * counts only broadcasts sent through this class in the same process.
     */
    private static final String SENDER_TOKEN = UUID.randomUUID().toString();
    private static CusPowerChangeReceiver CusPowerChangeReceiver = new CusPowerChangeReceiver();
    private static CusPowerChangeCall call;
    private static boolean loadOne = false;
    private static boolean isMyClient = true;

    public static void sendBroadCast(Context context, boolean isCusManager, int participants) {
        Intent intent = new Intent();
        intent.putExtra("IsCustomerManager", isCusManager);
        intent.putExtra("Participants", participants);
        intent.putExtra("SenderToken", SENDER_TOKEN);
        intent.setAction("ltools.intent.action.IsCustomerManager");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static boolean isOwnBroadcast(Intent intent) {
        return intent != null && SENDER_TOKEN.equals(intent.getStringExtra("SenderToken"));
    }

    /**
     * The other overload leaves IsFirstLoad absent, and the receiver then reads it as false.
     */
    public static void sendBroadCast(Context context, boolean isCusManager, boolean isFirstLoad, int participants) {
        Intent intent = new Intent();
        intent.putExtra("IsCustomerManager", isCusManager);
        intent.putExtra("IsFirstLoad", isFirstLoad);
        intent.putExtra("Participants", participants);
        intent.putExtra("SenderToken", SENDER_TOKEN);
        intent.setAction("ltools.intent.action.IsCustomerManager");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Returns the participants value last received, or -1 if that extra was absent. A value of 1
     * or 3 also sets isMyClient to false, and nothing in this class sets it back to true.
     */
    public static int getCurrParticipants() {
        if (CusPowerChangeReceiver.getParticipants() == 3 || CusPowerChangeReceiver.getParticipants() == 1)
            isMyClient = false;
        return CusPowerChangeReceiver.getParticipants();
    }

    public static boolean isMyClient() {
        return isMyClient;
    }

    /**
     * The receiver calls this when the manager flag flips. A change state of 0 or 2 sets loadOne,
     * which blocks the callback; otherwise the stored callback, if any, is invoked.
     */
    public static void infromChanging() {
        if (CusPowerChangeReceiver.getBeChanging() == 0 || CusPowerChangeReceiver.getBeChanging() == 2) {
            loadOne = true;
        } else {
            loadOne = false;
        }
        if (call != null) getPowerChangingStatus(call);
    }

    public static void getPowerChangingStatus(CusPowerChangeCall call) {
        CusPowerBroadCast.call = call;
        boolean isCanRefrush = CusPowerChangeReceiver.isCusManager();
        if (!loadOne) call.changeList(isCanRefrush);
    }


    public static void initCusPowerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ltools.intent.action.IsCustomerManager");
        context.registerReceiver(CusPowerChangeReceiver, intentFilter);
    }

    public static void destroyCusPowerReceiver(Context context) {
        context.unregisterReceiver(CusPowerChangeReceiver);
        call = null;
    }
}
