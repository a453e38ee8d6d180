/*
 * Sets up crash and event reporting through Fabric with the Crashlytics and NDK kits, and holds
 * back reports that arrive before that is done. init() creates the two pending lists and a handler
 * bound to the main looper. loadSettings() loads the native library, builds and starts Fabric,
 * tags the user with a device id and locale, then sets answersReady and replays what was buffered.
 * Before that, logEvent and logError only append to the lists, and postError moves onto the main
 * looper before it calls logError.
 */
package com.bralerix.inputmethod.keyboard.panel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.latin.utils.LibraryLoader;
import com.common.config.FeatureFlags;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.getkeepsafe.relinker.ReLinker;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.ScreenUtils;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Events and errors are queued until loadSettings() has set up Fabric, then flushed.
 */
public class CrashReporter implements KeyboardSettingsApi {

    private List<CustomEvent> pendingEvents;
    private List<Throwable> pendingErrors;
    /**
     * Set only near the end of loadSettings(). While it is false, every event and error goes into
     * a pending list instead of being sent.
     */
    private boolean answersReady;
    /**
     * Bound to the main looper, so messages sent from any thread are handled on the main thread.
     */
    private ReportHandler reportHandler;

    /**
     * During the replay in loadSettings(), answersReady is already true, so replayed events go
     * straight to Answers instead of being queued again.
     */
    private void logEvent(CustomEvent event) {
        if (answersReady) {
            Answers.getInstance().logCustom(event);
        } else {
            pendingEvents.add(event);
        }
    }

    private void initCrashlytics() {
        try {
            // If the native library fails to load, a second loader is tried. Any failure there is
            // swallowed so loadSettings() still proceeds.
            LibraryLoader.loadLibrary(AppContext.getContext(), "crashlytics");
        } catch (Throwable throwable) {
            try {
                throwable.printStackTrace();
                ReLinker.loadLibrary(AppContext.getContext(), "crashlytics");
            } catch (Throwable th) {
                th.getStackTrace();
            }
        }
    }

    /**
     * Must run before loadSettings(), logError or postError, because they use the lists and handler
     * created here.
     */
    @Override
    public void init() {
        pendingEvents = new ArrayList<>();
        pendingErrors = new ArrayList<>();
        reportHandler = new ReportHandler(this, AppContext.getContext().getMainLooper());
        answersReady = false;
    }

    @Override
    public void loadSettings() {
        initCrashlytics();
        // When the flag is off, the core kit is built disabled, but the rest of loadSettings() still runs
        // and marks reporting ready.
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(!FeatureFlags.CRASHLYTICS_ENABLED).build())
                .build();
        Fabric fabric = new Fabric.Builder(AppContext.getContext())
                .kits(crashlyticsKit, new CrashlyticsNdk())
                .debuggable(false)
                .build();
        Fabric.with(fabric);
        Crashlytics.setUserIdentifier(ScreenUtils.getDeviceId(AppContext.getContext()));
        Crashlytics.setString("country", Locale.getDefault().getCountry());
        Crashlytics.setString("language", Locale.getDefault().getLanguage());
        // Must be set before the replay loops. With it still false, logEvent and logError would
        // append to the very lists being iterated, and an ArrayList throws
        // ConcurrentModificationException when it is changed during a for-each.
        answersReady = true;
        for (CustomEvent event : pendingEvents) {
            logEvent(event);
        }
        for (Throwable error : pendingErrors) {
            logError(error);
        }
        // The lists are cleared only after both loops, because they are still being iterated
        // above.
        pendingErrors.clear();
        pendingEvents.clear();
    }

    public void postError(Throwable error) {
        // 2001 is the what-code that handleMessage routes to logError; the throwable travels in
        // message.obj.
        Message message = reportHandler.obtainMessage(2001);
        message.obj = error;
        reportHandler.sendMessage(message);
    }

    public void logError(Throwable error) {
        if (answersReady) {
            Crashlytics.logException(error);
        } else {
            pendingErrors.add(error);
        }
    }

    private static class ReportHandler extends Handler {

        /**
         * Weak, so a queued message does not keep the reporter alive; once the reporter is
         * collected, messages are dropped.
         */
        private WeakReference<CrashReporter> reporter;

        ReportHandler(CrashReporter reporter, Looper looper) {
            super(looper);
            this.reporter = new WeakReference<>(reporter);
        }

        @Override
        public void handleMessage(Message msg) {
            CrashReporter reporter = this.reporter.get();
            if (reporter == null) {
                return;
            }
            switch (msg.what) {
                // 2000 replays through logEvent and expects a CustomEvent in obj; any other
                // what-code is ignored.
                case 2000:
                    reporter.logEvent((CustomEvent) msg.obj);
                    break;
                case 2001:
                    reporter.logError((Throwable) msg.obj);
                    break;
            }
        }
    }
}
