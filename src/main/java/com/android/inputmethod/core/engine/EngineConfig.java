package com.android.inputmethod.core.engine;

import com.common.config.FeatureFlags;

public final class EngineConfig {
    private EngineConfig() {
    }

    /**
     * Whether committed words are learned, and taken back when the user undoes them.
     */
    public static boolean isLearningEnabled() {
        return FeatureFlags.ENABLE_LEARNING;
    }
}
