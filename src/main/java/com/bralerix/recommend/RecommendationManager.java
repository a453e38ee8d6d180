/*
 * Keeps the single recommendation shown in the keyboard: it fetches a config list from the server,
 * persists it and per-config display counters in preferences, decides whether the first config may
 * be shown, and counts show and click events per config, day and type for a daily upload. The
 * constructor restores configs and events from preferences; fetchConfigs, gated by
 * shouldFetchConfigs, replaces configs through saveConfigs, which resets the old config's counters
 * when the current id changes and preloads its image. onShown and onClicked bump counters and call
 * recordEvent; reportEventsIfNeeded snapshots events into reportedEvents, and a successful upload
 * subtracts that snapshot from events.
 */
package com.bralerix.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bumptech.glide.Glide;
import com.common.config.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.model.app.ResultData;
import com.bralerix.recommend.model.EventResult;
import com.bralerix.recommend.model.RecommendationConfig;
import com.bralerix.recommend.model.RecommendationConfigs;
import com.bralerix.recommend.model.RecommendationEvent;
import com.bralerix.request.RequestManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecommendationManager {
    /**
     * Preference key for the serialized RecommendationConfigs JSON that saveConfigs writes and
     * loadConfigs reads.
     */
    private static final String PREFKEY_RECOMMENDATION_CONFIG = "pref_recommendation_configs";
    private static final String PREFKEY_RECOMMENDATION_EVENTS = "pref_recommendation_events";
    private static final String PREFKEY_RECOMMENDATION_LAST_FETCH_TIME = "pref_recommendation_last_fetch_time";
    private static final String PREFKEY_RECOMMENDATION_LAST_REPORT_EVENTS_TIME = "pref_recommendation_last_report_event_time";
    /**
     * Prefixes for counters and flags kept per config id: for id 42 the shown counter lives under
     * pref_recommendation_shown_times_42, so a new id starts from zero and clearDisplayPrefs can
     * drop the old id's four keys.
     */
    private static final String PREFPRIX_RECOMMENDATION_CLICK_ERROR = "pref_recommendation_click_error_";
    private static final String PREFPRIX_RECOMMENDATION_CLICKED_TIMES = "pref_recommendation_clicked_times_";
    private static final String PREFPRIX_RECOMMENDATION_DISPLAY_ERROR = "pref_recommendation_display_error_";
    private static final String PREFPRIX_RECOMMENDATION_SHOWN_TIMES = "pref_recommendation_shown_times_";
    /**
     * Sent as the second argument of both requests and stored in the input field of every new
     * event.
     */
    private static final String RECOMMENDATION_INPUT = "kk";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), the minimum gap between event uploads that
     * shouldReportEvents enforces.
     */
    private static final long REPORT_INTERVAL = 86400000L;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile RecommendationManager instance;
    /**
     * Stays null until preferences or a successful fetch supply configs; getCurrentConfig and
     * getVersion handle that null.
     */
    private RecommendationConfigs configs;
    /**
     * Aggregated events not yet confirmed by the server, one entry per config id, date and type,
     * persisted after each change.
     */
    private List<RecommendationEvent> events = new ArrayList();
    /**
     * Independent copy of events taken at upload time, so the success handler subtracts only what
     * was actually sent.
     */
    private List<RecommendationEvent> reportedEvents;

    private RecommendationManager() {
        // Restores persisted state before first use, so shouldShow works from stored configs
        // without a network call.
        loadFromPrefs();
    }

    /**
     * get single instance
     */
    public static RecommendationManager getInstance() {
        if (instance == null) { // if already inited, no need to get lock everytime
            synchronized (RecommendationManager.class) {
                if(instance == null) {
                    instance = new RecommendationManager();
                }
            }
        }
        return instance;
    }

    /**
     * uploads the stored events; when retry is set, a failed upload is sent once more
     */
    private void sendEvents(final RequestBody body, final boolean retry) {
        // When network use is disallowed or anonymous mode is on, no request is made and the
        // report time is not stamped, so a later reportEventsIfNeeded tries again.
        if (!GdprManager.getInstance().checkNetworkAllowed(AppContext.getContext())
                || GdprManager.getInstance().isAnonymousMode(AppContext.getContext())) {
            return;
        }
        // The device id, API version, config version and a Unix timestamp in seconds accompany the
        // event JSON body.
        RequestManager.getInstance().getApi().reportRecommendationEvents(1, RECOMMENDATION_INPUT, ScreenUtils.getDeviceId(AppContext.getContext()), "1.1", getVersion(), System.currentTimeMillis() / 1000L, ScreenUtils.getLanguage(), body).enqueue(new RequestManager.RequestCallback<ResultData<EventResult>>() {

            @Override
            public void onFailure(Call<ResultData<EventResult>> call, Throwable t) {
                super.onFailure(call, t);
                retrySend();
            }

            @Override
            public void onSuccess(Response<ResultData<EventResult>> response, ResultData<EventResult> data) {
                if (data != null && data.data != null && data.data.result) {
                    // Only a body whose result flag is true counts as accepted; any other response
                    // falls through to the single retry.
                    removeReportedEvents(reportedEvents);
                } else {
                    retrySend();
                }
            }

            private void retrySend() {
                if (retry) {
                    // The retry passes false, so one report gets at most two attempts.
                    sendEvents(body, false);
                }
            }
        });
        // Stamped when the request is queued, not on its outcome, so even a failed upload waits
        // another full day.
        PrefUtils.putLong(AppContext.getContext(), PREFKEY_RECOMMENDATION_LAST_REPORT_EVENTS_TIME,
                System.currentTimeMillis());
    }

    private void saveConfigs(RecommendationConfigs data) {
        // The id before the swap is captured so that a changed current config can drop the
        // counters of the one it replaces; an absent config counts as id 0.
        RecommendationConfig current = getCurrentConfig();
        int currentId = (current == null) ? 0 : current.id;
        this.configs = data;

        RecommendationConfig newCurrent = getCurrentConfig();
        int newConfigId = (newCurrent == null) ? 0 : newCurrent.id;
        if (newConfigId != currentId) {
            // Clears only the old id's keys; when the id is unchanged, shown and clicked counts
            // and error flags carry over.
            clearDisplayPrefs(currentId);
        }

        String configStr = null;
        try {
            configStr = LoganSquare.serialize(data, new ParameterizedType<RecommendationConfigs>() {});
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If serialization fails, the new configs live in memory only and the previous JSON stays
        // in preferences.
        if (configStr != null) {
            PrefUtils.putString(AppContext.getContext(), PREFKEY_RECOMMENDATION_CONFIG, configStr);
        }
        // Runs after configs is replaced, so the image of the new current config is the one
        // fetched.
        preloadImage();
    }

    private void clearDisplayPrefs(int oldId) {
        Context context = AppContext.getContext();
        PrefUtils.remove(context, PREFPRIX_RECOMMENDATION_SHOWN_TIMES + oldId);
        PrefUtils.remove(context, PREFPRIX_RECOMMENDATION_CLICKED_TIMES + oldId);
        PrefUtils.remove(context, PREFPRIX_RECOMMENDATION_CLICK_ERROR + oldId);
        PrefUtils.remove(context, PREFPRIX_RECOMMENDATION_DISPLAY_ERROR + oldId);
    }

    /**
     * refresh time interval limit: the config's period in minutes, 60 minutes by default
     */
    private boolean shouldFetchConfigs(boolean immediately) {
        if(!FeatureFlags.RECOMMENDATION_ENABLED) {
            return false;
        }
        Context cxt = AppContext.getContext();
        if (cxt == null || !GdprManager.getInstance().checkNetworkAllowed(cxt)
                || GdprManager.getInstance().isAnonymousMode(cxt)) {
            return false;
        }
        if (!ScreenUtils.isLanguageSupported(cxt)) {
            return false;
        }
        if (!ScreenUtils.isLatinLayout(cxt)) {
            return false;
        }
        // An immediate request skips the user setting and the time limit, but not the checks
        // above.
        if(immediately) {
            return true;
        }
        // enabled setting
        if(!((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING))
                .isRecommendations()) {
            return false;
        }

        long interval = 60; // 60 minutes
        RecommendationConfig config = getCurrentConfig();
        if (config != null) {
            interval = config.period;
        }
        // Example: period 30 and a last fetch at T allow a new fetch once now reaches T +
        // 1,800,000 ms; with no stored time the base is 0, so the first check passes.
        return System.currentTimeMillis() >= interval
                * DateUtils.MINUTE_IN_MILLIS
                + PrefUtils.getLong(cxt, PREFKEY_RECOMMENDATION_LAST_FETCH_TIME, 0L);
    }

    private void loadConfigs() {
        String configStr = PrefUtils.getString(AppContext.getContext(), PREFKEY_RECOMMENDATION_CONFIG);
        // Missing or unparsable JSON leaves the current configs untouched.
        if(configStr != null) {
            RecommendationConfigs data = null;
            try {
                data = LoganSquare.parse(configStr, new ParameterizedType<RecommendationConfigs>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(data != null) {
                this.configs = data;
            }
        }
    }

    private void loadEvents() {
        String eventsStr = PrefUtils.getString(AppContext.getContext(), PREFKEY_RECOMMENDATION_EVENTS);
        // Same rule as loadConfigs: a failed parse keeps the existing list.
        if(eventsStr != null) {
            List<RecommendationEvent> data = null;
            try {
                data = LoganSquare.parseList(eventsStr, RecommendationEvent.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(data != null) {
                this.events = data;
            }
        }
    }

    /**
     * Counters and flags are read under the current config id and fall back to 0 or false when no
     * config is current, including when the recommendations setting is off.
     */
    private int getShownTimes() {
        RecommendationConfig current = getCurrentConfig();
        return (current == null) ? 0 : PrefUtils.getInt(AppContext.getContext(),
                PREFPRIX_RECOMMENDATION_SHOWN_TIMES + current.id, 0);
    }

    private int getClickedTimes() {
        RecommendationConfig current = getCurrentConfig();
        return (current == null) ? 0 : PrefUtils.getInt(AppContext.getContext(),
                PREFPRIX_RECOMMENDATION_CLICKED_TIMES + current.id, 0);
    }

    private boolean hasClickError() {
        RecommendationConfig current = getCurrentConfig();
        return (current == null) ? false : PrefUtils.getBoolean(AppContext.getContext(),
                PREFPRIX_RECOMMENDATION_CLICK_ERROR + current.id, false);
    }

    private boolean hasDisplayError() {
        RecommendationConfig current = getCurrentConfig();
        return (current == null) ? false : PrefUtils.getBoolean(AppContext.getContext(),
                PREFPRIX_RECOMMENDATION_DISPLAY_ERROR + current.id, false);
    }

    // 1. there are events to be reported
    // 2. already one day to report
    private boolean shouldReportEvents() {
        if(!FeatureFlags.RECOMMENDATION_ENABLED) {
            return false;
        }
        if (events == null || events.size() == 0) {
            return false;
        }
        if (!ScreenUtils.isLatinLayout(AppContext.getContext())) {
            return false;
        }
        long lastReportTime = PrefUtils.getLong(AppContext.getContext(), PREFKEY_RECOMMENDATION_LAST_REPORT_EVENTS_TIME, 0L);
        // Strictly greater: a check exactly 86,400,000 ms after the last report is still refused.
        return System.currentTimeMillis() - lastReportTime > REPORT_INTERVAL;
    }

    private void saveEvents() {
        String eventStr = null;
        try {
            // The whole list is written each time; if serialization fails the stored copy keeps
            // its previous content.
            eventStr = LoganSquare.serialize(events);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (eventStr != null) {
            PrefUtils.putString(AppContext.getContext(), PREFKEY_RECOMMENDATION_EVENTS, eventStr);
        }
    }

    private String getTodayDate() {
        Date today = new Date();
        // Formatted in the device's default time zone, so events group by local calendar day as an
        // eight-digit yyyyMMdd string.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return f.format(today);
    }

    private void clearEvents() {
        if (events != null) {
            events.clear();
        } else {
            events = new ArrayList<>();
        }
        // The stored key is removed too, so the persisted list matches the empty in-memory one.
        PrefUtils.remove(AppContext.getContext(), PREFKEY_RECOMMENDATION_EVENTS);
    }

    private void removeReportedEvents(List<RecommendationEvent> reported) {
        if (reported == null || events == null) {
            return;
        }
        for (RecommendationEvent sent : reported) {
            // Walks backwards so that events.remove(i) cannot shift an unvisited entry into the
            // index just checked.
            for (int i = events.size() - 1; i >= 0; i--) {
                RecommendationEvent event = events.get(i);
                if (sent != null && event != null && event.id == sent.id && event.type == sent.type
                        && TextUtils.equals(event.date, sent.date)) {
                    // Subtracts the sent count instead of deleting, so events recorded during the
                    // upload survive: 3 sent and 2 more recorded gives 5 − 3 = 2 left.
                    event.times -= sent.times;
                    if (event.times <= 0) {
                        events.remove(i);
                    }
                }
            }
        }
        if (events.isEmpty()) {
            clearEvents();
        } else {
            saveEvents();
        }
    }

    private void preloadImage() {
        final RecommendationConfig config = getCurrentConfig();
        if (config == null ||
                TextUtils.isEmpty(config.imgUrl)) {
            return;
        }

        // The image is loaded on a separate thread, not on the caller's; the thread ends after it.
        ExecutorService preloader = Executors.newSingleThreadExecutor();
        preloader.execute(new Runnable() {

            @Override
            public void run() {
                Glide.with(AppContext.getContext())
                        .load(config.imgUrl)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }

        });
        preloader.shutdown();
    }

    private String getVersion() {
        // The version string from the last configs, sent with both requests; null before any
        // configs exist.
        return configs != null ? configs.v : null;
    }

    /**
     * action is stored as the event type; onClicked passes 1 and onShown passes 2.
     */
    public void recordEvent(int action) {
        RecommendationConfig config = getCurrentConfig();
        if (config == null) {
            return;
        }
        int id = config.id;
        String today = getTodayDate();
        if (events == null) {
            events = new ArrayList<>();
        }
        RecommendationEvent current = null;
        // Events aggregate by config id, local date and type, so a second click on the same day
        // raises times to 2 instead of adding an entry.
        for (RecommendationEvent event : events) {
            if (event != null && id == event.id
                    && today.equals(event.date) && action == event.type) {
                current = event;
                break;
            }
        }
        if (current == null) {
            current = new RecommendationEvent();
            current.id = id;
            current.date = today;
            current.input = RECOMMENDATION_INPUT;
            current.type = action;
            current.times = 1;
            events.add(current);
        } else {
            current.times++;
        }
        // Each recorded event is persisted at once, so counts survive a process restart before the
        // daily upload.
        saveEvents();
    }

    /**
     * send a request to get configs and display info
     */
    public void fetchConfigs(boolean immediately) {
        if(!shouldFetchConfigs(immediately)) {
            return;
        }
        RequestManager.getInstance().getApi().fetchRecommendationConfigs(1, RECOMMENDATION_INPUT, ScreenUtils.getDeviceId(AppContext.getContext()), "1.1",
                getVersion(), System.currentTimeMillis() / 1000L, ScreenUtils.getLanguage())
                .enqueue(new RequestManager.RequestCallback<ResultData<RecommendationConfigs>>() {

                    @Override
                    public void onFailure(Call<ResultData<RecommendationConfigs>> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onSuccess(Response<ResultData<RecommendationConfigs>> response, ResultData<RecommendationConfigs> data) {
                        // Only a response with at least one config replaces the stored ones; an
                        // empty or missing operateInfo keeps the previous configs.
                        if (data != null && data.data != null) {
                            if (data.data.operateInfo != null) {
                                if(data.data.operateInfo.size() > 0) {
                                    saveConfigs(data.data);
                                }
                            }
                        }
                    }
                });
        // Stamped when the request is queued, so a failed fetch also waits a full interval before
        // the next non-immediate attempt.
        PrefUtils.putLong(AppContext.getContext(), PREFKEY_RECOMMENDATION_LAST_FETCH_TIME, System.currentTimeMillis());
    }

    public void loadFromPrefs() {
        // With the feature flag off nothing is loaded, leaving configs null and events empty.
        if(FeatureFlags.RECOMMENDATION_ENABLED) {
            loadConfigs();
            loadEvents();
        }
    }

    public boolean shouldShow() {
        RecommendationConfig config = getCurrentConfig();
        if (config == null) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000L;
        // beginTime and endTime are compared in Unix seconds, and both bounds are inclusive.
        if (now < config.beginTime || now > config.endTime) {
            return false;
        }
        // Either error flag hides this config until a config with another id replaces it and
        // clearDisplayPrefs drops the flags.
        if (hasDisplayError() || hasClickError()) {
            return false;
        }
        // showClick == 2: hide once it has been clicked
        if (getClickedTimes() > 0 && config.showClick == 2) {
            return false;
        }
        int showTime = config.showTime;
        // A negative showTime means no display limit; otherwise, with showTime 3, the check after
        // three onShown calls returns false, and showTime 0 never shows.
        if (showTime < 0) {
            return true;
        }
        return getShownTimes() < showTime;
    }

    public void onShown() {
        RecommendationConfig config = getCurrentConfig();
        if (config != null) {
            // This counter is kept per config id, apart from the daily event aggregation that
            // recordEvent maintains.
            int shown = getShownTimes() + 1;
            PrefUtils.putInt(AppContext.getContext(), PREFPRIX_RECOMMENDATION_SHOWN_TIMES + config.id, shown);
            recordEvent(2);
        }
    }

    public void onClicked() {
        RecommendationConfig config = getCurrentConfig();
        if (config != null) {
            int clicked = getClickedTimes() + 1;
            PrefUtils.putInt(AppContext.getContext(), PREFPRIX_RECOMMENDATION_CLICKED_TIMES + config.id, clicked);
            recordEvent(1);
        }
    }

    public void markClickError() {
        RecommendationConfig config = getCurrentConfig();
        if (config != null) {
            PrefUtils.putBoolean(AppContext.getContext(), PREFPRIX_RECOMMENDATION_CLICK_ERROR + config.id, true);
        }
    }

    public void markDisplayError() {
        RecommendationConfig config = getCurrentConfig();
        if (config != null) {
            PrefUtils.putBoolean(AppContext.getContext(), PREFPRIX_RECOMMENDATION_DISPLAY_ERROR + config.id, true);
        }
    }

    public void reportEventsIfNeeded() {
        if (!shouldReportEvents()) {
            return;
        }
        String eventStr = null;
        try {
            // Serializing and reparsing yields a deep copy, so later increments to events do not
            // alter the snapshot that the success handler subtracts.
            String serialized = LoganSquare.serialize(events);
            reportedEvents = LoganSquare.parseList(serialized, RecommendationEvent.class);
            eventStr = serialized;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (eventStr != null) {
            sendEvents(RequestBody.create(MediaType.parse("application/json"), eventStr), true);
        }
    }

    public RecommendationConfig getCurrentConfig() {
        // Returns null when the user has turned recommendations off, which makes every counter,
        // flag and shouldShow treat the config as absent.
        if(!((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING))
                .isRecommendations()) {
            return null;
        }
        if (configs != null && configs.operateInfo != null &&
                configs.operateInfo.size() > 0) {
            // Only the first entry of operateInfo is ever used as the current config.
            return configs.operateInfo.get(0);
        } else {
            return null;
        }
    }

}
