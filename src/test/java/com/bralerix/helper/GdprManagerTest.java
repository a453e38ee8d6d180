/*
 * Checks the GDPR manager under Robolectric with the GDPR flow switched on. It covers anonymous
 * mode and data collection, the privacy notice's consent button, and network permission by consent
 * or by SIM region. It also covers the privacy policy link for one region and the server config
 * that can force or lift anonymous mode. The feature flags are static and shared, so the fields
 * capture them and tearDown restores them, also switching data collection and remote config back
 * on. Asynchronous effects are waited for with KeyboardHost.await and checked through logged
 * output. The config test points the keyboard host at a MockWebServer.
 */
package com.bralerix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bralerix.KeyboardHost;
import com.bralerix.datacollect.sdk.agent.DataCollectAgent;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.pop.PopInfo;
import com.bralerix.inputmethod.keyboard.pop.PopupManager;
import com.bralerix.inputmethod.keyboard.pop.PrivacyPopup;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.receiver.LockScreenReceiver;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.kikatech.config.RemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * GDPR consent, anonymous mode and the network permission, as the privacy dialogs and the app's
 * start use them.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GdprManager gdpr = GdprManager.getInstance();
    private final boolean gdprEnabled = FeatureFlags.GDPR_ENABLED;
    private final Boolean allowNetwork = FeatureFlags.ALLOW_NETWORK_ENABLED;
    private final Boolean regionCheck = FeatureFlags.REGION_CHECK_ENABLED;

    /** The build with the GDPR flow, where network use waits for the privacy notice's consent. */
    @Before
    public void setUp() {
        // REGION_CHECK_ENABLED is not set here. Only one test sets it, and tearDown restores it.
        FeatureFlags.GDPR_ENABLED = true;
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.TRUE;
    }

    @After
    public void tearDown() {
        FeatureFlags.GDPR_ENABLED = gdprEnabled;
        FeatureFlags.ALLOW_NETWORK_ENABLED = allowNetwork;
        FeatureFlags.REGION_CHECK_ENABLED = regionCheck;
        // These two are reset to true rather than to a captured value.
        DataCollectAgent.enabled = true;
        RemoteConfig.getInstance().setConfigEnabled(true);
    }



    /**
     * True while a LockScreenReceiver is registered for screen-off. The config test uses this to
     * see whether anonymous mode is due to end when the screen goes off.
     */
    private boolean restartsAtScreenOff() {
        return shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).stream()
                .anyMatch(LockScreenReceiver.class::isInstance);
    }

    private void setSimCountry(String country) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is what the region check and the policy link depend on in these tests.
        shadowOf(tm).setSimCountryIso(country);
    }

    @Test
    public void consentInThePrivacyNoticeStartsDataCollection() throws Exception {
        // Declining consent makes the user anonymous. Data collection is switched off
        // asynchronously, so it is awaited, and a trace recorded afterwards must not reach the
        // log.
        gdpr.setAcceptGdpr(app, false);
        assertTrue(gdpr.isAnonymousMode(app));
        assertTrue(KeyboardHost.await(() -> !DataCollectAgent.enabled));
        RnnTrace.recordText(app, "core_count_test");
        assertFalse(KeyboardHost.logged("Koala", "core_count_test"));

        // The keyboard's privacy notice: its button is the consent.
        ShadowLog.clear();
        KeyboardHost.start().showWindow();
        // The popup is shown directly, and its positive button is clicked as the user's tap would
        // do.
        PopupManager.getInstance().show(PrivacyPopup.class, new PopInfo());
        BoardManager.getPopContainer().findViewById(R.id.positive_button).performClick();
        assertFalse(gdpr.isAnonymousMode(app));
        assertTrue(gdpr.isAcceptGdpr(app));
        // Leaving anonymous mode schedules the user-info job and starts the remote config.
        assertTrue(KeyboardHost.await(() -> KeyboardHost.logged("GooglePlayDriver", "update_user_info_job")));
        assertTrue(KeyboardHost.logged("RemoteConfig", "start, enabled: true"));
        assertTrue(DataCollectAgent.enabled);
        RnnTrace.recordText(app, "core_count_test");
        assertTrue(KeyboardHost.logged("Koala", "core_count_test"));
    }

    @Test
    public void networkNeedsConsentOrTheRegion() {
        // Without consent the network check fails. Dismissing the privacy popup then allows the
        // network both in the manager and in the data-collection agent.
        assertFalse(gdpr.checkNetworkAllowed(app));
        assertFalse(gdpr.isKoalaStatEnabled(app));
        gdpr.onPrivacyPopDismiss(app);
        assertTrue(gdpr.isNetworkAllowed());
        assertTrue(DataCollectAgent.allowNetwork);

        // With ALLOW_NETWORK_ENABLED false the check passes without consent. Turning on the region
        // check then makes the SIM country decide: false for fr, true for cn.
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.FALSE;
        assertTrue(gdpr.checkNetworkAllowed(app));
        FeatureFlags.REGION_CHECK_ENABLED = Boolean.TRUE;
        setSimCountry("fr");
        assertFalse(gdpr.checkNetworkAllowed(app));
        setSimCountry("cn");
        assertTrue(gdpr.checkNetworkAllowed(app));
    }

    @Test
    public void privacyPolicyInChinaOpensTheWebPageInsteadOfTheAppScreen() {
        // The app screen, elsewhere, is in ToolsActivityTest.
        setSimCountry("cn");
        // With a cn SIM the policy opens as an ACTION_VIEW page, and its URL carries a lang query.
        gdpr.openPrivacyPolicy(app);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("/oem/privacy/?lang="));
    }

    @Test
    public void serverConfigForcesOrLiftsAnonymousMode() throws Exception {
        // One-element array, so the anonymous dispatcher can read a mode the test changes later.
        // asked records every config request path.
        final String[] mode = {"0"};
        final List<String> asked = new ArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every other path gets a 404, so other requests the keyboard makes are not
                // counted in asked.
                if (!request.getPath().startsWith("/gdpr/config")) {
                    return new MockResponse().setResponseCode(404);
                }
                asked.add(request.getPath());
                return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"anonymousMode\":" + mode[0]
                        + ",\"requestInterval\":60}}");
            }
        });
        server.start();
        try {
            KeyboardHost.useBackend(app, server);
            KeyboardHost.enableKeyboard(app);
            setSimCountry("cn");
            gdpr.setAcceptGdpr(app, false);
            // Starting point: consent not accepted and not anonymous, so mode 0 must be what makes
            // the user anonymous.
            gdpr.setAnonymousMode(app, false);

            // Asked when the keyboard starts. Mode 0: a user who has not accepted is made
            // anonymous until the screen goes off.
            KeyboardHost.start();
            assertTrue(KeyboardHost.await(this::restartsAtScreenOff));
            assertTrue(gdpr.isAnonymousMode(app));
            // The first request path doubles as the assertion's failure message.
            assertTrue(asked.get(0), asked.get(0).startsWith("/gdpr/config?ver=1.1&app=11&cc="));
            long next = PrefUtils.getLong(app, "pref_gdpr_next_request_time", 0);
            // requestInterval 60 is read as minutes. The next request is expected at now plus 60 ×
            // 60000 = 3,600,000 ms, within a 10,000 ms margin.
            assertTrue(Math.abs(next - System.currentTimeMillis() - 60 * 60000L) < 10000);
            // Not asked again before the interval.
            gdpr.requestGdprConfigIfNeeded(app);
            assertEquals(1, asked.size());

            // Mode 1 lifts anonymous mode while the consent dialog was never shown.
            PrefUtils.putLong(app, "pref_gdpr_next_request_time", 0);
            mode[0] = "1";
            gdpr.requestGdprConfigIfNeeded(app);
            assertTrue(KeyboardHost.await(() -> !gdpr.isAnonymousMode(app)));
            assertTrue(KeyboardHost.await(() -> !restartsAtScreenOff()));

            // After three consent dialogs the server is not asked again.
            PrefUtils.putLong(app, "pref_gdpr_next_request_time", 0);
            // After three recorded dialogs no request may be made. The sleep and the main-looper
            // idle give any request time to reach the server before asked is counted. The count
            // stays at the 2 made earlier.
            for (int i = 0; i < 3; i++) {
                gdpr.recordGdprDialogShown();
            }
            gdpr.requestGdprConfigIfNeeded(app);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(2, asked.size());
        } finally {
            server.shutdown();
        }
    }
}
