/*
 * Both checks compare this app's package name with the lists the InputMethodManager returns;
 * selection also compares each ID with the secure setting DEFAULT_INPUT_METHOD.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Whether this app's input method is enabled in the system settings, and whether it is the one in
 * use.
 */
public final class InputMethodUtils {
    private InputMethodUtils() {
    }

    public static boolean isCurrentImeEnabled(Context context, InputMethodManager imm) {
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            // Any enabled input method from this package counts, so one enabled entry is enough.
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCurrentImeSelected(Context context, InputMethodManager imm) {
        // The setting holds the ID of the input method in use; a null value matches no ID below.
        String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())
                    && info.getId().equals(current)) {
                return true;
            }
        }
        return false;
    }
}
