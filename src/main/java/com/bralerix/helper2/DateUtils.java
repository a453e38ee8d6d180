package com.bralerix.helper2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Calendar days as "yyyy-MM-dd" text in the device's time zone, the form the app stores dates in.
 */
public final class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd";

    private DateUtils() {
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(millis));
    }

    public static String getToday() {
        return formatDate(System.currentTimeMillis());
    }

    public static String today() {
        return getToday();
    }

    public static String getCurrentDate() {
        return getToday();
    }

    private static Date parse(String day) {
        if (day == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isSameDay(String day, String other) {
        Date a = parse(day);
        Date b = parse(other);
        return a != null && a.equals(b);
    }

    /**
     * newDay is a later day than oldDay; also true when oldDay is no date.
     */
    public static boolean isNewDay(String newDay, String oldDay) {
        Date now = parse(newDay);
        Date before = parse(oldDay);
        return before == null || (now != null && now.after(before));
    }

    /**
     * At least the given number of days lie between the earlier day and day; false when either is
     * no date.
     */
    public static boolean isDaysApart(String day, String earlierDay, int days) {
        Date now = parse(day);
        Date before = parse(earlierDay);
        if (now == null || before == null) {
            return false;
        }
        // Rounded, so a daylight-saving change in between does not lose a day.
        long apart = Math.round((now.getTime() - before.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        return apart >= days;
    }
}
