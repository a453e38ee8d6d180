package com.bralerix.intellijent.weather.model;

import java.util.List;

/**
 * The forecast of the weather server for one place, one entry a day.
 */
public class WeatherForecast {
    public List<DailyForecast> dailyForecasts;
    public String cityName;

    @Override
    public String toString() {
        return "WeatherForecast{" + cityName + ", " + dailyForecasts + "}";
    }
}
