package com.bralerix.helper2;

import android.text.TextUtils;
import android.util.Log;

import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.inputmethod.keyboard.panel.CrashReporter;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

/**
 * Logging helper.
 * <p>
 * Verbose messages are built through a MessageProvider, so the message is only
 * constructed when verbose logging is turned on for the tag.
 *
 * Errors are reported to the crash reporting service unless anonymous mode is on.
 */
public final class Logger2 {

    public interface MessageProvider {
        /**
         * Return a string representing the logging message. This method is only
         * called when logging is turned on.
         *
         * @return log message
         */
        public String getMessage();
    }

    /**
     * Truncate tag if needed.
     *
     * @param myTag tag.
     * @return truncated tag.
     */
    public static String truncateTag(final String myTag) {
        if (myTag.length() < 23) {
            return myTag;
        }
        return myTag.substring(0, 20);
    }

    /**
     * Simple method to log messages conditionally.
     *
     * @param myTag   log tag.
     * @param messageText message provider.
     */
    public static void logMessage(final String myTag, final MessageProvider messageText) {
        if (messageText == null) {
            return;
        }
        final String tag = truncateTag(myTag);
        if (isVerboseEnabled(tag)) {
            Log.v(tag, TextUtils.isEmpty(messageText.getMessage()) ? "empty message" : messageText.getMessage());
        }
    }

    public static void logException(final String myTag, final String errorMsg, final Throwable exception) {
        reportException(myTag, errorMsg, exception, true);
    }

    /**
     * Report errors conditionally.
     *
     * @param myTag    log tag.
     * @param errorMsg message.
     * @param error    exception.
     * @param shouldLog  should error be reported.
     */
    public static void reportException(final String myTag, final String errorMsg,
                              final Throwable error, final boolean shouldLog) {
        if (shouldLog) {
            Logger.log("error FabricService logException isAnonymousMode: " + GdprManager.getInstance().isAnonymousMode(AppContext.getContext()));
            if (!GdprManager.getInstance().isAnonymousMode(AppContext.getContext())) {
                ((CrashReporter) ServiceLocator.getService(ServiceType.SERVICE_FABRIC)).postError(error);
            }
        }
    }


    public static void logError(final String errorMsg, final Throwable error) {
        reportException("Error", errorMsg, error, true);
    }

    /**
     * Reports an error conditionally.
     *
     * @param errorMsg    message.
     * @param errorU error.
     * @param shouldLog boolean indicating reporting.
     */
    public static void logError(final String errorMsg, final Throwable errorU,
                                final boolean shouldLog) {
        reportException("Error", errorMsg, errorU, shouldLog);
    }

    public static void logError(final Throwable error) {
        reportException("Error", "Error!", error, true);
    }

    /**
     * Reports an error conditionally.
     *
     * @param error    exception raised.
     * @param shouldLog report the error
     */
    public static void logError(final Throwable error, final boolean shouldLog) {
        reportException("Error", "Error!", error, shouldLog);
    }

    /**
     * Returns true if the tag is enabled for verbose logging.
     *
     * @param myTag  named tag.
     * @return true if logging.
     */
    public static boolean isVerboseEnabled(final String myTag) {
        return Log.isLoggable(myTag, Log.VERBOSE);
    }

    public static boolean isErrorEnabled(final String myTag) {
        return Log.isLoggable(myTag, Log.ERROR);
    }
}
