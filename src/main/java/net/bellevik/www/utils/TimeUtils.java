/*
 * Formats a past moment as a short Chinese label. Elapsed whole minutes choose the first two
 * forms; after that, calendar-day comparisons in the device's default time zone pick a
 * SimpleDateFormat pattern.
 */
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
        // Integer division truncates, so 59 seconds gives 0 minutes and 119 seconds gives 1. A
        // date in the future gives a negative count and also yields 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so on the first day of a year yesterday
        // falls in the previous year and sameDay still matches it.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String time = mustIncludeTime ? " HH:mm" : "";
        String pattern;
        if (sameDay(now, then)) {
            pattern = "HH:mm";
        } else if (sameDay(yesterday, then)) {
            pattern = "昨天" + time;
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MM-dd" + time;
        } else {
            pattern = "yyyy-MM-dd" + time;
        }
        // 昨天 stays as literal text in the pattern because only ASCII letters are pattern letters.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
