package com.bralerix.global;

import android.app.Application;

import com.bralerix.floating.ScreenHelper;
import com.bralerix.screen.layout.ScreenLayoutHelper;

/**
 * App-wide facts read once at start: the device's screen features (notch, navigation bar).
 */
public class GlobalManager {
    private static final GlobalManager INSTANCE = new GlobalManager();

    private GlobalManager() {
    }

    public static GlobalManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        ScreenHelper.init(application);
        ScreenLayoutHelper.initFeature(application);
    }
}
