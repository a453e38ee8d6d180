package com.bralerix.inputmethod.log;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.analytics.EventTracker;
import com.bralerix.datacollect.sdk.agent.DataCollectAgent;
import com.bralerix.helper.GdprManager;
import com.kikatech.koala.SettingsService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's usage trace. Each record names a layout (the screen or feature), an item and an
 * operation ("show", "click", "item", "tech"...), with optional extras, and goes to the event
 * tracker. Records are dropped while data collection is off (anonymous mode).
 * "Commit" and "raw" records are sent at once as realtime events; the others as page events.
 * Word traces are buffered and sent together by flushTrace.
 */
public final class RnnTrace {
    private static final List<EventTracker.Extra> pendingTraces = new ArrayList<>();

    private RnnTrace() {
    }

    private static EventTracker tracker(Context context) {
        EventTracker tracker = EventTracker.getInstance();
        if (tracker == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            tracker = EventTracker.create(app, new SettingsService(app), null);
        }
        return tracker;
    }

    private static void page(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        if (context == null || !DataCollectAgent.enabled) {
            return;
        }
        tracker(context).sendPageEventWithExtra(context, layout, item, operate, extra);
    }

    private static void realtime(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        if (context == null || !DataCollectAgent.enabled) {
            return;
        }
        tracker(context).sendRealtimeEvent(layout, item, operate, extra);
    }

    private static EventTracker.Extra keyValue(String key, String value) {
        EventTracker.Extra extra = EventTracker.newExtra();
        if (key != null && value != null) {
            extra.putString(key, value);
        }
        return extra;
    }

    public static void logCompletion(Context context, String layout, String item, String operate) {
        page(context, layout, item, operate, null);
    }

    public static void logCompletion(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        page(context, layout, item, operate, extra);
    }

    public static void logCompletionDetailed(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        page(context, layout, item, operate, extra);
    }

    public static void logEvent(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        page(context, layout, item, operate, extra);
    }

    public static void logEventDetailed(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        page(context, layout, item, operate, extra);
    }

    public static void logEventSimple(Context context, String layout, String item, String operate) {
        page(context, layout, item, operate, null);
    }

    public static void logSession(Context context, String layout, String item, String operate, String key, String value) {
        page(context, layout, item, operate, keyValue(key, value));
    }

    public static void trackEvent(Context context, String layout, String item, String operate) {
        page(context, layout, item, operate, null);
    }

    public static void trackEvent(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        page(context, layout, item, operate, extra);
    }

    public static void reportEvent(Context context, String layout, String item, String operate) {
        page(context, layout, item, operate, null);
    }

    public static void reportSimpleEvent(Context context, String layout, String item, String operate) {
        page(context, layout, item, operate, null);
    }

    public static void reportDetailedEvent(Context context, String layout, String item, String operate) {
        page(context, layout, item, operate, null);
    }

    public static void reportDetailedEvent(Context context, String layout, String item, String operate, String key, String value) {
        page(context, layout, item, operate, keyValue(key, value));
    }

    public static void reportDetailedEvent(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        page(context, layout, item, operate, extra);
    }

    public static void logCommitDetailed(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        realtime(context, layout, item, operate, extra);
    }

    public static void logRaw(Context context, String layout, String item, String operate, EventTracker.Extra extra) {
        realtime(context, layout, item, operate, extra);
    }

    /**
     * Counts one occurrence of a named core metric, such as "core_count_push_receive".
     */
    public static void recordText(Context context, String text) {
        realtime(context, "core", text, "count", null);
    }

    /**
     * Sends facts about the app's state, such as how it was launched.
     */
    public static void recordInfo(Context context, EventTracker.Extra extra) {
        realtime(context, "core", "info", "tech", extra);
    }

    /**
     * Buffers one word trace: the top suggestions shown for the typed text. Kept only while word
     * tracing is allowed.
     */
    public static void trace(Context context, String suggestions, CharSequence text, String language, String layout, long duration) {
        if (context == null || !DataCollectAgent.enabled
                || !GdprManager.getInstance().shouldEnableWordTrace(context) || TextUtils.isEmpty(text)) {
            return;
        }
        // Created here, so that flushTrace, which has no context, finds the tracker.
        tracker(context);
        EventTracker.Extra extra = EventTracker.newExtra()
                .putString("suggestions", suggestions)
                .putString("text", text.toString())
                .putString("lang", language)
                .putString("layout", layout)
                .putString("duration", String.valueOf(duration));
        synchronized (pendingTraces) {
            pendingTraces.add(extra);
        }
    }

    /**
     * Sends the buffered word traces, one event each, and empties the buffer.
     */
    public static void flushTrace() {
        List<EventTracker.Extra> traces;
        synchronized (pendingTraces) {
            traces = new ArrayList<>(pendingTraces);
            pendingTraces.clear();
        }
        EventTracker tracker = EventTracker.getInstance();
        if (tracker == null || !DataCollectAgent.enabled) {
            return;
        }
        for (EventTracker.Extra extra : traces) {
            tracker.sendRealtimeEvent("keyboard", "word_trace", "tech", extra);
        }
    }
}
