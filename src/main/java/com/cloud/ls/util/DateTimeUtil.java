/*
 * Normalizes timestamps that use a 'T' separator and fractional seconds, and returns the current
 * time as text. Two static SimpleDateFormat instances are shared by all calls. fix uses them to
 * show only the time for today's timestamps and the full date and time otherwise.
 */
package com.cloud.ls.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    private static SimpleDateFormat ymdHmsFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat hmsFmt = new SimpleDateFormat("HH:mm:ss");
    /**
     * 毫秒忽略掉
     *
     * @param t
     * @return
     */
    public static String fix(String t) {
        // Requires a '.' in t: without one, lastIndexOf gives -1 and substring throws.
        int index = t.lastIndexOf('.');
        String a = t.replace("T", " ").substring(0, index);

        Date dt;
        try {
            dt = ymdHmsFmt.parse(a);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparsable text yields an empty string.
            return "";
        }
        Date today = new Date();

        // Compares the year, month and day fields in the default time zone.
        if (dt.getYear() == today.getYear() && dt.getMonth() == today.getMonth()&&dt.getDate() ==today.getDate()) {
            return hmsFmt.format(dt);
        }
        return ymdHmsFmt.format(dt);
    }

    public static String fix2(String t) {
        int index = t.lastIndexOf('.');
        String a;
        // Without a '.', the input is returned untouched, 'T' included.
        if (index != -1) {
            a= t.replace("T", " ").substring(0, index);
        }else {
            a = t;
        }
        return a;
    }
    /**
     * 返回指定的时间格式
     *
     * @param context
     * @return
     */
    public static String getCurrTimeLable(Context context) {
        return DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }


    public static String getCurrTime(String style){
        return DateFormatHelper.getCurrentDate(style);
    }
}
