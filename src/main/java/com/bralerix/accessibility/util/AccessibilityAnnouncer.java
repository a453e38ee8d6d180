package com.bralerix.accessibility.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.bralerix.application.AppContext;

/**
 * Speaks short texts through the running screen reader, and tells whether TalkBack is on.
 */
public class AccessibilityAnnouncer {

    /**
     * Sends the text as an announcement. Nothing is sent while accessibility is off or the text
     * is empty.
     */
    public static void announce(Context context, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setPackageName(context.getPackageName());
        event.setClassName(AccessibilityAnnouncer.class.getName());
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    public static void announceResource(Context context, int resId) {
        announce(context, context.getString(resId));
    }

    /**
     * TalkBack counts as on when accessibility and touch exploration are both enabled.
     */
    public static boolean isTalkBackOn() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
