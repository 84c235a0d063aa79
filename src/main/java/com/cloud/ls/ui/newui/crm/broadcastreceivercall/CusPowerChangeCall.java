/*
 * Callback through which CusPowerBroadCast passes the current customer-manager flag.
 */
package com.cloud.ls.ui.newui.crm.broadcastreceivercall;

public interface CusPowerChangeCall {
    void changeList(boolean isCusManager);
}
