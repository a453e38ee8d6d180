/*
 * Checks that an analytics event goes only to the Firebase log until this install passes
 * CoreManager's reporting gate, and also to the Facebook logger after that. The test walks
 * shouldReport through its failing checks in turn: the keyboard and its dialog shown count, then
 * the network, then the missing remote config, and each check logs its own reason event. It then
 * serves the sampling rate from a MockWebServer and tests checkRemoteConfigRate against the device
 * id written to secure settings. Once shouldReport has passed, a later zero rate does not reverse
 * it, and initSdk followed by reportEvent reaches AppEventsLogger.
 */
package com.bralerix.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;

import com.bralerix.KeyboardHost;
import com.bralerix.config.ConfigManager;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.pop.FloatModeTipPopup;
import com.bralerix.inputmethod.keyboard.pop.LanguageSwitchGuidePopup;
import com.bralerix.inputmethod.keyboard.pop.PopInfo;
import com.bralerix.inputmethod.keyboard.pop.PopupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Analytics events fanned out by AnalyticsReporter to Firebase and, once this install has been
 * sampled in, to Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreManagerTest {
    /**
     * Robolectric's application, used as the Context for preferences, secure settings and system
     * services throughout the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Puts value into the slot the dispatcher reads, clears the stored fetch time, and triggers a
     * fetch. It then waits until the time is stored again and the parsed rate equals the number
     * served, so the rate checked next comes from this fetch and not an earlier one. The value
     * must be an integer string, because it is also parsed with Integer.parseInt for that
     * comparison.
     */
    private static void fetchRate(Context app, String[] rate, String value) throws Exception {
        rate[0] = value;
        PrefUtils.remove(app, "pref_report_config_fetch_time");
        ConfigManager.getInstance().maybeFetchConfig(app);
        assertTrue(KeyboardHost.await(() -> PrefUtils.getLong(app, "pref_report_config_fetch_time", 0) > 0
                && ConfigManager.getInstance().getReportConfig().rate == Integer.parseInt(value)));
    }

    @Test
    public void eventsReachFirebaseAndFacebookOnlyOnceSampledIn() throws Exception {
        Bundle params = new Bundle();
        params.putString("placement", "popup");
        // Before any gate has passed, the event with its bundle and the manufacturer attribute
        // show up in the Firebase log, while the Facebook logger records nothing.
        AnalyticsReporter.getInstance().reportEventWithFlags("item_open_ad_popup", params, 3);
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event item_open_ad_popup Bundle[{placement=popup}]"));
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "x_manufacturer=robolectric"));
        assertFalse(KeyboardHost.logged("AppEventsLogger", "item_open_ad_popup"));

        CoreManager core = CoreManager.getInstance();
        // A fixed device id makes the sampling below give the same result on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000abc");
        // Not before the keyboard and a dialog of it were each shown twice.
        KeyboardHost h = KeyboardHost.start();
        PopupManager.getInstance().show(FloatModeTipPopup.class, new PopInfo());
        PopupManager.getInstance().show(LanguageSwitchGuidePopup.class, new PopInfo());
        // Clearing the log means each reason event checked next comes from the shouldReport call
        // just before it.
        ShadowLog.clear();
        assertFalse(core.shouldReport(app));
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event showKeyboardTwice:false"));
        // After the keyboard moves to a text field, the next call gets past the shown count and
        // stops at the network check instead.
        h.moveTo(InputType.TYPE_CLASS_TEXT);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored at the end and later tests see it.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(core.shouldReport(app));
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event isNetworkConnected:false"));
        // With a connected Wi-Fi network the gate reaches the remote config, which has not been
        // fetched yet, and no Facebook user data has been stored.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(core.shouldReport(app));
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event no_remote_config"));
        assertFalse(PrefUtils.hasKey(app, "pref_report_facebook_user_data"));

        // The server's rate samples installs by the last three hex digits of the device id (0xabc % 100 = 48).
        final String[] rate = {"50"};
        MockWebServer server = new MockWebServer();
        // The dispatcher reads rate[0] on every request, so fetchRate can change the served rate
        // between fetches; any path other than the report config gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/config/report")
                        ? new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"rate\":" + rate[0] + "}}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        try {
            KeyboardHost.useBackend(app, server);
            // With the install's value of 48, a rate of 50 samples it in, while 40 and 0 leave it
            // out.
            fetchRate(app, rate, "50");
            assertTrue(core.checkRemoteConfigRate(app));
            fetchRate(app, rate, "40");
            assertFalse(core.checkRemoteConfigRate(app));
            fetchRate(app, rate, "0");
            assertFalse(core.checkRemoteConfigRate(app));
            fetchRate(app, rate, "100");
            // The first decision is kept for the install.
            assertTrue(core.shouldReport(app));
            fetchRate(app, rate, "0");
            assertTrue(core.shouldReport(app));
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.shutdown();
        }

        // Only after the gate has passed does initSdk start the Facebook SDK, and from then on
        // events also reach AppEventsLogger.
        core.initSdk(app);
        assertTrue(KeyboardHost.logged("FacebookSdk", "initialized for app"));
        AnalyticsReporter.getInstance().reportEvent("item_close_ad__popup", 1);
        assertTrue(KeyboardHost.logged("AppEventsLogger", "event item_close_ad__popup"));
        // Restores the network saved before it was cleared.
        shadowOf(cm).setActiveNetworkInfo(network);
    }
}
