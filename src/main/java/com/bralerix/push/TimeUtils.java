package com.bralerix.push;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the start and end times of push messages.
 */
public final class TimeUtils {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    /**
     * Milliseconds since the epoch of a local "yyyy-MM-dd HH:mm:ss" time, or of a number (seconds
     * up to ten digits, milliseconds beyond); 0 when empty or unreadable.
     */
    public static long parseMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String value = time.trim();
        if (TextUtils.isDigitsOnly(value)) {
            long number = Long.parseLong(value);
            return value.length() <= 10 ? number * 1000L : number;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
