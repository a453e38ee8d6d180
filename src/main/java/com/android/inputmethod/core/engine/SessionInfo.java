package com.android.inputmethod.core.engine;

/**
 * The editor a language's dictionaries are loaded for.
 */
public class SessionInfo {
    public final String packageName;
    public final int inputType;

    public SessionInfo(String packageName, int inputType) {
        this.packageName = packageName;
        this.inputType = inputType;
    }
}
