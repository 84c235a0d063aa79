/*
 * Keeps a static map from sender class names to a needs-refresh flag: four activities start at
 * true and an "other" entry starts at false. Each accepted broadcast updates the entry for a known
 * sender and remembers that name in this instance, and isNeedRefrush reads that entry back.
 */
package com.cloud.ls.ui.newui.crm.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.activity.NewEntContactsEditActivity;
import com.cloud.ls.ui.newui.crm.activity.NewEntCustomerAddActivity;
import com.cloud.ls.ui.newui.crm.activity.NewPersonCustomerAddActivity;

import java.util.HashMap;
import java.util.Map;

public class RefrushReceiver extends BroadcastReceiver {
    private static Map<String,Boolean> needRefrushMap;
    static {
        needRefrushMap = new HashMap<>();
        needRefrushMap.put("other",false);
        needRefrushMap.put(NewCustomerFollowAddActivity.class.getSimpleName(),true);
        needRefrushMap.put(NewEntContactsEditActivity.class.getSimpleName(),true);
        needRefrushMap.put(NewEntCustomerAddActivity.class.getSimpleName(),true);
        needRefrushMap.put(NewPersonCustomerAddActivity.class.getSimpleName(),true);
    }

    /**
     * Name of the last accepted sender, or "other" for unknown or missing names; null until the
     * first broadcast.
     */
    private String key;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!RefrushBroadCast.isOwnBroadcast(intent)) return;
        boolean needRefrush = intent.getBooleanExtra("NeedRefrush",false);
        key = intent.getStringExtra("ClsName");
        if (needRefrushMap.containsKey(key)){
            needRefrushMap.put(key,needRefrush);
        } else {
            // Unknown names are never added, so the map keeps its five keys and any non-null key
            // always finds an entry.
            key = "other";
        }
    }

    public boolean isNeedRefrush(){
        if ("".equals(key) || key == null){
            return false;
        } else {
            return needRefrushMap.get(key);
        }
    }
}
