/*
 * Tracks the user's GDPR consent and a derived "anonymous mode" that switches data collection,
 * remote config, SDK start-up and ads off or on. Consent, mode, dialog counts and network
 * permission live in preferences, with consent and mode mirrored in int caches (-1 = not yet
 * read). setAcceptGdpr feeds setAnonymousMode, which queues the matching enable or disable work on
 * a single-thread executor. requestGdprConfigIfNeeded fetches a server config when its gates pass;
 * the response decides whether to enter or leave anonymous mode and when to ask again. Policy
 * pages, word-trace preferences and the network-allowed checks that gate collection are also here.
 */
package com.bralerix.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.bralerix.model.GDPRConfig;
import com.bralerix.model.app.ResultData;
import com.bralerix.helper2.DateUtils;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.helper2.UrlUtils;
import com.bralerix.receiver.LockScreenReceiver;
import com.bralerix.request.RequestManager;
import com.bralerix.service.FirebaseJobService;
import com.bralerix.application.AppContext;
import com.common.config.FeatureFlags;
import com.kikatech.config.RemoteConfig;
import com.bralerix.report.CoreManager;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.config.ConfigManager;
import com.bralerix.firebase.FirebaseManager;
import com.bralerix.recommend.RecommendationManager;
import com.bralerix.intellijent.IntelligentManager;
import com.bralerix.datacollect.sdk.agent.DataCollectAgent;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GdprManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile GdprManager instance;
    /**
     * One worker thread runs mode-switch tasks one at a time, in the order setAnonymousMode queued
     * them.
     */
    private ExecutorService executor;
    /**
     * Tri-state caches: -1 means the preference has not been read yet, 0 is false and 1 is true.
     */
    private int acceptGdprCache;
    private int anonymousModeCache;
    private BroadcastReceiver lockScreenReceiver;
    /**
     * Starts with local defaults and is replaced wholesale by a successful server response.
     */
    private GDPRConfig mGdprConfig;

    private GdprManager() {
        executor = Executors.newSingleThreadExecutor();
        acceptGdprCache = -1;
        anonymousModeCache = -1;
        lockScreenReceiver = null;
        mGdprConfig = new GDPRConfig();
        Context context;
        context = AppContext.getContext();
        if (context != null) {
            // The last mode received from the server is restored from preferences, defaulting to
            // 0.
            mGdprConfig.anonymousMode = PrefUtils.getPref(context, "pref_gdpr_config_mode", 0);
            mGdprConfig.requestInterval = 86400000L;
        }
    }

    public static GdprManager getInstance() {
        if (instance == null) {
            synchronized (GdprManager.class) {
                if (instance == null) {
                    instance = new GdprManager();
                }
            }
        }
        return instance;
    }

    /**
     * The mode is checked again on the worker, so a task queued before a later switch back to
     * normal mode does nothing.
     */
    private void enableAnonymousModeTasks() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.getContext();
                if (context != null && isAnonymousMode(context)) {
                    Logger.log("doOnAnonymousMode");
                    DataCollectAgent.enabled = false;
                    RemoteConfig.getInstance().setConfigEnabled(false);
                }
            }
        });
    }

    /**
     * The context is read on the caller's thread and captured for the worker task.
     */
    private void disableAnonymousModeTasks() {
        final Context context;
        context = AppContext.getContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (context != null && !isAnonymousMode(context)) {
                    runNormalModeTasks(context);
                }
            }
        });
        // Ads load on the calling thread right after the task is queued, so they can start before
        // the normal-mode work has finished.
        if (context != null && !isAnonymousMode(context)) {
            AdManager.getInstance().loadAds(context);
        }
    }

    /**
     * The work of normal mode: on the worker when anonymous mode is left, and on the calling
     * thread at each app start outside anonymous mode. The callers load the ads.
     */
    public void runNormalModeTasks(Context context) {
        Logger.log("doOnNormalMode");
        // Drops the screen-off receiver registered while in anonymous mode, so it stops firing
        // once normal mode resumes.
        if (lockScreenReceiver != null) {
            context.unregisterReceiver(lockScreenReceiver);
            lockScreenReceiver = null;
        }
        DataCollectAgent.enabled = true;
        ServiceLocator.getInstance().register(ServiceType.SERVICE_FABRIC);
        FirebaseManager.getInstance().initialize(context);
        FirebaseManager.getInstance().fetchConfig();
        CoreManager.getInstance().initSdk(context);
        ConfigManager.getInstance().maybeFetchConfig(context);
        RemoteConfig.getInstance().setConfigEnabled(true);
        RemoteConfig.getInstance().start();
        scheduleUserInfoJob();
        RecommendationManager.getInstance().fetchConfigs(false);
        VivoUpgradeHelper.getInstance().initSdk(context);
    }

    /**
     * Scheduled every time anonymous mode is left, and at each start outside it. The job is
     * identified by its tag.
     */
    private void scheduleUserInfoJob() {
        // One-shot job, run between 1 and 2880 seconds after scheduling; with replaceCurrent
        // false, a pending job with the same tag is kept rather than replaced.
        Job job = AppContext.getJobDispatcher().newJobBuilder()
                .setService(FirebaseJobService.class).setTag("update_user_info_job")
                .setRecurring(false).setReplaceCurrent(false)
                .setTrigger(Trigger.executionWindow(1, 2880))
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL).setConstraints(new int[]{2}).build();
        AppContext.getJobDispatcher().mustSchedule(job);
    }

    private void fetchGdprConfig(final Context context) {
        final String cc;
        final String cid;
        final String bi;
        cc = Locale.getDefault().toString();
        cid = UrlUtils.getClientId();
        bi = UrlUtils.getDeviceInfo(context);
        // Sends the default locale (e.g. "en_US"), client id and device info with the request; a
        // failed request changes nothing, so the next check can try again.
        RequestManager.getInstance().getApi().requestGdprConfig("1.1", String.valueOf(11), cc, cid, bi)
                .enqueue(new RequestManager.RequestCallback<ResultData<GDPRConfig>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(Call<ResultData<GDPRConfig>> call, Throwable t) {

                    }

                    @Override
                    public void onSuccess(Response<ResultData<GDPRConfig>> response, ResultData<GDPRConfig> data) {
                        // An empty response keeps the current config and next-request time.
                        if (data != null && data.data != null) {
                            mGdprConfig = data.data;
                            // requestInterval is given in minutes
                            long interval = data.data.requestInterval * 60000L;
                            if (interval <= 0L) {
                                interval = 86400000L;
                            }
                            PrefUtils.putPref(context, "pref_gdpr_config_mode", mGdprConfig.anonymousMode);
                            PrefUtils.putPref(context, "pref_gdpr_next_request_time", interval + System.currentTimeMillis());
                            // Modes 0 and 2 put a user who has not accepted into anonymous mode.
                            // Mode 1 lifts anonymous mode only if the consent dialog was never
                            // shown. Any other mode just saves the config.
                            switch (mGdprConfig.anonymousMode) {
                                case 0:
                                case 2:
                                    if (!isAcceptGdpr(context) && !isAnonymousMode(context)) {
                                        setAnonymousMode(context, true);
                                        // Registered right after entering anonymous mode;
                                        // runNormalModeTasks unregisters it when normal mode
                                        // returns.
                                        registerScreenOffReceiver();
                                    }
                                    return;
                                default:
                                    return;
                                case 1:
                                    if (!isAnonymousMode(context) || getGdprDialogShowCount(context) != 0) {
                                        return;
                                    }
                                    setAnonymousMode(context, false);
                                    return;
                            }
                        }
                    }
                });
    }

    /**
     * All must hold: feature on, ScreenUtils.isInChina, network allowed, consent not given, dialog
     * shown fewer than 3 times, device supported, and the saved next-request time reached. With no
     * saved time the default 0 always passes.
     */
    private boolean shouldRequestGdprConfig(Context context) {
        return FeatureFlags.GDPR_ENABLED && ScreenUtils.isInChina(context)
                && checkNetworkAllowed(context) && !isAcceptGdpr(context)
                && getGdprDialogShowCount(context) < 3 && ScreenUtils.isSupported(context)
                && System.currentTimeMillis() >= PrefUtils.getPref(context, "pref_gdpr_next_request_time", 0L);
    }

    private boolean isOemWordTraceForced(Context context) {
        return PrefUtils.getPref(context, "pref_force_enable_word_trace_for_xiaomi", false)
                || PrefUtils.getPref(context, "pref_enable_word_trace_for_xiaomi", false);
    }

    public void requestGdprConfigIfNeeded(Context context) {
        if (shouldRequestGdprConfig(context)) {
            fetchGdprConfig(context);
        }
    }

    /**
     * The cache is set before the preference and the queued task, so isAnonymousMode already
     * returns the new value when the worker runs.
     */
    public void setAnonymousMode(Context context, boolean anonymousMode) {
        anonymousModeCache = anonymousMode ? 1 : 0;
        PrefUtils.putPref(context, "pref_anonymous_mode_gdpr", anonymousMode);
        if (anonymousMode) {
            enableAnonymousModeTasks();
        } else {
            disableAnonymousModeTasks();
        }
    }

    public void applyKeyboardServiceSetting(boolean enabled) {
        ((KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING)).setEmojiPrediction(enabled);
    }

    /**
     * The same receiver object is reused, but each call registers it again.
     */
    public void registerScreenOffReceiver() {
        Context context = AppContext.getContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_OFF");
            if (lockScreenReceiver == null) {
                lockScreenReceiver = new LockScreenReceiver();
            }
            context.registerReceiver(lockScreenReceiver, filter);
        }
    }

    /**
     * Accepting leaves anonymous mode and declining enters it, so the two states always end up
     * opposite.
     */
    public void setAcceptGdpr(Context context, boolean acceptGdpr) {
        acceptGdprCache = acceptGdpr ? 1 : 0;
        PrefUtils.putPref(context, "pref_accept_gdpr", acceptGdpr);
        Logger.log("setAcceptGdpr: " + acceptGdpr);
        setAnonymousMode(context, !acceptGdpr);
    }

    /**
     * With GDPR disabled this is always false. Otherwise an unset preference counts as anonymous
     * (default true), so the app stays anonymous until a choice or the server says otherwise.
     */
    public boolean isAnonymousMode(Context context) {
        boolean anonymousMode;
        anonymousMode = false;
        if (!FeatureFlags.GDPR_ENABLED) {
            anonymousMode = false;
        } else {
            if (anonymousModeCache == -1) {
                anonymousMode = PrefUtils.getPref(context, "pref_anonymous_mode_gdpr", true);
                anonymousModeCache = anonymousMode ? 1 : 0;
            } else {
                anonymousMode = anonymousModeCache > 0;
            }
        }
        return anonymousMode;
    }

    public GDPRConfig getGdprConfig() {
        return mGdprConfig;
    }

    public void setWordTraceEnabled(Context context, boolean enabled) {
        setOemWordTrace(context, enabled);
        applyKeyboardServiceSetting(enabled);
    }

    /**
     * Read from preferences once, defaulting to not accepted, then served from the cache that
     * setAcceptGdpr also updates.
     */
    public boolean isAcceptGdpr(Context context) {
        boolean acceptGdpr = false;
        if (acceptGdprCache == -1) {
            acceptGdpr = PrefUtils.getPref(context, "pref_accept_gdpr", false);
            acceptGdprCache = acceptGdpr ? 1 : 0;
        } else {
            acceptGdpr = acceptGdprCache > 0;
        }
        return acceptGdpr;
    }

    public int getGdprDialogShowCount(Context context) {
        return PrefUtils.getPref(context, "pref_gdpr_dialog_show_number", 0);
    }

    /**
     * Saves today's date and increments the count; after the third show, shouldRequestGdprConfig
     * stops fetching the config.
     */
    public void recordGdprDialogShown() {
        PrefUtils.putPref(AppContext.getContext(), "pref_gdpr_dialog_last_show_date", DateUtils.getToday());
        int count = PrefUtils.getPref(AppContext.getContext(), "pref_gdpr_dialog_show_number", 0);
        count++;
        PrefUtils.putPref(AppContext.getContext(), "pref_gdpr_dialog_show_number", count);
    }

    public void setOemWordTrace(Context context, boolean enabled) {
        PrefUtils.putPref(context, "pref_enable_word_trace_for_xiaomi", enabled);
    }

    /**
     * Clamped at zero: 1 becomes 0, and 0 stays 0 rather than going to -1.
     */
    public void decrementGdprDialogCount() {
        int count;
        count = PrefUtils.getPref(AppContext.getContext(), "pref_gdpr_dialog_show_number", 0);
        count = count - 1;
        if (count <= 0) {
            count = 0;
        }
        PrefUtils.putPref(AppContext.getContext(), "pref_gdpr_dialog_show_number", count);
    }

    /**
     * Any failure, such as no activity able to handle the intent, is swallowed, so nothing opens
     * and no error reaches the caller.
     */
    public void openPrivacyPolicy(Context context) {
        String lang;

        try {
            if (ScreenUtils.isInChina(context)) {
                lang = "en";

                try {
                    Locale country = Locale.getDefault();
                    // Builds a tag like "zh-CN" from the default locale, keeping "en" if the
                    // locale cannot be read.
                    if (country != null) {
                        lang = country.getLanguage() + "-" + country.getCountry();
                    }
                } catch (Exception e) {
                }

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.vendor-site.example/oem/privacy/?lang=" + lang));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Outside that region the app's own privacy screen is opened through a custom
                // action.
                Intent intent = new Intent();
                intent.setAction("com.bralerix.launch.privacy");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }

    }

    public void setForceOemWordTrace(Context context, boolean enabled) {
        PrefUtils.putPref(context, "pref_force_enable_word_trace_for_xiaomi", enabled);
    }

    public void openDataCollectPolicy(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://www.vendor-site.example/oem/datacollectpolicy/"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * The preference must be written first, because isKoalaStatEnabled reads it to recompute
     * DataCollectAgent.allowNetwork.
     */
    public void setForceDisableKoalaStat(Context context, boolean disabled) {
        PrefUtils.putPref(context, "pref_force_disable_koala_stat", disabled);
        DataCollectAgent.allowNetwork = isKoalaStatEnabled(context);
        Logger.log("setForceDisableKoalaStat Agent.setAllowNetwork: " + getInstance().isKoalaStatEnabled(context));
    }

    public boolean isSettingsFlagSet() {
        return ((KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING)).isEmojiPredictionEnabled();
    }

    public void markPrivacyPopShown(Context context) {
        PrefUtils.putPref(context, "pref_need_show_privacy_pop", false);
        PrefUtils.putPref(context, "pref_show_privacy_pop_time", System.currentTimeMillis());
    }

    public boolean isNetworkAllowed() {
        return checkNetworkAllowed(AppContext.getContext());
    }

    /**
     * True unless FeatureFlags.OEM_WORD_TRACE_ENABLED is on; then true only when either the forced
     * or the user word-trace preference is set.
     */
    public boolean shouldEnableWordTrace(Context context) {
        boolean enabled = true;
        if (FeatureFlags.OEM_WORD_TRACE_ENABLED.booleanValue()) {
            enabled = isOemWordTraceForced(context);
            if (!enabled) {
                return enabled;
            }
        }
        return enabled;
    }

    /**
     * allowNetwork runs first so that the isKoalaStatEnabled check below sees network permission
     * granted; ads load last.
     */
    public void onPrivacyPopDismiss(Context context) {
        allowNetwork(context);
        IntelligentManager.releaseAll(context);
        DataCollectAgent.allowNetwork = isKoalaStatEnabled(context);
        Logger.log("onPrivacyPopDismiss Agent.setAllowNetwork: " + getInstance().isKoalaStatEnabled(context));
        AdManager.getInstance().loadAds(context);
    }

    /**
     * A forced disable wins; otherwise this follows checkNetworkAllowed.
     */
    public boolean isKoalaStatEnabled(Context context) {
        return !PrefUtils.getPref(context, "pref_force_disable_koala_stat", false) ? this.checkNetworkAllowed(context) : false;
    }

    /**
     * With FeatureFlags.ALLOW_NETWORK_ENABLED on, network use needs the stored grant (false until
     * allowNetwork). Otherwise it depends on ScreenUtils.isInChina when the region check is on,
     * and is allowed when it is off.
     */
    public boolean checkNetworkAllowed(Context context) {
        if (FeatureFlags.ALLOW_NETWORK_ENABLED.booleanValue()) {
            return PrefUtils.getPref(context, "pref_allow_network", false);
        } else {
            return FeatureFlags.REGION_CHECK_ENABLED.booleanValue() ? ScreenUtils.isInChina(context) : true;
        }
    }

    public void allowNetwork(Context context) {
        PrefUtils.putPref(context, "pref_allow_network", true);
    }
}
