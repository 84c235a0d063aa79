package com.cloud.ls.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * @ClassName: SIMUtil
 */
public class SIMUtil
{

    public static boolean isCanUse(Context context)
    {
        boolean result = false;
        try
        {
            // Any state other than SIM_STATE_READY, or a failure reading it, returns false.
            int sim = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
            switch (sim)
            {
            // 只有当SIM 卡状态为 SIM_STATE_READY的时候，才可以获取到SIM卡中的信息，否则一律返回 null。
                case TelephonyManager.SIM_STATE_READY:
                    result = true;
                    break;
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return result;
    }
}
