/*
 * Accessibility service that forwards events from a single hard-coded package to the
 * WhatsappSmartReply singleton, but only while AccessibilityNodeUtils.isSmartReplyEnabled holds.
 * The static running flag is raised on connection and on every event, and cleared on destroy.
 */
package com.bralerix.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.bralerix.accessibility.whatsapp.WhatsappSmartReply;
import com.bralerix.helper2.Logger2;

public class IMEAccessibilityService extends AccessibilityService {

    static boolean running;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        running = true;
        // Rechecked on every event, so a change to the flag, setting, orientation or keyboard mode
        // takes effect without reconnecting the service.
        if (com.bralerix.accessibility.AccessibilityNodeUtils.isSmartReplyEnabled()) {
            CharSequence packageName = event.getPackageName();
            // Exceptions thrown by the handler are logged here instead of leaving the callback.
            try {
                if ("com.whatsapp".contentEquals(packageName)) {
                    WhatsappSmartReply.getInstance()
                            .onAccessibilityEvent(event);
                }
            } catch (Exception e) {
                Logger2.logError("IMEAccessibilityService", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("IMEAccessibilityService", "Service Destroyed");
        running = false;
    }

    @Override
    public void onInterrupt() {
        Log.d("IMEAccessibilityService", "onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d("IMEAccessibilityService", "Service Connected");
        running = true;
    }
}
