/*
 * Robolectric tests of the usage events the tracker writes, read back from the log under the Koala
 * tag. One test checks that the launcher's page view carries its duration and a realtime page view
 * goes under its own category. The other checks the fields added to commit events: time zone,
 * current time, language and realtime mark. The default time zone is changed in one test and
 * restored in tearDown.
 */
package com.bralerix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.ui.PrimaryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage events built by the tracker the app's start creates, as the screens and RnnTrace send
 * them to the event sender.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Zone in effect before the test, written back in tearDown because
     * eventsCarryZoneTimeAndRealtimeMarks sets a different default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static List<String> sent(String event) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Koala")) {
            // Requiring a space on both sides makes the path match only as a whole word, not as
            // part of a longer path.
            if (item.msg.contains(" " + event + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    @Test
    public void launcherPageViewIsTimed() {
        ActivityController<PrimaryActivity> launcher = Robolectric.buildActivity(PrimaryActivity.class).setup();
        // The main looper is advanced 1500 ms before the pause, so the page view's span must be at
        // least 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        launcher.pause();
        List<String> views = sent("PrimaryActivity/activity/pv");
        assertEquals(1, views.size());
        // The key must follow "{" or a space, so only a key named exactly t is read, not a longer
        // key that merely ends in t.
        Matcher span = Pattern.compile("[{ ]t=(\\d+)").matcher(views.get(0));
        assertTrue(views.get(0), span.find() && Long.parseLong(span.group(1)) >= 1500);
        assertTrue(views.get(0).contains("kb_time_zone="));

        // Ended again without a new start: no span; a realtime page view goes under its own category.
        EventTracker.getInstance().endActivityPageView(app, "PrimaryActivity", null, true);
        String again = sent("PrimaryActivity/activity_rt/pv").get(0);
        // The same matcher is reset onto the second message; it must find no span there and must
        // carry the realtime mark.
        assertTrue(again, !span.reset(again).find() && again.contains("realtime_event=1"));
    }

    @Test
    public void eventsCarryZoneTimeAndRealtimeMarks() {
        // This zone is 5 hours 30 minutes ahead of UTC; the assertions below expect kb_time_zone
        // to be 5, followed by "," or "}".
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        KeyboardHost.start();
        // The time is taken in seconds, and the assertion accepts now or now + 1, in case the
        // second rolls over before the event is built.
        long now = System.currentTimeMillis() / 1000;
        RnnTrace.logCommitDetailed(app, "install", "referrer", "tech",
                EventTracker.newExtra().put("realtime_event", "0").put("referrer", "x"));
        String event = sent("install/referrer/tech").get(0);
        // The extra asked for realtime_event=0, yet the event carries 1, so this call sets the
        // mark itself.
        assertTrue(event, event.contains("realtime_event=1"));
        assertTrue(event.contains("kb_time_zone=5,") || event.contains("kb_time_zone=5}"));
        assertTrue(event.contains("kb_current_time=" + now) || event.contains("kb_current_time=" + (now + 1)));
        assertTrue(event.contains("referrer=x"));
        assertTrue("the keyboard's language", event.contains("kb_lang=en_US"));

        RnnTrace.logCompletion(app, "upgrade_hint", "show", "show");
        String page = sent("upgrade_hint/show/show").get(0);
        // An event logged through logCompletion carries no realtime mark at all.
        assertTrue(page, !page.contains("realtime_event"));
    }
}
