/*
 * Opens the custom DateTimePicker preset from a date string and produces zero-padded date and time
 * strings. The selectActualTime variants store the new picker in a static field, so each call
 * replaces what the previous one left. The string-based variants also load the parsed time into a
 * shared static Calendar, and the string-based getAfterDate reassigns that same Calendar. The
 * picker is attached to the TextView when one is given and otherwise to the EditText; when both
 * are null it is created but never shown. The remaining helpers build strings from Calendar fields
 * or shift a Calendar by whole days, optionally moving it to 23:59.
 */
package com.cloud.ls.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.view.datetimepicker.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerUtils {
    /**
     * These are the values for the show argument of the five-argument selectActualTime; any other
     * value creates the picker without showing it.
     */
    public static final int SHOW_DATE_PICKER =0x110;//显示时间选择器的:"年月日"
    public static final int SHOW_TIME_PICKER =0x111;//显示时间选择器的:"时分"
    public static final int SHOW_DATE_TIME_PICKER =0x112;//显示时间选择器的:"年月日时分"
    public static final String Y_M_D_H_M ="yyyy-MM-dd HH:mm";//显示时间选择器的:"年月日时分"
    public static final String Y_M_D ="yyyy-MM-dd";//显示时间选择器的:"年月日"
    public static final String H_M ="HH:mm";//显示时间选择器的:"时分"

    /**
     * Created lazily by the picker methods and replaced by the string-based getAfterDate.
     */
    private static Calendar calendar;
    private static DateTimePicker daPicker;


    /**
     * 展示 "年月日时分" 日期选择器
     * @param tv
     * @param et
     */
    public static void selectActualTime(Context ctx,TextView tv,EditText et,String datetetime){
        if(calendar ==null){
            calendar=Calendar.getInstance();
        }
        Date date=new Date();
        try {
            if(!TextUtils.isEmpty(datetetime)){
                // DateFormatHelper.stringToDate picks its pattern from the text's shape, so
                // date-only and time-only strings also parse; on failure it returns null.
                date =DateFormatHelper.stringToDate(datetetime,DateFormatHelper.YMDHM);
            }
            calendar.setTime(date);
        }catch (Exception e){
            GlobalVar.logger.e(e.toString());
        }finally {
            // This runs even after a logged exception and falls back to the current time when
            // parsing gave null, so the picker starts from a valid time.
            calendar.setTime(date != null ? date : new Date());
            daPicker = new DateTimePicker(ctx, calendar);
            if (null != tv) {
                daPicker.show(true, true, tv);
            } else if (null != et) {
                daPicker.show(true, true, et);
            }
        }
    }



    /**
     * 展示日期设置器
     * @param tv
     * @param et
     * @param datetime 带解析的式样的时间字符串
     * @param show
     */
    /**
     * //ShowStyle  0x110:显示年月日  0x111:显示时分   0x112:显示年月日时分
     */
    public static void selectActualTime(Context ctx,TextView tv,EditText et,String datetime,int show){
        if(calendar ==null){
            calendar=Calendar.getInstance();
        }
        Date d=new Date();
        try {
            if(!TextUtils.isEmpty(datetime)){
                d =DateFormatHelper.stringToDate(datetime,DateFormatHelper.YMDHM);
            }
            calendar.setTime(d);
        }catch (Exception e){
            GlobalVar.logger.e(e.toString());
        }finally {
            daPicker = new DateTimePicker(ctx, calendar);
            if(null !=tv) {
                // Maps show to the picker's date and time flags: date only is (true, false), time
                // only is (false, true), and both is (true, true).
                switch (show) {
                    case SHOW_DATE_PICKER:
                        daPicker.show(true, false, tv);
                        break;
                    case SHOW_TIME_PICKER:
                        daPicker.show(false, true, tv);
                        break;
                    case SHOW_DATE_TIME_PICKER:
                        daPicker.show(true, true, tv);
                        break;
                }
            }else if(null !=et){
                switch (show) {
                    case SHOW_DATE_PICKER:
                        daPicker.show(true, false, et);
                        break;
                    case SHOW_TIME_PICKER:
                        daPicker.show(false, true, et);
                        break;
                    case SHOW_DATE_TIME_PICKER:
                        daPicker.show(true, true, et);
                        break;
                }
            }
        }
    }

    public static void selectActualTime(Context ctx,TextView tv,EditText et,int show,int showStyle){
        // No starting time is parsed here; showStyle and show go straight to the picker.
        daPicker = new DateTimePicker(ctx, showStyle, show);
        if(null !=tv){
            daPicker.show(showStyle,tv);
        }else if(null !=et){
            daPicker.show(showStyle,et);
        }
    }



    public static String getCurrentDate(String style) {
        Calendar cal = Calendar.getInstance();
        switch (style){
            case Y_M_D_H_M:
                // Calendar months are 0-based, so one is added. A style other than the three
                // constants falls back to full date and time.
                return changeDateFormat(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE))+" "
                        +changeTimeFormat(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
            case Y_M_D:
                return changeDateFormat(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE));
            case H_M:
                return changeTimeFormat(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
            default:
                return changeDateFormat(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE))+" "
                        +changeTimeFormat(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
        }
    }

    /**
     * @param c 当前天的前多少天的日历对象
     * @param dateStyle y_m_d_h_m,y_m_d,h_m
     * @param day
     * @return
     */
    public static String getBeforDate(Calendar c,String dateStyle, int day,boolean isendTime){
        if(null == c){
            // A null c means now. A given c is changed in place, so the caller's calendar ends at
            // the returned time.
            c =Calendar.getInstance();
        }
        // Lenient rollover crosses month ends; day 1 minus 1 gives the last day of the previous
        // month.
        c.set(Calendar.DATE, c.get(Calendar.DATE) - day);
        if(isendTime) {
            // Only the hour and minute are set, so seconds and milliseconds keep their current
            // values.
            c.set(Calendar.HOUR_OF_DAY,23);
            c.set(Calendar.MINUTE,59);
        }
        Date d = c.getTime();
        return new SimpleDateFormat(dateStyle).format(d);
    }

    /**
     * @param c 当前天的前多少天的日历对象
     * @param dateStyle y_m_d_h_m,y_m_d,h_m
     * @param day
     * @return
     */
    public static String getAfterDate(Calendar c,String dateStyle, int day,boolean isendTime){
        if(null == c){
            // Works like getBeforDate but adds day, so a negative day moves backwards.
            c =Calendar.getInstance();
        }
        c.set(Calendar.DATE, c.get(Calendar.DATE) +day);
        if(isendTime){
            c.set(Calendar.HOUR_OF_DAY,23);
            c.set(Calendar.MINUTE,59);
        }
        Date d = c.getTime();
        return new SimpleDateFormat(dateStyle).format(d);
    }

    /**
     * @param o 起始日期字符串,为空时取当前时间
     * @param dateStyle y_m_d_h_m,y_m_d,h_m
     * @param day
     * @return
     */
    public static String getAfterDate(String o,String dateStyle, int day,boolean isendTime){
        String date=null;
        Date d=null;
        // An empty o starts from now. Otherwise o is parsed by shape, so a time-only value such as
        // "08:00" falls on the epoch day before the shift.
        if(TextUtils.isEmpty(o)){
            calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + day);
            if (isendTime) {
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
            }
            d = calendar.getTime();
            date = new SimpleDateFormat(dateStyle).format(d);
        }else{
            d =DateFormatHelper.stringToDate(o,DateFormatHelper.YMDHM);
            calendar = Calendar.getInstance();
            calendar.setTime(d);
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + day);
            if (isendTime) {
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
            }
            d = calendar.getTime();
            date = new SimpleDateFormat(dateStyle).format(d);
        }
        return date;
    }

    /**
     * 转换为补零的 "yyyy-MM-dd HH:mm" 或 "HH:mm" 格式
     * @param date
     * @return
     */
    public static String changeDateFormat(String date){
        String [] YMD =null;//y-m-d
        String [] HS=null;//h:s
        String [] ymdhs=null;//0:y-m-d 1:h:s
        String changesTime=null;
        if(!TextUtils.isEmpty(date)) {
            // Splits on spaces into a date part and a time part. Two parts give both; a single
            // part counts as a time if it contains a colon and as a date otherwise. Empty input or
            // more than two parts returns null.
            ymdhs = date.split(" ");
            if (ymdhs.length >= 1) {
                String y_m_d = null;
                // y_m_d takes the date part and h_s the time part. A single part containing
                // ':' is read as a time.
                if (ymdhs.length == 1 && !ymdhs[0].contains(":")) {
                    y_m_d = ymdhs[0];
                }
                String h_s = null;
                if (ymdhs.length == 2) {
                    y_m_d = ymdhs[0];
                    h_s = ymdhs[1];
                } else if (ymdhs.length == 1 && ymdhs[0].contains(":")) {
                    h_s = ymdhs[0];
                }
                if(!TextUtils.isEmpty(y_m_d)&&!TextUtils.isEmpty(h_s)) {
                    YMD = y_m_d.split("-");
                    HS = h_s.split(":");
                    // Non-numeric fields throw NumberFormatException, and a date with fewer than
                    // three dash-separated fields throws ArrayIndexOutOfBoundsException; neither
                    // is caught here.
                    changesTime = changeDateFormat(Integer.valueOf(YMD[0]), Integer.valueOf(YMD[1]), Integer.valueOf(YMD[2])) + " "
                            + changeTimeFormat(Integer.valueOf(HS[0]), Integer.valueOf(HS[1]));
                }else if(!TextUtils.isEmpty(y_m_d)){
                    YMD = y_m_d.split("-");
                    // A date with no time gets " 00:00" appended, and a lone time is padded, so
                    // "9:5" becomes "09:05".
                    changesTime = changeDateFormat(Integer.valueOf(YMD[0]), Integer.valueOf(YMD[1]), Integer.valueOf(YMD[2])) + " "
                            + changeTimeFormat(0, 0);
                }else if(!TextUtils.isEmpty(h_s)){
                    HS = h_s.split(":");
                    changesTime =changeTimeFormat(Integer.valueOf(HS[0]), Integer.valueOf(HS[1]));
                }
            }
        }
        return changesTime;
    }

    /**
     * 转换为补零的 "yyyy-MM-dd" 格式
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String changeDateFormat(int year,int month,int day){
        Calendar cal = Calendar.getInstance();
        if(TextUtils.isEmpty(String.valueOf(year))){
            year=cal.get(Calendar.YEAR);
        }
        if(TextUtils.isEmpty(String.valueOf(month))){
            month=(cal.get(Calendar.MONTH)+1);
        }
        if(TextUtils.isEmpty(String.valueOf(day))){
            day=cal.get(Calendar.DATE);
        }
        // Pads a month or day below 10 with a leading zero and prints the year as is, so month 3
        // and day 7 give "-03-07" after the year.
        return year+"-"+((month<10)?("0"+month):month)+"-"+((day<10?("0"+day):day));
    }

    /**
     * 
     * @param hour
     * @param minutes
     * @return
     */
    public static String changeTimeFormat(int hour,int minutes){
        // Pads each value below 10, so (9, 5) gives "09:05"; values of 10 or more are printed
        // unchanged.
        return ((hour<10)?("0"+hour):hour)+":"+((minutes<10)?("0"+minutes):minutes);
    }
    
    
}
