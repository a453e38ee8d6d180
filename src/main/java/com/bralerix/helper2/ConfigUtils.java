package com.bralerix.helper2;

import android.content.Context;

/**
 * Device configuration values, read from the app's boolean resources by name.
 */
public final class ConfigUtils {
    private ConfigUtils() {
    }

    /**
     * The bool resource of that name, or defValue when the app has none.
     */
    public static boolean getBoolean(Context context, String name, boolean defValue) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 ? context.getResources().getBoolean(id) : defValue;
    }
}
