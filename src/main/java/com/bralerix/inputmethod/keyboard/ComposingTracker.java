package com.bralerix.inputmethod.keyboard;

/**
 * Counts the backspaces typed inside words that are being composed, for the typing statistics.
 */
public final class ComposingTracker {
    private static int backspaceCount;

    private ComposingTracker() {
    }

    public static synchronized void onBackspace() {
        backspaceCount++;
    }

    public static synchronized int getBackspaceCount() {
        return backspaceCount;
    }
}
