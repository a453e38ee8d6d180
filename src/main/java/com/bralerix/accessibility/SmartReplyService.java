/*
 * Keyboard panel that decides when to offer the smart reply quick guide and records when the user
 * turns on the accessibility service. Each onStartInput schedules a check 300 ms later on
 * messageHandler, replacing any pending one, and onFinish cancels it and closes the guide board.
 * The check shows the guide only when the guide has not been shown yet, the package is supported,
 * the keyboard is not the game keyboard, the screen is not landscape and smart reply is not
 * already enabled. A ContentObserver registered in the constructor sets the enabled-once flag in
 * KeyboardSettings when the service list includes IMEAccessibilityService.
 */
package com.bralerix.accessibility;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettingsApi;
import com.bralerix.inputmethod.keyboard.ui.base.BasePanel;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;

public class SmartReplyService extends BasePanel implements KeyboardSettingsApi {
    private android.support.v4.util.ArraySet<String> supportedPackages;

    /**
     * Runs the delayed guide check, where msg.obj is the EditorInfo passed from onStartInput.
     * Unlike shouldShowGuide it does not consult the enabled-once flag, and it both shows the
     * board and marks it shown, so later checks stop at the already-shown test.
     */
    @SuppressLint(value = "HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isKeyboardFloating()) {
                logMessage("keyboard floating, ignore");
                return;
            }

            if (isLandscape()) {
                logMessage("orientation landscape, ignore");
                return;
            }

            EditorInfo editorInfo = (EditorInfo) msg.obj;
            String packageName = editorInfo.packageName;

            if (KeyboardSettings.isSmartReplyQuickGuideShown()) {
                logMessage("already shown, ignore");
            } else {
                if (isSupportedPackage(packageName)) {
                    // If smart reply already passes every check, the guide is not shown and the
                    // shown flag stays unset, so a later check can still show it once smart reply
                    // stops passing.
                    if (AccessibilityNodeUtils.isSmartReplyEnabled()) {
                        logMessage("smart reply enabled, ignore");
                        return;
                    }
                    logMessage("show smart reply quick guide");
                    BoardManager.showBoard(PanelType.POP_SMART_REPLY_GUIDE);
                    KeyboardSettings.setSmartReplyQuickGuideShown();
                } else {
                    logMessage("package unsupported, ignore");
                }
            }
        }
    };

    public SmartReplyService() {
        // The observer posts to the main looper and fires for changes under the enabled-services
        // URI, including descendants. It only ever sets the flag when the service is found and
        // never clears it.
        ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                boolean isEnabled = isAccessibilityServiceEnabled();
                logMessage("smart reply enabled " + isEnabled);
                if (isEnabled) {
                    KeyboardSettings.setSmartReplyEnabledOnce();
                }
            }
        };
        Uri registeredUri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        AppContext.getContext().getContentResolver().registerContentObserver(registeredUri, true, contentObserver);
        initSupportedPackages();
    }

    private boolean isSupportedPackage(String packageName) {
        return supportedPackages.contains(packageName);
    }

    private void logMessage(String message) {
        Log.d("SmartReplyService", message);
    }

    /**
     * The supported set holds one package name, and isSupportedPackage is an exact, case-sensitive
     * match against it.
     */
    private void initSupportedPackages() {
        supportedPackages = new android.support.v4.util.ArraySet<>();
        supportedPackages.add("com.whatsapp");
    }

    /**
     * Reads the same colon-separated setting as AccessibilityNodeUtils.isServiceEnabled but
     * compares only the class name. Any entry whose class equals IMEAccessibilityService's
     * canonical name matches, whatever its package.
     */
    private boolean isAccessibilityServiceEnabled() {
        String settingValue = Settings.Secure.getString(
                AppContext.getContext().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue == null) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(settingValue);
        while (splitter.hasNext()) {
            String componentNameString = splitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (enabledService == null) {
                continue;
            }
            String name = enabledService.getClassName();
            if (name.equals(IMEAccessibilityService.class.getCanonicalName())) {
                return true;
            }
        }

        return false;
    }

    private boolean isKeyboardFloating() {
        return InputViewManager.getInstance().isGameKeyboard();
    }

    private boolean isLandscape() {
        return KeyboardUtils.isLandscape(AppContext.getContext());
    }

    /**
     * True once the observer has seen IMEAccessibilityService enabled; shouldShowGuide returns
     * false in that case before any other test.
     */
    private boolean isShownFlag() {
        return KeyboardSettings.isSmartReplyEnabledOnce();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        // Removing pending what=0 messages first makes rapid input restarts collapse into one
        // check. That check runs 300 ms after the last start, with the latest EditorInfo.
        messageHandler.removeMessages(0);
        Message msg = messageHandler.obtainMessage(0, editorInfo);
        messageHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * Synchronous form of the handler's check, with no side effect beyond logging, for callers
     * that then open the guide through showGuide. The tests run in order: enabled-once flag, game
     * keyboard, landscape, already shown, unsupported package, smart reply already enabled. It
     * returns true only when all of them pass.
     */
    public boolean shouldShowGuide(EditorInfo editorInfo) {
        if (isShownFlag()) {
            logMessage("has been enabled, ignore");
            return false;
        } else {
            if (isKeyboardFloating()) {
                logMessage("keyboard floating, ignore");
                return false;
            }

            if (isLandscape()) {
                logMessage("orientation landscape, ignore");
                return false;
            }

            String packageName = editorInfo.packageName;
            if (KeyboardSettings.isSmartReplyQuickGuideShown()) {
                logMessage("already shown, ignore");
                return false;
            } else {
                if (isSupportedPackage(packageName)) {
                    if (AccessibilityNodeUtils.isSmartReplyEnabled()) {
                        logMessage("smart reply enabled, ignore");
                        return false;
                    }
                    return true;
                } else {
                    logMessage("package unsupported, ignore");
                    return false;
                }
            }

        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Cancels a check still waiting from onStartInput so the guide cannot appear after input
        // has finished, and closes the guide if it is open.
        messageHandler.removeMessages(0);
        BoardManager.closeBoard(PanelType.POP_SMART_REPLY_GUIDE);
    }

    /**
     * Marks the guide shown right after opening it, so neither shouldShowGuide nor the delayed
     * check will offer it again.
     */
    public void showGuide() {
        BoardManager.showBoard(PanelType.POP_SMART_REPLY_GUIDE);
        KeyboardSettings.setSmartReplyQuickGuideShown();
    }
}
