/*
 * Receives the send-status broadcast for an outgoing SMS, shows a toast on success or on a generic
 * failure, records the outcome, and reports it to the SMSSendCall given at construction. It also
 * flags that a send result arrived, and callers can read and reset that flag through the
 * accessors.
 */
package com.cloud.ls.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.ui.newui.crm.broadcastreceivercall.SMSSendCall;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * Only broadcasts whose action equals this exact string are handled; any other action changes
     * no state and triggers no callback.
     */
    private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";

    private SMSSendCall call;

    /**
     * Persists across broadcasts. Any result code other than RESULT_OK records a failed
     * outcome.
     */
    private boolean SMSSendSuccess = false;

    /**
     * Each send-status broadcast sets this to true and nothing here clears it, so a caller that
     * wants to detect the next result must reset it first.
     */
    private boolean triggerSend = false;

    public SMSReceiver(SMSSendCall call) {
        this.call = call;
    }

    public boolean isTriggerSend() {
        return triggerSend;
    }

    public void setTriggerSend(boolean triggerSend) {
        this.triggerSend = triggerSend;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isSendAction = intent.getAction().equals(SMS_SEND_ACTIOIN);
        try {
            if (isSendAction) {
                triggerSend = true;
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, context.getResources().getString(R.string.toast_message_send_success), Toast.LENGTH_SHORT).show();
                        SMSSendSuccess = true;
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(context, context.getResources().getString(R.string.toast_message_send_fail_to_checked_sim), Toast.LENGTH_SHORT).show();
                        SMSSendSuccess = false;
                        break;
                    // Other SmsManager error codes, such as no service or radio off, land here and
                    // are marked as failed with no toast.
                    default:
                        SMSSendSuccess = false;
                        break;
                }
                // This runs once per send-status broadcast, after any toast, and passes the
                // outcome just recorded.
                call.toGenerateFollow(SMSSendSuccess);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
