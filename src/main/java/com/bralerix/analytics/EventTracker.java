/*
 * Assembles analytics event bundles and forwards each one to a SettingsService sender, after first
 * offering the bundle to an optional EventListener. Page-view durations come from
 * SystemClock.elapsedRealtime() start times kept in a shared map under "activity_"+name or
 * "fragment_activity_"+fragment. The matching end or hidden call removes the entry and computes
 * the span, so a start call must come first for a "t" value to appear. Most send paths stamp
 * common language, time-zone and clock fields. The log* methods drop events while pageName is
 * empty, and getInstance() returns null until create() has run.
 */
package com.bralerix.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.kikatech.koala.SettingsService;
import com.kikatech.koala.log.TrackSwitch;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Builds tracking events and hands them to the event sender.
 */
public class EventTracker {

    /**
     * Volatile so the double-checked locking in create() publishes a fully constructed instance.
     */
    private static volatile EventTracker instance = null;

    private Context appContext;
    private SettingsService eventSender;
    private String pageName;
    /**
     * Sent as "kb_lang" in every common-params block; it stays the literal text "null" until
     * setLanguage is called.
     */
    private String language = "null";
    /**
     * Applied only by sendPageEventWithExtra, and only when it is non-empty and the bundle has no
     * "source" key yet.
     */
    private static String defaultSource = "";

    /**
     * Maps timer keys to elapsedRealtime milliseconds; a second start under the same key
     * overwrites the first, and reading an entry removes it.
     */
    private final Map<String, Long> startTimes = new HashMap<>();

    public interface EventListener {
        void onEvent(String trackerName, String category, Bundle bundle);
    }


    private EventListener listener;

