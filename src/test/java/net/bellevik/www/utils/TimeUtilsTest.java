/*
 * Checks how TimeUtils.getTimeStringAutoShort2 labels a date by its age, where the second argument
 * decides whether the clock time is shown. For cases that depend on today's date, the expected
 * strings are built with SimpleDateFormat in the China locale, so the test also holds when run
 * near midnight or near the new year.
 */
package net.bellevik.www.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class TimeUtilsTest {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    @Test
    public void bucketsByAge() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.getTimeStringAutoShort2(new Date(now - 30000), true));
        // The two extra seconds keep the age past five minutes for as long as the test runs.
        assertEquals("5分钟前", TimeUtils.getTimeStringAutoShort2(new Date(now - 5 * 60000 - 2000), true));

        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -61);
        // Going back 61 minutes can cross midnight, so the expected format switches between plain
        // HH:mm and the 昨天 form.
        boolean today = earlier.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        assertEquals(format(today ? "HH:mm" : "昨天 HH:mm", earlier.getTime()),
                TimeUtils.getTimeStringAutoShort2(earlier.getTime(), true));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(format("昨天 HH:mm", yesterday.getTime()), TimeUtils.getTimeStringAutoShort2(yesterday.getTime(), true));
        // With false, yesterday is the word alone, without the clock time.
        assertEquals("昨天", TimeUtils.getTimeStringAutoShort2(yesterday.getTime(), false));

        Calendar weeksAgo = Calendar.getInstance();
        weeksAgo.add(Calendar.DAY_OF_YEAR, -40);
        // Forty days back can fall in the previous year, and then the expected text includes the
        // year.
        boolean thisYear = weeksAgo.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(format(thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", weeksAgo.getTime()),
                TimeUtils.getTimeStringAutoShort2(weeksAgo.getTime(), true));

        Calendar old = Calendar.getInstance();
        old.set(2001, Calendar.FEBRUARY, 3, 4, 5);
        // A date in 2001 shows the full year, and passing false drops the clock time.
        assertEquals("2001-02-03 04:05", TimeUtils.getTimeStringAutoShort2(old.getTime(), true));
        assertEquals("2001-02-03", TimeUtils.getTimeStringAutoShort2(old.getTime(), false));
    }
}
