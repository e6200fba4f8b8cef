package net.cybelia.star.util;

import android.content.Context;

import cn.bmob.v3.datatype.BmobDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores and shows them.
 */
public class DateTimeUtils {

    /**
     * The current time in the stored form "yyyy-MM-dd HH:mm:ss".
     */
    public static String getNowTime(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * A time in milliseconds in the shown form "yyyy-MM-dd HH:mm".
     */
    public static String date2String(Context context, long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The day of a backend date, "yyyy-MM-dd".
     */
    public static String getDateString(Context context, BmobDate date) {
        String text = date.getDate();
        return text.length() > 10 ? text.substring(0, 10) : text;
    }
}
