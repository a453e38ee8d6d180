/*
 * Watches what the user types and, when the text before the cursor ends with the localized weather
 * keyword as a separate word, fetches a forecast and shows it on the smart-feature board. Control
 * runs onInputTextChanged → requestLocation → onLocationChanged → fetchWeatherForecast → onSuccess
 * → showWeatherForecast, with the network and location steps running asynchronously. lastTextAll
 * and lastCheckText suppress repeated callbacks for unchanged text, and forecast holds the last
 * response that passed every check. The cancelShowPop flag lets outside callers abort a request
 * already under way: it is checked after the location fix and again after the response.
 */
package com.bralerix.intellijent.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.DateUtils;
import com.bralerix.helper2.LocationHelper;
import com.bralerix.helper2.Logger;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.intelligent.SmartReplyView;
import com.bralerix.intellijent.weather.model.DailyForecast;
import com.bralerix.intellijent.weather.model.WeatherForecast;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Locale;

public class WeatherManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-constructed instance.
     */
    private static volatile WeatherManager instance;

    /**
     * Text before the cursor that was last examined; a later call is ignored when it matches this
     * exactly or after trimming.
     */
    private String lastCheckText;
    /**
     * Whole field text from the previous call, used to drop callbacks in which nothing changed.
     */
    private String lastTextAll;
    /**
     * Last forecast that passed every check in onSuccess; showWeatherForecast reads it.
     */
    private WeatherForecast forecast;
    /**
     * A true value makes the next checkpoint (location fix or response) stop and reset it to
     * false, so one cancel stops one pending step.
     */
    private boolean cancelShowPop = false;

    private WeatherManager() {

    }

    public static WeatherManager getInstance() {
        if (instance == null) {
            synchronized (WeatherManager.class) {
                if (instance == null) {
                    instance = new WeatherManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a language tag from the locale, e.g. English/US gives "en-US", and passes longitude
     * before latitude. The result arrives later on the callback.
     */
    private void fetchWeatherForecast(final Context context, Locale locale, Location location) {
        String language = locale.getLanguage() + "-" + locale.getCountry();
        Logger.debug("language: " + language);
        RequestManager.getInstance().getApi().getWeatherForecast(
                language,
                location.getLongitude(),
                location.getLatitude())
                .enqueue(new RequestManager.RequestCallback<ResultData<WeatherForecast>>() {
                    @Override
                    public void onFailure(Call<ResultData<WeatherForecast>> call, Throwable throwable) {
                        super.onFailure(call, throwable);
                        Logger.debug("fetchWeatherForecast onFailure");
                    }

                    @Override
                    public void onSuccess(Response<ResultData<WeatherForecast>> response, ResultData<WeatherForecast> body) {
                        // Checked again here because a cancel can arrive while the request is in
                        // flight; the flag is consumed so it does not block the next keyword.
                        if (isCancelShowPop()) {
                            setCancelShowPop(false);
                            Logger.debug("getWeatherForecast success isCancelShowPop return");
                            return;
                        }

                        Logger.debug("fetchWeatherForecast success: " + body);

                        // The null checks come before the helpers that loop over dailyForecasts;
                        // an entry for today, complete entries, a city name and errorCode 0 are
                        // all required, and any failure drops the response silently.
                        if (body != null
                                && body.data != null
                                && body.data.dailyForecasts != null
                                && hasTodayForecast(body.data)
                                && isForecastComplete(body.data)
                                && hasCityName(body.data)
                                && body.errorCode == 0) {
                            // success
                            Logger.debug("fetchWeatherForecast check data success");
                            forecast = body.data;
                            showWeatherForecast(context);
                        } else {
                            Logger.debug("fetchWeatherForecast check data failed");
                            return;
                        }
                    }
                });
    }

    /**
     * Entry dates are in seconds and are multiplied by 1000 into milliseconds before formatting;
     * the formatted string is then compared with DateUtils.getToday. Null entries are skipped, and
     * an empty list returns false.
     */
    private boolean hasTodayForecast(WeatherForecast forecast) {
        String todayDate = DateUtils.getToday();
        for (DailyForecast dailyForecast : forecast.dailyForecasts) {
            if (dailyForecast != null
                    && TextUtils.equals(todayDate, DateUtils.formatDate(dailyForecast.date * 1000L))) {
                return true;
            }
        }
        return false;
    }

    private boolean isCancelShowPop() {
        return cancelShowPop;
    }

    /**
     * Each entry needs an icon and a phrase (a null entry fails). Integer.MAX_VALUE as max or
     * Integer.MIN_VALUE as min counts as missing. An empty list passes here, but hasTodayForecast
     * has already rejected it.
     */
    private boolean isForecastComplete(WeatherForecast forecast) {
        for (DailyForecast dailyForecast : forecast.dailyForecasts) {
            if (dailyForecast == null || TextUtils.isEmpty(dailyForecast.icon)) {
                return false;
            }

            if (TextUtils.isEmpty(dailyForecast.phrase)) {
                return false;
            }

            if (dailyForecast.max == Integer.MAX_VALUE
                    || dailyForecast.min == Integer.MIN_VALUE) {
                return false;
            }
        }
        return true;
    }

    /**
     * False for a null or empty city name.
     */
    private boolean hasCityName(WeatherForecast forecast) {
        if (TextUtils.isEmpty(forecast.cityName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks for location updates but uses only the first callback. It stops early when network use
     * is not allowed or there is no default locale, and it captures the locale now for the later
     * fetch.
     */
    private void requestLocation(final Context context) {
        if (!GdprManager.getInstance().checkNetworkAllowed(context)) {
            Logger.debug("isAllowNetwork false");
            return;
        }
        final Locale locale = Locale.getDefault();
        if (locale == null) {
            Logger.debug("locale null");
            return;
        }
        LocationHelper.requestUpdates(context, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.debug("location is " + location);
                // Unregistered before the null check, so a null location also ends listening
                // without a fetch.
                LocationHelper.removeUpdates(context, this);
                if (location != null) {

                    if (isCancelShowPop()) {
                        setCancelShowPop(false);
                        Logger.debug("fetchWeatherForecast onLocationChanged isCancelShowPop return");
                        return;
                    }

                    fetchWeatherForecast(context, locale, location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                // A disabled provider also unregisters the listener, which ends this attempt
                // without a forecast.
                LocationHelper.removeUpdates(context, this);
                Logger.debug("provider disabled");
            }
        });
    }

    /**
     * Re-checks isWeatherEnabled when the response arrives. The board is shown before getBoard so
     * that it exists; if getBoard still returns null, the board stays visible without weather.
     */
    private void showWeatherForecast(Context context) {
        if (isWeatherEnabled(context) && forecast != null) {
            BoardManager.showBoard(PanelType.BOARD_SMART_FEATURE);
            SmartReplyView smartReplyView = (SmartReplyView) BoardManager.getBoard(PanelType.BOARD_SMART_FEATURE);
            if (smartReplyView != null) {
                smartReplyView.setWeather(forecast);
                Logger.debug("showWeatherForecast");
            }
        }
    }

    public void setCancelShowPop(boolean cancel) {
        cancelShowPop = cancel;
    }

    /**
     * Same gates as isWeatherSupported plus the user's weather-suggestion setting from the
     * settings service.
     */
    public boolean isWeatherEnabled(Context context) {
        return FeatureFlags.WEATHER_FORECAST
                && KeyboardUtils.isNavigationBarShown(context)
                && !InputViewManager.getInstance().isGameKeyboard()
                && ((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING))
                .isWeatherSuggestionAvailable();
    }

    /**
     * Feature flag, a visible navigation bar and a non-game keyboard; the user setting is not
     * consulted.
     */
    public boolean isWeatherSupported(Context context) {
        return FeatureFlags.WEATHER_FORECAST
                && KeyboardUtils.isNavigationBarShown(context) && !InputViewManager.getInstance().isGameKeyboard();
    }

    public void onInputTextChanged(Context context) {
        if (!isWeatherEnabled(context)) {
            return;
        }

        // Dedupes on the whole field text before reading around the cursor, which avoids repeating
        // the lookups below when nothing changed.
        String textAll = InputManager.getInstance().getTextAll();
        if (TextUtils.equals(textAll, lastTextAll)) {
            Logger.debug("textAll equals mLastTextAll return");
            return;
        }
        lastTextAll = textAll;

        // Up to 100 characters before the cursor and 10 after are enough to find a trailing
        // keyword and see what follows it.
        CharSequence textBeforeCursor = InputManager.getInstance().getConnectionWrapper().getTextBeforeCursor(100, 0);
        CharSequence textAfterCursor = InputManager.getInstance().getConnectionWrapper().getTextAfterCursor(10, 0);

        if (TextUtils.isEmpty(textBeforeCursor)) {
            Logger.debug("textBeforeCursor isEmpty return, textBeforeCursor: " + textBeforeCursor);
            return;
        }

        String checkText = textBeforeCursor.toString();
        // The trimmed comparison means typing a space after "weather" does not fire a second
        // request.
        if (TextUtils.equals(lastCheckText, checkText)
                || (lastCheckText != null && TextUtils.equals(lastCheckText.trim(), checkText.trim()))) {
            Logger.debug("checkText equals lastCheckText return");
            return;
        }

        lastCheckText = checkText;

        // Stops when non-blank text follows the cursor without a leading space, e.g. a cursor
        // inside "weatherman" sees "man" and returns; empty, whitespace-only or space-led text
        // lets it proceed.
        if (textAfterCursor != null
                && textAfterCursor.toString().trim().length() > 0
                && !textAfterCursor.toString().startsWith(" ")) {
            Logger.debug("textAfterCursor check return");
            return;
        }

        // With keyword "weather", the texts "weather" and "today weather" match, while "sweather"
        // and "weather?" do not.
        String weatherText = context.getString(R.string.weather).toLowerCase();
        if (!(checkText.trim().equalsIgnoreCase(weatherText)
                || checkText.trim().toLowerCase().endsWith(" " + weatherText.toLowerCase()))) {
            Logger.debug("key word check failed, weatherText: " + weatherText);
            return;
        }

        Logger.debug("fetchWeatherForecast");
        // Clears any earlier cancel so that it cannot swallow this new request.
        setCancelShowPop(false);
        requestLocation(context);
    }
}
