/*
 * Keeps one process-wide set of enabled feature names, read from a comma-separated preference at
 * creation and again on each refresh.
 */
package com.bralerix.inputmethod.keyboard.panel.feature;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.helper2.PrefUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Features switched on for this user by a feature-setting push: their names are kept
 * comma-separated in the preference "pref_custom_feature_settings".
 */
public class CustomFeatureSetting {
    private static CustomFeatureSetting instance;

    private final Context context;
    private Set<String> enabledFeatures = new HashSet<>();

    private CustomFeatureSetting(Context context) {
        // The application context is kept when there is one, not the caller's context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        refresh();
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore their
     * context.
     */
    public static synchronized CustomFeatureSetting getInstance(Context context) {
        if (instance == null) {
            instance = new CustomFeatureSetting(context);
        }
        return instance;
    }

    /**
     * Reads the enabled features again.
     */
    public void refresh() {
        String value = PrefUtils.getString(context, "pref_custom_feature_settings", "");
        Set<String> features = new HashSet<>();
        // An empty or unset preference leaves the set empty; names are not trimmed, so "a, b"
        // enables "a" and " b".
        if (!TextUtils.isEmpty(value)) {
            features.addAll(Arrays.asList(value.split(",")));
        }
        enabledFeatures = features;
    }

    public boolean isEnabled(String feature) {
        return enabledFeatures.contains(feature);
    }
}
