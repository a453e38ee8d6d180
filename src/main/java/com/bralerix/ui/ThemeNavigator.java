package com.bralerix.ui;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.RnnTrace;

/**
 * Records that a store item was shown, by the kind of place it was shown in: 1 the online theme
 * list, 5 a theme, 6 an emoji and 7 a sound of the home page.
 */
public class ThemeNavigator {

    public static void recordShown(String key, int kind) {
        EventTracker.Extra extra = EventTracker.newExtra()
                .putString("n", key)
                .putString("kind", String.valueOf(kind));
        RnnTrace.logEvent(AppContext.getContext(), "store", "item", "show", extra);
    }
}
