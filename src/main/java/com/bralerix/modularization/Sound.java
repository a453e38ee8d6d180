/*
 * Gives lazily created single access to the sound module and builds a new LocalSoundFragment on
 * each getBaseFragment call.
 */
package com.bralerix.modularization;

import com.bralerix.ui.BaseCategoryFragment;
import com.bralerix.ui.fragment.LocalSoundFragment;
import com.common.config.FeatureFlags;

/**
 * The key sound module: its page on the local content screen.
 */
public class Sound {

    private static Sound instance;

    public static boolean isSupport() {
        return FeatureFlags.soundEnabled;
    }

    /**
     * Synchronized so that concurrent first callers all share one object.
     */
    public static synchronized Sound getInstance() {
        if (instance == null) {
            instance = new Sound();
        }
        return instance;
    }

    public BaseCategoryFragment getBaseFragment() {
        return new LocalSoundFragment();
    }
}
