/*
 * Tests the weather suggestion end to end under Robolectric. A MockWebServer answers forecast
 * requests and records every path asked, the shadow LocationManager delivers location fixes, and
 * KeyboardHost drives typing and the input view. setUp builds a two-day answer, today Sunny 12 to
 * 20 and tomorrow Rain, which the dispatcher serves for any /weather/forecast path; anything else
 * gets 404. Tests swap the shared forecast field to change what the server says, type the trigger
 * word, then check pending location listeners, forecast requests and what is offered. tearDown
 * puts back the network flag and two static fields of ScreenLayoutHelper.
 */
package com.bralerix.intellijent.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.intellijent.exchange.CurrencyConverterTest;
import com.bralerix.inputmethod.keyboard.ui.intelligent.SmartReplyView;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.common.config.FeatureFlags;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The weather suggestion: typing the word "weather" offers the day's forecast for where the phone
 * is.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher's thread writes this list and the test thread reads it, so it is a
     * copy-on-write list that can be iterated while requests arrive.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * volatile because the test thread replaces the answer between rounds while the dispatcher
     * thread reads it for each request.
     */
    private volatile String forecast;
    /**
     * The flag's value when the test object is built; tearDown writes it back because the consent
     * test sets the flag to TRUE.
     */
    private final Boolean allowNetwork = FeatureFlags.ALLOW_NETWORK_ENABLED;

    @Before
    public void setUp() throws Exception {
        AppContext.init(app);
        // Clears WeatherManager's static instance field so no manager state from an earlier test
        // is seen.
        ReflectionHelpers.setStaticField(WeatherManager.class, "instance", null);
        // Seconds since the epoch, put into day()'s date field; adding 86400 gives the same moment
        // one day later.
        long today = System.currentTimeMillis() / 1000;
        forecast = answer(0, "Paris", day(today, "Sunny", 12, 20) + "," + day(today + 86400, "Rain", 10, 15));
        // The path is recorded before the reply is chosen, so requests answered 404 also appear in
        // asked; forecasts() filters them out.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                // startsWith ignores the query string, so any lang, lon or lat gets the current
                // forecast.
                if (request.getPath().startsWith("/weather/forecast")) {
                    return new MockResponse().setBody(forecast);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        KeyboardHost.enableKeyboard(app);
        // The server is started before the keyboard is given it as its backend.
        KeyboardHost.useBackend(app, server);
        // A phone of the vendor, with its screen feature and a navigation bar; location on.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        // initFeature reads the system feature and property set just above, so it must run after
        // them.
        ScreenLayoutHelper.initFeature(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the network provider on, the fix sent by locate comes from an enabled provider.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        FeatureFlags.ALLOW_NETWORK_ENABLED = allowNetwork;
        server.shutdown();
        ReflectionHelpers.setStaticField(ScreenLayoutHelper.class, "navBarPresent", false);
        ReflectionHelpers.setStaticField(ScreenLayoutHelper.class, "earPhoneSupported", false);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds the forecast reply by concatenation: answer(1, "Paris", d) gives
     * {"errorCode":1,"data":{"cityName":"Paris","dailyForecasts":[d]}}. A null city drops the
     * cityName key altogether, and days goes in unchecked, so callers can pass a null entry or a
     * day with fields cut out.
     */
    static String answer(int code, String city, String days) {
        return "{\"errorCode\":" + code + ",\"data\":{" + (city == null ? "" : "\"cityName\":\"" + city + "\",")
                + "\"dailyForecasts\":[" + days + "]}}";
    }

    /**
     * One day entry with the date in seconds as given and the icon always "i"; tests make partial
     * days by removing pieces of this string.
     */
    static String day(long date, String phrase, int min, int max) {
        return "{\"date\":" + date + ",\"icon\":\"i\",\"phrase\":\"" + phrase + "\",\"min\":" + min + ",\"max\":" + max + "}";
    }

    /**
     * Sends a network-provider fix, stamped with the current time, to the listeners registered
     * with the shadow LocationManager, then runs the main-thread work that delivery posted.
     */
    private void locate(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts only the forecast requests among all recorded paths; a 404 request adds nothing.
     */
    private int forecasts() {
        int count = 0;
        for (String path : asked) {
            count += path.startsWith("/weather/forecast") ? 1 : 0;
        }
        return count;
    }

    /**
     * Listeners still registered for location updates; the tests read a non-empty list as a lookup
     * waiting for its fix.
     */
    private List<LocationListener> waiting() {
        return shadowOf(locationManager()).getLocationUpdateListeners();
    }

    @Test
    public void typingWeatherOffersTheForecastOfWhereThePhoneIs() throws Exception {
        KeyboardHost host = KeyboardHost.start();
        host.showWindow();
        // The word ends the text after a space, which starts a lookup; the fix follows on the next
        // line.
        host.type("the weather");
        locate(48.85, 2.35);
        // await polls until the suggestion appears; it is built from today's entry as city,
        // phrase, minimum and maximum, so Sunny 12/20 gives "Paris: Sunny 12°/20°" and tomorrow's
        // Rain is not used.
        assertTrue(KeyboardHost.await(() -> CurrencyConverterTest.offered().contains("Paris: Sunny 12°/20°")));
        // The fix's coordinates reach the request, longitude before latitude.
        assertTrue(asked.contains("/weather/forecast?lang=en-US&lon=2.35&lat=48.85"));
        // Having had its fix, the keyboard no longer listens for updates.
        assertTrue(waiting().isEmpty());
        // Clicking the first child of the smart feature row accepts the offered forecast.
        SmartReplyView row = (SmartReplyView) BoardManager.getBoard(PanelType.BOARD_SMART_FEATURE);
        ((ViewGroup) row.view).getChildAt(0).performClick();
        KeyboardHost.idle();
        // The forecast text is added right after the typed text, with no separator.
        assertEquals("the weatherParis: Sunny 12°/20°", host.text());
    }

    @Test
    public void onlyACompleteForecastOfTodayWithItsCityIsOffered() throws Exception {
        KeyboardHost host = KeyboardHost.start();
        host.showWindow();
        long today = System.currentTimeMillis() / 1000;
        // Today's complete day, the base from which the broken answers are made.
        String sunny = day(today, "Sunny", 12, 20);
        // Not today's, a missing day, phrase, maximum or icon, the server's refusal, no place name.
        String[] answers = {
                answer(0, "Paris", day(today + 86400, "Rain", 10, 15)),
                answer(0, "Paris", sunny + ",null"),
                answer(0, "Paris", day(today, "", 12, 20)),
                answer(0, "Paris", sunny.replace(",\"max\":20", "")),
                answer(0, "Paris", sunny.replace("\"icon\":\"i\",", "")),
                answer(1, "Paris", sunny),
                answer(0, null, sunny),
        };
        // i makes the text of each round different.
        int i = 0;
        for (String answer : answers) {
            forecast = answer;
            // The count before this round, so the wait below ends on this round's request and not
            // an earlier one.
            int before = forecasts();
            // The word is finished by typing its last letter, as a user would.
            host.setText("day" + i++ + " weathe");
            host.type("r");
            locate(48.85, 2.35);
            // The request must be made, so an empty offer shows the answer was rejected, not that
            // no lookup ran.
            assertTrue(KeyboardHost.await(() -> forecasts() == before + 1));
            // A short pause lets the response be handled before idle runs what that handling
            // posted to the main thread.
            Thread.sleep(100);
            KeyboardHost.idle();
            // The answer string is the failure message, naming which case wrongly produced a
            // suggestion.
            assertEquals(answer, new ArrayList<String>(), CurrencyConverterTest.offered());
        }
    }

    @Test
    public void theWordTheSettingsAndTheConsentDecideWhetherToLookUp() throws Exception {
        KeyboardHost host = KeyboardHost.start();
        host.showWindow();
        // The word must end the text, alone or after a space, in any case.
        host.type("myweather");
        // The word is part of "myweather", so no location listener is registered.
        assertTrue(waiting().isEmpty());
        host.setText("");
        // After tap(-1) on empty text the typed word comes out capitalised and still starts a
        // lookup with one listener.
        host.tap(-1);
        host.type("weather");
        assertEquals("Weather", host.text());
        assertEquals(1, waiting().size());
        // Turning location off while waiting stops the wait.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // idle lets the keyboard react to the provider being turned off.
        KeyboardHost.idle();
        assertTrue(waiting().isEmpty());
        // Location back on for the checks that follow.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        // With the user's weather suggestion setting off, typing the word registers no listener;
        // finally turns it back on even if the assertion fails.
        settings.setUserWeatherSuggestion(false);
        try {
            // Each round starts from a fresh text ending in a space so the word stands alone.
            host.setText("a ");
            host.type("weather");
            assertTrue(waiting().isEmpty());
        } finally {
            settings.setUserWeatherSuggestion(true);
        }
        // Only fine location is denied; coarse stays granted, and still no listener is registered.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.setText("b ");
        host.type("weather");
        assertTrue(waiting().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No consent, in the build where network use waits for it.
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.TRUE;
        PrefUtils.putBoolean(app, "pref_allow_network", false);
        host.setText("c ");
        host.type("weather");
        assertTrue(waiting().isEmpty());
        // Once consent is stored, the same typing registers exactly one listener.
        PrefUtils.putBoolean(app, "pref_allow_network", true);
        host.setText("d ");
        host.type("weather");
        assertEquals(1, waiting().size());
    }
}
