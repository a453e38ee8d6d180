/*
 * Small standalone helpers for a fallback typeface, a tolerant float comparison and a
 * printable-ASCII check.
 */
package com.bralerix.helper2;

import android.graphics.Typeface;
import android.util.Log;

public class MiscUtils {
    public static Typeface createSansSerif(Typeface defaultTypeface) {
        try {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        } catch (Exception ex) {
            if (Logger2.isVerboseEnabled("MiscUtil")) {
                Log.v("MiscUtil", "create default flat typeface failed!");
            }
            Logger2.logError(ex);
        }
        // Reached only when creating the sans-serif typeface throws, after the failure has gone to
        // Logger2.logError.
        return defaultTypeface;
    }

    public static boolean floatEquals(final float value1, final float value2) {
        // Absolute tolerance, so 1.0005 equals 1.0 but 1.002 does not.
        final float eps = 0.001f;
        return Math.abs(value1 - value2) < eps;
    }

    /**
     * Returns true if all characters in <code>text</code> are printable ascii.
     */
    public static boolean isPrintableAscii(final String text) {
        final int length = text.length();
        for (int i = 0; i < length; i++) {
            final int c = text.charAt(i);
            // Accepts only 0x20 to 0x7E, and an empty string returns true.
            if (c <= 0x1f || 0x7f <= c) {
                return false;
            }
        }
        return true;
    }
}
