/*
 * Helpers for the smart reply feature: a depth-first search over an accessibility node tree, a log
 * dump of a conversation list, and checks that decide whether smart reply may run. The checks
 * build on one another. isSmartReplyEnabled combines the feature flag, the keyboard mode and
 * orientation, the system's list of enabled accessibility services (read through isServiceEnabled
 * for IMEAccessibilityService) and the user's keyboard setting. isSmartReplyAvailable drops the
 * service and setting parts. Each check reads its inputs fresh on every call, and nothing is
 * cached here.
 */
package com.bralerix.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.bralerix.accessibility.whatsapp.WhatsappMessage;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

import java.util.List;

public class AccessibilityNodeUtils {
    /**
     * Searches depth-first in pre-order: the node itself is tested before its children, and
     * children are visited left to right. The first match in that order is returned, or null if
     * the subtree has none.
     */
    public static AccessibilityNodeInfo findNodeByClassName(AccessibilityNodeInfo node, String className) {
        if (TextUtils.equals(node.getClassName(), className)) {
            return node;
        }
        if (node.getChildCount() > 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo childNode = node.getChild(i);
                // A child that is no longer available comes back as null.
                if (childNode == null) {
                    continue;
                }
                AccessibilityNodeInfo result = findNodeByClassName(childNode, className);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Writes every message at error level as one line, each wrapped in brackets and followed by a
     * separator: two messages a and b give {[a]---- [b]---- }, and an empty list gives {}.
     */
    public static void logConversationList(List<WhatsappMessage> mConversationList) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (WhatsappMessage message : mConversationList) {
            sb.append("[").append(message.toString()).append("]").append("---- ");
        }
        sb.append("}");
        Log.e("SmartReplyServiceHelper", "gy recyclerview mConversationList: " + sb.toString());
    }

    /**
     * Uses the same gates as isSmartReplyEnabled minus the accessibility service and the user
     * setting, so it can be true while the feature is still switched off.
     */
    public static boolean isSmartReplyAvailable() {
        return FeatureFlags.SMART_REPLY
                && !InputViewManager.getInstance().isGameKeyboard()
                && !KeyboardUtils.isLandscape(AppContext.getContext());
    }

    public static boolean isServiceEnabled(final Context context, final Class<?> cls) {
        final ComponentName expectedComponentName = new ComponentName(context, cls);

        // The secure setting holds enabled services as colon-separated flattened component names
        // such as pkg/pkg.Cls, and the code treats a null value as no service enabled.
        final String enabledServicesSetting = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null) {
            return false;
        }

        final TextUtils.SimpleStringSplitter colonSplitter =
                new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            final String componentNameString = colonSplitter.next();
            // unflattenFromString returns null for an entry without a slash, and the null check
            // skips it; a match needs both package and class to equal those built from this
            // context and cls.
            final ComponentName enabledService =
                    ComponentName.unflattenFromString(componentNameString);
            if (enabledService != null && enabledService.equals(expectedComponentName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * && short-circuits, so later checks, including the secure-setting read and the ServiceLocator
     * lookup, run only when every earlier one is true.
     */
    public static boolean isSmartReplyEnabled() {
        return FeatureFlags.SMART_REPLY.booleanValue()
                && isAccessibilityServiceEnabled()
                && !InputViewManager.getInstance().isGameKeyboard()
                && !KeyboardUtils.isLandscape(AppContext.getContext())
                && isSmartReplyEnabledInSettings();
    }

    static boolean isSmartReplyEnabledInSettings() {
        // The locator's SERVICE_SETTING entry is cast to KeyboardSettings to read the per-user
        // smart reply switch.
        KeyboardSettings keyboardSettings
                = (KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING);
        return keyboardSettings.isSmartReplyEnabled();
    }

    public static boolean isAccessibilityServiceEnabled() {
        // Uses the application context, so the expected component is IMEAccessibilityService under
        // this app's own package name.
        Context context = AppContext.getContext();
        return isServiceEnabled(context, IMEAccessibilityService.class);
    }
}
