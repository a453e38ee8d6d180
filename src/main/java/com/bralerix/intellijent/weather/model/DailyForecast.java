package com.bralerix.intellijent.weather.model;

/**
 * One day of a forecast. max and min keep their out-of-range defaults when the server sends none,
 * which marks the forecast incomplete.
 */
public class DailyForecast {
    /**
     * The day, in seconds since the epoch.
     */
    public long date;
    public String icon;
    public String phrase;
    public int max = Integer.MAX_VALUE;
    public int min = Integer.MIN_VALUE;

    @Override
    public String toString() {
        return "DailyForecast{" + date + " " + phrase + " " + min + ".." + max + "}";
    }
}
