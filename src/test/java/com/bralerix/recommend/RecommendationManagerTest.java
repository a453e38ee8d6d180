/*
 * Runs RecommendationManager against a MockWebServer that answers config, event and image
 * requests, and checks when the top-bar entry shows, what it opens and which counts are uploaded.
 * The dispatcher answers from two fields that the tests change while it runs: configs, the JSON
 * spliced into the config reply, and stored, the result of an event upload. setUp clears the
 * manager singleton, enables the keyboard, points the backend at the server and removes the last
 * fetch time so a fetch may happen at once; tearDown restores the network flag and stops the
 * server. Asynchronous work is waited on with KeyboardHost.await polls or short sleeps.
 */
package com.bralerix.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recommendation entry of the keyboard's top bar: its config from the backend, its counters
 * and the upload of its events.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationManagerTest {
    /**
     * The image bytes that the server returns for any path other than configs and events.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * A copy-on-write list, because the dispatcher thread appends while the test thread iterates.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * In seconds, the unit of beginTime and endTime in a config.
     */
    private final long now = System.currentTimeMillis() / 1000;
    /**
     * volatile because the test thread sets these and the dispatcher thread reads them.
     */
    private volatile String configs;
    private volatile boolean stored = true;
    /**
     * Kept so tearDown can restore this static flag, which one test changes.
     */
    private final Boolean allowNetwork = FeatureFlags.ALLOW_NETWORK_ENABLED;

    @Before
    public void setUp() throws Exception {
        AppContext.init(app);
        ReflectionHelpers.setStaticField(RecommendationManager.class, "instance", null);
        configs = config(7, now - 60, now + 3600, 2, 1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                if (request.getPath().startsWith("/recommend/configs")) {
                    // v 3 is the version of this reply; the period test expects later requests to
                    // send v=3.
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"v\":\"3\",\"operateInfo\":[" + configs + "]}}");
                }
                if (request.getPath().startsWith("/recommend/events")) {
                    // A false result is taken as a refused upload, which the events test relies
                    // on.
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"result\":" + stored + "}}");
                }
                // Every other path gets the image bytes, so /b<id>.png loads.
                return new MockResponse().setBody(new Buffer().write(PNG));
            }
        });
        KeyboardHost.enableKeyboard(app);
        KeyboardHost.useBackend(app, server);
        // The app's start asked for the config before the backend was this server.
        PrefUtils.remove(app, "pref_recommendation_last_fetch_time");
    }

    @After
    public void tearDown() throws Exception {
        FeatureFlags.ALLOW_NETWORK_ENABLED = allowNetwork;
        server.shutdown();
    }

    /**
     * shows becomes clickableTime, the show limit, and showClick 2 hides the entry once clicked;
     * period 30 gives the 30-minute wait between fetches.
     */
    private String config(int id, long begin, long end, int shows, int showClick) {
        return "{\"id\":" + id + ",\"imgUrl\":\"" + server.url("/b" + id + ".png") + "\",\"redirectType\":1,"
                + "\"browserUrl\":\"https://example.com/r" + id + "\",\"clickableTime\":" + shows
                + ",\"beginTime\":" + begin + ",\"endTime\":" + end + ",\"period\":30,\"showClick\":" + showClick + "}";
    }

    /**
     * Matches by path prefix including the query, so a prefix with parameters checks them as well.
     */
    private int count(String path) {
        int count = 0;
        for (RecordedRequest request : requests) {
            count += request.getPath().startsWith(path) ? 1 : 0;
        }
        return count;
    }

    /** All event uploads so far. */
    private String uploaded() {
        StringBuilder events = new StringBuilder();
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith("/recommend/events")) {
                // Reading a clone leaves the recorded body intact, so uploaded can be called
                // again.
                events.append(request.getBody().clone().readUtf8());
            }
        }
        return events.toString();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void entryShowsTheBackendsRecommendationAndUploadsItsEvents() throws Exception {
        // -1 lifts the show limit, so the repeated starts below do not hide the entry.
        configs = config(7, now - 60, now + 3600, -1, 1);
        // The first start fetches the config; the next one shows it.
        KeyboardHost host = KeyboardHost.start();
        assertTrue(KeyboardHost.await(() -> RecommendationManager.getInstance().getCurrentConfig() != null));
        // The config request carries type 1 and input kk ahead of the device id.
        assertEquals(1, count("/recommend/configs?type=1&input=kk&did="));
        host.ime.onStartInputView(host.editorInfo, false);
        KeyboardHost.idle();
        View entry = host.find(app.getString(R.string.entry_recommend));
        assertEquals(View.VISIBLE, entry.getVisibility());
        ImageView image = entry.findViewById(R.id.entry_image_button);
        // A frame is drawn, as the window does: the image gets its size, then its picture.
        host.inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        host.inputView.layout(0, 0, 1080, host.inputView.getMeasuredHeight());
        // Pre-draw listeners run here as in a drawn frame; the picture request for /b7.png is
        // counted once after this.
        image.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(KeyboardHost.await(() -> image.getDrawable() != null));
        assertEquals(1, count("/b7.png"));

        // Drains activities started earlier, so the next one read is the click's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the keyboard's start opened
        }
        entry.performClick();
        // redirectType 1 opens browserUrl as the data of the started activity's intent.
        assertEquals("https://example.com/r7", shadowOf(app).getNextStartedActivity().getDataString());

        // Starts upload the shows and, a day after the last upload, the click.
        PrefUtils.putLong(app, "pref_recommendation_last_report_event_time", System.currentTimeMillis() - 86400001L);
        host.ime.onStartInputView(host.editorInfo, false);
        // type 1 carries the one click; type 2 carries the shows, whose count depends on the
        // starts so far.
        assertTrue(KeyboardHost.await(() -> uploaded().contains("{\"id\":7,\"type\":1,\"times\":1,")));
        assertTrue(uploaded(), uploaded().contains("{\"id\":7,\"type\":2,\"times\":"));
    }

    /** Fetches at once the config with this id, and tells whether it is to be shown. */
    private boolean shows(int id, long begin, long end, int shows, int showClick) throws Exception {
        // true skips the wait between fetches, so each call fetches again.
        configs = config(id, begin, end, shows, showClick);
        RecommendationManager manager = RecommendationManager.getInstance();
        manager.fetchConfigs(true);
        // Waits for the new id, since the previous config is held until it is replaced.
        assertTrue(KeyboardHost.await(() -> manager.getCurrentConfig() != null && manager.getCurrentConfig().id == id));
        return manager.shouldShow();
    }

    @Test
    public void showsClicksErrorsAndTheTimeWindowDecideWhetherItShows() throws Exception {
        RecommendationManager manager = RecommendationManager.getInstance();
        // No config has been fetched yet, so nothing shows.
        assertFalse(manager.shouldShow());
        // Shown at most twice (clickableTime 2).
        assertTrue(shows(7, now - 60, now + 3600, 2, 1));
        manager.onShown();
        manager.onClicked();
        // One of two shows used; a click with showClick 1 does not hide it.
        assertTrue(manager.shouldShow());
        manager.onShown();
        assertFalse(manager.shouldShow());

        // A new config starts its own counts and drops the old one's; a negative count shows it
        // without limit; showClick 2 hides it once clicked.
        assertTrue(shows(8, now - 60, now + 3600, -1, 2));
        assertFalse(PrefUtils.contains(app, "pref_recommendation_shown_times_7"));
        for (int i = 0; i < 5; i++) {
            manager.onShown();
        }
        assertTrue(manager.shouldShow());
        manager.onClicked();
        assertFalse(manager.shouldShow());

        // A limit of 0, a window that opens in ten minutes and one that closed a minute ago all
        // keep it hidden.
        assertFalse(shows(9, now - 60, now + 3600, 0, 1));
        assertFalse(shows(10, now + 600, now + 3600, 5, 1));
        assertFalse(shows(11, now - 3600, now - 60, 5, 1));
        assertTrue(shows(12, now - 60, now + 3600, 5, 1));
        // A display error hides a config that would otherwise show; a click error does too, each
        // checked on a fresh config.
        manager.markDisplayError();
        assertFalse(manager.shouldShow());
        assertTrue(shows(13, now - 60, now + 3600, 5, 1));
        manager.markClickError();
        assertFalse(manager.shouldShow());

        // An answer without configs keeps the one held; the user's switch hides it.
        configs = "";
        manager.fetchConfigs(true);
        // Eight config requests so far: one for each shows call with ids 7 to 13, plus this one.
        assertTrue(KeyboardHost.await(() -> count("/recommend/configs") == 8));
        // Gives the empty reply time to be handled before checking that config 13 is still held.
        Thread.sleep(200);
        assertEquals(13, manager.getCurrentConfig().id);
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        settings.setRecommendations(false);
        try {
            assertNull(manager.getCurrentConfig());
        } finally {
            settings.setRecommendations(true);
        }
    }

    @Test
    public void fetchesWaitForTheirPeriodAndTheConsent() throws Exception {
        RecommendationManager manager = RecommendationManager.getInstance();
        // false respects the period; this first fetch goes out because setUp removed the last
        // fetch time.
        manager.fetchConfigs(false);
        assertTrue(KeyboardHost.await(() -> manager.getCurrentConfig() != null));
        // The config asks for 30 minutes between fetches; each sends the version it holds.
        manager.fetchConfigs(false);
        Thread.sleep(200);
        assertEquals(1, count("/recommend/configs"));
        // 31 minutes ago, just past the 30-minute period.
        PrefUtils.putLong(app, "pref_recommendation_last_fetch_time", System.currentTimeMillis() - 31 * 60000L);
        manager.fetchConfigs(false);
        assertTrue(KeyboardHost.await(() -> count("/recommend/configs") == 2));
        // The second request sends api and v=3, the version from the first reply.
        assertEquals(1, count("/recommend/configs?type=1&input=kk&did=" + ScreenUtils.getDeviceId(app) + "&api=1.1&v=3&"));

        // No consent, in the build where network use waits for it.
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.TRUE;
        PrefUtils.putBoolean(app, "pref_allow_network", false);
        // Even a forced fetch goes out without network; the show count and the event report are
        // held back too.
        manager.fetchConfigs(true);
        manager.onShown();
        manager.reportEventsIfNeeded();
        Thread.sleep(200);
        assertEquals(2, count("/recommend/configs"));
        assertEquals(0, count("/recommend/events"));
    }

    @Test
    public void eventsAreCountedPerDayAndUploadedOnceADayWithOneRetry() throws Exception {
        RecommendationManager manager = RecommendationManager.getInstance();
        // A limit of 5, so two shows keep it showing.
        assertTrue(shows(7, now - 60, now + 3600, 5, 1));
        manager.onShown();
        manager.onShown();
        manager.onClicked();
        // Refused: sent once more, then kept, and not sent again the same day.
        stored = false;
        manager.reportEventsIfNeeded();
        // The refused upload is sent twice in all: the first try and one retry.
        assertTrue(KeyboardHost.await(() -> count("/recommend/events") == 2));
        String events = uploaded();
        // type 2 counts the two shows and type 1 the single click.
        assertTrue(events, events.contains("{\"id\":7,\"type\":2,\"times\":2,"));
        assertTrue(events, events.contains("{\"id\":7,\"type\":1,\"times\":1,"));
        Thread.sleep(200);
        // Unsent events are kept in preferences for a later day.
        assertNotNull(PrefUtils.getString(app, "pref_recommendation_events"));
        manager.reportEventsIfNeeded();
        Thread.sleep(200);
        // A second report on the same day sends nothing.
        assertEquals(2, count("/recommend/events"));

        stored = true;
        // Moving the last report back over a day lets the next one go out; accepted, it clears the
        // kept events.
        PrefUtils.putLong(app, "pref_recommendation_last_report_event_time", System.currentTimeMillis() - 86400001L);
        manager.reportEventsIfNeeded();
        assertTrue(KeyboardHost.await(() -> PrefUtils.getString(app, "pref_recommendation_events") == null));
        assertEquals(3, count("/recommend/events"));
    }
}
