package net.bellevik.www.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * 刚刚, n分钟前, today's HH:mm, 昨天, MM-dd this year, else yyyy-MM-dd; the last three with
     * HH:mm when mustIncludeTime.
     */
    public static String getTimeStringAutoShort2(Date date, boolean mustIncludeTime) {
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String time = mustIncludeTime ? " HH:mm" : "";
        String pattern;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                pattern = "HH:mm";
            } else if (days == 1) {
                pattern = "昨天" + time;
            } else {
                pattern = "MM-dd" + time;
            }
        } else {
            pattern = "yyyy-MM-dd" + time;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
