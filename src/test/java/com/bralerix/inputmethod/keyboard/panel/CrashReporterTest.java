package com.bralerix.inputmethod.keyboard.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralerix.helper2.Logger2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/**
 * Crash reporting: an error the app logs, from any thread, is reported with the user's device
 * and language (the crash SDK's stand-in writes its reports to the log).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void errorsLoggedOnAnyThreadAreReportedWithTheDeviceAndLanguage() throws Exception {
        IllegalStateException error = new IllegalStateException("broken");
        Thread worker = new Thread(() -> Logger2.logError("while loading", error));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        ShadowLog.LogItem report = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.throwable == error) {
                report = item;
            }
        }
        assertNotNull("reported", report);
        assertTrue(report.msg, report.msg.startsWith("user ") && !report.msg.startsWith("user null"));
        assertTrue(report.msg, report.msg.contains("language=" + Locale.getDefault().getLanguage()));
    }
}