    private EventTracker(Context context, SettingsService eventSender, EventListener listener) {
        this.eventSender = eventSender;
        // Keeps only the application context, so the long-lived singleton does not keep an
        // Activity reachable.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    public static  EventTracker getInstance(){
        return instance;
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore their sender and listener.
     */
    public static EventTracker create(Context context, SettingsService eventSender, EventListener listener) {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker(context, eventSender, listener);
                }
            }
        }

        return instance;
    }

    private void addCommonParams(Bundle bundle) {
        bundle.putString("kb_lang", language);
        // Raw offset ignores daylight saving; converting to hours truncates toward zero, so +5:30
        // (19800000 ms) gives "5" and -3:30 gives "-3".
        long val = TimeZone.getDefault().getRawOffset();
        bundle.putString("kb_time_zone", String.valueOf(TimeUnit.HOURS.convert(val, TimeUnit.MILLISECONDS)));
        // Unix epoch seconds, truncated by integer division.
        bundle.putString("kb_current_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    public static Extra newExtra() {
        return new Extra();
    }

    /**
     * record activity page view event
     *
     * @param name activity name
     */
    public Bundle endActivityPageView(Context context, String name, Extra extra, boolean realtimeEvent) {
        final String tag = "TRACK_PV";
        String category = "activity";
        String prefix = "activity_";
        String keyName = prefix + name;
        String state = "pv";
        long span = 0;
        // Without a prior startActivityTimer for this name, span stays 0 and no "t" key is added.
        if (startTimes.containsKey(keyName)) {
            long start = startTimes.get(keyName);
            long end = SystemClock.elapsedRealtime();
            span = end - start;
            startTimes.remove(keyName);
        }

        if (extra == null) {
            extra = newExtra();
        }

        // Example: start 1000 and end 4500 give span 3500, stored as "t" = "3500".
        if (span > 0) {
            extra.putString("t", String.valueOf(span));
        }

        // The realtime path replaces the category with "activity_rt"; both paths pass "pv" as the
        // key.
        if (realtimeEvent) {
            category = "activity_rt";
            sendRealtimeEvent(name, category, state, extra);
        } else {
            sendPageEventWithExtra(context, name, category, state, extra);
        }

        if (TrackSwitch.isEnabled(tag)) {
            Log.v(tag, String.format("Activity[%1$s] time[%2$s]", name, String.valueOf(span)));
        }
        // Returns the same Bundle that was sent, so it already carries the common params.
        return extra.bundle;
    }

    /**
     * A null bundle is replaced with an empty one, so the listener and any caller passing the
     * result to the sender always get a non-null Bundle.
     */
    public Bundle dispatchToListener(String trackName, String category, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (listener != null) {
            listener.onEvent(trackName, category, bundle);
        }
        return bundle;
    }

    public void startActivityTimer(Context context, String name) {
        long start = SystemClock.elapsedRealtime();
        startTimes.put("activity_" + name, start);
    }

    /**
     * When a start time exists, extra is written to without a null check, so callers must pass a
     * non-null Extra.
     */
    public void onFragmentHidden(Context context, String activity, String fragment, Extra extra, boolean download2Apply) {
        final String tag = "TRACK_PV";
        // The activity name is not part of the key, so one fragment name shown under two
        // activities shares one timer.
        String category = String.format("fragment_activity_%1$s", fragment);
        if (startTimes.containsKey(category)) {
            long length = 0;
            long start = startTimes.get(category);
            long end = SystemClock.elapsedRealtime();
            length = end - start;
            startTimes.remove(category);
            if (length > 0) {
                extra.putString("t", String.valueOf(length));
            }
            if (download2Apply) {
                extra.putString("download_theme_direct", "1");
            }

            // The fragment name goes out as the category, with "pv" as the key.
            sendPageEventWithExtra(context, activity, fragment, "pv", extra);

            if (TrackSwitch.isEnabled(tag)) {
                Log.v(tag, String.format("Fragment[%1$s] hide in Activity[%2$s] time[%3$s]",
                        fragment, activity, String.valueOf(length)));
            }
        } else {
            // No start time recorded means no event is sent, only an optional debug log.
            if (TrackSwitch.isEnabled(tag)) {
                Log.d(tag, String.format("Fragment[%1$s] hide in Activity[%2$s] without start", fragment, activity));
            }
        }
    }

    /**
     * Chainable wrapper around one Bundle; putString returns this so calls can be strung together.
     */
    public static class Extra {
        private Bundle bundle = new Bundle();

        public Bundle getBundle() {
            return bundle;
        }

        public Extra putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Extra put(String key, String value) {
            return putString(key, value);
        }

        public boolean containsKey(String key) {
            return bundle.containsKey(key);
        }

        public void clear() {
            bundle.clear();
        }

        @Override
        public String toString() {
            return "Extra{" +
                    "bundle=" + bundle +
                    '}';
        }
    }

    public void logPageEvent(Context context, String name, String seq, String key) {
        logPageEventWithExtra(context, name, seq, key, null);
    }

    public void logPageEventWithExtra(Context context, String name, String seq, String key, Extra extra) {
        // An empty or null pageName drops the event silently; otherwise the page name is added as
        // "p".
        if(!TextUtils.isEmpty(pageName)) {
            if (extra == null) {
                extra = newExtra();
            }
            extra.putString("p", pageName);
            sendPageEventWithExtra(context, name, seq, key, extra);
        }
    }

    /**
     * value is used as the bundle key and extraValue as its content; a null extraValue adds no
     * pair.
     */
    public void logPageEventWithKeyValue(Context context, String name, String seq, String key, String value, String extraValue) {
        Extra extra = new Extra();
        if (extraValue != null) {
            extra.putString(value, extraValue);
        }
        logPageEventWithExtra(context, name, seq, key, extra);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void logEvent(String name, String seq, String key) {
        logEventWithKeyValue(name, seq, key, null, null);
    }

    public void logEventWithExtra(String name, String seq, String key, Extra extra) {
        if(!TextUtils.isEmpty(pageName)) {
            if (extra == null) {
                extra = newExtra();
            }
            extra.putString("p", pageName);
            sendRealtimeEvent(name, seq, key, extra);
        }
    }

    /**
     * Unlike sendRealtimeEvent, "realtime_event" is set only when extraValue is non-null, and the
     * listener sees the bundle after common params are added.
     */
    public void logEventWithKeyValue(String name, String seq, String key, String value, String extraValue) {
        Bundle bundle = new Bundle();
        if (extraValue != null) {
            bundle.putString(value, extraValue);
            bundle.putString("realtime_event", "1");
        }

        addCommonParams(bundle);

        eventSender.sendEvent(name, seq, key, dispatchToListener(name, seq, bundle));
    }

    public void sendPageEvent(Context context, String name, String seq, String key) {
        sendPageEventWithExtra(context, name, seq, key, null);
    }

    public void sendPageEventWithKeyValue(Context context, String name, String seq, String key, String value, String extraValue) {
        Extra extra = newExtra();
        if (extraValue != null) {
            extra.putString(value, extraValue);
        }
        sendPageEventWithExtra(context, name, seq, key, extra);
    }

    public void sendPageEventWithExtra(Context context, String name, String seq, String key, Extra extra) {
        if(extra == null) {
            extra = newExtra();
        }

        // An explicit "source" from the caller wins over defaultSource.
        if(!extra.containsKey("source") && !TextUtils.isEmpty(defaultSource)) {
            extra.putString("source", defaultSource);
        }

        // The listener gets the bundle before common params are added, but it is the same object,
        // so a listener keeping a reference later sees them too.
        dispatchToListener(name, seq, extra.getBundle());

        addCommonParams(extra.getBundle());
        eventSender.sendEvent(name, seq, key, extra.getBundle());
    }

    public void setPageName(String name){
        pageName = name;
    }

    public void sendRealtimeEvent(String name, String seq, String key, Extra extra) {
        if (extra == null) {
            extra = newExtra();
        }
        // Always marks the bundle as realtime, overwriting any caller value for that key.
        extra.putString("realtime_event", "1");
        dispatchToListener(name, seq, extra.getBundle());
        addCommonParams(extra.getBundle());
        eventSender.sendEvent(name, seq, key, extra.getBundle());
    }

    public void onFragmentShown(String fragment) {
        final String tag = "TRACK_PV";
        long start = SystemClock.elapsedRealtime();
        if (TrackSwitch.isEnabled(tag)) {
            Log.v(tag, String.format("Fragment[%1$s] show at time[%2$s]", fragment, String.valueOf(start)));
        }
        // Same key format as onFragmentHidden; showing the fragment again before it is hidden
        // restarts its timer.
        startTimes.put(String.format("fragment_activity_%1$s", fragment), start);
    }

}
