/*
 * Accepts only this app's own manager-flag broadcasts and keeps the flag, the participants value
 * and a change state in static fields that every instance shares. It calls
 * CusPowerBroadCast.infromChanging only when the received flag differs from the stored one.
 */
package com.cloud.ls.ui.newui.crm.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.ls.ui.newui.crm.broadcast.CusPowerBroadCast;

public class CusPowerChangeReceiver extends BroadcastReceiver {
    private static boolean isCusManager = false;
    private static int participants;
    //0表示首次加载，1表示权限有变化，2表示权限没变化
    private static int beChanging;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CusPowerBroadCast.isOwnBroadcast(intent)) return;
        boolean cusPower = intent.getBooleanExtra("IsCustomerManager",false);
        participants = intent.getIntExtra("Participants",-1);
        boolean isFirstLoad = intent.getBooleanExtra("IsFirstLoad",false);
        if (isFirstLoad) beChanging = 0;
        // Only a flip triggers a notification; receiving the same flag again records state 2 and
        // notifies no one.
        if (isCusManager != cusPower) {
            isCusManager = cusPower;
            beChanging = 1;
            CusPowerBroadCast.infromChanging();
        } else {
            beChanging = 2;
        }
    }

    /**
     * While the change state is 0, this clears the stored flag and returns false.
     */
    public boolean isCusManager(){
        if (beChanging == 0) isCusManager = false;
        return isCusManager;
    }

    public int getBeChanging(){
        return beChanging;
    }

    public int getParticipants() {
        return participants;
    }
}
